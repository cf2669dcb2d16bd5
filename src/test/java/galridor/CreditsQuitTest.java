package galridor;

import static org.junit.Assert.*;

import android.app.Activity;
import game.GameMenu;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CreditsQuitTest {
	// J27: CREDITS opens its screen and the back key returns to the main menu; QUIT GAME closes
	// the app.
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
