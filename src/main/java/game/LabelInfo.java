package game;

public class LabelInfo {
    public String caption;
    public float fontSize;
    public int alignment;
    public float offsetX;
    public float offsetY;
    public float lineSpacing;
    public int lineCount;
    public float[] margins;

    /**
     * margins always starts with four entries, all zero.
     */
    public LabelInfo() {
        margins = new float[4];
    }
}
