package game;

/**
 * Loads what a match needs for the two chosen fighters.
 */
public class MatchLoader {
    /**
     * first and second are the fighters' file prefixes (GameState.fighterPrefixes, "efe", "kanae"...).
     * Their sprite data and move scripts are read again at once; the textures follow when the
     * stage is prepared (GameLoader.refreshSlots with false).
     */
    public static void load(String first, String second) {
        GameLoader.refreshSlots(GameState.indexOf(first, GameState.fighterPrefixes, GameState.fighterPrefixes.length),
                GameState.indexOf(second, GameState.fighterPrefixes, GameState.fighterPrefixes.length), true);
    }
}
