/*
 * Runs GameRenderer's file and texture calls under Robolectric, with a StubGL10 counting the GL
 * textures. Stored files are written, patched at an offset, appended to and read back. Textures
 * get slots in the shared Platform.glyphs before any GL upload. pollLoading then uploads them and
 * reports progress, and releaseGroup frees a group's slots and GPU textures.
 */
package game;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.render.GameRenderer;
import stubs.StubGL10;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	GameRenderer platform = new GameRenderer();
	StubGL10 gl = new StubGL10();

	@Before
	public void setUp() {
		// Platform.glyphs is static, so slots left by other tests are cleared.
		Arrays.fill(Platform.glyphs, null);
		platform.context = RuntimeEnvironment.getApplication();
		platform.gl = gl;
	}

	@Test
	public void storedFilesAreWrittenInPlaceAppendedAndReadBack() throws Exception {
		byte[] data = new byte[16];
		assertEquals("a missing file reads as empty", 0, platform.readFile("combo_x.bin", data));
		// false writes the file anew; it is not appended to.
		platform.writeFile("combo_x.bin", new byte[] {1, 2, 3, 4}, 4, false);
		// Bytes 1 and 2 of {9, 8, 7} (8 and 7) go to position 6, so the file grows to 8 bytes and
		// positions 4 and 5 read as zero.
		platform.writeFile("combo_x.bin", new byte[] {9, 8, 7}, 1, 2, 6);
		// A null buffer only reports the file's length.
		assertEquals(8, platform.readFile("combo_x.bin", null));
		assertEquals(8, platform.readFile("combo_x.bin", data));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 0, 0, 8, 7}, Arrays.copyOf(data, 8));
		platform.writeFile("combo_x.bin", new byte[] {5}, 0, 1, 1);
		try (OutputStream out = platform.openOutput("combo_x.bin", true)) {
			out.write(6);
		}
		assertEquals(9, platform.readFile("combo_x.bin", data));
		assertArrayEquals(new byte[] {1, 5, 3, 4, 0, 0, 8, 7, 6}, Arrays.copyOf(data, 9));
		// Writing with false truncates the 9-byte file to the 2 bytes given.
		platform.writeFile("combo_x.bin", data, 2, false);
		assertEquals(2, platform.readFile("combo_x.bin", null));
	}

	@Test
	public void texturesComeFromTheAssetsOrFromStoredImagesAndGoToTheGpuWhenPolled() throws Exception {
		int splash = platform.loadTexture("splash", true, 0);
		// The size is known at once, before the texture is uploaded.
		assertEquals(1024.0F, Platform.glyphs[splash].width, 0.0F);
		assertEquals(512.0F, Platform.glyphs[splash].height, 0.0F);
		// A name that is already loaded returns the same slot, whatever the group.
		assertEquals(splash, platform.loadTexture("splash", false, 3));
		assertFalse(platform.isTextureLoaded(splash));

		// A downloaded image (a flag) is a stored file.
		byte[] png = new byte[65536];
		int length;
		try (InputStream in = platform.openAsset("star0.png")) {
			length = in.read(png);
		}
		platform.writeFile("flags/zz.png", png, length, false);
		int flag = platform.loadTexture("flags/zz", false, 3);
		assertEquals(64.0F, Platform.glyphs[flag].width, 0.0F);

		int missing = platform.loadTexture("nothing", false, 3);
		// A texture that cannot be found still gets a slot, with zero width.
		assertEquals(0.0F, Platform.glyphs[missing].width, 0.0F);

		// Two textures wait, so the polls report 50 and then 100 percent; 0 means that nothing is
		// left to load.
		assertEquals(50, platform.pollLoading(true));
		assertEquals(100, platform.pollLoading(true));
		assertEquals(0, platform.pollLoading(true));
		assertTrue(platform.isTextureLoaded(splash));
		StubGL10.Texture uploaded = gl.textures.get(gl.boundTexture[0]);
		assertEquals(64, uploaded.width);
		assertEquals(2, gl.textures.size());

		// Releasing group 3 deletes what was loaded into it, on the GPU too.
		platform.releaseGroup(3);
		assertNull(Platform.glyphs[splash]);
		assertTrue(gl.textures.isEmpty());
	}
}
