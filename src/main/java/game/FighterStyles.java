package game;

/**
 * The power styles of the "Powers 1" and "Powers 2" options (GameState.gridLabels "1x3", "2x3",
 * "1x4", "2x4"): each style names the two powers a fighter carries in its two special slots.
 */
public class FighterStyles {
    /**
     * Slot 0 gets power 1 or 2 and slot 1 power 3 or 4, stored as 0-based power indices the way
     * the move filters compare them (code = index + 28). Example: style 3, "2x4", gives 1 and 3.
     */
    public static void apply(GameState2 fighter, int style) {
        fighter.styleIndex = style;
        fighter.specialSlots[0] = style & 1;
        fighter.specialSlots[1] = 2 + (style >> 1);
    }
}
