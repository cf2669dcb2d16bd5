/*
 * Plain holder of four float edges, each starting at zero.
 */
package game;

public class FloatRect {
    public float bottom;
    public float left;
    public float right;
    public float top;

    public FloatRect() {
    }
}
