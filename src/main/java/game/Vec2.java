/*
 * Mutable float x and y pair; a new one starts at the origin.
 */
package game;

public class Vec2 {
    public float x;
    public float y;

    public Vec2() {
    }
}
