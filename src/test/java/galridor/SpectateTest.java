package galridor;

import static org.junit.Assert.*;

import app.debug.ServerConnection;
import game.GameMenu;
import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.GameServer;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SpectateTest {
	// J13: a player in a match (state 5 in the lobby) offers SPECTATE; the server tells this game the match (G, as a
	// spectator: no side of its own) and the game shows it as it goes: both players' picks, the stage select, then
	// the fight on both players' frame records; once its end has come on both sides the watched match is kept in
	// the fight log and the game leaves the session. The match is one between two players the stand-in plays.
	@Test
	public void spectateAMatchToItsEnd() throws Exception {
		StartGame g = new StartGame();
		GameServer server = OnlineSteps.open(g);
		server.addPlayer("annie", "FR");
		server.addPlayer("bobby", "DE");
		server.challenge("annie", "bobby");
		OnlineSteps.logIn(g, "tester", "secret");
		assertEquals("annie", GameMenu.roomMenu.itemAt(0).ref.canonical);
		assertEquals(5, GameMenu.roomMenu.itemAt(0).delay);

		g.act("key BUTTON_A");
		assertEquals("SPECTATE", OnlineSteps.button(40));
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 2, 300);
		assertEquals(7, ServerConnection.localPlayer.rankGroup);
		assertEquals(7, server.player("tester").state);
		OnlineSteps.waitFor(g, () -> GameMenu.menuSlotsJ[0] == 4, 300);
		assertEquals(0, GameState.instance.selectedFighters[0]);
		assertEquals(1, GameState.instance.selectedFighters[1]);
		assertEquals(-1, ServerConnection.localPlayer.slot);
		// the stage select goes on by itself once its countdown has run out
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 0 && ServerConnection.turnIndex > 30, 1200);
		assertEquals(0, GameState.fighters[0].character);
		assertEquals(1, GameState.fighters[1].character);

		// Two rounds on the clock (bobby with less health); the end waits for the match's end on the server.
		int kept = GameMenu.replays.size();
		for (int round = 1; round <= 2; round++) {
			final int won = round;
			OnlineSteps.waitFor(g, () -> GameState.instance.winner < 0 && GameState.instance.transition == 0.0F, 900);
			GameState.fighters[1].speed = 50.0F;
			GameState.instance.hintValue = 1.0F;
			OnlineSteps.waitFor(g, () -> GameState.fighters[0].rank1 == won, 900);
		}
		g.act("wait 120");
		assertEquals(0, GameMenu.currentScreen);
		server.result("annie", "bobby");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 4, 600);
		assertEquals(kept + 1, GameMenu.replays.size());
		assertFalse(ServerConnection.isConnected());
	}
}
