package galridor;

import static org.junit.Assert.*;

import app.debug.ServerConnection;
import game.GameMenu;
import game.GameState;
import game.Sprite;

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
	// the match (G): phase 1, the fighter select (2), where both games pick their fighters and tell each other
	// with their turns; the sync fixes the frame delay and the fight (0) runs on both games' frame records; the
	// end of the match goes to the other game as a turn, then the result to the server, which answers S and
	// moves the points. The opponent is a player the stand-in server plays; then it challenges this game, which is
	// asked (ACCEPT / NO) and, as side 1, fights the match to its result.
	@Test
	public void challengeAPlayerInTheLobbyAndFight() throws Exception {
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
		assertEquals(6, GameState.instance.gameMode);

		// The local pick goes out; the opponent picks the first fighter left free and confirms it.
		int pick = GameState.instance.selectedFighters[0];
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.menuSlotsJ[1] == 2, 300);
		assertEquals(pick == 0 ? 1 : 0, GameState.instance.selectedFighters[1]);
		g.act("key BUTTON_A");

		// Sync, then the fight on the frame records: both fighters loaded, the clock running.
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 0 && ServerConnection.phase == 2, 1500);
		assertNotNull(GameState.fighters[0].slots[0].script);
		assertNotNull(GameState.fighters[1].slots[0].script);
		assertEquals(pick, GameState.fighters[0].character);
		assertEquals(pick == 0 ? 1 : 0, GameState.fighters[1].character);
		OnlineSteps.waitFor(g, () -> ServerConnection.turnIndex > 30, 600);
		assertEquals(0, ServerConnection.flags);

		// Two rounds on the clock (the opponent with less health): the match ends, the result goes out.
		for (int round = 1; round <= 2; round++) {
			final int won = round;
			OnlineSteps.waitFor(g, () -> GameState.instance.winner < 0 && GameState.instance.transition == 0.0F, 900);
			GameState.fighters[1].speed = 50.0F;
			GameState.instance.hintValue = 1.0F;
			OnlineSteps.waitFor(g, () -> GameState.fighters[0].rank1 == won, 900);
		}
		assertEquals(0, GameState.instance.winner);
		OnlineSteps.waitFor(g, () -> server.player("tester").account.points == 1010, 900);
		assertEquals(990, server.player("rival").account.points);
		OnlineSteps.waitFor(g, () -> "SCORE: 1010(+10)".equals(GameMenu.resultMessage), 300);
		assertEquals(0, ServerConnection.phase);
		assertEquals(2, server.player("tester").state);

		// The match is kept in the fight log under the players' FighterTags.
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 11, 600);
		assertEquals("tester|rival", GameMenu.replays.get(0).creator);

		// Being challenged in a fight (2 PLAYERS): the challenge is asked first; ACCEPT shows NEW CHALLENGER over the
		// fight, whose script then opens the match lobby, where this game is side 1. It picks and confirms its own
		// fighter (the right one); its stage select goes on by itself once its countdown has run out, and the match
		// runs to its result.
		OnlineSteps.closeMessage(g);
		g.act("key BACK");
		g.act("wait 60");
		g.act("key BACK");
		g.act("wait 60");
		g.act("key DPAD_UP");
		for (int i = 0; i < 7; i++) {
			g.act("key BUTTON_A");
			g.act("wait 30");
		}
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 0 && GameState.instance.transition == 0.0F, 300);
		server.challenge("rival", "tester");
		OnlineSteps.waitFor(g, () -> "rival challenges you!".equals(GameState.dialogText), 300);
		assertEquals(2, GameState.dialogButtonCount);
		g.act("wait 25");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameState.localize("NEW\rCHALLENGER").equals(Sprite.pool[60].text), 60);
		assertEquals(0, GameMenu.currentScreen);
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 14, 300);
		OnlineSteps.waitFor(g, () -> "READY".equals(OnlineSteps.button(41)), 1200);
		OnlineSteps.closeMessage(g);
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 2, 600);
		assertEquals(1, ServerConnection.localPlayer.slot);
		assertEquals(1, GameMenu.activePlayer);
		int own = GameState.instance.selectedFighters[1];
		g.act("key BUTTON_A");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.menuSlotsJ[0] == 4, 300);
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 0 && ServerConnection.phase == 2, 1500);
		assertEquals(own, GameState.fighters[1].character);
		assertEquals(own == 0 ? 1 : 0, GameState.fighters[0].character);
		for (int round = 1; round <= 2; round++) {
			final int won = round;
			OnlineSteps.waitFor(g, () -> GameState.instance.winner < 0 && GameState.instance.transition == 0.0F, 900);
			GameState.fighters[0].speed = 50.0F;
			GameState.instance.hintValue = 1.0F;
			OnlineSteps.waitFor(g, () -> GameState.fighters[1].rank1 == won, 900);
		}
		assertEquals(1, GameState.instance.winner);
		OnlineSteps.waitFor(g, () -> server.player("tester").account.points == 1020, 900);
		assertEquals(980, server.player("rival").account.points);
	}
}
