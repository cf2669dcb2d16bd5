// STAND-IN (issue 6): the GL10 that GLSurfaceView's GL thread would hand the renderer. Under Robolectric there is no
// GL thread and no GPU, so FrameDriver hands the game this object instead. It draws nothing: it keeps the state the
// game sets (textures and their sizes, the bound texture, the colour, enabled states, blending, viewport) and counts
// what each frame draws (draw calls, triangles, quads, the textures they used) and which calls were made; the start
// runner adds the strings the game's text drawing wrote in the frame.
package stubs;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

public class StubGL10 implements GL10 {

    /** A texture object: its size and format as last given by glTexImage2D (level 0), and its parameters. */
    public static class Texture {
        public final int id;
        public int width;
        public int height;
        public int format;
        public final Map<Integer, Float> params = new HashMap<>();

        Texture(int id) {
            this.id = id;
        }
    }

    /** What one frame drew. */
    public static class Frame {
        public int drawCalls;
        public int triangles;
        public int clears;
        /** Textures bound while GL_TEXTURE_2D was enabled during a draw, in first-use order. */
        public final Set<Integer> texturesDrawn = new LinkedHashSet<>();
        /** Textures drawn in a colour other than white, with the last such colour (red, green, blue). */
        public final Map<Integer, String> tints = new LinkedHashMap<>();
        /** Every GL call by name, with how often it was made. */
        public final Map<String, Integer> calls = new TreeMap<>();
        /** The strings the game's text drawing wrote, in order (handed in by the start runner's hook). */
        public final List<String> texts = new ArrayList<>();

        /** Two triangles make a quad. */
        public int quads() {
            return (triangles + 1) / 2;
        }
    }

    public final Map<Integer, Texture> textures = new LinkedHashMap<>();
    public int activeTexture = GL_TEXTURE0;
    /** Bound texture per texture unit (index = unit - GL_TEXTURE0). */
    public final int[] boundTexture = new int[2];
    public final float[] color = {1f, 1f, 1f, 1f};
    public final float[] clearColor = new float[4];
    public final Set<Integer> enabled = new HashSet<>();
    public final Set<Integer> clientStates = new HashSet<>();
    public int blendSrc = GL_ONE;
    public int blendDst = GL_ZERO;
    public final int[] viewport = new int[4];
    public final int[] scissor = new int[4];
    public int matrixMode = GL_MODELVIEW;
    public int matrixDepth;
    public int error = GL_NO_ERROR;

    public Frame frame = new Frame();
    /** The last finished frame: what the screen shows now. */
    public Frame lastFrame = new Frame();
    public int frameCount;
    private int nextTextureId = 1;

    public void beginFrame() {
        frame = new Frame();
    }

    public void endFrame() {
        lastFrame = frame;
        frameCount++;
    }

    public Texture bound() {
        return textures.get(boundTexture[activeTexture - GL_TEXTURE0]);
    }

    private void call(String name) {
        frame.calls.merge(name, 1, Integer::sum);
    }

    private void fail(int code) {
        if (error == GL_NO_ERROR) error = code;
    }

    private void draw(String name, int mode, int count) {
        call(name);
        frame.drawCalls++;
        if (mode == GL_TRIANGLES) frame.triangles += count / 3;
        else if ((mode == GL_TRIANGLE_STRIP || mode == GL_TRIANGLE_FAN) && count >= 3) frame.triangles += count - 2;
        int tex = boundTexture[activeTexture - GL_TEXTURE0];
        if (enabled.contains(GL_TEXTURE_2D) && tex != 0) frame.texturesDrawn.add(tex);
        if (enabled.contains(GL_TEXTURE_2D) && tex != 0 && (color[0] != 1f || color[1] != 1f || color[2] != 1f))
            frame.tints.put(tex, String.format("%.2f %.2f %.2f", color[0], color[1], color[2]));
    }

    private static float fixed(int x) {
        return x / 65536f;
    }

    private void genTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            int id = nextTextureId++;
            textures.put(id, new Texture(id));
            ids[offset + i] = id;
        }
    }

    private void setImage(String name, int level, int format, int width, int height) {
        call(name);
        Texture t = bound();
        if (t == null) {
            // With texture 0 bound this reports GL_INVALID_OPERATION and keeps no size, unlike GL,
            // where name 0 is the default texture and the image is loaded into it; target, border
            // and a negative width or height are not checked either, where GL reports
            // GL_INVALID_ENUM or GL_INVALID_VALUE.
            fail(GL_INVALID_OPERATION);
        } else if (level == 0) {
            t.width = width;
            t.height = height;
            t.format = format;
        }
    }

    private void setParam(String name, int pname, float value) {
        call(name);
        Texture t = bound();
        // A parameter set while texture 0 is bound is dropped, unlike GL, which sets it on the
        // default texture; pname and value are stored without the GL_INVALID_ENUM check that GL
        // makes.
        if (t != null) t.params.put(pname, value);
    }

    // ---- textures
    public void glGenTextures(int n, int[] textures, int offset) { call("glGenTextures"); genTextures(n, textures, offset); }
    public void glGenTextures(int n, IntBuffer textures) {
        call("glGenTextures");
        int[] ids = new int[n];
        genTextures(n, ids, 0);
        for (int i = 0; i < n; i++) textures.put(textures.position() + i, ids[i]);
    }
    public void glDeleteTextures(int n, int[] textures, int offset) {
        call("glDeleteTextures");
        for (int i = 0; i < n; i++) deleteTexture(textures[offset + i]);
    }
    public void glDeleteTextures(int n, IntBuffer textures) {
        call("glDeleteTextures");
        for (int i = 0; i < n; i++) deleteTexture(textures.get(textures.position() + i));
    }
    private void deleteTexture(int id) {
        textures.remove(id);
        for (int u = 0; u < boundTexture.length; u++) if (boundTexture[u] == id) boundTexture[u] = 0;
    }
    public void glBindTexture(int target, int texture) {
        call("glBindTexture");
        // As in GL, binding an unused name creates the texture.
        if (texture != 0 && !textures.containsKey(texture)) {
            textures.put(texture, new Texture(texture));
            nextTextureId = Math.max(nextTextureId, texture + 1);
        }
        boundTexture[activeTexture - GL_TEXTURE0] = texture;
    }
    /**
     * Any value is stored, unlike GL, which rejects a unit it lacks with GL_INVALID_ENUM; here a
     * unit outside GL_TEXTURE0..GL_TEXTURE1 makes the next bind, draw or bound() throw
     * ArrayIndexOutOfBoundsException.
     */
    public void glActiveTexture(int texture) { call("glActiveTexture"); activeTexture = texture; }
    public void glClientActiveTexture(int texture) { call("glClientActiveTexture"); }
    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        setImage("glTexImage2D", level, internalformat, width, height);
    }
    public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
        setImage("glCompressedTexImage2D", level, internalformat, width, height);
    }
    public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int width, int height, int border) {
        setImage("glCopyTexImage2D", level, internalformat, width, height);
    }
    public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels) { call("glTexSubImage2D"); }
    public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, Buffer data) { call("glCompressedTexSubImage2D"); }
    public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) { call("glCopyTexSubImage2D"); }
    public void glTexParameterf(int target, int pname, float param) { setParam("glTexParameterf", pname, param); }
    public void glTexParameterx(int target, int pname, int param) { setParam("glTexParameterx", pname, param); }
    public void glTexEnvf(int target, int pname, float param) { call("glTexEnvf"); }
    public void glTexEnvfv(int target, int pname, float[] params, int offset) { call("glTexEnvfv"); }
    public void glTexEnvfv(int target, int pname, FloatBuffer params) { call("glTexEnvfv"); }
    public void glTexEnvx(int target, int pname, int param) { call("glTexEnvx"); }
    public void glTexEnvxv(int target, int pname, int[] params, int offset) { call("glTexEnvxv"); }
    public void glTexEnvxv(int target, int pname, IntBuffer params) { call("glTexEnvxv"); }
    public void glPixelStorei(int pname, int param) { call("glPixelStorei"); }

    // ---- drawing
    public void glDrawArrays(int mode, int first, int count) { draw("glDrawArrays", mode, count); }
    public void glDrawElements(int mode, int count, int type, Buffer indices) { draw("glDrawElements", mode, count); }
    public void glClear(int mask) { call("glClear"); frame.clears++; }
    public void glVertexPointer(int size, int type, int stride, Buffer pointer) { call("glVertexPointer"); }
    public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) { call("glTexCoordPointer"); }
    public void glColorPointer(int size, int type, int stride, Buffer pointer) { call("glColorPointer"); }
    public void glNormalPointer(int type, int stride, Buffer pointer) { call("glNormalPointer"); }
    public void glFlush() { call("glFlush"); }
    public void glFinish() { call("glFinish"); }
    /**
     * pixels is left untouched, where GL fills it from the framebuffer, so a read-back sees
     * whatever the buffer held before.
     */
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) { call("glReadPixels"); }

    // ---- colour and state
    public void glColor4f(float red, float green, float blue, float alpha) {
        call("glColor4f");
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }
    public void glColor4x(int red, int green, int blue, int alpha) {
        call("glColor4x");
        color[0] = fixed(red);
        color[1] = fixed(green);
        color[2] = fixed(blue);
        color[3] = fixed(alpha);
    }
    public void glClearColor(float red, float green, float blue, float alpha) {
        call("glClearColor");
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }
    public void glClearColorx(int red, int green, int blue, int alpha) {
        call("glClearColorx");
        clearColor[0] = fixed(red);
        clearColor[1] = fixed(green);
        clearColor[2] = fixed(blue);
        clearColor[3] = fixed(alpha);
    }
    /**
     * Any cap is accepted here, where GL reports GL_INVALID_ENUM for one it does not know.
     */
    public void glEnable(int cap) { call("glEnable"); enabled.add(cap); }
    public void glDisable(int cap) { call("glDisable"); enabled.remove(cap); }
    public void glEnableClientState(int array) { call("glEnableClientState"); clientStates.add(array); }
    public void glDisableClientState(int array) { call("glDisableClientState"); clientStates.remove(array); }
    public void glBlendFunc(int sfactor, int dfactor) { call("glBlendFunc"); blendSrc = sfactor; blendDst = dfactor; }
    public void glViewport(int x, int y, int width, int height) {
        call("glViewport");
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }
    public void glScissor(int x, int y, int width, int height) {
        call("glScissor");
        scissor[0] = x;
        scissor[1] = y;
        scissor[2] = width;
        scissor[3] = height;
    }
    public void glAlphaFunc(int func, float ref) { call("glAlphaFunc"); }
    public void glAlphaFuncx(int func, int ref) { call("glAlphaFuncx"); }
    public void glClearDepthf(float depth) { call("glClearDepthf"); }
    public void glClearDepthx(int depth) { call("glClearDepthx"); }
    public void glClearStencil(int s) { call("glClearStencil"); }
    public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) { call("glColorMask"); }
    public void glCullFace(int mode) { call("glCullFace"); }
    public void glDepthFunc(int func) { call("glDepthFunc"); }
    public void glDepthMask(boolean flag) { call("glDepthMask"); }
    public void glDepthRangef(float zNear, float zFar) { call("glDepthRangef"); }
    public void glDepthRangex(int zNear, int zFar) { call("glDepthRangex"); }
    public void glFrontFace(int mode) { call("glFrontFace"); }
    public void glHint(int target, int mode) { call("glHint"); }
    public void glLineWidth(float width) { call("glLineWidth"); }
    public void glLineWidthx(int width) { call("glLineWidthx"); }
    public void glLogicOp(int opcode) { call("glLogicOp"); }
    public void glPointSize(float size) { call("glPointSize"); }
    public void glPointSizex(int size) { call("glPointSizex"); }
    public void glPolygonOffset(float factor, float units) { call("glPolygonOffset"); }
    public void glPolygonOffsetx(int factor, int units) { call("glPolygonOffsetx"); }
    public void glSampleCoverage(float value, boolean invert) { call("glSampleCoverage"); }
    public void glSampleCoveragex(int value, boolean invert) { call("glSampleCoveragex"); }
    public void glShadeModel(int mode) { call("glShadeModel"); }
    public void glStencilFunc(int func, int ref, int mask) { call("glStencilFunc"); }
    public void glStencilMask(int mask) { call("glStencilMask"); }
    public void glStencilOp(int fail, int zfail, int zpass) { call("glStencilOp"); }
    public void glNormal3f(float nx, float ny, float nz) { call("glNormal3f"); }
    public void glNormal3x(int nx, int ny, int nz) { call("glNormal3x"); }
    public void glMultiTexCoord4f(int target, float s, float t, float r, float q) { call("glMultiTexCoord4f"); }
    public void glMultiTexCoord4x(int target, int s, int t, int r, int q) { call("glMultiTexCoord4x"); }

    // ---- matrices
    public void glMatrixMode(int mode) { call("glMatrixMode"); matrixMode = mode; }
    /**
     * One depth counter serves every matrix mode and has no limit, unlike GL, which keeps separate
     * modelview, projection and texture stacks and reports GL_STACK_OVERFLOW past each one's depth
     * (16 and 2 as reported below); so here a pop in one mode can match a push made in another.
     */
    public void glPushMatrix() { call("glPushMatrix"); matrixDepth++; }
    public void glPopMatrix() {
        call("glPopMatrix");
        if (matrixDepth == 0) fail(GL_STACK_UNDERFLOW);
        else matrixDepth--;
    }
    /**
     * No matrix is kept: loads, multiplies and transforms are only counted, so nothing here shows
     * where a draw would land.
     */
    public void glLoadIdentity() { call("glLoadIdentity"); }
    public void glLoadMatrixf(float[] m, int offset) { call("glLoadMatrixf"); }
    public void glLoadMatrixf(FloatBuffer m) { call("glLoadMatrixf"); }
    public void glLoadMatrixx(int[] m, int offset) { call("glLoadMatrixx"); }
    public void glLoadMatrixx(IntBuffer m) { call("glLoadMatrixx"); }
    public void glMultMatrixf(float[] m, int offset) { call("glMultMatrixf"); }
    public void glMultMatrixf(FloatBuffer m) { call("glMultMatrixf"); }
    public void glMultMatrixx(int[] m, int offset) { call("glMultMatrixx"); }
    public void glMultMatrixx(IntBuffer m) { call("glMultMatrixx"); }
    public void glOrthof(float left, float right, float bottom, float top, float zNear, float zFar) { call("glOrthof"); }
    public void glOrthox(int left, int right, int bottom, int top, int zNear, int zFar) { call("glOrthox"); }
    public void glFrustumf(float left, float right, float bottom, float top, float zNear, float zFar) { call("glFrustumf"); }
    public void glFrustumx(int left, int right, int bottom, int top, int zNear, int zFar) { call("glFrustumx"); }
    public void glRotatef(float angle, float x, float y, float z) { call("glRotatef"); }
    public void glRotatex(int angle, int x, int y, int z) { call("glRotatex"); }
    public void glScalef(float x, float y, float z) { call("glScalef"); }
    public void glScalex(int x, int y, int z) { call("glScalex"); }
    public void glTranslatef(float x, float y, float z) { call("glTranslatef"); }
    public void glTranslatex(int x, int y, int z) { call("glTranslatex"); }

    // ---- lighting and fog (fixed-function state the game may set; kept only as counted calls)
    public void glFogf(int pname, float param) { call("glFogf"); }
    public void glFogfv(int pname, float[] params, int offset) { call("glFogfv"); }
    public void glFogfv(int pname, FloatBuffer params) { call("glFogfv"); }
    public void glFogx(int pname, int param) { call("glFogx"); }
    public void glFogxv(int pname, int[] params, int offset) { call("glFogxv"); }
    public void glFogxv(int pname, IntBuffer params) { call("glFogxv"); }
    public void glLightModelf(int pname, float param) { call("glLightModelf"); }
    public void glLightModelfv(int pname, float[] params, int offset) { call("glLightModelfv"); }
    public void glLightModelfv(int pname, FloatBuffer params) { call("glLightModelfv"); }
    public void glLightModelx(int pname, int param) { call("glLightModelx"); }
    public void glLightModelxv(int pname, int[] params, int offset) { call("glLightModelxv"); }
    public void glLightModelxv(int pname, IntBuffer params) { call("glLightModelxv"); }
    public void glLightf(int light, int pname, float param) { call("glLightf"); }
    public void glLightfv(int light, int pname, float[] params, int offset) { call("glLightfv"); }
    public void glLightfv(int light, int pname, FloatBuffer params) { call("glLightfv"); }
    public void glLightx(int light, int pname, int param) { call("glLightx"); }
    public void glLightxv(int light, int pname, int[] params, int offset) { call("glLightxv"); }
    public void glLightxv(int light, int pname, IntBuffer params) { call("glLightxv"); }
    public void glMaterialf(int face, int pname, float param) { call("glMaterialf"); }
    public void glMaterialfv(int face, int pname, float[] params, int offset) { call("glMaterialfv"); }
    public void glMaterialfv(int face, int pname, FloatBuffer params) { call("glMaterialfv"); }
    public void glMaterialx(int face, int pname, int param) { call("glMaterialx"); }
    public void glMaterialxv(int face, int pname, int[] params, int offset) { call("glMaterialxv"); }
    public void glMaterialxv(int face, int pname, IntBuffer params) { call("glMaterialxv"); }

    // ---- queries
    public int glGetError() {
        call("glGetError");
        int e = error;
        error = GL_NO_ERROR;
        return e;
    }
    public void glGetIntegerv(int pname, int[] params, int offset) {
        call("glGetIntegerv");
        params[offset] = integer(pname);
    }
    public void glGetIntegerv(int pname, IntBuffer params) {
        call("glGetIntegerv");
        params.put(params.position(), integer(pname));
    }
    /**
     * These limits are fixed here, where a device reports its own; any other pname, whether GL
     * knows it or not, reads as 0 and sets no error, unlike GL, which answers supported names and
     * reports GL_INVALID_ENUM for the rest.
     */
    private int integer(int pname) {
        switch (pname) {
            case GL_MAX_TEXTURE_SIZE: return 2048;
            case GL_MAX_TEXTURE_UNITS: return boundTexture.length;
            case GL_MAX_MODELVIEW_STACK_DEPTH: return 16;
            case GL_MAX_PROJECTION_STACK_DEPTH:
            case GL_MAX_TEXTURE_STACK_DEPTH: return 2;
            default: return 0;
        }
    }
    public String glGetString(int name) {
        call("glGetString");
        switch (name) {
            case GL_VENDOR: return "stubs";
            case GL_RENDERER: return "StubGL10 (stand-in, draws nothing)";
            case GL_VERSION: return "OpenGL ES-CM 1.0";
            case GL_EXTENSIONS: return "";
            default:
                fail(GL_INVALID_ENUM);
                return null;
        }
    }
}
