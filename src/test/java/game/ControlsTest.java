/*
 * Tests input handling without a running game. Each test wires two fresh fighters into GameState's
 * static slots and sets the frame, mode and screen, then calls BattleRules or GameMenu directly
 * and reads back the static fields they change. Because all of this state is static and shared,
 * every test depends on setUp restoring it. Tests that need other statics, such as key codes,
 * input mode or password, set them themselves.
 */
package game;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;

import app.render.GameRenderer;

public class ControlsTest {
	/**
	 * Side 0, which receives every press sent with side index 0; other only serves as the opponent
	 * whose position decides which way fighter faces.
	 */
	GameState2 fighter = new GameState2();
	GameState2 other = new GameState2();

	@Before
	public void setUp() {
		GameLoader.platform = new GameRenderer();
		GameState.fighters[0] = fighter;
		GameState.fighters[1] = other;
		GameState.activeSlot = 0;
		GameState.stageFrame = 100;
		GameState.instance.gameMode = 1;
		GameMenu.currentScreen = 0;
		// Left false so presses act on the fighter; the paused training test shows a press
		// stepping a frame instead.
		Platform.paused = false;
		// The buttons of the left side, as ActionEffects.initFighter sets them.
		fighter.backButton = 5;
		fighter.tick = 6;
		fighter.rank = 7;
		fighter.downButton = 8;
	}

	@Test
	public void inputsAreRecordedAsSeenFromTheFighter() {
		BattleRules.handleButtonPress(6, 0);
		BattleRules.handleButtonPress(8, 0);
		BattleRules.releaseInput(6, 0);
		BattleRules.releaseInput(8, 0);
		BattleRules.handleButtonPress(1, 0);
		// History reads in numpad directions: 6 held gives 6, adding 8 gives the diagonal 3,
		// releasing 6 leaves 2, and the press of 1 adds A.
		assertEquals("632A", BattleRules.historyText(fighter));

		// Turned round to face left, the left button is forward.
		other.slots[0].posX = -300.0F;
		// Other now stands to the left, so the contact update turns the fighter round and the back
		// button 5 records as forward 6.
		ActionEffects.updateContact(fighter.slots[0], fighter, other);
		BattleRules.releaseInput(1, 0);
		BattleRules.handleButtonPress(5, 0);
		assertEquals("632A6", BattleRules.historyText(fighter));

		// Inputs more than 15 frames before the next one no longer count.
		GameState.stageFrame = 120;
		BattleRules.handleButtonPress(4, 0);
		assertEquals("D", BattleRules.historyText(fighter));
	}

	@Test
	public void twoButtonsInOneFrameMakeAPair() {
		BattleRules.handleButtonPress(1, 0);
		BattleRules.handleButtonPress(3, 0);
		assertEquals(16707, BattleRules.recentPairCode(fighter, 3.0F));
		GameState.stageFrame++;
		assertEquals("the pair is over the next frame", 0, BattleRules.recentPairCode(fighter, 3.0F));
		// At frame 106, button 2 comes 6 frames after button 3, so a window of 3 rejects the pair
		// and a window of 6 accepts it.
		GameState.stageFrame += 5;
		BattleRules.handleButtonPress(2, 0);
		assertEquals("too far apart", 0, BattleRules.recentPairCode(fighter, 3.0F));
		assertEquals(17218, BattleRules.recentPairCode(fighter, 6.0F));
	}

	@Test
	public void pausedTrainingStepsInsteadOfFighting() {
		GameState.instance.gameMode = 32;
		Platform.paused = true;
		Platform.stepFrame = false;
		BattleRules.handleButtonPress(3, 0);
		assertTrue(Platform.stepFrame);
		assertFalse(fighter.flags[3]);
		assertEquals(0, fighter.jumpCount);
	}

	@Test
	public void typedTextIsEditedAndHandedToItsPrompt() {
		GameState state = GameState.instance;
		GameState.inputMode = 32;
		state.chatText = "";
		state.inputMaxLength = 4;
		for (char c : "abcde".toCharArray()) {
			// The fifth character is dropped because the text is already at inputMaxLength 4.
			BattleRules.typeChar(c);
		}
		assertEquals("abcd", state.chatText);
		// Backspace removes d; Enter then hands abc to the email prompt for input mode 32 and ends
		// input.
		BattleRules.typeChar(8);
		BattleRules.typeChar(10);
		assertEquals("abc", GameMenu.pendingEmail);
		assertNull(state.chatText);
		assertEquals(0, GameState.inputMode);

		// Escape drops the text: nothing reaches the password prompt.
		GameMenu.password = "old";
		GameState.inputMode = 8;
		state.chatText = "secret";
		BattleRules.typeChar(27);
		BattleRules.typeChar(10);
		assertNull(state.chatText);
		assertEquals("old", GameMenu.password);
	}

	@Test
	public void aKeyAlreadyBoundElsewhereSwapsBindings() {
		Platform.activeKeyCodes = new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X,
				KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2,
				KeyEvent.KEYCODE_BUTTON_R2, 27, 32};
		Platform.currentSide = 0;
		int[] keys = Platform.slotButtons[Platform.sideControllers[0]];
		// Row 6 is SL (key 1), row 7 BS (key 2).
		GameMenu.pendingKey = 6;
		GameMenu.handleKey(KeyEvent.KEYCODE_BUTTON_A);
		GameMenu.pendingKey = 7;
		GameMenu.handleKey(KeyEvent.KEYCODE_BUTTON_B);
		// Button B already belongs to row 7, so binding it to row 6 swaps: row 7 takes row 6's old
		// A.
		GameMenu.pendingKey = 6;
		GameMenu.handleKey(KeyEvent.KEYCODE_BUTTON_B);
		assertEquals(KeyEvent.KEYCODE_BUTTON_B, keys[1]);
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, keys[2]);
		assertEquals("B Button", GameMenu.controllerSetupItems[6].options[0].canonical);
		assertEquals("A Button", GameMenu.controllerSetupItems[7].options[0].canonical);
		assertEquals(-1, GameMenu.pendingKey);

		// A row that cannot change keeps its key, and the row being set waits for another.
		int options = GameMenu.controllerSetupItems[7].maxCount;
		GameMenu.controllerSetupItems[7].maxCount = -1;
		GameMenu.pendingKey = 6;
		GameMenu.handleKey(KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, keys[2]);
		assertEquals(6, GameMenu.pendingKey);
		GameMenu.controllerSetupItems[7].maxCount = options;

		// pendingKey is still 6 from the refused rebinding, so this code acts on row 6.
		GameMenu.handleKey(27);
		assertEquals("Back clears the binding", 0, keys[1]);
		assertEquals("<None>", GameMenu.controllerSetupItems[6].options[0].canonical);
	}
}
