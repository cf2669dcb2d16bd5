package galridor;

import static org.junit.Assert.*;

import app.debug.ServerConnection;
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
public class FriendsTest {
	// J16: the lobby's OPTIONS button (43) opens the player menu of the selected player: FAVOURITE and IGNORE go
	// to the server, which answers with the lists (FAVLIST, IGNORELST); MUTE is kept by the game (up to 10
	// names) and drops that player's chat lines.
	@Test
	public void favouriteIgnoreAndMute() throws Exception {
		StartGame g = new StartGame();
		GameServer server = OnlineSteps.open(g);
		server.addPlayer("rival", "US");
		server.addPlayer("zoe", "GB");
		OnlineSteps.logIn(g, "tester", "secret");
		assertEquals("rival", GameMenu.roomMenu.itemAt(0).ref.canonical);
		assertEquals("zoe", GameMenu.roomMenu.itemAt(1).ref.canonical);

		// rival: FAVOURITE (the first choice)
		choose(g, 0);
		OnlineSteps.waitFor(g, () -> ServerConnection.localPlayer.tag.contains(":rival:"), 300);
		assertEquals(":rival:", server.accounts.get("tester").favourites);

		// zoe: IGNORE (the second choice)
		g.act("key DPAD_DOWN");
		choose(g, 1);
		OnlineSteps.waitFor(g, () -> ServerConnection.localPlayer.statusLine.contains(":zoe:"), 300);
		assertEquals(":zoe:", server.accounts.get("tester").ignored);

		// rival: MUTE (the third choice), then his chat lines are dropped; zoe's do not come any more
		g.act("key DPAD_UP");
		choose(g, 2);
		assertEquals(":rival:", ServerConnection.localPlayer.title);
		server.say("rival", "Common", "can you hear me");
		server.say("zoe", "Common", "and me");
		g.act("wait 30");
		assertTrue(GameState.chatChannels.isEmpty() || GameState.chatChannels.get(0).lineCount == 0);

		// the menu now offers the way back
		g.act("key BUTTON_Y");
		assertEquals("&1UNFAVOURITE", GameState.menuLabels[0]);
		assertEquals("&3UNMUTE", GameState.menuLabels[2]);
	}

	/** OPTIONS (button 43, key Y) on the selected row, then the choice at index. */
	static void choose(StartGame g, int index) throws Exception {
		g.act("key BUTTON_Y");
		assertEquals(4, GameState.dialogButtonCount);
		g.act("wait 12");
		for (int i = 0; i < index; i++) g.act("key DPAD_RIGHT");
		assertEquals(index, GameState.dialogSelection);
		g.act("key BUTTON_A");
		assertNull(GameState.dialogText);
	}
}
