package galridor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import app.save.Chunk;
import app.save.PacketBuffer;
import game.GameMenu;
import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FightLogTest {
	// J11: NET PLAY > FIGHT LOG (screen 28) lists the matches kept in replays.bin (16384-byte
	// records, newest first); the side buttons are 40 watch (key 1), 41 delete (3, after a
	// confirmation), 42 description (6, a text prompt) and 43 upload. Each change is written back
	// to replays.bin; watching plays the record as a replay (mode 0x1000) from its first input, so
	// the blows land as they did and the match ends on the KOs; then the list is back.
	@Test
	public void listDescribeDeleteWatch() throws Exception {
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "replays.bin");
		try (FileOutputStream out = new FileOutputStream(stored)) {
			// as saveReplays keeps them: the oldest record first; a match is kept without a name
			out.write(match("240101_120000", null, null, 31));
			out.write(match("240102_130000", "ace", "bot", 0));
		}
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		CommandListTest.select(g, "NET PLAY");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(15, GameMenu.currentScreen);
		// no FighterTag asked for now
		g.act("key ESCAPE");
		g.act("wait 5");
		CommandListTest.select(g, "FIGHT LOG");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(28, GameMenu.currentScreen);
		assertEquals("FIGHT LOG", GameMenu.activeMenu.title.canonical);
		assertEquals(2, GameMenu.activeMenu.itemCount);
		assertEquals("ace", GameMenu.replays.get(0).name);
		assertTrue(GameMenu.replays.get(0).comment, GameMenu.replays.get(0).comment.contains("ace&4 vs "));
		assertNull(GameMenu.replays.get(1).name);
		// a row without a description names the players the record keeps (creator)
		assertTrue(GameMenu.replays.get(1).comment, GameMenu.replays.get(1).comment.contains("EFE&4 vs &2KANAE"));

		// description of the nameless match: an empty prompt; Back closes it, Enter keeps the text
		g.act("key DPAD_DOWN");
		g.act("key DPAD_RIGHT");
		g.act("wait 10");
		assertEquals("Enter a Description", GameState.instance.inputPrompt);
		assertEquals("", GameState.instance.chatText);
		g.act("key BACK");
		assertEquals(0, GameState.inputMode);
		assertEquals(28, GameMenu.currentScreen);
		g.act("key DPAD_RIGHT");
		g.act("wait 10");
		g.act("text blows");
		g.act("key ENTER");
		g.act("wait 10");
		assertEquals("blows", GameMenu.replays.get(1).name);
		assertTrue(GameMenu.replays.get(1).comment, GameMenu.replays.get(1).comment.contains("blows&4 vs &2KANAE"));
		assertEquals(2 * 16384, stored.length());

		// delete the other
		g.act("key DPAD_UP");
		g.act("key BUTTON_X");
		g.act("wait 10");
		assertTrue(GameState.dialogText, GameState.dialogText.startsWith("Delete Replay "));
		g.act("key DPAD_LEFT");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(1, GameMenu.replays.size());
		assertEquals("blows", GameMenu.replays.get(0).name);
		assertEquals(16384, stored.length());

		// watch the described one: no blow in its first seconds, then the left fighter's blows
		// knock the right one out twice and the list is back
		g.act("key BUTTON_A");
		g.act("wait 90");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(0x1000, GameState.instance.gameMode);
		assertEquals(28, GameMenu.optionCount);
		assertEquals(100.0F, GameState.fighters[1].speed, 0.0F);
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 28, 4000);
		assertEquals(2, GameState.fighters[0].rank1);
		assertEquals(0, GameState.fighters[1].rank1);
		assertEquals(1, GameMenu.activeMenu.itemCount);
		// watched again, it plays from its start again
		g.act("wait 30");
		g.act("key BUTTON_A");
		g.act("wait 90");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(100.0F, GameState.fighters[1].speed, 0.0F);
	}

	// One record of a match between fighters 0 and 1 on this device (saveGameState's header and
	// creator): 120 frames with no input, or with tap > 0 after 240 frames with none the left
	// fighter's Slash (input 1) held 4 frames in every tap frames.
	static byte[] match(String timestamp, String name, String title, int tap) {
		Chunk match = new Chunk();
		match.writeHeader(0, 1, 0, 0, 0, 0, 0, 0, 5 | 1 << 3, 0);
		for (int frame = 0; frame < (tap > 0 ? 4000 : 120); frame++, match.position += 2) {
			match.data[match.position] = (byte) (tap > 0 && frame >= 240 && frame % tap < 4 ? 1 : 0);
		}
		match.timestamp = timestamp;
		match.name = name;
		match.title = title;
		match.creator = "EFE|KANAE";
		PacketBuffer record = new PacketBuffer(16384);
		match.writeTo(record);
		return record.data;
	}
}
