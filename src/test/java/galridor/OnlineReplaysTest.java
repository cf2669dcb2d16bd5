package galridor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import app.save.Chunk;
import app.save.PacketBuffer;
import game.GameMenu;
import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.GameServer;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineReplaysTest {
	// J18: a match and a combo kept in the fight log (replays.bin) are uploaded with the log's UPLOAD button
	// (UP|U, "Upload Complete!"). NET PLAY's ONLINE REPLAYS (31) lists the uploaded matches (NEWEST: REP|c;20) and
	// WATCH downloads the one picked (DOWN|d;name) into the kept replays and plays it. The combo menu's ONLINE
	// COMBOS (31) lists the uploaded combos (NEWEST: REP|m;20, BEST: REP|M;20), SEARCH those of one FighterTag,
	// and WATCH downloads the one picked.
	@Test
	public void uploadBrowseAndDownload() throws Exception {
		StartGame g = new StartGame();
		GameServer server = OnlineSteps.open(g);
		// a combo as saveCombo keeps it: a 16384-byte record of replays.bin
		Chunk combo = new Chunk();
		combo.writeHeader('M', 1, 2, 0, 0, 0, 0, 0, 0, 0);
		for (int i = 0; i < 60; i++) combo.data[combo.position++] = (byte) (i % 7);
		combo.typeCode = 'M';
		combo.timestamp = "240101120000";
		combo.name = "Combo #1";
		combo.creator = "A6B";
		PacketBuffer record = new PacketBuffer(16384);
		combo.writeTo(record);
		// the match is the newer record, the log's first row
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "replays.bin").toPath(),
				concat(record.data, FightLogTest.match("240102130000", "mine", "cpu", 31)));

		OnlineSteps.logIn(g, "tester", "secret");
		g.act("key BUTTON_B");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);

		// the fight log of the net play menu, UPLOAD (button 43, key Y; it is gone once used) for both; then the
		// match is deleted here
		for (int row = 0; row < 2; row++) {
			CommandListTest.select(g, "FIGHT LOG");
			g.act("key BUTTON_A");
			OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 28, 120);
			assertEquals(2, GameMenu.replays.size());
			assertEquals("UPLOAD", OnlineSteps.button(43));
			if (row > 0) g.act("key DPAD_DOWN");
			g.act("key BUTTON_Y");
			OnlineSteps.waitFor(g, () -> "Upload Complete!".equals(GameState.dialogText), 300);
			OnlineSteps.closeMessage(g);
			if (row > 0) break;
			g.act("key BUTTON_B");
			OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);
		}
		assertEquals(2, server.replays.size());
		assertEquals("Combo #1", server.replays.get(0).name);
		assertEquals('M', server.replays.get(0).kind);
		assertEquals("mine", server.replays.get(1).name);
		assertEquals('C', server.replays.get(1).kind);
		g.act("key DPAD_UP");
		g.act("key BUTTON_X");
		g.act("wait 25");
		g.act("key DPAD_LEFT");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(1, GameMenu.replays.size());

		// NET PLAY -> ONLINE REPLAYS, NEWEST (button 41, key X): the uploaded match; WATCH downloads and plays it
		g.act("key BUTTON_B");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);
		CommandListTest.select(g, "ONLINE REPLAYS");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 31, 120);
		assertEquals("ONLINE REPLAYS", GameMenu.activeMenu.title.canonical);
		g.act("key BUTTON_X");
		OnlineSteps.waitFor(g, () -> GameMenu.onlineReplays.size() == 1, 300);
		assertEquals("mine", GameMenu.onlineReplays.get(0).name);
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 0, 300);
		assertTrue(server.log().contains("tester: q NAME=tester PWD=" + GameMenu.menuTextP + " CMD=DOWN|d;mine ROOM= RT=0"));
		assertEquals(2, GameMenu.replays.size());
		assertEquals(0x1000, GameState.instance.gameMode);
		assertEquals("mine vs cpu", GameState.instance.stageTitle);
		// played to its end (the blows knock the right fighter out twice), the list is back
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 31, 4000);
		assertEquals(2, GameState.fighters[0].rank1);
		g.act("wait 30");
		g.act("key BUTTON_B");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);

		// SINGLE PLAYER -> COMBOS -> ONLINE COMBOS
		g.act("key BUTTON_B");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 1, 120);
		while (GameMenu.activeMenu.selectedIndex != 1) g.act("key DPAD_UP");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 20, 120);
		while (!"COMBOS".equals(GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).ref.canonical)) g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals("ONLINE COMBOS", GameMenu.activeMenu.itemAt(2).ref.canonical);
		while (GameMenu.activeMenu.selectedIndex != 2) g.act("key DPAD_UP");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 31, 120);
		assertEquals("NEWEST", OnlineSteps.button(41));

		// NEWEST (button 41, key X): the uploaded combo
		g.act("key BUTTON_X");
		OnlineSteps.waitFor(g, () -> GameMenu.onlineReplays.size() == 1, 300);
		assertEquals("Combo #1", GameMenu.onlineReplays.get(0).name);
		assertEquals('M', GameMenu.onlineReplays.get(0).typeCode);

		// SEARCH (button 43, key Y): the uploads of one FighterTag, none for zoe
		g.act("key BUTTON_Y");
		assertEquals("SEARCH BY FIGHTERTAG:", GameState.instance.inputPrompt);
		g.act("text zoe");
		g.act("key ENTER");
		OnlineSteps.waitFor(g, () -> GameMenu.onlineReplays.isEmpty(), 300);

		// BEST (button 42, key right): the most liked combos
		g.act("key DPAD_RIGHT");
		OnlineSteps.waitFor(g, () -> GameMenu.onlineReplays.size() == 1, 300);

		// WATCH (button 40, key A): not kept here any more, so it is downloaded first
		GameMenu.replays.clear();
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.replays.size() == 1, 300);
		assertTrue(server.log().contains("tester: q NAME=tester PWD=" + GameMenu.menuTextP + " CMD=DOWN|d;Combo #1 ROOM= RT=0"));
		assertEquals("Combo #1", GameMenu.replays.get(0).name);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] both = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}
}
