package galridor;

import static org.junit.Assert.*;

import app.debug.ServerConfig;
import com.sun.net.httpserver.HttpServer;
import game.GameMenu;
import game.GameState;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ExtraContentTest {
	HttpServer server;

	// Serves the version file on this machine and points the game's setting at it.
	static HttpServer serveVersionFile(String text) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		server.createContext("/slashver.txt", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		ServerConfig.versionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/slashver.txt";
		return server;
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	// J22: the version file's content lines give the news, a notice shown once on the main menu,
	// and the EXTRA CONTENT items; picking one makes it the music to play.
	@Test
	public void extraContentFromTheVersionFile() throws Exception {
		server = serveVersionFile("*;N;en;Welcome to the new season\n"
				+ "*;P;notice7;NEWS\\rA new theme is out;1;0;0;OK\n"
				+ "*;V;Theme One;theme1;The first theme\n"
				+ "*;L;Theme Two;theme2;The second theme\n");
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		assertEquals("Welcome to the new season", GameState.instance.news.canonical);
		g.act("tap 160 120");
		g.act("wait 30");
		assertEquals(1, GameMenu.currentScreen);
		assertNotNull(GameState.dialogText);
		assertTrue(GameState.dialogText.contains("A new theme is out"));
		g.act("wait 40");
		g.act("key BUTTON_A");
		assertNull(GameState.dialogText);

		OptionsTest.select(g, "EXTRA CONTENT");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(30, GameMenu.currentScreen);
		assertEquals(3, GameMenu.activeMenu.itemCount);
		assertEquals("Theme One", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("Theme Two", GameMenu.activeMenu.itemAt(1).ref.canonical);
		OptionsTest.select(g, "Theme Two");
		g.act("key BUTTON_A");
		assertEquals("theme2", GameState.selectedTitle);
		assertTrue(GameMenu.unlockedTitles.contains("theme2"));

		// The notice is shown once only.
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);
		assertNull(GameState.dialogText);
	}
}
