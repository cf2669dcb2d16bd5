/*
 * Drives the game from its title into OPTIONS with scripted taps and keys, checks that the five
 * settings rows are there, changes three of them and checks each change at once, then backs out
 * and reads the saved profile. The helpers row and select both read the static
 * GameMenu.activeMenu, so they only see whichever screen is open when they are called.
 */
package galridor;

import static org.junit.Assert.*;

import app.debug.PlayerInfo;
import app.save.Link;
import game.GameLoader;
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
public class OptionsTest {
	// J23: OPTIONS shows the game's settings; a changed option takes effect and is in the profile
	// once the player leaves the screen.
	@Test
	public void optionsAreChangedAppliedAndSaved() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		select(g, "OPTIONS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(7, GameMenu.currentScreen);
		assertNotNull(row("Sound Volume"));
		assertNotNull(row("Music Volume"));
		assertNotNull(row("Difficulty"));
		assertNotNull(row("FrameRate"));
		assertNotNull(row("Gamepad Setup"));

		select(g, "Difficulty");
		g.act("key DPAD_RIGHT");
		// minCount is the option's current index. One DPAD_RIGHT brings it to 2, which names Hard
		// here and is also the DIFF value saved below.
		assertEquals("Hard", GameState.difficultyOption.options[GameState.difficultyOption.minCount].canonical);
		select(g, "Sound Volume");
		g.act("key DPAD_LEFT");
		assertEquals(3, GameState.sfxVolumeOption.minCount);
		select(g, "FrameRate");
		g.act("key DPAD_RIGHT");
		assertEquals(1, Platform.frameMode);
		assertEquals(1, GameState.instance.frameSkip);

		// Leaving the screen is what writes the profile, so the checks on the saved values come
		// after BACK.
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);
		PlayerInfo saved = new PlayerInfo();
		assertTrue(GameLoader.platform.loadPreferences(saved));
		// getIntOr gives -1 for a missing key, so an option that was never saved fails here as
		// well.
		assertEquals(2, saved.getIntOr("DIFF", -1));
		assertEquals(3, saved.getIntOr("SFX", -1));
		assertEquals(1, saved.getIntOr("FSKIP", -1));
	}

	static Link row(String label) {
		for (int i = 0; i < GameMenu.activeMenu.itemCount; i++) {
			Link item = GameMenu.activeMenu.itemAt(i);
			if (item != null && item.ref.canonical.equals(label)) return item;
		}
		return null;
	}

	// Moves the selection down to the row with the label, as a player does with the pad.
	static void select(StartGame g, String label) throws Exception {
		for (int n = 0; n < GameMenu.activeMenu.itemCount; n++) {
			// The check comes before each press, so a row that is already selected takes no press;
			// after itemCount presses without a match the test fails.
			if (GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).ref.canonical.equals(label)) return;
			g.act("key DPAD_DOWN");
		}
		fail("no row " + label);
	}
}
