package game;

/**
 * The arena side of a match: its particles, its start and its short messages.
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

    /**
     * A further name of ActionEffects.showMessage: the short message line on sprite 59, with the
     * same second argument.
     */
    public static void showToast(String text, int code) {
        ActionEffects.showMessage(text, code);
    }

    // addLine is a further name of showToast.
    public static void addLine(String text, int code) { showToast(text, code); }
}
