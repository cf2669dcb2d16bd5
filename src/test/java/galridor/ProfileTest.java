/*
 * Runs the game twice in one test. The first run changes Difficulty, Music Volume and the pad's
 * Opacity, backs out to the main menu and ends its activity. The second run must find those values
 * already in place before any menu is opened. Between the runs the test resets the static fields
 * by hand, because static state stays in memory within the test, so only values read back from
 * storage can pass the checks.
 */
package galridor;

import static org.junit.Assert.*;

import android.app.Activity;
import game.GameEngine;
import game.GameMenu;
import game.GameState;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ProfileTest {
	// J25: settings made in one run are written to the app's storage and read back when the app
	// is opened again.
	@Test
	public void settingsAreKeptAcrossARestart() throws Exception {
		StartGame first = new StartGame();
		first.open();
		first.act("wait 100");
		first.act("tap 160 120");
		first.act("wait 30");
		OptionsTest.select(first, "OPTIONS");
		first.act("key BUTTON_A");
		first.act("wait 20");
		OptionsTest.select(first, "Difficulty");
		first.act("key DPAD_RIGHT");
		// Two presses move the index from 1 to 3, the Deadly entry checked at the end.
		first.act("key DPAD_RIGHT");
		OptionsTest.select(first, "Music Volume");
		first.act("key DPAD_LEFT");
		OptionsTest.select(first, "Gamepad Setup");
		first.act("key BUTTON_A");
		first.act("wait 20");
		assertEquals(12, GameMenu.currentScreen);
		OptionsTest.select(first, "Opacity");
		first.act("key DPAD_LEFT");
		assertEquals(0.6F, GameEngine.padAlpha, 0.001F);
		first.act("key BACK");
		first.act("wait 20");
		// Two BACKs lead from Gamepad Setup to OPTIONS, then to the main menu (screen 1).
		first.act("key BACK");
		first.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);
		close(first);

		// A new process would start from the defaults.
		GameState.difficultyOption.minCount = 1;
		GameState.musicVolumeOption.minCount = 3;
		GameEngine.padAlpha = 0.7F;

		StartGame second = new StartGame();
		second.open();
		second.act("wait 100");
		assertEquals(17, GameMenu.currentScreen);
		// These are checked right after start-up, while the screen is still 17, so the values can
		// only come from the stored profile.
		assertEquals(3, GameState.difficultyOption.minCount);
		assertEquals(2, GameState.musicVolumeOption.minCount);
		assertEquals(0.6F, GameEngine.padAlpha, 0.001F);
		second.act("tap 160 120");
		second.act("wait 30");
		OptionsTest.select(second, "OPTIONS");
		second.act("key BUTTON_A");
		second.act("wait 20");
		assertEquals("Deadly", OptionsTest.row("Difficulty").options[OptionsTest.row("Difficulty").minCount].canonical);
	}

	// The user leaves the app and the system ends its activity.
	static void close(StartGame g) throws Exception {
		Field f = StartGame.class.getDeclaredField("controller");
		f.setAccessible(true);
		ActivityController<? extends Activity> controller = (ActivityController<? extends Activity>) f.get(g);
		// controller is private in StartGame, hence the reflection. Pause, stop, destroy is the
		// order the activity lifecycle takes when an activity ends.
		controller.pause().stop().destroy();
	}
}
