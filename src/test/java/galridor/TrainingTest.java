package galridor;

import static org.junit.Assert.*;

import app.save.Link;
import game.GameMenu;
import game.GameState;
import game.GameState2;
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
	// K One Frame keys; the dummy's Record and Replay.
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

		// MENU (game key 32, the binding table's entry 13) toggles the training pause: the fight stops.
		g.act("key MENU");
		g.act("wait 2");
		assertTrue(Platform.paused);
		frame = GameState.stageFrame;
		g.act("wait 10");
		assertEquals(frame, GameState.stageFrame);
		// The pad's BS saves the state; the fighter is moved; SL loads the saved state back.
		float x = GameState.fighters[0].slots[0].posX;
		g.act("tap 266 217");
		GameState.fighters[0].slots[0].posX = x + 50.0F;
		g.act("tap 234 181");
		assertEquals(x, GameState.fighters[0].slots[0].posX, 0.0F);
		// Loaded sprites keep their own slots (here one after a freed slot), so the actor saved by its
		// slot the next time is the same sprite.
		int freed = GameState.allocSprite("( Q)-1", -1);
		int kept = GameState.allocSprite("( Q)-1", -1);
		GameState.sprites[freed].script = null;
		GameState.instance.activeActor = GameState.sprites[kept];
		for (int n = 0; n < 2; n++) {
			g.act("tap 266 217");
			g.act("tap 234 181");
			for (int i = 0; i < 100; i++) {
				if (GameState.sprites[i] != null && GameState.sprites[i].script != null) assertEquals(i, GameState.sprites[i].slot);
			}
		}
		assertSame(GameState.sprites[kept], GameState.instance.activeActor);
		GameState.sprites[kept].script = null;
		GameState.instance.activeActor = null;
		// K runs one frame.
		g.act("tap 266 145");
		assertEquals(frame + 1, GameState.stageFrame);
		// The pause key again: the fight goes on.
		g.act("key MENU");
		g.act("wait 10");
		assertFalse(Platform.paused);
		assertTrue(GameState.stageFrame > frame + 5);

		// Action 1 = Record: the player's input moves the dummy (the pad's SL makes it slash, state 16),
		// and is kept; Action 1 = Replay: the dummy plays it back by itself.
		g.act("key BACK");
		g.act("wait 30");
		CommandListTest.select(g, "Action 1");
		g.act("key DPAD_RIGHT");
		g.act("key DPAD_RIGHT");
		Link action1 = GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex);
		assertEquals("Record", action1.options[action1.minCount].canonical);
		CommandListTest.select(g, "Continue");
		g.act("key BUTTON_A");
		g.act("wait 60");
		GameState2 dummy = GameState.fighters[1];
		assertTrue(dummy.computerControlled);
		g.act("tap 234 181");
		assertEquals(16, dummy.state);
		assertNotEquals(16, GameState.fighters[0].state);
		g.act("wait 30");
		g.act("key BACK");
		g.act("wait 30");
		CommandListTest.select(g, "Action 1");
		g.act("key DPAD_RIGHT");
		CommandListTest.select(g, "Continue");
		g.act("key BUTTON_A");
		boolean slashed = false;
		for (int n = 0; n < 90 && !slashed; n++) {
			g.act("wait 1");
			slashed = dummy.state == 16;
		}
		assertTrue(slashed);
	}
}
