package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class HitBoxTest {
	GameState2 attacker = new GameState2();
	GameState2 defender = new GameState2();
	SpriteState body = defender.slots[0];
	SpriteState blade = attacker.slots[1];

	@Before
	public void setUp() {
		GameState.fighters[0] = attacker;
		GameState.fighters[1] = defender;
		// Frame 1 of the defender's sheet has a 20x50 body box and a 4x4 box too small to count;
		// frame 0 has none.
		Batch sheet = new Batch();
		sheet.rects = new short[] {0, 0, 20, 50, 0, 0, 4, 4};
		AnimPart still = new AnimPart();
		still.extraStart = -1;
		AnimPart standing = new AnimPart();
		standing.boxCount = 2;
		body.parent = sheet;
		sheet.parts = new AnimPart[] {still, standing};
		sheet.capacity2 = 2;
		body.posX = 150.0F;
		body.script = "IP1 Q IP5 Q";
		// The attacker's blade reaches 30 to 50 in front of it, 10 to 40 above the ground.
		blade.script = "Q";
		blade.extra.atkS = 1;
		blade.extra.hpScale = 1.0F;
		blade.posX = 100.0F;
		blade.clipDepth = 1;
		blade.clips[0].minX = 30;
		blade.clips[0].maxX = 50;
		blade.clips[0].minY = 40;
		blade.clips[0].maxY = 10;
		GameState.currentFighter = defender;
		GameState.otherFighter = attacker;
	}

	@Test
	public void theFrameShownGivesTheBoxesThatTheFacingBladeHits() {
		ActorRunner.step(body);
		assertEquals(1, body.regionCount);
		assertSame(blade, ActionEffects.findHitTarget(attacker, defender));
		assertSame(body, blade.extra.template);
		assertEquals(145.0F, attacker.velocity.x, 0.0F);
		assertEquals(167.0F, attacker.velocity.y, 0.0F);

		blade.zIndex = -1;
		assertNull("facing away, the blade reaches 50 to 70", ActionEffects.findHitTarget(attacker, defender));
		blade.zIndex = 1;
		blade.extra.defS = 1;
		assertNull("a blade that has been parried hits nothing", ActionEffects.findHitTarget(attacker, defender));
		blade.extra.defS = 0;

		// A hold keeps the frame and its boxes; the script goes on after it.
		body.pivotY = 3.0F;
		ActorRunner.step(body);
		assertEquals(3.0F, body.delay, 0.0F);
		assertNotNull(ActionEffects.findHitTarget(attacker, defender));
		// Frame 5 is past the sheet and shows frame 0, which has no boxes.
		ActorRunner.step(body);
		assertEquals(0, body.regionCount);
		assertNull(ActionEffects.findHitTarget(attacker, defender));
	}
}
