package game;

public class LabelInfo {
    public String caption;
    public float slide;
    public int side;
    public float x;
    public float y;
    public float life;
    public int phase;
    public float[] color;

    /**
     * color always starts with four entries, all zero.
     */
    public LabelInfo() {
        color = new float[4];
    }
}
