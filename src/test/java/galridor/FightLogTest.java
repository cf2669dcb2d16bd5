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
	// to replays.bin; watching plays the record as a replay (mode 0x1000), which ends on the list.
	@Test
	public void listDescribeDeleteWatch() throws Exception {
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "replays.bin");
		try (FileOutputStream out = new FileOutputStream(stored)) {
			// as saveReplays keeps them: the oldest record first
			out.write(match("240101_120000", "hero", "cpu"));
			out.write(match("240102_130000", "ace", "bot"));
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
		assertEquals("hero", GameMenu.replays.get(1).name);

		// description of the first match: the prompt starts from its name
		g.act("key DPAD_RIGHT");
		g.act("wait 10");
		assertEquals("Enter a Description", GameState.instance.inputPrompt);
		assertEquals("ace", GameState.instance.chatText);
		g.act("text x");
		g.act("key ENTER");
		g.act("wait 10");
		assertEquals("acex", GameMenu.replays.get(0).name);
		assertEquals(2 * 16384, stored.length());

		// delete it
		g.act("key BUTTON_X");
		g.act("wait 10");
		assertTrue(GameState.dialogText, GameState.dialogText.startsWith("Delete Replay "));
		g.act("key DPAD_LEFT");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(1, GameMenu.replays.size());
		assertEquals("hero", GameMenu.replays.get(0).name);
		assertEquals(16384, stored.length());

		// watch the other
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(0x1000, GameState.instance.gameMode);
		assertEquals(28, GameMenu.optionCount);
		// The record has no input, so the rounds end on time (clock set to its last second, the
		// right fighter at half health); then the list is back.
		for (int round = 1; round <= 2; round++) {
			GameState.fighters[1].speed = 50.0F;
			GameState.instance.hintValue = 1.0F;
			g.act("wait 420");
		}
		assertEquals(28, GameMenu.currentScreen);
		assertEquals(1, GameMenu.activeMenu.itemCount);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(15, GameMenu.currentScreen);
	}

	// One record of a 2-second match between fighters 0 and 1 (saveGameState's header, no input).
	static byte[] match(String timestamp, String name, String title) {
		Chunk match = new Chunk();
		match.writeHeader(0, 1, 0, 0, 0, 0, 0, 0, 5 | 1 << 3, 0);
		match.position += 240;
		match.timestamp = timestamp;
		match.name = name;
		match.title = title;
		match.creator = name + "|" + title;
		PacketBuffer record = new PacketBuffer(16384);
		match.writeTo(record);
		return record.data;
	}
}
