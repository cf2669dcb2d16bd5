package game;

/**
 * One frame part of a Batch, as GameLoader reads it: the raw rect is in texture pixels, the scaled
 * edges and sizes are the drawn size, and the box and extra ranges index the batch's rect table.
 */
public class AnimPart {
    public float offsetX;
    public float offsetY;
    public int rawLeft;
    public int rawTop;
    public int rawRight;
    public int rawBottom;
    public int rawWidth;
    public int rawHeight;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float width;
    public float height;
    public int texture;
    public int boxCount;
    public int extraCount;
    public int flags;
    public int boxStart;
    public int extraStart;
    public int hitboxIndex;

    public AnimPart() {
    }
}
