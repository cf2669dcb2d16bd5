package galridor;

import static org.junit.Assert.*;

import app.save.NameList;
import game.BattleAi;
import game.GameLoader;
import game.GameMenu;
import game.GameState;
import game.TrainingHud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TutorialTest {
	// J5: a new player's TUTORIAL starts the first course at once (mode 512): the fight opens and
	// at its 10th frame the course's lesson is set up from local.txt (title, the move to land on
	// the dummy); the pause menu leads to the course list (screen 19), where the courses after the
	// first stay locked until the one before is completed. A course's demonstration plays on request,
	// and completing course 1 opens course 2.
	@Test
	public void firstCourseStarts() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		assertEquals(6, GameLoader.rowsA.count);
		CommandListTest.select(g, "TUTORIAL");
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(512, GameState.instance.gameMode);
		assertEquals(0, GameMenu.courseIndex);
		assertEquals("BASIC OFFENSE", TrainingHud.trainingTitle);
		assertEquals("Slash", TrainingHud.labels[0]);
		assertEquals("SL", GameState.fighters[GameMenu.activePlayer].ai.expectedAction);
		assertEquals(0, GameState.instance.unlockedCourses);
		assertNotNull(GameState.dialogText);

		// The lesson's pages stay until a key once shown a while; paused, the course offers the course
		// list (screen 19), where only the first course is open.
		g.act("wait 120");
		assertEquals(TrainingHud.scriptLines[0], TrainingHud.currentLine);
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(TrainingHud.scriptLines[1], TrainingHud.currentLine);
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertNull(GameState.dialogText);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(13, GameMenu.currentScreen);
		CommandListTest.select(g, "Select Course");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(19, GameMenu.currentScreen);
		assertEquals("1.BASIC OFFENSE", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals(0, GameMenu.activeMenu.itemAt(0).maxCount);
		for (int course = 1; course < 6; course++) {
			assertEquals(-1, GameMenu.activeMenu.itemAt(course).maxCount);
		}
		CommandListTest.select(g, "2.BASIC DEFENSE");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(19, GameMenu.currentScreen);
		assertEquals("Complete previous course to unlock!", GameState.dialogText);
		g.act("wait 250");
		g.act("key DPAD_UP");

		// Course 1 again; "Watch Demo" (the hint at the top left) starts it over with the player's
		// fighter playing the course's demonstration: it slashes by itself and the dummy is hit.
		CommandListTest.select(g, "1.BASIC OFFENSE");
		g.act("key BUTTON_A");
		g.act("wait 180");
		g.act("key BUTTON_A");
		g.act("wait 60");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals("A_", BattleAi.pendingText);
		g.act("tap 50 12");
		assertTrue(BattleAi.comboPending);
		g.act("wait 18");
		assertEquals(16, GameState.fighters[0].state);
		g.act("wait 6");
		assertTrue(GameState.fighters[1].speed < 100.0F);
		assertFalse(BattleAi.comboPending);

		// The player's own Slash completes the course (GREAT!); the course list opens with course 2 open,
		// which then starts with its own lesson.
		for (int n = 0; n < 6 && GameMenu.currentScreen == 0; n++) {
			g.act("tap 234 181");
			g.act("wait 40");
		}
		g.act("wait 150");
		assertEquals(19, GameMenu.currentScreen);
		assertEquals(1, GameState.instance.unlockedCourses);
		assertEquals(0, GameMenu.activeMenu.itemAt(1).maxCount);
		CommandListTest.select(g, "2.BASIC DEFENSE");
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(1, GameMenu.courseIndex);
		assertEquals("BASIC DEFENSE", TrainingHud.trainingTitle);

		// A lesson's settings cell that ends with a key and no value reads 0 for it: Z gives the smallest
		// text size, and the apostrophe still takes the last cell as the text.
		NameList lesson = new NameList(2);
		lesson.names[0] = "Page";
		lesson.names[1] = "H1Z;MADE UP;-Slash/SL/A_";
		GameLoader.rowsA.records[1] = lesson;
		BattleAi.setupAttackTurn(1, 0);
		assertEquals("MADE UP", TrainingHud.trainingTitle);
		assertEquals(0.75F, GameMenu.textScale, 0.0F);
		lesson.names[1] = "';MADE UP;-Slash/SL/A_;Well done";
		BattleAi.setupAttackTurn(1, 0);
		assertEquals("Well done", BattleAi.pendingText);
	}
}
