package app.debug;

import static org.junit.Assert.*;

import org.junit.Test;

public class ServerConfigTest {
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
