package game;

/**
 * One particle of the match snapshot: GameState.saveState and loadState write and read its state
 * and its colour, for the first Arena.particleCount entries of Arena.particles.
 */
public class Particle {
    public int state;
    public float[] color = new float[4];
}
