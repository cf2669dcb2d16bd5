package galridor;

import static org.junit.Assert.*;

import game.BattleRules;
import game.GameMenu;
import game.GameState;
import game.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TrainingTest {
	// J7: TRAINING -> training menu (8) -> Continue -> a fight against the dummy (no clock, no rounds);
	// back opens the training menu again; the training pause with its SL Load State / BS Save State /
	// K One Frame keys.
	@Test
	public void trainingFightPauseSaveLoad() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		for (int i = 0; i < 4; i++) g.act("key DPAD_DOWN");
		assertEquals("TRAINING", GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).ref.canonical);
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(8, GameMenu.currentScreen);
		assertEquals("Continue", GameMenu.activeMenu.itemAt(0).ref.canonical);
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(32, GameState.instance.gameMode);
		assertNotNull(GameState.fighters[0].slots[0].script);
		assertNotNull(GameState.fighters[1].slots[0].script);
		// Training has no round clock.
		assertFalse(GameState.instance.hasHint);
		int frame = GameState.stageFrame;
		g.act("wait 30");
		assertTrue(GameState.stageFrame > frame);

		// Back: the training menu; Continue: the fight again.
		g.act("key BACK");
		g.act("wait 30");
		assertEquals(8, GameMenu.currentScreen);
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);

		// The pause key (32, the pad's pause button) toggles the training pause: the fight stops.
		BattleRules.handleButtonPress(32, 0);
		g.act("wait 2");
		assertTrue(Platform.paused);
		frame = GameState.stageFrame;
		g.act("wait 10");
		assertEquals(frame, GameState.stageFrame);
		// BS saves the state; the fighter is moved; SL loads the saved state back.
		float x = GameState.fighters[0].slots[0].posX;
		BattleRules.handleButtonPress(2, 0);
		GameState.fighters[0].slots[0].posX = x + 50.0F;
		BattleRules.handleButtonPress(1, 0);
		assertEquals(x, GameState.fighters[0].slots[0].posX, 0.0F);
		// K runs one frame.
		BattleRules.handleButtonPress(3, 0);
		g.act("wait 5");
		assertEquals(frame + 1, GameState.stageFrame);
		// The pause key again: the fight goes on.
		BattleRules.handleButtonPress(32, 0);
		g.act("wait 10");
		assertFalse(Platform.paused);
		assertTrue(GameState.stageFrame > frame + 5);
	}
}
