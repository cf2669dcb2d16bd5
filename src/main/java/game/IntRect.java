/*
 * Plain holder of four int bounds, each starting at zero.
 */
package game;

public class IntRect {
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;

    public IntRect() {
    }
}
