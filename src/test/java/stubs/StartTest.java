package stubs;

import static org.junit.Assert.*;

import game.GameMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
	// The start as a user sees it: loading, the title screen, a tap to the main menu, a key moving its selection.
	@Test
	public void titleScreenThenMainMenu() throws Exception {
		StartGame game = new StartGame();
		game.open();
		game.act("wait 100");
		assertEquals(17, GameMenu.currentScreen);
		game.act("tap 160 120");
		game.act("wait 30");
		assertEquals(1, GameMenu.currentScreen);
		assertEquals(16, GameMenu.activeMenu.itemCount);
		assertEquals("JOURNEY MODE", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals(0, GameMenu.activeMenu.selectedIndex);
		game.act("key DPAD_DOWN");
		assertEquals(1, GameMenu.activeMenu.selectedIndex);
		game.act("pause");
		game.act("resume");
		game.act("key DPAD_UP");
		assertEquals(0, GameMenu.activeMenu.selectedIndex);
	}
}
