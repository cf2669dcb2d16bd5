package galridor;

import static org.junit.Assert.*;

import app.save.ButtonGroup;
import game.GameMenu;
import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Billing;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PurchasesTest {
	// J20: with nothing bought from the store (the billing stand-in answers unpaid) and nothing
	// won by play, the store items stay locked and the content unlocked by play stays locked.
	@Test
	public void nothingIsUnlockedWithoutPlayOrPurchase() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		for (ButtonGroup item : ButtonGroup.ALL_ITEMS) {
			assertFalse(item.id, item.unlocked);
			assertFalse(item.id, Billing.isPurchased(item.id));
		}

		OptionsTest.select(g, "SINGLE PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		assertEquals(-1, OptionsTest.row("BOSS BATTLE").maxCount);
		assertEquals(-1, OptionsTest.row("ENDING THEATRE").maxCount);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);

		OptionsTest.select(g, "COLOR EDIT");
		g.act("key BUTTON_A");
		assertEquals(1, GameMenu.currentScreen);
		assertNotNull(GameState.dialogText);
		assertTrue(GameState.dialogText.contains("Journey Mode"));
	}
}
