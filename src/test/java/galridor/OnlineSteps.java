package galridor;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import app.debug.ServerConnection;
import game.GameMenu;
import game.Sprite;
import stubs.GameServer;
import stubs.StartGame;

/**
 * Steps the online job tests share: the game opened with the stand-in game server, NET PLAY with its
 * FighterTag and password prompts, and waiting for the server's answers (they come on the network thread).
 */
final class OnlineSteps {
	private OnlineSteps() {
	}

	/** Opens the game, starts the stand-in server and goes from the title to the main menu. */
	static GameServer open(StartGame g) throws Exception {
		g.open();
		GameServer server = g.startServer();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		assertEquals(1, GameMenu.currentScreen);
		return server;
	}

	/** Main menu row NET PLAY: with no FighterTag and password kept, both are asked for and the login goes out. */
	static void netPlay(StartGame g, String name, String password) throws Exception {
		while (GameMenu.activeMenu.selectedIndex < 3) g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(15, GameMenu.currentScreen);
		g.act("text " + name);
		g.act("key ENTER");
		g.act("wait 5");
		g.act("text " + password);
		g.act("key ENTER");
	}

	/** Logs in as a new player: the first login makes the account and opens the lobby (11). */
	static void logIn(StartGame g, String name, String password) throws Exception {
		netPlay(g, name, password);
		waitFor(g, () -> ServerConnection.canPlay() && GameMenu.currentScreen == 11, 600);
	}

	/** Runs frames until the condition holds; fails after max frames. */
	static void waitFor(StartGame g, BooleanSupplier condition, int max) throws Exception {
		for (int i = 0; i < max && !condition.getAsBoolean(); i += 5) {
			g.act("wait 5");
			Thread.sleep(5);
		}
		assertTrue("waited " + max + " frames", condition.getAsBoolean());
	}

	/** Closes the message shown (a server message waits a few frames before it takes a key). */
	static void closeMessage(StartGame g) throws Exception {
		for (int i = 0; i < 10 && game.GameState.dialogText != null; i++) {
			g.act("wait 10");
			g.act("key BUTTON_A");
		}
		assertNull(game.GameState.dialogText);
	}

	/** The label of action button 40..45 when it is shown, else null. */
	static String button(int id) {
		Sprite b = Sprite.pool[id];
		return b != null && b.state >= 0 ? b.text : null;
	}
}
