package app.render;

import game.BattleRules;

public class GameTickTask implements Runnable {

    // Back-reference to the GameRenderer that spawned this task
    public final GameRenderer renderer;

    public GameTickTask(GameRenderer r) {
        this.renderer = r;
    }

    @Override
    public void run() {
        // Hide the text input, then pass key code 27 on to the battle rules.
        renderer.hideTextInput();
        // The input is hidden first, so the key is handled with it already closed.
        BattleRules.typeChar(27);
    }
}
