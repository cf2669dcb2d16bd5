package game;

/**
 * Per-side flags of the running match.
 */
public class MatchFlags {
    /**
     * One bit mask per side (fighter count 0 or 1); a block that is not a low block clears the
     * bit of the blocked fighter index (ActionEffects.resolveHit).
     */
    public static int[] fighterMasks = new int[2];
}
