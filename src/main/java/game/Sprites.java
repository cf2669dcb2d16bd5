package game;

/**
 * The loaded sprite sheets: the same array as Batch.POOL (entry 15 holds the fx sheet with the
 * HUD icons).
 */
public class Sprites {
    public static Batch[] sheets = Batch.POOL;
}
