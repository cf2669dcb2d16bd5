// STAND-IN (issue 6): does the part of GLSurfaceView's GL thread, which cannot run under Robolectric. Like that
// thread it calls the renderer's onSurfaceCreated once, onSurfaceChanged(w, h) whenever the surface comes (back)
// or changes size, then onDrawFrame once a frame, handing it a StubGL10; and like that thread it draws no frame
// while the view is not shown (the activity hides it in onPause and shows it again when it regains focus).
package stubs;

import android.opengl.GLSurfaceView;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

public class FrameDriver {
    public final GLSurfaceView.Renderer renderer;
    public final View view;
    public final StubGL10 gl;
    public int width;
    public int height;
    private boolean created;
    private boolean hasSurface;

    public FrameDriver(GLSurfaceView.Renderer renderer, View view, StubGL10 gl) {
        this.renderer = renderer;
        this.view = view;
        this.gl = gl;
    }

    /** Whether the surface is there: false while the view is not shown, until the next frame brings it back. */
    public boolean hasSurface() {
        return hasSurface;
    }

    /** Runs one frame of the GL thread; returns false when the view has no surface (not shown). */
    public boolean frame() {
        int w = view.getWidth();
        int h = view.getHeight();
        if (!view.isShown() || w <= 0 || h <= 0) {
            hasSurface = false;
            return false;
        }
        if (!created) {
            renderer.onSurfaceCreated(gl, new EGLConfig() {
            });
            created = true;
        }
        if (!hasSurface || w != width || h != height) {
            width = w;
            height = h;
            hasSurface = true;
            renderer.onSurfaceChanged(gl, w, h);
        }
        gl.beginFrame();
        renderer.onDrawFrame(gl);
        gl.endFrame();
        return true;
    }
}
