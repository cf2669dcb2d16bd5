package game;

/**
 * One queued part draw of an ElementPool: the batch frame to draw, where (base plus local offset,
 * scaled and flipped), the rotation around the pivot, and the Sprite2 it is built into.
 */
public class DrawCall {
    public int index;
    public Sprite2 sprite = new Sprite2();
    public Batch batch;
    public int frameIndex;
    public float baseX;
    public float baseY;
    public float localX;
    public float localY;
    public float scaleX;
    public float scaleY;
    public float flip;
    public float rotationDeg;
    public float pivotX;
    public float pivotY;

    public DrawCall() {
    }
}
