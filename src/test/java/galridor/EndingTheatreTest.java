package galridor;

import static org.junit.Assert.*;

import game.GameMenu;
import game.GameState;
import game.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EndingTheatreTest {
	// J4: ENDING THEATRE (SINGLE PLAYER) is locked until an arcade ending was reached
	// (GameState.endings): the row shows "Locked" and choosing it tells how to unlock it. Once an
	// ending is unlocked (a cleared arcade sets its bit: ArcadeTest), the row opens the fighter select
	// and the ending of the fighter picked plays (screen 6) until a key closes it.
	@Test
	public void endingTheatreIsLockedThenPlays() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		assertEquals(0, GameState.instance.endings);
		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		CommandListTest.select(g, "ENDING THEATRE");
		assertEquals(-1, GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).maxCount);
		assertEquals("Locked", GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).name);
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		assertNotEquals(32768, GameState.instance.gameMode);
		assertEquals("Finish Arcade Mode to Unlock", GameState.dialogText);

		GameState.instance.endings = 1;
		g.act("key BACK");
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);
		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "ENDING THEATRE");
		assertEquals(0, GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).maxCount);
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(2, GameMenu.currentScreen);
		assertEquals(32768, GameState.instance.gameMode);
		int pick = GameState.instance.selectedFighters[0];
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(6, GameMenu.currentScreen);
		assertEquals(GameState.fighterNames[pick], Sprite.pool[9].texts[0]);
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(20, GameMenu.currentScreen);
	}
}
