package galridor;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import app.debug.PlayerInfo;
import app.save.Effect;
import game.GameEngine;
import game.GameLoader;
import game.GameMenu;
import game.Platform;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Gamepad;
import stubs.StartGame;
import stubs.StubGL10;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PadSetupTest {
	// J24: Gamepad Setup shows the touch pad and changes it at once (type, sizes, opacity), Set Defaults puts
	// it back, leaving saves it; with a gamepad connected the key/controller menu opens and binds its keys.
	@Test
	public void touchPadSetup() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		OptionsTest.select(g, "OPTIONS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		OptionsTest.select(g, "Gamepad Setup");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(12, GameMenu.currentScreen);
		assertEquals("GAMEPAD SETUP", GameMenu.activeMenu.title.canonical);
		// The preview: the pad's buttons are drawn (their icons texture).
		Field names = GameEngine.class.getDeclaredField("textureNames");
		names.setAccessible(true);
		Field gl = StartGame.class.getDeclaredField("gl");
		gl.setAccessible(true);
		int icons = ((int[]) names.get(GameLoader.platform))[Platform.iconSpriteId];
		assertTrue(((StubGL10) gl.get(g)).lastFrame.texturesDrawn.contains(icons));
		float scale = Platform.leftScale;
		Effect button = rightHandButton();
		float width = button.width;

		OptionsTest.select(g, "Type");
		g.act("key DPAD_RIGHT");
		assertEquals(1, Platform.padType);
		assertSame(Platform.buttonsAlt, Platform.activeButtons);
		OptionsTest.select(g, "Button Size");
		g.act("key DPAD_RIGHT");
		assertEquals(scale + 0.05F, Platform.leftScale, 0.001F);
		assertEquals(width * Platform.leftScale / scale, rightHandButton().width, 0.01F);
		OptionsTest.select(g, "Opacity");
		g.act("key DPAD_LEFT");
		assertEquals(0.6F, Platform.padAlpha, 0.001F);

		OptionsTest.select(g, "Set Defaults");
		g.act("key BUTTON_A");
		assertEquals(0, Platform.padType);
		assertSame(Platform.buttonsNormal, Platform.activeButtons);
		assertEquals(scale, Platform.leftScale, 0.001F);
		assertEquals(width, rightHandButton().width, 0.01F);
		assertEquals(0.7F, Platform.padAlpha, 0.001F);
		assertEquals("70", GameMenu.activeMenu.currentValue("Opacity"));

		OptionsTest.select(g, "Opacity");
		g.act("key DPAD_RIGHT");
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(7, GameMenu.currentScreen);
		PlayerInfo saved = new PlayerInfo();
		assertTrue(GameLoader.platform.loadPreferences(saved));
		assertEquals(0.8F, saved.getFloat("PADA", 0), 0.001F);
		assertEquals(0, saved.getIntOr("PADTYP", -1));

		// A gamepad connected (the stand-in, whose keys key2 sends): Gamepad Setup opens the controller menu, its
		// Customize the key setup; DETECT CONTROLLERS finds the pad and gives it to player 1, whose Slash row then
		// takes the pad's next key; leaving keeps the pad's keys (KEYB3).
		Gamepad.connect();
		OptionsTest.select(g, "Gamepad Setup");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(26, GameMenu.currentScreen);
		assertEquals("Customize", GameMenu.activeMenu.itemAt(0).ref.canonical);
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals("CONTROLLER SETUP", GameMenu.activeMenu.title.canonical);
		OptionsTest.select(g, "DETECT CONTROLLERS");
		g.act("key BUTTON_A");
		assertEquals("Gamepad 1", GameMenu.activeMenu.currentValue("Controller"));
		OptionsTest.select(g, "SL (Slash)");
		g.act("key BUTTON_A");
		g.act("key2 BUTTON_X");
		assertEquals("X Button", GameMenu.activeMenu.currentValue("SL (Slash)"));
		g.act("key BACK");
		g.act("wait 20");
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(7, GameMenu.currentScreen);
		saved = new PlayerInfo();
		assertTrue(GameLoader.platform.loadPreferences(saved));
		assertTrue(saved.getRaw("KEYB3").startsWith("0," + KeyEvent.KEYCODE_BUTTON_X + ","));
	}

	// A button of the right-hand group, which Button Size scales.
	static Effect rightHandButton() {
		for (Effect b : Platform.activeButtons)
			if (b.group == 1 || b.group == 2) return b;
		throw new AssertionError("no right-hand button");
	}
}
