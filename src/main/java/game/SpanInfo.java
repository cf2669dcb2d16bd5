/*
 * Holds one styled text span; colors starts as four zero floats.
 */
package game;

public class SpanInfo {
    public int startIndex;
    public int endIndex;
    public String text;
    public int styleId;
    public float[] colors;

    public SpanInfo() {
        colors = new float[4];
    }
}
