package game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ScriptTest {
	@Before
	public void setUp() {
		Arrays.fill(GameState.sprites, null);
		GameState.fighters[0] = new GameState2();
		GameState.fighters[1] = new GameState2();
	}

	// An effect sprite runs its script to the next Q each frame; loops nest, and '.' ends it.
	@Test
	public void effectScriptStepsFrameByFrameAndFreesItsSlotAtTheEnd() {
		int slot = GameState.allocSprite("T1=3 ( ( X+#1 Q)2 Y+1 Q)2 . Z9 Q", -1);
		SpriteState sprite = GameState.sprites[slot];
		GameState.updateSprites();
		assertEquals(3.0F, sprite.posX, 0.0F);
		for (int frame = 2; frame <= 6; frame++) {
			GameState.updateSprites();
		}
		assertEquals(12.0F, sprite.posX, 0.0F);
		assertEquals(2.0F, sprite.posY, 0.0F);
		assertNotNull(sprite.script);
		GameState.updateSprites();
		assertNull(sprite.script);
		assertEquals("nothing after '.' runs", 0, sprite.layerDepth);
		assertEquals(slot, GameState.allocSprite("X1 Q", -1));
	}

	@Test
	public void registersAndConditionsSteerTheScript() {
		int slot = GameState.allocSprite("T2=4 ( T2-1 If T2>1 X+10 Y+1 Q)-1", -1);
		SpriteState sprite = GameState.sprites[slot];
		for (int frame = 1; frame <= 5; frame++) {
			GameState.updateSprites();
		}
		// X moves while T2 is above 1 (frames 1 and 2); a negative count loops for good.
		assertEquals(20.0F, sprite.posX, 0.0F);
		assertEquals(5.0F, sprite.posY, 0.0F);
		assertNotNull(sprite.script);
	}

	// A menu sprite's script that ends in Q, drawn again, ends as a script too short for a command.
	@Test
	public void aMenuSpriteScriptEndingInQEndsAtItsNextDraw() {
		Sprite.obtainFullScreen(63, 0, 0);
		Sprite sprite = Sprite.obtainNamed(63, "Y+1 Q");
		sprite.draw(true);
		assertEquals(1.0F, sprite.posY, 0.0F);
		sprite.draw(true);
		assertNull(sprite.script);
		assertEquals(-1, sprite.state);
	}

	// A "//" comment in a script string of a data file runs to the end of its line, a line feed or
	// the end of the file as well as a carriage return (a file with LF line endings hung loading).
	@Test(timeout = 10000)
	public void aCommentInAScriptStringEndsAtTheEndOfItsLine() throws Exception {
		GameLoader.stream = new ByteArrayInputStream("\"X1 // right\nY2\"\n\"Z3 // last".getBytes());
		assertEquals("X1 Y2   Q", GameLoader.readScriptString());
		assertEquals("Z3    Q", GameLoader.readScriptString());
	}

	// The computer's command stack (BattleAi): an "act" waits for its move; once the stack is done
	// and the fighter can act again, the AI idles and no longer waits, so that the next script it
	// picks is run row by row instead of piling up on the stack (32 rows) until the fight crashes.
	@Test
	public void aiRunsTheScriptsPickedAfterItsLastAct() {
		GameState2 fighter = GameState.fighters[0];
		GameState.currentFighter = fighter;
		BattleAi.aiState = fighter.ai;
		fighter.ai.waiting = true;
		fighter.canAct = true;
		BattleAi.runStateMachine(0);
		assertEquals(7, fighter.ai.state);
		BattleAi.runScript("walk;40|act;SL", null);
		assertTrue(BattleAi.executeScriptQueue());
		assertEquals(1, fighter.ai.commandCount);
		assertEquals(2, fighter.ai.state);
	}
}
