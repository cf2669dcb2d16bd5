package game;

import app.save.NameList;

public class Batch {
    /**
     * POOL has 16 slots, each null until assigned.
     */
    public static Batch[] POOL = new Batch[16];
    public short[] idxShorts;
    public short[] idxShorts2;
    public NameList buffer;
    public int[] indices;
    public int count2;
    public AnimPart[] parts;
    public int capacity2;
}
