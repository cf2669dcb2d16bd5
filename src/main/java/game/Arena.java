package game;

/**
 * The arena side of a match: its particles and its start.
 */
public class Arena {
    /**
     * The particles the match snapshot goes through; the same array as GameState.particlePool.
     * Only the first particleCount entries are live.
     */
    public static Particle[] particles = GameState.particlePool;
    public static int particleCount;

    /**
     * Starts the match again from round start (ActionEffects.resetGame): true also clears the
     * scores, picks the music and reassigns the key sets.
     */
    public static void start(boolean reset) {
        ActionEffects.resetGame(reset);
    }
}
