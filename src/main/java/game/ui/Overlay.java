package game.ui;

import game.GameState;
import game.TrainingHud;

/**
 * The message layer drawn over the fight: the status/choice panel (GameState.statusMessage, drawn
 * by Platform.renderFrame) and the result message box (TrainingHud.message). BattleAi holds the
 * demo timer while it is up.
 */
public class Overlay {
    public static Overlay current = new Overlay();

    public boolean isVisible() {
        return GameState.dialogText != null || TrainingHud.message != null;
    }
}
