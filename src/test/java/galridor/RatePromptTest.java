package galridor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.debug.ServerConnection;
import com.sun.net.httpserver.HttpServer;
import game.GameMenu;
import game.GameState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RatePromptTest {
	HttpServer server;

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	// J26: the play time and the time since the last rate prompt count up frame by frame (60 a
	// second); after 7 minutes the menu asks for a rating, YES opens the store address of the
	// version file, and a rated game asks no more.
	@Test
	public void ratePromptAfterSevenMinutes() throws Exception {
		// Version 1001 is older than the game's, so no update notice; its address is the store's.
		server = ExtraContentTest.serveVersionFile("*|1001|http://127.0.0.1/rate\n");
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		assertEquals("http://127.0.0.1/rate", ServerConnection.latestUrl);
		g.act("tap 160 120");
		g.act("wait 30");
		assertEquals(1, GameMenu.currentScreen);
		long played = GameState.gameTime;
		int sincePrompt = GameState.elapsedTime;
		int sinceResult = GameMenu.elapsedTicks;
		assertTrue(played >= 130);
		g.act("wait 300");
		assertEquals(played + 300, GameState.gameTime);
		assertEquals(sincePrompt + 300, GameState.elapsedTime);
		assertEquals(sinceResult + 300, GameMenu.elapsedTicks);
		assertNull(GameState.dialogText);

		// Seven minutes of play (7 * 60 * 60 frames) less one second, fast-forwarded.
		GameState.elapsedTime = 7 * 60 * 60 - 60;
		g.act("wait 30");
		assertNull(GameState.dialogText);
		g.act("wait 40");
		assertNotNull(GameState.dialogText);
		assertTrue(GameState.dialogText.startsWith("Are you enjoying Slashers?"));
		assertEquals(1, GameState.instance.socialFlags);
		assertTrue(GameState.elapsedTime < 40);

		g.act("wait 60");
		g.act("key BUTTON_A");
		assertNull(GameState.dialogText);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/rate", opened.getDataString());
		assertEquals(0x8001, GameState.instance.socialFlags);
		// Rated: past the second wait (9 minutes) nothing is asked.
		GameState.elapsedTime = 9 * 60 * 60 + 60;
		g.act("wait 30");
		assertNull(GameState.dialogText);
		assertEquals(0x8001, GameState.instance.socialFlags);
	}
}
