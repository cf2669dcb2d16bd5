package galridor;

import static org.junit.Assert.*;

import app.debug.ServerConfig;
import app.debug.ServerConnection;
import com.sun.net.httpserver.HttpServer;
import game.GameEngine;
import game.GameLoader;
import game.GameMenu;
import game.GameState;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;
import stubs.StubGL10;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ExtraContentTest {
	HttpServer server, banner;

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
		if (banner != null) banner.stop(0);
	}

	// J22: the version file's content lines give the news, a notice shown once on the main menu,
	// and the EXTRA CONTENT items (a skin not picked yet marks the row new); screen 30 draws the
	// news and the selected item's description (an item without one is listed all the same);
	// picking one makes it the music to play, and the pick is saved (LINKS) and loaded again on the
	// next start, where it is no longer new.
	@Test
	public void extraContentFromTheVersionFile() throws Exception {
		server = serveVersionFile("*;N;en;Welcome to the new season\n"
				+ "*;P;notice7;NEWS\\rA new theme is out;1;0;0;OK\n"
				+ "*;V;Theme One;theme1;The first theme\n"
				+ "*;L;Theme Two;theme2;The second theme\n"
				+ "*;S;Skin Three;skin3;A new skin\n"
				+ "*;V;Theme Four;theme4\n");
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
		assertEquals("New", GameMenu.extraContentItem.name);
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(30, GameMenu.currentScreen);
		assertEquals(5, GameMenu.activeMenu.itemCount);
		assertEquals("Theme One", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("New", GameMenu.activeMenu.itemAt(0).name);
		assertEquals("Theme Two", GameMenu.activeMenu.itemAt(1).ref.canonical);
		assertNotNull(GameMenu.activeMenu.itemAt(3));
		assertEquals("Theme Four", GameMenu.activeMenu.itemAt(3).ref.canonical);
		assertNull(GameMenu.activeMenu.itemAt(3).description);
		OptionsTest.select(g, "Theme Two");
		// The news and the description are drawn beside the rows.
		int drawn = quads(g);
		GameState.instance.news = null;
		g.act("wait 1");
		assertTrue(quads(g) < drawn);
		drawn = quads(g);
		OptionsTest.select(g, "Back");
		assertTrue(quads(g) < drawn);
		OptionsTest.select(g, "Theme Two");
		g.act("key BUTTON_A");
		assertEquals("theme2", GameState.selectedTitle);
		assertTrue(GameMenu.commandLog.contains("theme2"));

		// The notice is shown once only.
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);
		assertNull(GameState.dialogText);

		// Saved with the settings (leaving OPTIONS) and read back by the next start; the version
		// file's items read again (once a process, as loading does) mark the themes not picked.
		OptionsTest.select(g, "OPTIONS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		g.act("key BACK");
		g.act("wait 20");
		GameMenu.commandLog = "";
		new StartGame().open();
		assertTrue(GameMenu.commandLog.contains("theme2"));
		GameMenu.processServerLines(true);
		assertNull(GameMenu.extraContentMenu.itemAt(1).name);
		assertEquals("New", GameMenu.extraContentMenu.itemAt(0).name);
	}

	// A banner of the version file (type B) whose download the network cuts short is not kept:
	// no file is left, and cacheFile gives "" again instead of the partial file's name.
	@Test
	public void bannerCutShortIsNotKept() throws Exception {
		banner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A chunked body dropped after four bytes (the JDK's URL reads a short fixed-length body as
		// complete, without an error).
		banner.createContext("/banner.png", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
			exchange.getResponseBody().flush();
			throw new IOException("cut short");
		});
		banner.start();
		String url = "http://127.0.0.1:" + banner.getAddress().getPort() + "/banner.png";
		server = serveVersionFile("*;B;" + url + ";Sale;1;10;10;100;40\n");
		new StartGame().open();
		// The version check's thread has read the file (loadFlags bit 0 clear); its lines are
		// processed as loading does (once a process, so here by hand).
		while ((GameEngine.loadFlags & 1) != 0) Thread.sleep(10);
		GameMenu.processServerLines(true);
		assertEquals(1, GameMenu.cardCount);
		assertNull(GameLoader.platform.openLocal("banner.png"));
		assertEquals("", ServerConnection.cacheFile(url));
	}

	static int quads(StartGame g) throws Exception {
		Field f = StartGame.class.getDeclaredField("gl");
		f.setAccessible(true);
		return ((StubGL10) f.get(g)).lastFrame.quads();
	}
}
