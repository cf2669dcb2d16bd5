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
	// J18: a combo kept in the fight log (replays.bin) is uploaded with the log's UPLOAD button (UP|U, "Upload
	// Complete!"); the combo menu's ONLINE COMBOS (31) lists the uploaded combos (NEWEST: REP|m;20, BEST:
	// REP|M;20), SEARCH those of one FighterTag, and WATCH downloads the one picked (DOWN|d;name) into the kept
	// replays.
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
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "replays.bin").toPath(), record.data);

		OnlineSteps.logIn(g, "tester", "secret");
		g.act("key BUTTON_B");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);

		// the fight log of the net play menu, UPLOAD (button 43, key Y)
		while (!"FIGHT LOG".equals(GameMenu.activeMenu.itemAt(GameMenu.activeMenu.selectedIndex).ref.canonical)) g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 28, 120);
		assertEquals(1, GameMenu.replays.size());
		assertEquals("UPLOAD", OnlineSteps.button(43));
		g.act("key BUTTON_Y");
		OnlineSteps.waitFor(g, () -> "Upload Complete!".equals(GameState.dialogText), 300);
		assertEquals(1, server.replays.size());
		assertEquals("Combo #1", server.replays.get(0).name);
		assertEquals('M', server.replays.get(0).kind);
		OnlineSteps.closeMessage(g);

		// SINGLE PLAYER -> COMBOS -> ONLINE COMBOS
		g.act("key BUTTON_B");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);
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
		OnlineSteps.waitFor(g, () -> GameMenu.fighters.size() == 1, 300);
		assertEquals("Combo #1", GameMenu.fighters.get(0).name);
		assertEquals('M', GameMenu.fighters.get(0).typeCode);

		// SEARCH (button 43, key Y): the uploads of one FighterTag, none for zoe
		g.act("key BUTTON_Y");
		assertEquals("SEARCH BY FIGHTERTAG:", GameState.instance.inputPrompt);
		g.act("text zoe");
		g.act("key ENTER");
		OnlineSteps.waitFor(g, () -> GameMenu.fighters.isEmpty(), 300);

		// BEST (button 42, key right): the most liked combos
		g.act("key DPAD_RIGHT");
		OnlineSteps.waitFor(g, () -> GameMenu.fighters.size() == 1, 300);

		// WATCH (button 40, key A): not kept here any more, so it is downloaded first
		GameMenu.replays.clear();
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.replays.size() == 1, 300);
		assertTrue(server.log().contains("tester: q NAME=tester PWD=" + GameMenu.menuTextP + " CMD=DOWN|d;Combo #1 ROOM= RT=0"));
		assertEquals("Combo #1", GameMenu.replays.get(0).name);
	}
}
