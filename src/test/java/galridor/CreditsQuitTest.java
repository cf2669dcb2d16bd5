package galridor;

import static org.junit.Assert.*;

import android.app.Activity;
import game.GameMenu;
import game.GameState;

import java.io.File;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.GameServices;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CreditsQuitTest {
	// J27: CREDITS opens its screen and the back key returns to the main menu; the main menu's
	// achievements, Bluetooth and clear-data rows; QUIT GAME closes the app.
	@Test
	public void creditsThenQuit() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		OptionsTest.select(g, "CREDITS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(25, GameMenu.currentScreen);
		assertEquals("CREDITS", GameMenu.activeMenu.title.canonical);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);

		// The main menu's own rows: ACHIEVEMENTS lists the games service's screens, which do not
		// open (never signed in); BLUETOOTH MODE finds no partner.
		OptionsTest.select(g, "ACHIEVEMENTS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(29, GameMenu.currentScreen);
		assertEquals("LEADERBOARDS (ETERNAL)", GameMenu.activeMenu.itemAt(2).ref.canonical);
		OptionsTest.select(g, "ACHIEVEMENTS");
		g.act("key BUTTON_A");
		assertEquals(1, GameServices.overlaysAsked);
		assertEquals(29, GameMenu.currentScreen);
		g.act("key BACK");
		g.act("wait 20");
		OptionsTest.select(g, "BLUETOOTH MODE");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals("BLUETOOTH MODE", GameMenu.activeMenu.title.canonical);
		assertEquals("Rounds", GameMenu.activeMenu.itemAt(2).ref.canonical);
		g.act("key BUTTON_A");
		assertEquals("Can't start Bluetooth Connection.\rPlease try again later.", GameState.dialogText);
		g.act("wait 60");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);

		// __PLAYER_STATS__ asks, then deletes the stored files (the settings saved on leaving OPTIONS).
		OptionsTest.select(g, "OPTIONS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		g.act("key BACK");
		g.act("wait 20");
		File options = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Options");
		assertTrue(options.exists());
		OptionsTest.select(g, "__PLAYER_STATS__");
		g.act("key BUTTON_A");
		assertEquals("Are you sure you want to delete?", GameState.dialogText);
		g.act("wait 20");
		g.act("key DPAD_LEFT");
		g.act("key BUTTON_A");
		assertNull(GameState.dialogText);
		assertFalse(options.exists());

		Field f = StartGame.class.getDeclaredField("activity");
		f.setAccessible(true);
		Activity activity = (Activity) f.get(g);
		assertFalse(activity.isFinishing());
		OptionsTest.select(g, "QUIT GAME");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(16, GameMenu.currentScreen);
		assertTrue(activity.isFinishing());
	}
}
