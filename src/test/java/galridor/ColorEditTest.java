package galridor;

import static org.junit.Assert.*;

import app.debug.ServerConnection;
import game.GameMenu;
import game.GameState;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;
import stubs.StubGL10;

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

	// The colour editor (COLOR EDIT unlocked): the fighter picked, its custom palette 1 is on six rows (Color Bias 1
	// to 4, Contrast, Saturation); a changed value draws the fighter in it, the profile keeps it (CUSTCL, a letter a
	// value) once the editor is left, and the fighter, whose colour is now Custom 1, wears it in a fight.
	@Test
	public void colorEditorChangesKeepsAndWearsThePalette() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		GameState.extraUnlocked = true;
		CommandListTest.select(g, "COLOR EDIT");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(2048, GameState.instance.gameMode);
		g.act("key BUTTON_A");
		g.act("wait 30");
		int f = GameState.instance.selectedFighters[0];
		assertEquals(6, GameMenu.activeMenu.itemCount);
		assertEquals("Color Bias 2", GameMenu.activeMenu.itemAt(1).ref.canonical);
		g.act("key DPAD_DOWN");
		g.act("key DPAD_RIGHT");
		g.act("wait 5");
		assertEquals(5, GameState.instance.customColors[f][0][1]);
		assertTrue(tints(g).containsValue("1.00 0.05 0.00"));
		g.act("key BACK");
		g.act("wait 30");
		assertEquals(1, GameMenu.currentScreen);
		assertEquals("UBA", ((String) ServerConnection.localPlayer.properties.get("CUSTCL")).substring(9 * f, 9 * f + 3));

		CommandListTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		CommandListTest.select(g, "VS COMPUTER");
		g.act("key BUTTON_A");
		g.act("wait 30");
		for (String key : new String[] {"BUTTON_A", "BUTTON_A", "DPAD_RIGHT", "BUTTON_A", "BUTTON_A", "BUTTON_A"}) {
			g.act("key " + key);
			g.act("wait 10");
		}
		g.act("wait 50");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(5120, GameState.fighters[0].palette);
		assertTrue(tints(g).containsValue("1.00 0.05 0.00"));
		// No colour pick nor unlock is left to the tests that follow.
		GameState.fighters[0].zIndex = 0;
		GameState.extraUnlocked = false;
	}

	// The colours the last frame drew textures in (the stand-in GL's record).
	static Map<Integer, String> tints(StartGame g) throws Exception {
		Field f = StartGame.class.getDeclaredField("gl");
		f.setAccessible(true);
		return ((StubGL10) f.get(g)).lastFrame.tints;
	}
}
