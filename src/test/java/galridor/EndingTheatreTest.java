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
public class EndingTheatreTest {
	// J4: ENDING THEATRE (SINGLE PLAYER) is locked until an arcade ending was reached
	// (GameState.endings): the row shows "Locked" and choosing it tells how to unlock it.
	@Test
	public void endingTheatreIsLocked() throws Exception {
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
	}
}
