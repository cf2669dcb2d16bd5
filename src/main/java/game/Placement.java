/*
 * Holds five int coordinates with origin, scale, skew and depth values. The nine-argument
 * constructor sets both scales to 1, while the empty one leaves every value at 0. copyFrom writes
 * values into this object's own coords array, so the two placements never share it.
 */
package game;

public class Placement {
    public int[] coords;
    public float depthO;
    public float originX;
    public float originY;
    public float scaleX2;
    public float scaleY;
    public float skewX;
    public float skewY;

    public Placement() {
        coords = new int[5];
    }

    public Placement(int coord0, int coord1, int coord2, int coord3, int coord4, float originX, float originY, float skewX, float skewY) {
        coords = new int[5];
        coords[0] = coord0;
        coords[1] = coord1;
        coords[2] = coord2;
        coords[3] = coord3;
        coords[4] = coord4;
        this.originX = originX;
        scaleX2 = 1.0F;
        scaleY = 1.0F;
        this.originY = originY;
        this.skewX = skewX;
        this.skewY = skewY;
    }

    /**
     * p.coords must hold at least five entries, and only the first five are copied.
     */
    public void copyFrom(Placement p) {
        coords[0] = p.coords[0];
        coords[1] = p.coords[1];
        coords[2] = p.coords[2];
        coords[3] = p.coords[3];
        coords[4] = p.coords[4];
        originX = p.originX;
        originY = p.originY;
        skewY = p.skewY;
        scaleX2 = p.scaleX2;
        scaleY = p.scaleY;
        depthO = p.depthO;
        skewX = p.skewX;
    }
}
