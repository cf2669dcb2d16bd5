package game;

/**
 * All four edges start at zero until assigned.
 */
public class IntRect {
    public int left2;
    public int top2;
    public int right2;
    public int bottom2;

    public IntRect() {
    }
}
