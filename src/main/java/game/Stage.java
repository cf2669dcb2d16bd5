package game;

/**
 * Stage values read by the match effects.
 */
public class Stage {
    /**
     * Four values copied into the tint of the special-move text sprite
     * (ActionEffects.showMessageEffect). Their contents are not given anywhere in the code.
     */
    public static float[] platformGauge = new float[4];
}
