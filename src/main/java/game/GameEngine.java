package game;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.debug.PlayerInfo;
import app.save.ButtonGroup;
import app.save.Label;
import game.save.SaveSprite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Enumeration;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import stubs.Bluetooth;

/**
 * The Android side of Platform: textures decoded from PNG assets and drawn through the GL10 the
 * renderer is handed, bitmap-font text, files in the app's storage and assets. Everything is drawn
 * in the game's 320x240 screen, y downwards. Texture ids index Platform.glyphs, whose Label holds
 * each texture's name and size. Sound, music, text input and the outside services are left to the
 * renderer that extends this class.
 */
public abstract class GameEngine extends Platform {

    /**
     * Bit 0 is set while the version information is loading; bit 3 while a wait message shows.
     * While it is nonzero the loader waits (GameLoader.pollEvent, at most 1000 polls), so the
     * game's text loads after the version file and the country lookup are in.
     */
    public static byte loadFlags;
    public static int[] scroll = new int[2];
    public static boolean unlockNotice;
    public static boolean unlockPending;
    public static boolean cpuDefault;
    public static boolean clientMode;
    public static boolean replayMode;
    public static boolean controllersDisabled;
    /**
     * The device ids of the gamepads that resetControls found, controllers 2 and 3 in this order.
     */
    public static int[] gamepadIds = new int[0];
    /**
     * Picks the player's region from the country code while none is chosen.
     */
    public static boolean autoRegion = true;
    /**
     * Bit n set loads sprite batch n at half size.
     */
    public static int doubleScaleMask;
    public static boolean unlocksDisabled;
    public static boolean loading;
    public static int[] inputCounts = new int[2];
    public static int[] holdCounts = new int[2];
    public static int[] pressCounts = new int[2];
    public static int messageState;
    public static boolean slasherMode;
    public static String slasherName = "";
    public static boolean altLayout;
    public static int autoExitFrames;
    public static boolean noEffects;
    public static boolean forceLowRes;
    public static int showWarning;
    /**
     * When set, gets each text drawText writes, as drawText got it (the start runner lists a frame's text).
     */
    public static java.util.function.Consumer<String> textListener;
    /**
     * The stage camera: x and y offsets and the depth, set by the stage each frame.
     */
    public static float[] cameraOffset = new float[3];
    public static int drawDepth;
    public static float[] frameTimer = {1, 1, 1, 1};
    public static float[] flashColor = {1, 1, 1, 1};
    /**
     * The tint of the sprite being drawn, set by Sprite before it draws.
     */
    public static float[] currentTint;
    /**
     * Label colours by text style, starting at style 1; null keeps each label's own colour.
     */
    public static float[][] colorSets;
    /**
     * Colours of the action buttons and menu texts.
     */
    public static float[] readyIcon = {1, 1, 1, 1};
    public static float[] waitIcon = {1, 1, 1, 1};
    public static float[] spectateIcon = {1, 1, 1, 1};
    public static float[] optionsIcon = {1, 1, 1, 1};
    public static float[] fightIcon = {1, 1, 1, 1};
    public static float[] messageIcon = {1, 1, 1, 1};
    public static float[] challengeIcon = {1, 1, 1, 1};
    public static float[] colorIdle = {1, 1, 1, 1};
    public static float[] colorSecondary = {1, 1, 1, 1};
    public static float[] colorNext = {1, 1, 1, 1};
    public static float[] colorPrevious = {1, 1, 1, 1};
    public static float[] titleColor = {1, 1, 1, 1};
    public static float[] textColor = {1, 1, 1, 1};
    /**
     * Rectangles (x, y, width, height) that the menu boxes take.
     */
    public static float[] titleBoxStyle = new float[4];
    public static float[] commonBoxStyle = new float[4];
    public static float[] sideBoxStyle = new float[4];
    public static float[] innerBoxStyle = new float[4];
    public static float[] accentBoxStyle = new float[4];
    public static float[] mainBoxStyle = new float[4];
    public static float[] extraBoxStyle = new float[4];

    /**
     * The Bluetooth link for two players on two devices (controller) and its search for the other
     * device (connector): one outside service, handed to its stand-in.
     */
    public static Bluetooth controller = new Bluetooth();
    public static Bluetooth connector = controller;
    /**
     * Whether the device is on a network; set when the platform starts.
     */
    public static boolean networkEnabled;

    /**
     * The GL the renderer was handed in onSurfaceCreated and onDrawFrame; all drawing goes
     * through it.
     */
    public GL10 gl;
    /**
     * The activity the game runs in: assets, files and the window.
     */
    public Context context;

    // Per texture slot, parallel to glyphs: the GL name (0 while not on the GPU), the release group,
    // the size on the GPU (padded to powers of two), the filter and wrap settings, the colour
    // transform it was last drawn with, and where its pixels come from (an asset or file name, or
    // PNG bytes).
    protected final int[] textureNames = new int[256];
    protected final int[] textureGroups = new int[256];
    protected final int[] gpuWidths = new int[256];
    protected final int[] gpuHeights = new int[256];
    protected final boolean[] smoothTextures = new boolean[256];
    protected final boolean[] clampTextures = new boolean[256];
    protected final int[] texturePalettes = new int[256];
    protected final Object[] textureSources = new Object[256];
    protected final int[] solidColors = new int[256];
    // Colour-transformed copies of textures, keyed by id * 32 + transform, as GL names.
    protected final HashMap<Integer, Integer> paletteCopies = new HashMap<Integer, Integer>();
    // Textures loaded but not yet on the GPU count as loading work for pollLoading.
    protected int uploadsQueued;
    protected int uploadsDone;

    private final FloatBuffer vertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer texCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final float[] quad = new float[8];
    private final float[] uvs = new float[8];
    private int boundName = -1;
    private int blendSet = -1;
    private boolean texturing = true;

    // ---- textures

    /**
     * Loads path.png from the assets, or from the app's files when the assets lack it (downloaded
     * images), into a texture slot and returns its id. A name already loaded returns its slot, now in
     * the given group. smooth picks linear filtering; group is the release group (0 is kept until
     * deleted). A missing image still gets a slot, of size 0, that draws nothing; -1 when all 256
     * slots are taken.
     */
    @Override
    public int loadTexture(String path, boolean smooth, int group) {
        int id = findResource(path);
        if (id >= 0) {
            textureGroups[id] = group;
            return id;
        }
        id = freeSlot();
        if (id < 0) return -1;
        Label texture = new Label();
        texture.name = path;
        glyphs[id] = texture;
        textureSources[id] = path;
        textureGroups[id] = group;
        smoothTextures[id] = smooth;
        clampTextures[id] = true;
        BitmapFactory.Options size = imageSize(id);
        if (size != null) {
            texture.width = size.outWidth;
            texture.height = size.outHeight;
            queueUpload(id);
        } else {
            textureNames[id] = -1;
        }
        return id;
    }

    /**
     * Makes a texture from the PNG bytes data[offset..offset + length - 1] under the name path,
     * in group mode, replacing the pixels of a texture already so named. Returns its id, or -1
     * when the bytes are not an image or no slot is free.
     */
    @Override
    public int loadImage(String path, byte[] data, int offset, int length, int mode) {
        byte[] png = new byte[length];
        System.arraycopy(data, offset, png, 0, length);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, length);
        if (bitmap == null) return -1;
        int id = findResource(path);
        if (id >= 0) {
            releaseGpu(id);
        } else {
            id = freeSlot();
            if (id < 0) return -1;
            glyphs[id] = new Label();
            glyphs[id].name = path;
            clampTextures[id] = true;
        }
        glyphs[id].width = bitmap.getWidth();
        glyphs[id].height = bitmap.getHeight();
        textureSources[id] = png;
        textureGroups[id] = mode;
        queueUpload(id);
        return id;
    }

    /**
     * Makes a width by height texture of one colour (ARGB) in the given group and returns its id, or
     * -1 when no slot is free.
     */
    @Override
    public int createTexture(int width, int height, int color, int group) {
        int id = freeSlot();
        if (id < 0) return -1;
        Label texture = new Label();
        texture.name = "";
        texture.width = width;
        texture.height = height;
        glyphs[id] = texture;
        solidColors[id] = color;
        textureSources[id] = null;
        textureGroups[id] = group;
        clampTextures[id] = true;
        queueUpload(id);
        return id;
    }

    /**
     * The id of the loaded texture named path, or -1.
     */
    @Override
    public int findResource(String path) {
        if (path == null) return -1;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] != null && path.equals(glyphs[i].name)) return i;
        }
        return -1;
    }

    @Override
    public boolean isTextureLoaded(int texture) {
        return texture >= 0 && texture < 256 && glyphs[texture] != null && textureNames[texture] != 0;
    }

    @Override
    public void deleteTexture(int texture) {
        if (texture < 0 || texture >= 256 || glyphs[texture] == null) return;
        if (textureNames[texture] == 0 && (textureSources[texture] != null || solidColors[texture] != 0)) uploadsDone++;
        releaseGpu(texture);
        glyphs[texture] = null;
        textureSources[texture] = null;
        solidColors[texture] = 0;
        texturePalettes[texture] = 0;
    }

    /**
     * Deletes every texture loaded into the group; group 0 holds the textures kept for good and is
     * never released.
     */
    /**
     * The store's release of a product: its purchase is started.
     */
    public void releaseGroup(ButtonGroup item) {
        purchase(item);
    }

    public void releaseGroup(int group) {
        if (group == 0) return;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] != null && textureGroups[i] == group) deleteTexture(i);
        }
    }

    /**
     * Puts the texture into release group layer; false when there is no such texture.
     */
    @Override
    public boolean selectLayer(int texture, int layer) {
        if (texture < 0 || texture >= 256 || glyphs[texture] == null) return false;
        textureGroups[texture] = layer;
        return true;
    }

    @Override
    public void setTexture(int texture) {
        bind(texture, 0);
    }

    /**
     * Clamped textures stop at their edges; the others repeat.
     */
    @Override
    public void setTextureClamp(int texture, boolean clamp) {
        if (texture < 0 || texture >= 256 || glyphs[texture] == null) return;
        clampTextures[texture] = clamp;
        if (textureNames[texture] != 0 && gl != null) {
            bindName(textureNames[texture]);
            applyParameters(texture);
        }
    }

    /**
     * Filter 0 keeps the pixels sharp (nearest); any other value smooths them (linear).
     */
    @Override
    public void setTextureFilter(int texture, int filter) {
        if (texture < 0 || texture >= 256 || glyphs[texture] == null) return;
        smoothTextures[texture] = filter != 0;
        if (textureNames[texture] != 0 && gl != null) {
            bindName(textureNames[texture]);
            applyParameters(texture);
        }
    }

    /**
     * Makes the texture draw with colour transform paletteIndex (an index of paletteNames) when
     * drawn without a mode of its own. False when this platform has no such transform.
     */
    @Override
    public boolean setPalette(int texture, int paletteIndex) {
        if (texture < 0 || texture >= 256 || glyphs[texture] == null) return false;
        if (paletteIndex != 0 && !isColorTransform(paletteIndex)) return false;
        texturePalettes[texture] = paletteIndex;
        return true;
    }

    /**
     * Textures loaded but not yet on the GPU are the loading work. Returns 0 when there is none;
     * otherwise the percentage done, at least 1. With advance set, one more texture goes to the GPU
     * first; the call that sends the last one returns 100.
     */
    @Override
    public int pollLoading(boolean advance) {
        if (uploadsDone >= uploadsQueued) {
            uploadsQueued = 0;
            uploadsDone = 0;
            return 0;
        }
        if (advance && gl != null) {
            for (int i = 0; i < glyphs.length; i++) {
                if (glyphs[i] != null && textureNames[i] == 0 && hasPixels(i)) {
                    upload(i);
                    break;
                }
            }
            if (uploadsDone >= uploadsQueued) return 100;
        }
        return Math.max(1, uploadsDone * 100 / uploadsQueued);
    }

    /**
     * Forgets every GL name, as a new GL context has none of them; the textures go to the GPU
     * again as they are drawn.
     */
    public void surfaceLost() {
        for (int i = 0; i < textureNames.length; i++) {
            if (textureNames[i] != 0 && hasPixels(i)) uploadsQueued++;
            textureNames[i] = 0;
        }
        paletteCopies.clear();
        boundName = -1;
        blendSet = -1;
        texturing = true;
    }

    // ---- drawing, in the 320x240 screen

    /**
     * Draws the part uv (x, y, width and height in the texture's pixels; null for all of it) of
     * texture into rect (x, y, width, height; a negative width mirrors), tinted by color (null for
     * none). flags >> 8 is the mode, an index of paletteNames: "add", "amul" and "amula" add light,
     * "mask" multiplies, "black", "white" and "solid" draw the shape in one colour, the colour
     * transforms recolour, and the rest draw plainly.
     */
    @Override
    public void drawImage(int texture, float[] rect, float[] uv, float[] color, int flags) {
        if (gl == null || rect == null || texture < 0 || texture >= 256 || glyphs[texture] == null) return;
        Label t = glyphs[texture];
        float u = uv == null ? 0 : uv[0];
        float v = uv == null ? 0 : uv[1];
        float uw = uv == null ? t.width : uv[2];
        float vh = uv == null ? t.height : uv[3];
        setQuad(rect[0], rect[1], rect[2], rect[3]);
        drawQuad(texture, u, v, uw, vh, color, flags >> 8);
    }

    /**
     * Draws like drawImage, turned by angle degrees and grown by scale about the rectangle's centre.
     */
    @Override
    public void drawRotated(int texture, float x, float y, float angle, float width, float height, float[] uv, float scale, float[] color, int flags) {
        if (gl == null || texture < 0 || texture >= 256 || glyphs[texture] == null) return;
        Label t = glyphs[texture];
        float cx = x + width / 2;
        float cy = y + height / 2;
        float hw = width * scale / 2;
        float hh = height * scale / 2;
        double r = Math.toRadians(angle);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        float[] corners = {-hw, -hh, hw, -hh, -hw, hh, hw, hh};
        for (int i = 0; i < 8; i += 2) {
            quad[i] = cx + corners[i] * cos - corners[i + 1] * sin;
            quad[i + 1] = cy + corners[i] * sin + corners[i + 1] * cos;
        }
        float u = uv == null ? 0 : uv[0];
        float v = uv == null ? 0 : uv[1];
        float uw = uv == null ? t.width : uv[2];
        float vh = uv == null ? t.height : uv[3];
        drawQuad(texture, u, v, uw, vh, color, flags >> 8);
    }

    /**
     * Draws count vertices from offset as triangles; each vertex is four floats: x and y on the
     * screen, then u and v in the texture's pixels. filter nonzero smooths the texture; blend is a
     * mode as in drawImage.
     */
    @Override
    public void drawVertices(int texture, float[] vertexData, int offset, int count, int filter, float[] color, int blend) {
        if (gl == null || texture < 0 || texture >= 256 || glyphs[texture] == null || count < 3) return;
        if (smoothTextures[texture] != (filter != 0)) setTextureFilter(texture, filter);
        if (!bind(texture, blend)) return;
        FloatBuffer xy = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer st = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < count; i++) {
            int p = offset + i * 4;
            xy.put(vertexData[p]).put(vertexData[p + 1]);
            st.put(vertexData[p + 2] / gpuWidths[texture]).put(vertexData[p + 3] / gpuHeights[texture]);
        }
        xy.position(0);
        st.position(0);
        applyColor(color, blend);
        setBlendMode(blend);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, xy);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, st);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count - count % 3);
    }

    /**
     * A plain rectangle in color (null for white).
     */
    @Override
    public void fillRect(float x, float y, float width, float height, float[] color) {
        if (gl == null) return;
        setQuad(x, y, width, height);
        useTexturing(false);
        setBlendMode(0);
        applyColor(color, 0);
        vertices.position(0);
        vertices.put(quad).position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Writes text with the current font (currentSprite) into rect (x, y, width, height). Align bits:
     * 1 centres across, 4 aligns right, 2 centres down, 8 aligns to the bottom. Lines break at '\r'
     * and '\n'; "&n" (a hex digit) switches to colour n of colorPalette, keeping the alpha of color,
     * and "&&" writes '&'. The font's scale times size turns its pixels into screen units. A text
     * with a character above 127 uses the font's fallback when it has one. mode is a drawing mode as
     * in drawImage (0 for the font's own). Returns the width of the widest line.
     */
    @Override
    public float drawText(String text, float[] rect, float[] color, int align, int mode, float size) {
        SaveSprite font = currentSprite;
        if (text == null || font == null || gl == null) return 0;
        if (textListener != null) textListener.accept(text);
        if (font.fallback != null) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) > 127) {
                    font = font.fallback;
                    break;
                }
            }
        }
        float s = font.scale * size;
        float left = rect == null ? 0 : rect[0];
        float top = rect == null ? 0 : rect[1];
        float boxWidth = rect == null ? 320 : rect[2];
        float boxHeight = rect == null ? 240 : rect[3];
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r' || c == '\n') lines++;
        }
        float lineHeight = font.lineHeight() * s;
        float y = top;
        if ((align & 2) != 0) y = top + (boxHeight - lines * lineHeight) / 2;
        else if ((align & 8) != 0) y = top + boxHeight - lines * lineHeight;
        float base = color == null ? 1 : color[3];
        float[] tint = {color == null ? 1 : color[0], color == null ? 1 : color[1], color == null ? 1 : color[2], base};
        int drawMode = mode != 0 ? mode >> 8 : font.color;
        float widest = 0;
        int start = 0;
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != '\r' && text.charAt(end) != '\n') end++;
            String line = text.substring(start, end);
            float lineWidth = font.measure(line) * s;
            widest = Math.max(widest, lineWidth);
            float x = left;
            if ((align & 1) != 0) x = left + (boxWidth - lineWidth) / 2;
            else if ((align & 4) != 0) x = left + boxWidth - lineWidth;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '&' && i + 1 < line.length()) {
                    int code = Character.digit(line.charAt(i + 1), 16);
                    if (code >= 0) {
                        float[] pick = colorPalette[code];
                        tint[0] = pick[0];
                        tint[1] = pick[1];
                        tint[2] = pick[2];
                        tint[3] = pick[3] * base;
                        i++;
                        continue;
                    }
                    if (line.charAt(i + 1) == '&') i++;
                }
                x += drawGlyph(font, c, x, y, s, tint, drawMode);
            }
            y += lineHeight;
            start = end + 1;
        }
        return widest;
    }

    /**
     * Draws one character of font with its top-left pen position at x, y and returns how far the
     * pen moves, in screen units.
     */
    private float drawGlyph(SaveSprite font, int c, float x, float y, float s, float[] tint, int mode) {
        short[] table = font.table(c);
        float advance = font.advance(c) * s;
        if (table == null) return advance;
        int p = font.offset(c);
        if (table[p + 2] == 0 || table[p + 3] == 0) return advance;
        int page = table[p + 6];
        if (page < 0 || page >= font.textures.length || font.textures[page] == null) return advance;
        int texture = indexOf(font.textures[page]);
        if (texture < 0) return advance;
        setQuad(x + table[p + 4] * s, y + table[p + 5] * s, table[p + 2] * s, table[p + 3] * s);
        drawQuad(texture, table[p], table[p + 1], table[p + 2], table[p + 3], tint, mode);
        return advance;
    }

    @Override
    public void setBlendMode(int mode) {
        if (gl == null || mode == blendSet) return;
        blendSet = mode;
        gl.glEnable(GL10.GL_BLEND);
        switch (mode) {
            case 19: // amul
            case 23: // add
            case 24: // amula
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                break;
            case 4: // mask
                gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
                break;
            default:
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                break;
        }
    }

    @Override
    public void flush() {
        if (gl != null) gl.glFlush();
    }

    /**
     * Waits until everything drawn so far is on the screen's buffer; the view shows it when the
     * frame ends.
     */
    @Override
    public void swapBuffers() {
        if (gl != null) gl.glFinish();
    }

    // ---- files in the app's storage, and assets

    /**
     * Reads the stored file into data and returns the number of bytes read; with data null, returns
     * the file's size. A missing file gives 0.
     */
    @Override
    public int readFile(String path, byte[] data) {
        File file = file(path);
        if (file == null || !file.isFile()) return 0;
        if (data == null) return (int) file.length();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int total = 0;
            for (int n; total < data.length && (n = in.read(data, total, data.length - total)) > 0; ) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            log("readFile " + path + ": " + e);
            return 0;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the first length bytes of data to the stored file, after its old contents when append
     * is set. Returns the bytes written, or -1 on failure.
     */
    @Override
    public int writeFile(String path, byte[] data, int length, boolean append) {
        OutputStream out = openOutput(path, append);
        if (out == null) return -1;
        try {
            out.write(data, 0, length);
            return length;
        } catch (IOException e) {
            log("writeFile " + path + ": " + e);
            return -1;
        } finally {
            close(out);
        }
    }

    /**
     * Writes length bytes of data from offset into the stored file at byte position, keeping the
     * rest of the file. Returns the bytes written, or -1 on failure.
     */
    public int writeFile(String path, byte[] data, int offset, int length, int position) {
        File file = file(path);
        if (file == null) return -1;
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(position);
            out.write(data, offset, length);
            return length;
        } catch (IOException e) {
            log("writeFile " + path + ": " + e);
            return -1;
        }
    }

    @Override
    public OutputStream openOutput(String path, boolean append) {
        File file = file(path);
        if (file == null) return null;
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try {
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            log("openOutput " + path + ": " + e);
            return null;
        }
    }

    /**
     * The stored file, or null when it does not exist.
     */
    @Override
    public InputStream openFile(String path) {
        File file = file(path);
        if (file == null || !file.isFile()) return null;
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void deleteFile(String path) {
        File file = file(path);
        if (file != null) file.delete();
    }

    /**
     * Asks in the game's yes/no dialog whether every file the game stored is to be deleted; YES
     * (dialog action 1985) deletes them (deleteData).
     */
    public void clearData() {
        GameState.showConfirm(GameState.translate("Are you sure you want to delete?"), 1985, 1, 20);
    }

    // Deletes every file the game stored.
    public void deleteData() {
        if (context == null) return;
        deleteTree(context.getFilesDir(), false);
    }

    /**
     * The asset, or null when the app has none of that name.
     */
    @Override
    public InputStream openAsset(String path) {
        if (path == null || context == null) return null;
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text asset as a string (UTF-8), or null when there is none.
     */
    @Override
    public String lookupText(String path) {
        InputStream in = openAsset(path);
        if (in == null) return null;
        try {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * A web address is opened in the app that handles it; anything else is written to the log.
     */
    @Override
    public void handleCommand(String command) {
        if (command == null) return;
        if (command.startsWith("http://") || command.startsWith("https://")) {
            Launcher.open(command);
        } else {
            log(command);
        }
    }

    public void log(String message) {
        Log.w("Slashers", message);
    }

    // ---- the device

    @Override
    public boolean hasFocus() {
        return context instanceof Activity && ((Activity) context).hasWindowFocus();
    }

    @Override
    public boolean isActive() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    @Override
    public boolean hasGamepad() {
        return InputManager.connectedCount() > 0;
    }

    /**
     * Whether a network interface other than loopback is up.
     */
    @Override
    public boolean hasNetwork() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                NetworkInterface n = all.nextElement();
                if (n.isUp() && !n.isLoopback()) return true;
            }
        } catch (Exception e) {
            log("hasNetwork: " + e);
        }
        return false;
    }

    /**
     * Asks for the game to be reset; renderFrame does it on its next frame outside the menus.
     */
    public void restart() {
        pendingReset = 1;
    }

    /**
     * Starts a wait: the frame timing starts afresh, so the wait is not taken for slow frames.
     */
    public void beginWait() {
        fps = System.currentTimeMillis();
        fpsCount2 = 0;
        fpsMinDelay = 0;
    }

    // ---- the platform calls under the names the game uses for them

    public void drawSprite(int texture, float[] rect, float[] uv, float[] color, int flags) {
        drawImage(texture, rect, uv, color, flags);
    }

    public void drawQuad(int texture, float[] rect, float[] uv, float[] color, int flags) {
        drawImage(texture, rect, uv, color, flags);
    }

    public void drawSpans(int texture, float[] rect, float[] uv, float[] color, int flags) {
        drawImage(texture, rect, uv, color, flags);
    }

    public float drawGlyph(String text, float[] rect, float[] color, int align, int mode, float size) {
        return drawText(text, rect, color, align, mode, size);
    }

    public void drawRect(float x, float y, float width, float height, float[] color) {
        fillRect(x, y, width, height, color);
    }

    public void setRect(float x, float y, float width, float height, float[] color) {
        fillRect(x, y, width, height, color);
    }

    public int loadSprite(String path, boolean smooth, int group) {
        return loadTexture(path, smooth, group);
    }

    public int loadImage(String path, boolean smooth, int group) {
        return loadTexture(path, smooth, group);
    }

    public float textWidth(String text) {
        return measureText(text);
    }

    public void setFont(int font) {
        selectSpriteIndex(font);
    }

    public void setFont(String name) {
        selectSprite(name);
    }

    public void selectFont(String name) {
        selectSprite(name);
    }

    // A stored record file by its name without the ".bin" that its writers give it (replays,
    // DESYNC<n>): its size with data null, else its bytes read into data.
    public int readStore(String path, byte[] data) {
        return readFile(path + ".bin", data);
    }

    public int fileSize(String path, byte[] data) {
        return readFile(path + ".bin", data);
    }

    public InputStream openLocal(String path) {
        return openFile(path);
    }

    public OutputStream openFile(String path, boolean append) {
        return openOutput(path, append);
    }

    public InputStream openBundled(String path) {
        return openAsset(path);
    }

    public void savePlayer(PlayerInfo profile) {
        saveProfile(profile);
    }

    public void savePreferences(PlayerInfo profile) {
        saveProfile(profile);
    }

    public boolean loadPreferences(PlayerInfo profile) {
        return loadProfile(profile);
    }

    public void reset() {
        clearSprites();
    }

    public int pollEvent(boolean advance) {
        return pollLoading(advance);
    }

    public int getChannel(int texture) {
        return getCharWidth(texture);
    }

    public void release(int sound) {
        stopChannel(sound);
    }

    /**
     * The dialog that offers 30 frames a second switches to frame mode 1 with it.
     */
    public void setTutorial(int mode) {
        setFrameSkip(mode);
    }

    public void openUrl(String url) {
        Launcher.open(url);
    }

    /**
     * The app's string resource named "resource" and id, or null when the app has none.
     */
    public String resourceText(int id) {
        if (context == null) return null;
        int res = context.getResources().getIdentifier("resource" + id, "string", context.getPackageName());
        return res == 0 ? null : context.getString(res);
    }

    /**
     * Shows a chat line as a system notification while the game is not in front.
     */
    public void notifyChat(String line) {
        if (context == null || hasFocus()) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(1, new Notification.Builder(context, "chat").setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Slashers").setContentText(line).build());
    }

    /**
     * Removes the notifications that notifyChat has shown.
     */
    public void clearNotifications() {
        if (context == null) return;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }


    public static boolean hasTag(String tag) {
        return matchesFlags(tag);
    }

    public static void updateLayout() {
        layoutButtons();
    }

    /**
     * DETECT CONTROLLERS (and the start, before the settings are read): finds the connected
     * gamepads, which are controllers 2 and 3 after the two keyboards (controllerCount; their keys
     * are keyStates[2] and [3], GameRenderer.keyDevice). Sets the key bindings back to their
     * defaults and each side back to its own controller (side 0 to controller 0, side 1 to
     * controller 1).
     */
    public void resetControls() {
        gamepadIds = InputManager.gamepadIds();
        controllerCount = 2 + Math.min(gamepadIds.length, 2);
        for (int i = 0; i < slotButtons.length && i < slotDefaults.length; i++) {
            System.arraycopy(slotDefaults[i], 0, slotButtons[i], 0, Math.min(slotButtons[i].length, slotDefaults[i].length));
        }
        for (int i = 0; i < sideControllers.length; i++) {
            sideControllers[i] = i;
        }
    }

    // ---- sound, music and the outside services, done by the renderer

    /**
     * Stops the sound with the game's sound id.
     */
    public abstract void stopChannel(int sound);

    /**
     * State 2 plays music track, state 1 stops it.
     */
    public abstract void setTrackState(int track, int state);

    /**
     * Prepares the named music; an empty name stops the music.
     */
    public abstract void playMusic(String name);

    public abstract void startMusic();

    /**
     * Volume levels 0 (off) to 4 (full) for the sounds and for the music.
     */
    public abstract void setVolumes(int sounds, int music);

    /**
     * Stops every sound that is playing.
     */
    public abstract void flushAudio();

    /**
     * Marks the sounds of a group (ids group * 1000 to group * 1000 + 999) as loaded or not; the
     * sounds of an unloaded group are freed and stay silent.
     */
    public abstract void setGroupLoaded(int group, boolean loaded);

    public abstract void setAudioState(boolean on, int mode);

    public abstract void request(boolean rewarded, int kind);

    public abstract void purchase(ButtonGroup item);

    public abstract void performAction(int action, int argument);

    public abstract void reportAchievement(int id, int progress);

    public abstract void submitScore(int board, int score);

    public abstract void showOverlay();

    public abstract void selectMode(int mode);

    public abstract void refresh(boolean rewarded, int placement);

    public abstract void checkUnlocks();

    public abstract void showMessage(String text);

    // ---- helpers

    private int freeSlot() {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null) return i;
        }
        return -1;
    }

    private int indexOf(Label texture) {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == texture) return i;
        }
        return -1;
    }

    private boolean hasPixels(int id) {
        return textureSources[id] != null || solidColors[id] != 0;
    }

    private void queueUpload(int id) {
        if (hasPixels(id)) uploadsQueued++;
    }

    private File file(String path) {
        if (path == null || context == null) return null;
        return new File(context.getFilesDir(), path);
    }

    /**
     * The size of the texture's image without decoding it, or null when it has none.
     */
    private BitmapFactory.Options imageSize(int id) {
        InputStream in = openImage(id);
        if (in == null) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0 && options.outHeight > 0 ? options : null;
        } finally {
            close(in);
        }
    }

    /**
     * The texture's image file: its asset (name.png), else the stored file of that name with or
     * without .png; null when there is none.
     */
    private InputStream openImage(int id) {
        String name = (String) textureSources[id];
        InputStream in = openAsset(name + ".png");
        if (in == null) in = openFile(name + ".png");
        if (in == null) in = openFile(name);
        return in;
    }

    /**
     * The texture's image: its asset (name.png), else the stored file of that name (with or
     * without .png), else its PNG bytes; null when there is none.
     */
    private Bitmap decode(int id) {
        Object source = textureSources[id];
        if (source instanceof byte[]) {
            byte[] png = (byte[]) source;
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        if (!(source instanceof String)) return null;
        InputStream in = openImage(id);
        if (in == null) return null;
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            close(in);
        }
    }

    /**
     * Sends the texture's pixels to the GPU, padded to powers of two, in its colour transform
     * variant when variant is not 0. Returns the GL name, or 0 when the texture has no pixels.
     */
    private int upload(int id, int variant) {
        Label t = glyphs[id];
        int width = Math.max(1, (int) t.width);
        int height = Math.max(1, (int) t.height);
        int[] argb = new int[width * height];
        if (textureSources[id] != null) {
            Bitmap bitmap = decode(id);
            if (bitmap == null) return 0;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        } else if (solidColors[id] != 0) {
            java.util.Arrays.fill(argb, solidColors[id]);
        } else {
            return 0;
        }
        int gpuWidth = powerOfTwo(width);
        int gpuHeight = powerOfTwo(height);
        ByteBuffer rgba = ByteBuffer.allocateDirect(gpuWidth * gpuHeight * 4).order(ByteOrder.nativeOrder());
        for (int row = 0; row < height; row++) {
            rgba.position(row * gpuWidth * 4);
            for (int col = 0; col < width; col++) {
                int pixel = transform(argb[row * width + col], variant);
                rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
            }
        }
        rgba.position(0);
        int[] names = new int[1];
        gl.glGenTextures(1, names, 0);
        bindName(names[0]);
        gpuWidths[id] = gpuWidth;
        gpuHeights[id] = gpuHeight;
        applyParameters(id);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, gpuWidth, gpuHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
        return names[0];
    }

    private void upload(int id) {
        int name = upload(id, 0);
        textureNames[id] = name == 0 ? -1 : name;
        uploadsDone++;
    }

    private void releaseGpu(int id) {
        if (gl != null && textureNames[id] > 0) {
            gl.glDeleteTextures(1, new int[] {textureNames[id]}, 0);
        }
        if (textureNames[id] == boundName) boundName = -1;
        textureNames[id] = 0;
        for (int variant = 1; variant < 32; variant++) {
            Integer name = paletteCopies.remove(id * 32 + variant);
            if (name != null && gl != null) gl.glDeleteTextures(1, new int[] {name}, 0);
        }
    }

    /**
     * Binds the texture for drawing in the given mode, sending it to the GPU first when needed.
     * False when it has no pixels to draw.
     */
    private boolean bind(int texture, int mode) {
        if (gl == null || texture < 0 || texture >= 256 || glyphs[texture] == null) return false;
        if (textureNames[texture] == 0) upload(texture);
        if (textureNames[texture] < 0) return false;
        int variant = mode == 0 ? texturePalettes[texture] : mode;
        int name = textureNames[texture];
        if (isColorTransform(variant)) {
            Integer copy = paletteCopies.get(texture * 32 + variant);
            if (copy == null) {
                copy = upload(texture, variant);
                paletteCopies.put(texture * 32 + variant, copy);
            }
            if (copy != 0) name = copy;
        }
        useTexturing(true);
        bindName(name);
        return true;
    }

    private void bindName(int name) {
        if (name != boundName) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
            boundName = name;
        }
    }

    private void useTexturing(boolean on) {
        if (on == texturing) return;
        texturing = on;
        if (on) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        } else {
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
    }

    private void applyParameters(int id) {
        float filter = smoothTextures[id] ? GL10.GL_LINEAR : GL10.GL_NEAREST;
        float wrap = clampTextures[id] ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT;
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
    }

    private void setQuad(float x, float y, float width, float height) {
        quad[0] = x;
        quad[1] = y;
        quad[2] = x + width;
        quad[3] = y;
        quad[4] = x;
        quad[5] = y + height;
        quad[6] = x + width;
        quad[7] = y + height;
    }

    /**
     * Draws the quad set last with the part (u, v, width, height in pixels) of texture.
     */
    private void drawQuad(int texture, float u, float v, float width, float height, float[] color, int mode) {
        if (!bind(texture, mode)) return;
        float s0 = u / gpuWidths[texture];
        float t0 = v / gpuHeights[texture];
        float s1 = (u + width) / gpuWidths[texture];
        float t1 = (v + height) / gpuHeights[texture];
        uvs[0] = s0;
        uvs[1] = t0;
        uvs[2] = s1;
        uvs[3] = t0;
        uvs[4] = s0;
        uvs[5] = t1;
        uvs[6] = s1;
        uvs[7] = t1;
        setBlendMode(mode);
        applyColor(color, mode);
        vertices.position(0);
        vertices.put(quad).position(0);
        texCoords.position(0);
        texCoords.put(uvs).position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * "black" draws the shape black; every other mode tints by color.
     */
    private void applyColor(float[] color, int mode) {
        float alpha = color == null ? 1 : color[3];
        if (mode == 14) {
            gl.glColor4f(0, 0, 0, alpha);
        } else if (mode == 20 || mode == 21 || mode == 25 || mode == 26) {
            // "edit1"/"edit2" (and "edit1a"/"edit2a", COLOR EDIT's second picture): the custom
            // palette of player 0 or 1 that GameMenu.loadPalette converted; its Color Bias 1 to 3
            // give red, green and blue
            float[] edit = GameState.instance.colorAdjustments[(mode - 20) % 5];
            float[] tint = color == null ? Platform.colorWhite : color;
            gl.glColor4f(tint[0] * edit[0], tint[1] * edit[1], tint[2] * edit[2], alpha);
        } else if (color == null) {
            gl.glColor4f(1, 1, 1, 1);
        } else {
            gl.glColor4f(color[0], color[1], color[2], alpha);
        }
    }

    /**
     * The paletteNames entries that recolour a texture's pixels.
     */
    private static boolean isColorTransform(int mode) {
        switch (mode) {
            case 1: // neg
            case 2: // gray
            case 5: // r2b
            case 6: // b2g
            case 7: // g2r
            case 8: // b2r
            case 9: // r2b2
            case 10: // g2b
            case 12: // white
            case 13: // gold
            case 22: // solid
                return true;
            default:
                return false;
        }
    }

    /**
     * One ARGB pixel recoloured by a colour transform: "neg" inverts, "gray" keeps the brightness,
     * the "x2y" transforms move channel x to y and y to x, "r2b2" moves red to blue, blue to green
     * and green to red, "white" and "solid" whiten (so the tint alone colours the shape), "gold"
     * keeps the brightness in gold.
     */
    private static int transform(int pixel, int mode) {
        int a = pixel >>> 24;
        int r = (pixel >> 16) & 0xFF;
        int g = (pixel >> 8) & 0xFF;
        int b = pixel & 0xFF;
        int t;
        int light = (r * 30 + g * 59 + b * 11) / 100;
        switch (mode) {
            case 1:
                r = 255 - r;
                g = 255 - g;
                b = 255 - b;
                break;
            case 2:
                r = g = b = light;
                break;
            case 5:
            case 8:
                t = r;
                r = b;
                b = t;
                break;
            case 6:
            case 10:
                t = b;
                b = g;
                g = t;
                break;
            case 7:
                t = g;
                g = r;
                r = t;
                break;
            case 9:
                t = b;
                b = r;
                r = g;
                g = t;
                break;
            case 12:
            case 22:
                r = g = b = 255;
                break;
            case 13:
                r = Math.min(255, light * 255 / 200);
                g = light * 215 / 255;
                b = light * 80 / 255;
                break;
            default:
                break;
        }
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n) p <<= 1;
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void deleteTree(File dir, boolean self) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child, true);
        }
        if (self) dir.delete();
    }

    private static void close(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // nothing more to do with a stream that will not close
        }
    }
}
