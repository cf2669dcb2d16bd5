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
public class CommandListTest {
	// J9: TRAINING > Command List lists BASICS and the fighters (screen 9); a list opens as its
	// page (screen 10) with the rows of local.txt, whose selection moves with the keys and a touch;
	// back returns to the list, then to the training menu. A fighter's page lists its moves.
	@Test
	public void commandListPages() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		select(g, "TRAINING");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(8, GameMenu.currentScreen);
		select(g, "Command List");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(9, GameMenu.currentScreen);
		assertEquals("BASICS", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("EFE", GameMenu.activeMenu.itemAt(1).ref.canonical);

		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(10, GameMenu.currentScreen);
		assertEquals("BASICS", GameMenu.activeMenu.title.canonical);
		assertEquals(10, GameMenu.commandPageCount);
		assertEquals("Move", GameState.textTable[GameMenu.commandPage]);
		assertEquals("Left / Right", GameState.textTable[GameMenu.commandPage + 1]);
		assertEquals("Throw", GameState.textTable[GameMenu.commandPage + 6 * 3]);
		g.act("key DPAD_DOWN");
		assertEquals(1, GameMenu.activeMenu.selectedIndex);
		g.act("key DPAD_UP");
		g.act("key DPAD_UP");
		assertEquals(0, GameMenu.activeMenu.selectedIndex);
		// the fourth row, 15 high from the list top (30)
		g.act("tap 100 82");
		assertEquals(3, GameMenu.activeMenu.selectedIndex);

		g.act("key BACK");
		g.act("wait 20");
		assertEquals(9, GameMenu.currentScreen);

		// A fighter's page lists the moves it ships (its main.txt rows): name and command keys.
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(10, GameMenu.currentScreen);
		assertEquals("EFE", GameMenu.activeMenu.title.canonical);
		assertEquals(26, GameMenu.commandPageCount);
		assertEquals("Slash", GameState.textTable[GameMenu.commandPage]);
		assertEquals("A", GameState.textTable[GameMenu.commandPage + 1]);
		assertEquals("Power 1", GameState.textTable[GameMenu.commandPage + 12 * 3]);
		assertEquals("22A", GameState.textTable[GameMenu.commandPage + 12 * 3 + 1]);
		// and so does every fighter's page (fighter f's rows follow EFE's, 32 rows of three apart)
		for (int f = 0; f < 10; f++) {
			assertEquals("Special 9", GameState.textTable[GameMenu.commandPage + f * 96 + 25 * 3]);
		}
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(9, GameMenu.currentScreen);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(8, GameMenu.currentScreen);
	}

	static void select(StartGame g, String label) throws Exception {
		for (int i = 0; i < GameMenu.activeMenu.itemCount; i++) {
			if (label.equals(GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).ref.canonical)) {
				return;
			}
			g.act("key DPAD_DOWN");
		}
		fail("no row " + label);
	}
}
