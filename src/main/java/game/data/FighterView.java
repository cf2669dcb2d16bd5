package game.data;

import app.save.UnitRecord;
import game.GameMenu;

/**
 * The journey fighter shown on the fighter menu (screen 23).
 */
public class FighterView {
    public UnitRecord record;

    /**
     * Shows record: the active player's fighter takes the record's character, colours, stats and
     * level (GameMenu.setPlayerFromLoadout), at full size.
     */
    public void show(UnitRecord record) {
        this.record = record;
        GameMenu.setPlayerFromLoadout(GameMenu.activePlayer, record, 1);
    }
}
