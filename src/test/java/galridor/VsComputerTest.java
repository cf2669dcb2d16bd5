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
public class VsComputerTest {
	// J2: SINGLE PLAYER -> VS COMPUTER -> both fighters and the stage picked on screen 2 -> VS screen 3 ->
	// the fight (0) runs its rounds on the clock -> result (4) -> back to the sub-menu (20).
	@Test
	public void singleMatchAgainstTheComputer() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		for (int i = 0; i < 5; i++) g.act("key DPAD_DOWN");
		assertEquals("VS COMPUTER", GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).ref.canonical);
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(2, GameMenu.currentScreen);
		assertEquals(16400, GameState.instance.gameMode);

		// The player's fighter: the cursor moves one to the right, then the fighter is picked and confirmed.
		int before = GameState.instance.selectedFighters[0];
		g.act("key DPAD_RIGHT");
		int pick0 = GameState.instance.selectedFighters[0];
		assertEquals((before + 1) % 11, pick0);
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(1, GameMenu.menuSlotsJ[0]);
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(2, GameMenu.menuSlotsJ[0]);
		// Then the computer's fighter, and the stage select.
		assertEquals(1, GameMenu.activePlayer);
		g.act("key DPAD_RIGHT");
		g.act("key DPAD_RIGHT");
		int pick1 = GameState.instance.selectedFighters[1];
		g.act("key BUTTON_A");
		g.act("wait 10");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(4, GameMenu.menuSlotsJ[0]);
		assertEquals(0, GameMenu.activePlayer);
		g.act("key DPAD_RIGHT");
		g.act("key BUTTON_A");
		g.act("wait 60");

		// The fight: the picked fighters, the computer on side 1, the clock running.
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(pick0, GameState.fighters[0].depth);
		assertEquals(pick1, GameState.fighters[1].depth);
		assertTrue(GameState.fighters[1].computerControlled);
		assertNotNull(GameState.fighters[0].slots[0].script);
		assertTrue(GameState.instance.hasHint);
		assertTrue(GameState.instance.hintValue < 99.0F && GameState.instance.hintValue > 97.0F);
		assertEquals(-1, GameState.instance.winner);

		// To keep the test short the rounds end on time (KOs: KnockOutTest): the clock is
		// set to its last second and the computer is given less health: time over, fighter 0 takes the round.
		GameState.fighters[1].speed = 50.0F;
		GameState.instance.hintValue = 1.0F;
		g.act("wait 70");
		assertEquals(0, GameState.instance.winner);
		g.act("wait 240");
		// Round scored, the next round started with a full clock.
		assertEquals(1, GameState.fighters[0].rank1);
		assertEquals(0, GameState.fighters[1].rank1);
		assertEquals(-1, GameState.instance.winner);
		assertEquals(100.0F, GameState.fighters[1].speed, 0.0F);
		assertEquals(0, GameMenu.currentScreen);

		GameState.fighters[1].speed = 50.0F;
		GameState.instance.hintValue = 1.0F;
		g.act("wait 420");
		// Second round won: the match is over, the result screen shows.
		assertEquals(2, GameState.fighters[0].rank1);
		assertEquals(0, GameState.instance.winner);
		assertEquals(4, GameMenu.currentScreen);

		g.act("wait 80");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(20, GameMenu.currentScreen);
	}
}
