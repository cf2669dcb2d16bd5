package galridor;

import static org.junit.Assert.*;

import app.save.UnitRecord;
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
public class JourneyTest {
	// J3: JOURNEY MODE with no fighter offers "Create a Fighter": the five save slots (screen 32),
	// an empty slot opens the fighter select, the pick asks for the fighter's name and the journey
	// menu (23) then offers Continue Journey / UPGRADES / Create/Change Fighter; the upgrade shop
	// (33) lists the stats and perks with their prices and refuses what the medals can't pay; the
	// slot list shows the new fighter; Continue Journey starts a fight against the computer, and a
	// won fight returns to the journey menu; the slot's DELETE empties it again.
	@Test
	public void createFighterShopAndSlots() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		CommandListTest.select(g, "JOURNEY MODE");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(23, GameMenu.currentScreen);
		assertEquals(1041, GameState.instance.gameMode);
		assertEquals("Create a Fighter", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("Back", GameMenu.activeMenu.itemAt(1).ref.canonical);

		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(32, GameMenu.currentScreen);
		assertEquals(6, GameMenu.activeMenu.itemCount);
		assertEquals("1. <EMPTY SLOT>", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("5. <EMPTY SLOT>", GameMenu.activeMenu.itemAt(4).ref.canonical);

		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(2, GameMenu.currentScreen);
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals("Enter Your Fighter's Name:", GameState.instance.inputPrompt);
		assertNotNull(GameState.instance.chatText);
		g.act("text Hero");
		g.act("key ENTER");
		g.act("wait 30");
		assertEquals(23, GameMenu.currentScreen);
		UnitRecord unit = GameState.instance.units[0];
		assertSame(unit, GameState.instance.playerUnit);
		assertEquals("Hero", unit.label);
		assertEquals(GameState.instance.selectedFighters[GameMenu.activePlayer], unit.slot);
		assertEquals("Continue Journey", GameMenu.activeMenu.itemAt(0).ref.canonical);
		assertEquals("UPGRADES", GameMenu.activeMenu.itemAt(1).ref.canonical);
		assertEquals("Create/Change Fighter", GameMenu.activeMenu.itemAt(2).ref.canonical);

		CommandListTest.select(g, "UPGRADES");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(33, GameMenu.currentScreen);
		assertEquals(15, GameMenu.activeMenu.itemCount);
		assertEquals("Strength", GameMenu.shopRows.get(0).title);
		assertEquals("500 Medals", GameMenu.shopRows.get(0).price);
		int strength = unit.slots[0];
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals("Not Enough Medals!", GameState.dialogText);
		assertEquals(strength, unit.slots[0]);
		g.act("key BACK");
		g.act("wait 10");
		g.act("key BACK");
		g.act("wait 30");
		assertEquals(23, GameMenu.currentScreen);

		CommandListTest.select(g, "Create/Change Fighter");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(32, GameMenu.currentScreen);
		assertTrue(GameMenu.activeMenu.itemAt(0).ref.canonical, GameMenu.activeMenu.itemAt(0).ref.canonical.startsWith("1. Hero LEVEL"));
		assertEquals("2. <EMPTY SLOT>", GameMenu.activeMenu.itemAt(1).ref.canonical);
		g.act("key BACK");
		g.act("wait 20");
		assertEquals(23, GameMenu.currentScreen);

		CommandListTest.select(g, "Continue Journey");
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(1041, GameState.instance.gameMode);
		int cpu = GameMenu.playerSlot;
		assertTrue(GameState.fighters[cpu].computerControlled);
		assertEquals(unit.slot, GameState.fighters[GameMenu.activePlayer].character);
		// A new journey's advice opens its first fight, a page at a time, each until a key once shown a while.
		for (int page = 0; page < 4; page++) {
			assertEquals(TrainingHud.scriptLines[page], TrainingHud.currentLine);
			g.act("wait 60");
			g.act("key BUTTON_A");
			g.act("wait 2");
		}
		assertNull(TrainingHud.currentLine);

		// Blows that land on the computer give the fighter experience (weight), 20 a level (width).
		for (int n = 0; n < 10; n++) {
			g.act("tap 234 181");
			g.act("wait 26");
		}
		assertTrue("experience " + unit.weight, unit.weight > 20.0F);
		assertTrue(unit.width >= 1);
		// To keep the test short the rounds end on time (KOs: KnockOutTest): the clock is set to its last
		// second with the computer at half health. The won match returns to the journey menu.
		winRounds(g, cpu);
		assertEquals(GameMenu.activePlayer, GameState.instance.winner);
		assertEquals(23, GameMenu.currentScreen);
		assertEquals("Continue Journey", GameMenu.activeMenu.itemAt(0).ref.canonical);

		// A level that is a multiple of 20, reached in a fight, brings in that level's boss (at 160 a SOUL
		// EATER, whose warning opens the new fight on the panel; a key closes it); won, it brings the
		// level-up choice (screen 21), and a pick goes back to the journey menu, which now (above level
		// 100, stats moved from the save point) offers SAVE.
		CommandListTest.select(g, "Continue Journey");
		g.act("key BUTTON_A");
		g.act("wait 60");
		unit.width = 159;
		unit.weight = 3199.0F;
		for (int n = 0; n < 10 && unit.width == 159; n++) {
			g.act("tap 234 181");
			g.act("wait 26");
		}
		assertEquals(160, unit.width);
		// the journeys' highest experience (HIGHEXP, the colour rewards) follows it
		assertTrue(GameState.instance.highExperience >= 3200);
		g.act("wait 300");
		assertEquals(0, GameMenu.currentScreen);
		assertTrue(TrainingHud.currentLine.contains("SOUL EATER"));
		g.act("key BUTTON_A");
		g.act("wait 60");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertNull(GameState.dialogText);
		winRounds(g, cpu);
		assertEquals(21, GameMenu.currentScreen);
		// That boss, the roster's for level 160 (journeyRoster row 7), is a SHADOW BOSS: it is marked beaten.
		assertEquals(GameState.journeyRoster[7][0], GameState.fighters[cpu].character);
		assertEquals(1, GameState.shadowBossesBeaten[GameState.journeyRoster[7][0]]);
		assertEquals(5, GameMenu.activeMenu.itemCount);
		g.act("wait 30");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(23, GameMenu.currentScreen);
		assertEquals("&1SAVE", GameMenu.activeMenu.itemAt(3).ref.canonical);
		g.act("wait 40");
		g.act("key BUTTON_A");
		g.act("wait 10");

		// The fighter's slot offers Select / DELETE; deleting (confirmed) empties the slot.
		CommandListTest.select(g, "Create/Change Fighter");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals(32, GameMenu.currentScreen);
		while (GameMenu.activeMenu.selectedIndex > 0) {
			g.act("key DPAD_UP");
		}
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals("Hero", GameState.dialogText);
		assertEquals(2, GameState.dialogButtonCount);
		g.act("key DPAD_RIGHT");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals("Are you sure you want to delete?", GameState.dialogText);
		g.act("key DPAD_LEFT");
		g.act("key BUTTON_A");
		g.act("wait 10");
		assertEquals(-1, unit.slot);
		assertEquals("1. <EMPTY SLOT>", GameMenu.activeMenu.itemAt(0).ref.canonical);

		// Advice of eight pages (the opening advice above has four) keeps all eight, with the null that
		// ends them after the last.
		TrainingHud.showScript("1|2|3|4|5|6|7|8");
		assertEquals("8", TrainingHud.scriptLines[7]);
		assertNull(TrainingHud.scriptLines[8]);
	}

	static void winRounds(StartGame g, int cpu) throws Exception {
		for (int round = 1; round <= 2; round++) {
			GameState.fighters[cpu].speed = 50.0F;
			GameState.fighters[cpu ^ 1].speed = 100.0F;
			GameState.instance.hintValue = 1.0F;
			g.act("wait 420");
		}
	}
}
