package galridor;

import static org.junit.Assert.*;

import game.GameMenu;
import game.GameState;
import game.GameState2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class VsComputerTest {
	// J2: SINGLE PLAYER -> VS COMPUTER -> both fighters and the stage picked on screen 2 -> VS screen 3 ->
	// the fight (0): the computer attacks and takes a round by KO, the player two on the clock -> result (4) ->
	// back to the sub-menu (20).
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
		// The Difficulty option (OptionsTest) on Insane: the computer plays at its difficulty.
		GameState.difficultyOption.minCount = 4;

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
		assertEquals(pick0, GameState.fighters[0].character);
		assertEquals(pick1, GameState.fighters[1].character);
		assertTrue(GameState.fighters[1].computerControlled);
		assertEquals(4, GameState.fighters[1].ai.difficulty);
		GameState.difficultyOption.minCount = 1;
		assertNotNull(GameState.fighters[0].slots[0].script);
		assertTrue(GameState.instance.hasHint);
		assertTrue(GameState.instance.hintValue < 99.0F && GameState.instance.hintValue > 97.0F);
		assertEquals(-1, GameState.instance.winner);

		// The computer fights back: the player stands still at low health, the computer comes in and attacks
		// until a KO (health below 0 before the time is up) gives it the first round.
		GameState2 player = GameState.fighters[0], cpu = GameState.fighters[1];
		player.speed = 30.0F;
		for (int n = 0; n < 100 && GameState.instance.winner < 0; n++) {
			g.act("wait 20");
		}
		assertEquals(1, GameState.instance.winner);
		assertTrue(player.speed < 0.0F);
		assertTrue(GameState.instance.hintValue > 0.0F);
		assertEquals(100.0F, cpu.speed, 0.0F);
		nextRound(g);
		// Round scored, the next round started with a full clock and the health back (from below 0; the
		// computer may land a first blow within the frames that nextRound waits).
		assertEquals(0, player.rank1);
		assertEquals(1, cpu.rank1);
		assertTrue(player.speed > 80.0F);
		assertTrue(GameState.instance.hintValue > 97.0F);
		assertEquals(0, GameMenu.currentScreen);

		// The next rounds end on time to keep the test short (the player's KOs: KnockOutTest): the clock is set
		// to its last second and the computer is given less health: time over, fighter 0 takes the round.
		for (int round = 1; round <= 2; round++) {
			cpu.speed = 20.0F;
			GameState.instance.hintValue = 1.0F;
			g.act("wait 70");
			assertEquals(0, GameState.instance.winner);
			nextRound(g);
			assertEquals(round, player.rank1);
		}
		// Second round won: the match is over, the result screen shows.
		assertEquals(1, cpu.rank1);
		assertEquals(0, GameState.instance.winner);
		assertEquals(4, GameMenu.currentScreen);

		g.act("wait 80");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(20, GameMenu.currentScreen);
	}

	// Waits until the round is scored and the next one has started (its fade-in over), or the match is over.
	static void nextRound(StartGame g) throws Exception {
		for (int n = 0; n < 60 && GameMenu.currentScreen == 0 && !(GameState.instance.winner < 0 && GameState.instance.transitionSpeed == 0.0F); n++) {
			g.act("wait 10");
		}
	}
}
