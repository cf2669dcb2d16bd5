/*
 * Drives a four-row MenuScreen through handleTouch, whose third argument is a key code or 0 for a
 * touch at (x, y). Keys move the selection round the rows, pass over the null row and adjust
 * scrollOffset so the selection is in view. Touches select the row under the point and return its
 * action. Left and right keys step a row's options. setItems keeps only a selection that fits and
 * records the screen shown before as backScreen, which the Back key later leads to.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.render.GameRenderer;
import app.save.Link;

// Robolectric: a screen change asks Android for the connected game controllers.
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	Link play = new Link(GameState.intern("PLAY"), GameState.noOptions, 0, 42);
	Link rounds = new Link(GameState.intern("Rounds"), GameState.roundLabels, GameState.roundLabels.length, 1);
	Link locked = new Link(GameState.intern("LOCKED"), GameState.noOptions, -2, 43);
	// Two of the four rows fit in the box (50 high, rows of 25); row 1 is an empty place.
	MenuScreen menu = new MenuScreen(null, 25, 50, 270, 50, 25, 0.5F, 3);

	@Before
	public void setUp() {
		// The selection sound goes through the platform; without a SoundPool it is silent.
		GameLoader.platform = new GameRenderer();
		GameMenu.currentScreen = 7;
		// The screen number matches GameMenu.currentScreen, so these items belong to the screen
		// being shown.
		menu.setItems(7, new Link[] {play, null, rounds, locked}, 4);
	}

	@Test
	public void keysMoveTheSelectionRoundTheRowsAndScrollItIntoView() {
		// Key 7 from row 0 wraps back to row 3; with four rows of 25 in a 50-high box, scrolling
		// by -50 shows rows 2 and 3.
		menu.handleTouch(0, 0, 7);
		assertEquals(3, menu.selectedIndex);
		assertEquals(-50.0F, menu.scrollOffset, 0.0F);
		menu.handleTouch(0, 0, 8);
		assertEquals(0, menu.selectedIndex);
		assertEquals(0.0F, menu.scrollOffset, 0.0F);
		// From row 0 the next row is null, so the selection lands on row 2, and one row's height
		// of scroll (-25) brings it into view.
		menu.handleTouch(0, 0, 8);
		assertEquals("the empty place is passed over", 2, menu.selectedIndex);
		assertEquals(-25.0F, menu.scrollOffset, 0.0F);
	}

	@Test
	public void aTouchSelectsTheRowUnderItAndAnswersItsAction() {
		// Unscrolled, y 60 falls on row 0 (action 42), while y 20 is outside the rows, so 128
		// means that nothing happened.
		assertEquals(42, menu.handleTouch(100, 60, 0));
		assertEquals(128, menu.handleTouch(100, 20, 0));
		menu.scrollOffset = -50.0F;
		// With scroll -50 the same y 60 falls two rows further down, on the rounds row.
		assertEquals("a row with options is only selected", -1000, menu.handleTouch(100, 60, 0));
		assertEquals(2, menu.selectedIndex);
		assertEquals("an inert row acts on nothing", 128, menu.handleTouch(100, 80, 0));
		assertEquals(3, menu.selectedIndex);
		// Key 1 acts on the selected row: first the locked row 3, then the play row.
		assertEquals(128, menu.handleTouch(0, 0, 1));
		menu.selectedIndex = 0;
		assertEquals(42, menu.handleTouch(0, 0, 1));
		assertEquals("left/right do nothing on a plain row", 128, menu.handleTouch(0, 0, 6));
	}

	@Test
	public void optionsWrapWithinTheShownCount() {
		menu.selectedIndex = 2;
		// Key 6 steps minCount up from 1; the next step wraps from 2 to 0, so three options are
		// counted.
		menu.handleTouch(0, 0, 6);
		assertEquals(2, rounds.minCount);
		assertEquals("5", menu.currentValue("Rounds"));
		menu.handleTouch(0, 0, 6);
		assertEquals(0, rounds.minCount);
		menu.handleTouch(0, 0, 5);
		assertEquals(2, rounds.minCount);
		// With currentCount 2, key 3 steps minCount down from 2 to 1 and then to 0.
		rounds.currentCount = 2;
		menu.handleTouch(0, 0, 3);
		assertEquals(1, rounds.minCount);
		menu.handleTouch(0, 0, 3);
		assertEquals(0, rounds.minCount);
		// The value "3" selects option index 1.
		menu.setValue("Rounds", "3");
		assertEquals(1, rounds.minCount);
	}

	@Test
	public void newItemsKeepASelectionThatFitsAndBackLeadsToTheScreenBefore() {
		menu.selectedIndex = 3;
		GameMenu.currentScreen = 5;
		menu.setItems(9, new Link[] {play, rounds}, 2);
		// Index 3 does not fit in two rows, so the selection goes back to 0; two rows of 25 fill
		// the 50-high box, leaving nothing to scroll.
		assertEquals(0, menu.selectedIndex);
		assertEquals(0.0F, menu.maxScroll, 0.0F);
		assertEquals(5, menu.backScreen);
		assertSame(menu, MenuScreen.screens[9]);

		// The Back key leads there, after the fade of the screen change.
		GameMenu.currentScreen = 9;
		GameMenu.activeMenu = menu;
		GameMenu.menuTimer = 0;
		// With menuTimer at 0, key 27 goes through BattleRules, which commands the back screen, 5.
		BattleRules.handleButtonPress(27, 0);
		assertEquals(5, GameMenu.lastCommand);
		assertEquals(10, GameMenu.fighterSlot);
	}
}
