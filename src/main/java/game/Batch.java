/*
 * Holds per-batch draw arrays. POOL, batches and all start as one shared 16-entry array, so an
 * element written through one name shows in all three.
 */
package game;

import app.save.NameList;

public class Batch {
    public static Batch[] POOL = new Batch[16];
    /**
     * The same array as POOL.
     */
    public static Batch[] batches = POOL;
    public static Batch[] all = POOL;
    public short[] rects;
    public short[] hitboxes;
    public NameList buffer;
    public int[] indices;
    public int textureCount;
    public AnimPart[] parts;
    public int capacity2;
}
