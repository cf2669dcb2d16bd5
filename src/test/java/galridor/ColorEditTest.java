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
public class ColorEditTest {
	// J10: COLOR EDIT stays locked until Arcade Mode is completed on Insane with every fighter or a
	// journey fighter reaches level 1200 (GameState.extraUnlocked): a new player gets the lock's
	// message and stays on the main menu.
	@Test
	public void colorEditIsLocked() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		assertFalse(GameState.extraUnlocked);
		CommandListTest.select(g, "COLOR EDIT");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);
		assertNotEquals(2048, GameState.instance.gameMode);
		assertNotNull(GameState.dialogText);
		assertTrue(GameState.dialogText, GameState.dialogText.contains("Insane"));
		assertTrue(GameState.dialogText, GameState.dialogText.contains("Level 1200"));
		g.act("key BACK");
		g.act("wait 20");
		assertNull(GameState.dialogText);
		assertEquals(1, GameMenu.currentScreen);
	}
}
