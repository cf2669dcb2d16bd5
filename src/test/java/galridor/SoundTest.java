package galridor;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import app.render.GameRenderer;
import game.GameMenu;
import game.GameState;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StartGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SoundTest {
	// J28: the menu sound (sounds/24.ogg) is loaded into the SoundPool when the selection moves;
	// the volume options reach the platform, and with the sounds off none is played. The music of a
	// fight is the track of its stage, and follows the music volume.
	@Test
	public void menuSoundAndVolumes() throws Exception {
		StartGame g = new StartGame();
		g.open();
		g.act("wait 100");
		g.act("tap 160 120");
		g.act("wait 30");
		assertEquals(1.0F, renderer("soundVolume"), 0.001F);
		assertEquals(0.75F, renderer("musicVolume"), 0.001F);
		g.act("key DPAD_DOWN");
		Integer id = sounds().get(24);
		assertNotNull(id);
		assertTrue(id >= 0);
		assertTrue(GameRenderer.instance.findSound(24) >= 0);

		OptionsTest.select(g, "OPTIONS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		OptionsTest.select(g, "Music Volume");
		g.act("key DPAD_LEFT");
		assertEquals(0.5F, renderer("musicVolume"), 0.001F);
		OptionsTest.select(g, "Sound Volume");
		for (int i = 0; i < 4; i++) g.act("key DPAD_LEFT");
		assertEquals("Off", GameState.sfxVolumeOption.options[GameState.sfxVolumeOption.minCount].canonical);
		assertEquals(0.0F, renderer("soundVolume"), 0.001F);
		assertEquals(-1, GameRenderer.instance.findSound(24));
		assertEquals(7, GameMenu.currentScreen);
		g.act("key BACK");
		g.act("wait 20");

		// Music: a 2 PLAYERS fight on the fourth stage plays that stage's track (music/2.ogg).
		OptionsTest.select(g, "MULTI PLAYER");
		g.act("key BUTTON_A");
		g.act("wait 20");
		g.act("key BUTTON_A");
		g.act("wait 30");
		for (int i = 0; i < 2; i++) {
			if (i == 1) g.act("key DPAD_RIGHT");
			g.act("key BUTTON_A");
			g.act("wait 10");
			g.act("key BUTTON_A");
			g.act("wait 10");
		}
		for (int i = 0; i < 3; i++) g.act("key DPAD_RIGHT");
		g.act("key BUTTON_A");
		g.act("wait 60");
		assertEquals(0, GameMenu.currentScreen);
		assertEquals(3, GameState.stageIndex);
		assertEquals("2", field("musicName"));
		assertTrue(GameRenderer.musicPlayer.isPlaying());
		assertEquals(0.5F, shadowOf(GameRenderer.musicPlayer).getLeftVolume(), 0.001F);

		// It follows the volume: Music Volume Off (OPTIONS, after leaving the fight) pauses it, On again goes on.
		g.act("key BACK");
		g.act("wait 20");
		OptionsTest.select(g, "Back");
		g.act("key BUTTON_A");
		g.act("wait 30");
		assertEquals(1, GameMenu.currentScreen);
		OptionsTest.select(g, "OPTIONS");
		g.act("key BUTTON_A");
		g.act("wait 20");
		OptionsTest.select(g, "Music Volume");
		g.act("key DPAD_LEFT");
		assertEquals(0.25F, shadowOf(GameRenderer.musicPlayer).getLeftVolume(), 0.001F);
		assertTrue(GameRenderer.musicPlayer.isPlaying());
		g.act("key DPAD_LEFT");
		assertFalse(GameRenderer.musicPlayer.isPlaying());
		g.act("key DPAD_RIGHT");
		assertTrue(GameRenderer.musicPlayer.isPlaying());
	}

	static Object field(String name) throws Exception {
		Field f = GameRenderer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(GameRenderer.instance);
	}

	static float renderer(String name) throws Exception {
		Field f = GameRenderer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(GameRenderer.instance);
	}

	@SuppressWarnings("unchecked")
	static Map<Integer, Integer> sounds() throws Exception {
		Field f = GameRenderer.class.getDeclaredField("sounds");
		f.setAccessible(true);
		return (Map<Integer, Integer>) f.get(GameRenderer.instance);
	}
}
