package galridor;

import static org.junit.Assert.*;

import game.GameLoader;
import game.GameMenu;
import game.GameState;
import game.GameState2;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ArcadeTest {
	// J1: SINGLE PLAYER -> ARCADE GAME -> pick a fighter (the computer's is drawn) -> fight -> result (4) ->
	// a win goes on to the next opponent; once the ladder's other fighters are beaten, the next one is the boss
	// (fighter 8 in its boss form). A lost match leads from the result to the continue menu (21), whose
	// continue fights the boss again; knocking the boss out in the last round clears the arcade: the player's
	// fighter's ending is unlocked (GameState.endings, ENDING THEATRE) and plays (screen 5), then the main menu.
	// The pause menu (13) lists its way out of the arcade. An arcade lost and ended (End Arcade Mode) ends on
	// game over (18), which a key leaves for the main menu.
	@Test
	public void arcadeLadderToItsEnd() throws Exception {
		StartGame g = arcadeSelect();
		assertEquals(2, GameMenu.currentScreen);
		assertEquals(17, GameState.instance.gameMode);
		// The first-time tips come at the 80th frame of a match (introStep 1, then 3 after a match).
		GameState.instance.introStep = 1;
		int pick = GameState.instance.selectedFighters[GameMenu.activePlayer];
		g.act("key BUTTON_A");
		g.act("wait 10");
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		int cpu = GameMenu.playerSlot;
		assertEquals(pick, GameState.fighters[GameMenu.activePlayer].character);
		assertTrue(GameState.fighters[cpu].computerControlled);
		// The first tip names what to customize and opens its setup (12), whose back key goes to the pause
		// menu: its fourth row leaves the arcade (asking first once there is progress).
		g.act("wait 110");
		assertTrue(GameState.dialogText, GameState.dialogText.contains("customize your Controller"));
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(12, GameMenu.currentScreen);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(13, GameMenu.currentScreen);
		assertEquals("Back to Main Menu", GameMenu.activeMenu.itemAt(3).ref.canonical);
		CommandListTest.select(g, "Continue");
		g.act("key BUTTON_A");
		g.act("wait 5");
		assertEquals(0, GameMenu.currentScreen);
		// To keep the test short, the ladder's other opponents count as beaten (progressFlags, a bit a fighter).
		GameState.instance.progressFlags = 1023 & ~(1 << 8);

		playOnTime(g, cpu);
		assertEquals(4, GameMenu.currentScreen);
		assertEquals(GameMenu.activePlayer, GameState.instance.winner);
		g.act("wait 100");
		g.act("key BUTTON_A");
		g.act("wait 60");
		// The next opponent: a new match, rounds back to 0, against the boss.
		GameState2 boss = GameState.fighters[cpu];
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(0, GameState.fighters[GameMenu.activePlayer].rank1);
		assertEquals(-1, GameState.instance.winner);
		assertEquals(8, boss.character);
		assertTrue(boss.active);
		// The second tip opens the command list's page (10); its Back returns to the pause menu.
		g.act("wait 110");
		assertTrue(GameState.dialogText, GameState.dialogText.startsWith("KNOW YOUR MOVES"));
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(10, GameMenu.currentScreen);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(13, GameMenu.currentScreen);
		g.act("key BUTTON_A");
		g.act("wait 5");

		// This time the player has less health: the computer takes the match.
		playOnTime(g, GameMenu.activePlayer);
		assertEquals(4, GameMenu.currentScreen);
		assertEquals(cpu, GameState.instance.winner);
		// the result has no rows of its own (not the pause menu's)
		assertEquals(0, GameMenu.activeMenu.itemCount);
		GameState.instance.continues = 1;
		g.act("wait 100");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(21, GameMenu.currentScreen);
		assertEquals("End Arcade Mode", GameMenu.activeMenu.itemAt(GameMenu.activeMenu.itemCount - 1).ref.canonical);
		assertEquals("1 Continue", GameMenu.activeMenu.itemAt(0).name);
		g.act("key BUTTON_A");
		g.act("wait 60");

		// The boss again: the player's blows (the pad's attack button) knock it out in both rounds; the KO in the
		// last round clears the arcade, on Insane (the Difficulty option) with its Insane ending too (hardEndings).
		GameState.difficultyOption.minCount = 4;
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(8, boss.character);
		for (int n = 0; n < 200 && GameMenu.currentScreen == 0; n++) {
			if (GameState.instance.winner < 0) {
				boss.speed = Math.min(boss.speed, 5.0F);
			}
			GameState.fighters[GameMenu.activePlayer].speed = 100.0F;
			g.act("tap 234 181");
			g.act("wait 10");
		}
		assertEquals(5, GameMenu.currentScreen);
		assertEquals(2, GameState.fighters[GameMenu.activePlayer].rank1);
		assertTrue(GameMenu.bestReached);
		assertEquals(1 << pick, GameState.instance.endings);
		assertEquals(1 << pick, GameState.instance.hardEndings);
		GameState.difficultyOption.minCount = 1;
		g.act("wait 620");
		assertEquals(1, GameMenu.currentScreen);
		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "ENDING THEATRE");
		assertEquals(0, GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).maxCount);

		CommandListTest.select(g, "ARCADE GAME");
		g.act("key BUTTON_A");
		g.act("wait 30");
		g.act("key BUTTON_A");
		g.act("wait 10");
		g.act("key BUTTON_A");
		g.act("wait 60");
		playOnTime(g, GameMenu.activePlayer);
		g.act("wait 100");
		g.act("key BUTTON_A");
		g.act("wait 30");
		CommandListTest.select(g, "End Arcade Mode");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(18, GameMenu.currentScreen);
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(1, GameMenu.currentScreen);
	}

	// An arcade left mid-ladder: a won fight keeps the ladder and the player's fighter in the profile (DEFEATED,
	// PLARCA), so that the next start asks "Resume your Arcade Game?", whose YES opens the continue menu (21) with
	// that fighter against the opponent the ladder has left.
	@Test
	public void arcadeLeftMidLadderIsResumed() throws Exception {
		StartGame g = firstFight();
		int pick = GameState.instance.selectedFighters[GameMenu.activePlayer];
		int cpu = GameMenu.playerSlot;
		// Besides this opponent and the boss (8), one fighter is left on the ladder.
		int left = 0;
		while (left == 8 || left == GameState.instance.selectedFighters[cpu]) {
			left++;
		}
		GameState.instance.progressFlags = 1023 & ~(1 << 8 | 1 << left | 1 << GameState.instance.selectedFighters[cpu]);
		playOnTime(g, cpu);
		g.act("wait 100");
		g.act("key BUTTON_A");
		g.act("wait 60");
		// The next fight is left from its pause menu, as the app is closed.
		g.act("key BACK");
		g.act("wait 5");
		ProfileTest.close(g);
		// A new process would start without them, and load its texts (loadStrings, which asks) again.
		GameState.instance.progressFlags = GameState.instance.playerArcade = 0;
		GameLoader.loadAttempts = 0;
		GameState.instance.selectedFighters[GameMenu.activePlayer] = GameState.instance.selectedFighters[cpu] = 8;

		StartGame again = new StartGame();
		again.open();
		again.act("wait 100");
		assertEquals("Resume your Arcade Game?", GameState.dialogText);
		again.act("key BUTTON_A");
		again.act("wait 30");
		assertEquals(21, GameMenu.currentScreen);
		assertEquals(17, GameState.instance.gameMode);
		assertEquals(pick, GameState.instance.selectedFighters[GameMenu.activePlayer]);
		assertEquals(left, GameState.instance.selectedFighters[GameMenu.playerSlot]);
		// No ladder is left to the tests that follow.
		GameState.instance.progressFlags = 0;
	}

	// BOSS BATTLE opens once the journey has beaten all ten SHADOW BOSSES, which the profile keeps (SHADOWB), and
	// starts an arcade in boss mode: the fighter select, then its fight.
	@Test
	public void bossBattleOpensWithTheShadowBosses() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		Arrays.fill(GameState.shadowBossesBeaten, 1);
		GameLoader.saveState();
		ProfileTest.close(g);
		// A new process would start without them.
		Arrays.fill(GameState.shadowBossesBeaten, 0);

		StartGame again = new StartGame();
		again.open();
		again.act("wait 100");
		again.act("tap 160 120");
		again.act("wait 30");
		CommandListTest.select(again, "SINGLE PLAYER");
		again.act("key BUTTON_A");
		again.act("wait 20");
		CommandListTest.select(again, "BOSS BATTLE");
		assertEquals(0, GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).maxCount);
		again.act("key BUTTON_A");
		again.act("wait 30");
		assertEquals(2, GameMenu.currentScreen);
		assertTrue(GameMenu.bossMode);
		GameState.instance.introStep = 4;
		again.act("key BUTTON_A");
		again.act("wait 10");
		again.act("key BUTTON_A");
		again.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(17, GameState.instance.gameMode);
		// No beaten boss is left to the tests that follow.
		Arrays.fill(GameState.shadowBossesBeaten, 0);
	}

	// The continue menu (21) after a lost match: a row costs the medals it shows, or is refused without them, and
	// buys the next match its boost: the computer's difficulty (Normal, raised by the opponents the ladder has
	// beaten) halved, the opponent at half health, the player's power bar full; Skip && Continue marks the opponent.
	@Test
	public void arcadeContinuesAreBought() throws Exception {
		GameState.difficultyOption.minCount = 1;
		StartGame g = firstFight();
		int cpu = GameMenu.playerSlot;
		// no continues left (which halve the prices)
		GameState.instance.continues = 0;
		// Normal, none beaten: two below it.
		assertEquals(0, GameState.fighters[cpu].ai.difficulty);
		GameState.instance.progressFlags = 31;
		String[] rows = {"Decrease Difficulty", "%50 Health", "MAX Power Bar", "Skip && Continue"};
		for (int i = 0; i < rows.length; i++) {
			playOnTime(g, GameMenu.activePlayer);
			g.act("wait 100");
			g.act("key BUTTON_A");
			g.act("wait 30");
			assertEquals(21, GameMenu.currentScreen);
			// the last match's boost is spent
			assertEquals(0, GameState.instance.boostLevel);
			CommandListTest.select(g, rows[i]);
			int opponentId = GameState.instance.fighterIds[cpu];
			if (i == 3) {
				GameState.instance.progressFlags &= ~(1 << opponentId);
			} else if (i == 0) {
				GameState.instance.credits = 400.0F;
				g.act("key BUTTON_A");
				assertEquals("Not Enough Medals!", GameState.dialogText);
				assertEquals(400.0F, GameState.instance.credits, 0.0F);
				g.act("key BUTTON_A");
				g.act("wait 10");
				GameState.instance.credits = 2500.0F;
			}
			g.act("key BUTTON_A");
			g.act("wait 30");
			assertEquals(2000.0F - 500.0F * i - (i == 3 ? 500.0F : 0.0F), GameState.instance.credits, 0.0F);
			g.act("key BUTTON_A");
			g.act("wait 10");
			g.act("key BUTTON_A");
			g.act("wait 60");
			assertEquals(0, GameMenu.currentScreen);
			GameState2 player = GameState.fighters[GameMenu.activePlayer], opponent = GameState.fighters[cpu];
			if (i == 0) {
				// five beaten: Normal + 1, halved
				assertEquals(1, opponent.ai.difficulty);
			} else if (i == 1) {
				assertEquals(50.0F, opponent.speed, 0.0F);
			} else if (i == 2) {
				assertEquals(player.furyMax, player.fury, 0.0F);
				assertTrue(player.fury > 0.0F);
			} else {
				assertTrue((GameState.instance.progressFlags & 1 << opponentId) != 0);
			}
		}
		GameState.instance.progressFlags = 0;
	}

	// A new game's ARCADE GAME, picked from the main menu: the fighter select (2).
	static StartGame arcadeSelect() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "ARCADE GAME");
		g.act("key BUTTON_A");
		g.act("wait 30");
		return g;
	}

	// A new arcade's first fight, the tips already seen, with the fighter the select shows first.
	static StartGame firstFight() throws Exception {
		StartGame g = arcadeSelect();
		GameState.instance.introStep = 4;
		g.act("key BUTTON_A");
		g.act("wait 10");
		g.act("key BUTTON_A");
		g.act("wait 60");
		return g;
	}

	// Plays the match to its result on the clock (KOs: KnockOutTest): each round's clock is set to its last second
	// and the loser's health low, so that the other fighter takes the rounds.
	static void playOnTime(StartGame g, int loser) throws Exception {
		for (int n = 0; n < 40 && GameMenu.currentScreen == 0; n++) {
			if (GameState.instance.winner < 0) {
				GameState.fighters[loser].speed = Math.min(GameState.fighters[loser].speed, 20.0F);
				GameState.instance.hintValue = Math.min(GameState.instance.hintValue, 1.0F);
			}
			g.act("wait 60");
		}
	}
}
