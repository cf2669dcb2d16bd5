package galridor;

import static org.junit.Assert.*;

import app.debug.PlayerInfo;
import game.GameMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.GameServer;
import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LeaderboardTest {
	// J17: LEADERBOARDS in the net play menu asks the server for the top of the board (LB|TOP;0) and shows it
	// (27); the board follows the points the match results moved. FAVOURITES (LB|FAV) shows the player and
	// the favourites only, TOP the whole board again.
	@Test
	public void topAndFavouritesBoards() throws Exception {
		StartGame g = new StartGame();
		GameServer server = OnlineSteps.open(g);
		server.addPlayer("rival", "US");
		server.addPlayer("zoe", "GB");
		server.result("zoe", "rival");
		server.result("zoe", "rival");
		OnlineSteps.logIn(g, "tester", "secret");
		g.act("key BUTTON_B");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 15, 120);

		while (GameMenu.activeMenu.selectedIndex < 3) g.act("key DPAD_DOWN");
		assertEquals("LEADERBOARDS", GameMenu.activeMenu.itemAt(3).ref.canonical);
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.currentScreen == 27 && GameMenu.leaderboard.size() == 3, 300);
		assertEquals("LB|TOP;0", GameMenu.leaderboardData);
		assertRow(0, 1, "zoe", 1020);
		assertRow(1, 2, "tester", 1000);
		assertRow(2, 3, "rival", 980);
		assertEquals("gb", GameMenu.leaderboard.get(0).avatarUrl);
		assertEquals("&31. &1zoe &21020 &4%%100", GameMenu.leaderboard.get(0).platform);
		assertEquals("FAVOURITES", OnlineSteps.button(42));

		// FAVOURITES (button 42, key right): no favourites yet, so only the player's own row
		g.act("key DPAD_RIGHT");
		OnlineSteps.waitFor(g, () -> GameMenu.leaderboard.size() == 1, 300);
		assertEquals("LB|FAV", GameMenu.leaderboardData);
		assertRow(0, 2, "tester", 1000);

		// another result, then TOP (button 40, key A) again
		server.result("rival", "zoe");
		g.act("key BUTTON_A");
		OnlineSteps.waitFor(g, () -> GameMenu.leaderboard.size() == 3, 300);
		assertRow(0, 1, "zoe", 1010);
		assertRow(2, 3, "rival", 990);
		assertEquals(27, GameMenu.currentScreen);
	}

	static void assertRow(int row, int rank, String name, int points) {
		PlayerInfo entry = GameMenu.leaderboard.get(row);
		assertEquals(rank, entry.seatIndex);
		assertEquals(name, entry.name);
		assertEquals(points, entry.regionCode);
	}
}
