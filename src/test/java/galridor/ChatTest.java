package galridor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import app.render.GameRenderer;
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

		// a finger on the slider strip at the chat's right (x > 280, within 90 of its top) drags the history,
		// whatever the finger's pointer id: hudOffset is its distance from the top
		g.act("tap 175 " + (int) (game.Platform.hudY - 5));
		assertEquals(1, GameState.menuState);
		float y = game.Platform.hudY + 40;
		View view = GameRenderer.glView;
		int[] at = new int[2];
		view.getLocationInWindow(at);
		MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
		finger.id = 2;
		MotionEvent.PointerCoords place = new MotionEvent.PointerCoords();
		place.x = at[0] + 300 * view.getWidth() / 320f;
		place.y = at[1] + GameRenderer.insetHeight + y * (view.getHeight() - GameRenderer.insetHeight) / 240f;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] {finger},
				new MotionEvent.PointerCoords[] {place}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		((Activity) view.getContext()).dispatchTouchEvent(e);
		e.recycle();
		assertEquals(40, game.Platform.hudOffset, 0.01);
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
