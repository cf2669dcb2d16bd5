package game;

/**
 * Account settings the server replies depend on (GameMenu.handleMessage): whether FighterTags are
 * bound to the player's region (an INVALIDPASS reply then asks for another tag instead of the
 * password choices) and the push-notification mode (0 = notify with a sound when the profile
 * push is confirmed).
 */
public class Config {
    public static boolean regionLocked;
    public static int pushMode;
}
