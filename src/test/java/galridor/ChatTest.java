package galridor;

import static org.junit.Assert.*;

import app.save.ScoreEntry;
import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.GameServer;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ChatTest {
	// J15: in the lobby the chat button of the HUD opens the chat on the Common channel; a typed line goes to
	// the server, which relays it to the other players; lines of others arrive in their channel: Common for the
	// lobby, the sender's name for a message to this player alone; a player's line is shown censored.
	@Test
	public void chatInTheLobby() throws Exception {
		StartGame g = new StartGame();
		GameServer server = OnlineSteps.open(g);
		server.addPlayer("rival", "US");
		OnlineSteps.logIn(g, "tester", "secret");

		server.say("rival", "Common", "hi tester");
		OnlineSteps.waitFor(g, () -> line("Common") != null, 300);
		assertEquals("rival: hi tester", line("Common"));

		// the HUD's chat button (at the bottom, on the top edge of the chat view once that shows) opens the chat line
		g.act("wait 30");
		g.act("tap 175 " + (int) (game.Platform.hudY - 5));
		assertEquals(1, GameState.menuState);
		assertEquals(1, GameState.inputMode);
		g.act("text hello rival");
		g.act("key ENTER");
		assertEquals("tester: hello rival", line("Common"));
		OnlineSteps.waitFor(g, () -> server.player("rival").heard.contains("tester@Common: hello rival"), 300);

		// a message to this player alone comes in the sender's channel, a rude word masked
		server.say("rival", "tester", "just for you, bastard");
		OnlineSteps.waitFor(g, () -> line("rival") != null, 300);
		assertEquals("rival: just for you,!@?%+!@?", line("rival"));
	}

	/** The newest line of a chat channel, or null. */
	static String line(String channel) {
		for (ScoreEntry c : GameState.chatChannels) {
			if (c.name.equals(channel) && c.lineCount > 0) return c.lines[c.lineCount - 1];
		}
		return null;
	}

	// A line for a channel without a name (an empty ROOM) is dropped: no channel is made, -1 comes back.
	@Test
	public void aLineWithoutAChannelNameIsDropped() {
		int channels = GameState.chatChannels.size();
		assertEquals(-1, GameState.addChatMessage("rival", "tester", "", "hi"));
		assertEquals(channels, GameState.chatChannels.size());
	}
}
