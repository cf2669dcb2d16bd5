package stubs;

import static org.junit.Assert.*;

import game.GameMenu;
import game.GameState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// The start as a user sees it: loading, the title screen, a tap to the main menu, a key moving its selection.
	// What a frame draws is printed with the strings the game's text drawing wrote.
	@Test
	public void titleScreenThenMainMenu() throws Exception {
		StartGame game = new StartGame();
		game.open();
		game.act("wait 100");
		assertEquals(17, GameMenu.currentScreen);
		game.act("tap 160 120");
		game.act("wait 30");
		assertEquals(1, GameMenu.currentScreen);
		assertEquals(16, GameMenu.activeMenu.itemCount);
		assertEquals("JOURNEY MODE", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals(0, GameMenu.activeMenu.selectedIndex);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			game.show("show");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("\ntext: \"JOURNEY MODE\" \"SINGLE PLAYER\" \"MULTI PLAYER\""));
		game.act("key DPAD_DOWN");
		assertEquals(1, GameMenu.activeMenu.selectedIndex);
		game.act("pause");
		game.act("resume");
		game.act("key DPAD_UP");
		assertEquals(0, GameMenu.activeMenu.selectedIndex);
	}

	// With -Dfiles=DIR the game's files are kept in DIR: an option changed in one start is read by the next one,
	// which begins with a new, empty files directory of its own.
	@Test
	public void filesFolderKeptBetweenStarts() throws Exception {
		File dir = folder.newFolder("files");
		System.setProperty("files", dir.getPath());
		try {
			StartGame first = new StartGame();
			first.open();
			first.act("wait 100");
			first.act("tap 160 120");
			first.act("wait 30");
			while (GameMenu.activeMenu.selectedIndex < 6) first.act("key DPAD_DOWN");
			first.act("key BUTTON_A");
			first.act("wait 20");
			while (GameMenu.activeMenu.selectedIndex < 5) first.act("key DPAD_DOWN");
			first.act("key DPAD_RIGHT");
			first.act("key BACK");
			first.act("wait 20");
			assertEquals(2, GameState.difficultyOption.minCount);
			assertTrue(new File(dir, "Options").exists());

			File files = RuntimeEnvironment.getApplication().getFilesDir();
			assertTrue(files.delete() && files.mkdir());
			GameState.difficultyOption.minCount = 1;
			StartGame second = new StartGame();
			second.open();
			second.act("wait 100");
			assertEquals(2, GameState.difficultyOption.minCount);
		} finally {
			System.clearProperty("files");
		}
	}
}
