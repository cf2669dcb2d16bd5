package galridor;

import static org.junit.Assert.*;

import app.debug.ServerConnection;
import game.GameMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.GameServer;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RankedMatchTest {
	// J13: the ranked lobby (11) lists the players online; picking one offers CHALLENGE; the challenge opens the
	// match lobby (14) with the opponent; once the pings are back READY shows, and READY from both sides starts
	// the match (G): phase 1, the fighter select (2). The opponent is a player the stand-in server plays.
	@Test
	public void challengeAPlayerInTheLobby() throws Exception {
		StartGame g = new StartGame();
		GameServer server = OnlineSteps.open(g);
		server.addPlayer("rival", "FR");
		OnlineSteps.logIn(g, "tester", "secret");

		// the lobby: both players, the other one free to fight (state 2 in the flag "FR2")
		assertEquals(2, GameMenu.roomMenu.itemCount);
		assertEquals("rival", GameMenu.roomMenu.itemAt(0).ref.canonical);
		assertEquals("flags/fr", GameMenu.roomMenu.itemAt(0).icon);
		assertEquals(2, GameMenu.roomMenu.itemAt(0).delay);
		assertEquals("QUICK MATCH", OnlineSteps.button(41));
		assertNull(OnlineSteps.button(40));

		// picking the row names button 40, which challenges
		g.act("key BUTTON_A");
		assertEquals("CHALLENGE", OnlineSteps.button(40));
		assertEquals("rival", GameMenu.hostName);
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 14, 300);
		assertEquals("rival", ServerConnection.opponent.name);
		assertNotNull(ServerConnection.opponent.remoteAddress);
		assertEquals(3, server.player("tester").state);

		// READY comes once the opponent's pings are answered; the server's message is closed first
		OnlineSteps.waitFor(g, () -> "READY".equals(OnlineSteps.button(41)), 1200);
		assertTrue(ServerConnection.ping() > 0);
		assertEquals("CANCEL", OnlineSteps.button(42));
		OnlineSteps.closeMessage(g);
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> ServerConnection.phase == 1, 300);
		assertEquals(0, ServerConnection.localPlayer.slot);
		assertEquals(1, ServerConnection.opponent.slot);
		assertEquals(5, ServerConnection.localPlayer.rankGroup);
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 2, 300);
		assertEquals(6, game.GameState.instance.gameMode);
	}
}
