package app.debug;

import static org.junit.Assert.*;

import org.junit.Test;

public class ServerConfigTest {
	static {
		System.setProperty("game.server", "127.0.0.2");
		System.setProperty("game.versionUrl", "http://127.0.0.2/v.txt");
	}

	// The game server's host and the version file's address are the system properties game.server and
	// game.versionUrl when given.
	@Test
	public void addressesFromSystemProperties() {
		assertEquals("127.0.0.2", ServerConfig.host);
		assertEquals("http://127.0.0.2/v.txt", ServerConfig.versionUrl);
	}

	// Registration refuses names by length and characters.
	@Test
	public void usernameValidation() {
		assertNull(ServerConfig.validateUsername("Fighter_99"));
		assertNotNull(ServerConfig.validateUsername("abc"));
		assertNotNull(ServerConfig.validateUsername("abcdefghijklmnop"));
		assertTrue(ServerConfig.validateUsername("bad name").startsWith("INVALID USERNAME"));
	}

	@Test
	public void parseDigitsKeepsOnlyDigits() {
		assertEquals(1234, ServerConfig.parseDigits("v1.2.34"));
		assertEquals(-1, ServerConfig.parseDigits("12"));
		assertEquals(-1, ServerConfig.parseDigits(null));
	}
}
