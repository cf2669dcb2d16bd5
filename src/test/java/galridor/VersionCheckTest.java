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
public class VersionCheckTest {
	HttpServer server;

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	// J26: a newer version in the version file shows the update notice when the game has loaded;
	// closing it opens the update address.
	@Test
	public void newerVersionShowsTheUpdateNotice() throws Exception {
		server = ExtraContentTest.serveVersionFile("*|1299|http://127.0.0.1/update\n");
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		assertEquals(1299, ServerConnection.latestVersion);
		assertEquals("http://127.0.0.1/update", ServerConnection.latestUrl);
		assertEquals(17, GameMenu.currentScreen);
		assertNotNull(GameState.dialogText);
		assertTrue(GameState.dialogText.startsWith("NEW VERSION AVAILABLE"));
		// Closed (once its 1000 frames are over, fast-forwarded here), it opens the update address.
		assertEquals("http://127.0.0.1/update", ServerConnection.noticeText);
		GameState.dialogTimer = 0;
		g.act("key BUTTON_A");
		assertNull(GameState.dialogText);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/update", opened.getDataString());
	}
}
