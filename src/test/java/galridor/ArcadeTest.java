package galridor;

import static org.junit.Assert.*;

import game.GameMenu;
import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ArcadeTest {
	// J1: SINGLE PLAYER -> ARCADE GAME -> pick a fighter (the computer's is drawn) -> fight -> result (4) ->
	// a win goes on to the next opponent; a lost match leads from the result to the continue menu (21), where
	// "End Arcade Mode" ends in the game over screen (18).
	@Test
	public void arcadeLadderWinThenLoss() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		g.act("wait 20");
		g.act("key DPAD_DOWN");
		assertEquals("ARCADE GAME", GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).ref.canonical);
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(2, GameMenu.currentScreen);
		assertEquals(17, GameState.instance.gameMode);
		// The first-time tips (introStep 1 and 3, at the 80th frame of a match: customize the controls, the
		// command list) count as seen, so that no tip's link leaves the fights.
		GameState.instance.introStep = 4;
		int pick = GameState.instance.selectedFighters[GameMenu.activePlayer];
		g.act("key BUTTON_A");
		g.act("wait 10");
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		int cpu = GameMenu.playerSlot;
		assertEquals(pick, GameState.fighters[GameMenu.activePlayer].depth);
		assertTrue(GameState.fighters[cpu].computerControlled);
		int firstOpponent = GameState.fighters[cpu].depth;

		// Rounds end on time to keep the test short (KOs: KnockOutTest). The clock is set to its last second and the
		// computer is at half health, so the player takes both rounds.
		for (int round = 1; round <= 2; round++) {
			GameState.fighters[cpu].speed = 50.0F;
			GameState.instance.hintValue = 1.0F;
			g.act("wait 420");
		}
		assertEquals(4, GameMenu.currentScreen);
		assertEquals(GameMenu.activePlayer, GameState.instance.winner);
		g.act("wait 100");
		g.act("key BUTTON_A");
		g.act("wait 60");
		// The next opponent: a new match, rounds back to 0.
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(0, GameState.fighters[GameMenu.activePlayer].rank1);
		assertEquals(-1, GameState.instance.winner);
		assertTrue(GameState.fighters[cpu].depth >= 0 && GameState.fighters[cpu].depth < 10);

		// This time the player has less health: the computer takes the match.
		for (int round = 1; round <= 2; round++) {
			GameState.fighters[GameMenu.activePlayer].speed = 50.0F;
			GameState.instance.hintValue = 1.0F;
			g.act("wait 420");
		}
		assertEquals(4, GameMenu.currentScreen);
		assertEquals(cpu, GameState.instance.winner);
		g.act("wait 100");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(21, GameMenu.currentScreen);
		int last = GameMenu.activeMenu.itemCount - 1;
		assertEquals("End Arcade Mode", GameMenu.activeMenu.itemAt(last).ref.canonical);
		for (int i = 0; i < last; i++) g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		g.act("wait 60");
		// Ending the arcade game: game over (18).
		assertEquals(18, GameMenu.currentScreen);
	}
}
