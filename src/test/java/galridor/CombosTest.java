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
public class CombosTest {
	// J8: SINGLE PLAYER > COMBOS offers RECORD A COMBO and COMBO LOG; the log (screen 28) lists the
	// kept records; RECORD A COMBO picks the fighter and opens the combo practice menu (screen 8,
	// RECORD A COMBO / Select Combo / ...) whose first row starts the practice fight. COMBO CHALLENGE lists the fighters with their progress
	// (n/10) and a fighter opens its challenge list (28).
	@Test
	public void comboMenus() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "COMBO CHALLENGE");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		assertEquals(24576, GameState.instance.gameMode);
		assertTrue(GameMenu.comboMode);
		assertEquals("COMBO CHALLENGE", GameMenu.activeMenu.title.canonical);
		assertEquals("EFE", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals(220, GameMenu.activeMenu.itemAt(0).minCount);
		assertEquals("0/10", GameMenu.activeMenu.itemAt(0).name);
		CommandListTest.select(g, "KANAE");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(28, GameMenu.currentScreen);
		assertEquals("COMBO CHALLENGE", GameMenu.activeMenu.title.canonical);
		assertEquals(1, GameState.instance.selectedFighters[GameMenu.activePlayer]);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);

		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "COMBOS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		assertFalse(GameMenu.comboMode);
		assertEquals("RECORD A COMBO", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("COMBO LOG", GameMenu.activeMenu.itemAt(1).ref.canonical);
		CommandListTest.select(g, "COMBO LOG");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(28, GameMenu.currentScreen);
		assertEquals("COMBO LOG", GameMenu.activeMenu.title.canonical);
		assertEquals(0, GameMenu.activeMenu.itemCount);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);

		CommandListTest.select(g, "RECORD A COMBO");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(2, GameMenu.currentScreen);
		g.act("key BUTTON_A");
		g.act("wait 10");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(8, GameMenu.currentScreen);
		assertEquals("RECORD A COMBO", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("Select Combo", GameMenu.activeMenu.itemAt(1).ref.canonical);
		// the practice fight, paused into the combo pause menu
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(24576, GameState.instance.gameMode);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(13, GameMenu.currentScreen);
		assertEquals("Select Combo", GameMenu.activeMenu.itemAt(1).ref.canonical);

		// Continued, the first attempt records: Slash, Kick, Big Slash make a 3-hit combo, which is
		// offered for saving; YES files it, and COMBO LOG lists it.
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(0, GameMenu.currentScreen);
		doCombo(g);
		assertEquals("Save Combo#1?", GameState.dialogText);
		g.act("wait 25");
		g.act("key DPAD_LEFT");
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals("Combo #1", GameMenu.replays.get(0).name);
		g.act("key BACK");
		g.act("wait 20");
		CommandListTest.select(g, "Back");
		g.act("key BUTTON_A");
		g.act("wait 20");
		while (GameMenu.currentScreen != 1) {
			g.act("key BACK");
			g.act("wait 20");
		}
		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "COMBOS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "COMBO LOG");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(1, GameMenu.activeMenu.itemCount);
		g.act("key BACK");
		g.act("wait 20");
		g.act("key BACK");
		g.act("wait 20");

		// A challenge (the shipped combo_kanae.bin) is first shown, then the player's own attempt is
		// judged: done as shown, it counts as cleared.
		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "COMBO CHALLENGE");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "KANAE");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(3, GameMenu.activeMenu.itemCount);
		g.act("key BUTTON_A");
		g.act("wait 160");
		assertEquals("", GameState.instance.combosDone);
		doCombo(g);
		assertEquals(GameMenu.replays.get(0).timestamp + ";", GameState.instance.combosDone);
	}

	static void doCombo(StartGame g) throws Exception {
		for (String tap : new String[] {"tap 234 181", "tap 266 145", "tap 266 217"}) {
			g.act(tap);
			g.act("wait 9");
		}
		g.act("wait 70");
	}
}
