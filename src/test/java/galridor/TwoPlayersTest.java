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
public class TwoPlayersTest {
	// J6: MULTI PLAYER -> 2 PLAYERS -> both players pick on screen 2 (one after the other) and the stage ->
	// the fight between two human sides, each moved by its own keyboard -> the versus-end menu (22) -> Rematch
	// starts the same match again.
	@Test
	public void versusMatchThenRematch() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		g.act("key DPAD_DOWN");
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		assertEquals("2 PLAYERS", GameMenu.activeMenu.itemAt(0).ref.canonical);
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(2, GameMenu.currentScreen);
		assertEquals(10, GameState.instance.gameMode);

		// Player 1 picks and confirms, then player 2 (one to the right) with the same input.
		int pick0 = GameState.instance.selectedFighters[0];
		g.act("key BUTTON_A");
		g.act("wait 10");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(1, GameMenu.activePlayer);
		g.act("key DPAD_RIGHT");
		int pick1 = GameState.instance.selectedFighters[1];
		g.act("key BUTTON_A");
		g.act("wait 10");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(4, GameMenu.menuSlotsJ[1]);
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(pick0, GameState.fighters[0].character);
		assertEquals(pick1, GameState.fighters[1].character);
		assertFalse(GameState.fighters[0].computerControlled);
		assertFalse(GameState.fighters[1].computerControlled);

		// Each side has its own keys: the first keyboard's walk moves fighter 0 only, a second keyboard's (key2)
		// fighter 1 only (both step back from the other here).
		float x0 = GameState.fighters[0].slots[0].posX, x1 = GameState.fighters[1].slots[0].posX;
		g.act("key DPAD_LEFT");
		assertTrue(GameState.fighters[0].slots[0].posX < x0);
		assertEquals(x1, GameState.fighters[1].slots[0].posX, 0.0F);
		x0 = GameState.fighters[0].slots[0].posX;
		g.act("key2 DPAD_RIGHT");
		assertEquals(x0, GameState.fighters[0].slots[0].posX, 0.0F);
		assertTrue(GameState.fighters[1].slots[0].posX > x1);

		// The rounds end on time to keep the test short (KOs: KnockOutTest); the clock is set to its last second and
		// player 2 to half health so that player 1 takes both rounds.
		for (int round = 1; round <= 2; round++) {
			GameState.fighters[1].speed = 50.0F;
			GameState.instance.hintValue = 1.0F;
			g.act("wait 360");
			assertEquals(round, GameState.fighters[0].rank1);
		}
		g.act("wait 60");
		assertEquals(22, GameMenu.currentScreen);
		assertEquals(0, GameState.instance.winner);
		// the match is kept in the fight log under its players, the fighters picked
		assertEquals(GameState.fighterNames[pick0] + "|" + GameState.fighterNames[pick1], GameMenu.replays.get(0).creator);
		assertEquals("Rematch", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("End Versus Play", GameMenu.activeMenu.itemAt(2).ref.canonical);

		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(0, GameState.fighters[0].rank1);
		assertEquals(-1, GameState.instance.winner);
		assertEquals(pick1, GameState.fighters[1].character);
		assertTrue(GameState.instance.hintValue > 97.0F);
	}
}
