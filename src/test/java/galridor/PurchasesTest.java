package galridor;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import app.save.ButtonGroup;
import game.GameMenu;
import game.GameState;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.Ads;
import stubs.Billing;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PurchasesTest {
	// J20/J21: with nothing bought from the store (the billing stand-in answers unpaid) and nothing
	// won by play, the store items stay locked and the content unlocked by play stays locked; the
	// medal shop, REMOVE ADS, Watch Video and the restore row reach the stand-ins.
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
		// Get Medals: the medal shop lists the store's products; BUY asks the store, which leaves
		// the product unpaid; Back returns to the menu.
		OptionsTest.select(g, "Get Medals");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(34, GameMenu.currentScreen);
		assertEquals(Arrays.asList(ButtonGroup.ALL_ITEMS), GameMenu.sceneQueue);
		assertEquals(ButtonGroup.ALL_ITEMS.length, GameMenu.activeMenu.itemCount);
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		assertEquals(Arrays.asList("medals5"), Billing.requested);
		assertFalse(ButtonGroup.MEDALS5.purchased);
		assertEquals(34, GameMenu.currentScreen);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(20, GameMenu.currentScreen);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(1, GameMenu.currentScreen);

		// REMOVE ADS asks the store for the complete unlock; Watch Video finds no ad to show.
		OptionsTest.select(g, "REMOVE ADS");
		g.act("key BUTTON_A");
		assertEquals("support_ultimate", Billing.requested.get(1));
		assertFalse(ButtonGroup.SUPPORT_ULTIMATE.purchased);
		g.act("key DPAD_UP");
		g.act("key BUTTON_A");
		assertTrue(Ads.requests > 0);
		assertTrue(GameMenu.watchVideoItem.name.length() > 0);
		g.act("wait 20");

		// Restore (the options' row): the notifications shown are dropped.
		NotificationManager notes = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		notes.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
		notes.notify(1, new Notification.Builder(RuntimeEnvironment.getApplication(), "chat").setSmallIcon(android.R.drawable.sym_action_chat).build());
		OptionsTest.select(g, "OPTIONS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		OptionsTest.select(g, "__RESTORE_PURCHASED_ITEMS__");
		g.act("key BUTTON_A");
		assertEquals(0, shadowOf(notes).size());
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
