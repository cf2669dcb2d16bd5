package galridor;

import static org.junit.Assert.*;

import game.GameMenu;
import game.GameState;
import game.GameState2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class KnockOutTest {
	// A fight decided by blows: in a 2 PLAYERS match player 1 taps the pad's attack button (button 1, the
	// Slash move) again and again; each blow that lands takes health off player 2 until a KO ends the round,
	// which player 1 wins (rank1), and the next round starts.
	@Test
	public void attackKnocksOutTheOpponent() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		g.act("key DPAD_DOWN");
		g.act("key DPAD_DOWN");
		g.act("key BUTTON_A");
		g.act("wait 20");
		assertEquals("2 PLAYERS", GameMenu.activeMenu.itemAt(0).ref.canonical);
		g.act("key BUTTON_A");
		g.act("wait 30");
		for (int i = 0; i < 4; i++) {
			g.act("key BUTTON_A");
			g.act("wait 10");
		}
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		GameState2 player = GameState.fighters[0], opponent = GameState.fighters[1];
		assertEquals(100.0F, opponent.speed, 0.0F);

		// The first blow: the Slash move (state 16) starts, its attack box reaches the opponent's body, health
		// drops and the opponent reels (state 54, DAMAGE).
		g.act("tap 234 181");
		assertEquals(16, player.state);
		assertEquals(54, opponent.state);
		assertTrue(opponent.speed < 100.0F && opponent.speed > 80.0F);
		g.act("wait 26");
		assertEquals(-1, GameState.instance.winner);

		// More blows until the KO (the last ones after the "LAST CHANCE" pause at 0 health).
		for (int n = 0; n < 30 && GameState.instance.winner < 0; n++) {
			g.act("tap 234 181");
			g.act("wait 26");
		}
		assertEquals(0, GameState.instance.winner);
		assertTrue(opponent.speed < 0.0F);
		assertEquals(0, player.rank1);

		// After the KO banner the round is scored for player 1, and the next round starts.
		g.act("wait 240");
		assertEquals(1, player.rank1);
		assertEquals(0, opponent.rank1);
		assertEquals(-1, GameState.instance.winner);
		assertEquals(100.0F, opponent.speed, 0.0F);
		assertEquals(0, GameMenu.currentScreen);
	}
}
