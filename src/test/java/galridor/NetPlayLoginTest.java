package galridor;

import static org.junit.Assert.*;

import app.debug.ServerConnection;
import game.GameLoader;
import game.GameMenu;
import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.GameServer;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NetPlayLoginTest {
	// J12: NET PLAY asks for the FighterTag and the password and logs in; a wrong password offers Try again /
	// Forgot Password / Cancel; Forgot Password asks for the e-mail and the server resets the password; NET PLAY
	// again logs in with a new one, and the first login opens the lobby (11).
	@Test
	public void loginWithPasswordReset() throws Exception {
		StartGame g = new StartGame();
		GameServer server = OnlineSteps.open(g);
		server.register("tester", "secret", "tester@example.com");

		OnlineSteps.netPlay(g, "tester", "wrong");
		OnlineSteps.waitFor(g, () -> GameState.dialogButtonCount == 3, 300);
		assertEquals("Wrong password!", GameState.dialogText);
		assertEquals("&4Forgot Password", GameState.menuLabels[1]);
		assertFalse(ServerConnection.canPlay());

		// Forgot Password: the e-mail prompt, then the reset request
		g.act("wait 30");
		g.act("key DPAD_RIGHT");
		assertEquals(1, GameState.dialogSelection);
		g.act("key BUTTON_A");
		g.act("wait 5");
		assertEquals("ENTER YOUR E-MAIL:", GameState.instance.inputPrompt);
		g.act("text tester@example.com");
		g.act("key ENTER");
		OnlineSteps.waitFor(g, () -> GameMenu.emailState == 2, 300);
		assertEquals("", GameMenu.password);
		assertEquals("", GameMenu.menuTextP);
		assertNull(server.accounts.get("tester").passwordHash);

		// NET PLAY again: the kept FighterTag is offered, a new password is asked for and logs in
		g.act("wait 100");
		g.act("key BUTTON_B");
		g.act("wait 60");
		g.act("key BUTTON_B");
		g.act("wait 60");
		assertEquals(1, GameMenu.currentScreen);
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals("ENTER YOUR FIGHTERTAG:", GameState.instance.inputPrompt);
		assertEquals("tester", GameState.instance.chatText);
		g.act("key ENTER");
		g.act("wait 5");
		g.act("text newpass");
		g.act("key ENTER");
		OnlineSteps.waitFor(g, () -> ServerConnection.canPlay() && GameMenu.currentScreen == 11, 600);
		assertEquals("tester", ServerConnection.localPlayer.name);
		assertEquals(1000, ServerConnection.localPlayer.rating);
		assertTrue(GameMenu.registered);
		assertEquals(GameLoader.hashString("newpass"), server.accounts.get("tester").passwordHash);
		assertEquals(GameLoader.hashString("newpass"), GameMenu.menuTextP);
		assertEquals("tester", GameMenu.roomMenu.itemAt(0).ref.canonical);
	}
}
