/*
 * Reads the GPU's description without any visible view. It sets up a one-pixel pbuffer surface and
 * a GLES 2 context, makes them current on the calling thread, reads the strings, then tears
 * everything down in reverse order. The finally block always passes the object to the callback.
 */
package app.collector;

import android.app.Activity;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the GL strings on an offscreen OpenGL ES 2 context. Success is reported in every case, with
 * what could be read, so that the task's wait ends.
 */
class GpuInfoCollector {
    private static final String TAG = "M3.t";

    void collect(Activity activity, DataCollectionTask.CollectorResultCallback callback) {
        final JSONObject gpu = new JSONObject();
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major and minor versions go into slots 0 and 1 of one array and aren't read
            // afterwards.
            EGL14.eglInitialize(display, version, 0, version, 1);
            EGLConfig[] configs = new EGLConfig[1];
            // Asks for one config that can render GLES 2; the attribute list must end with
            // EGL_NONE.
            EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // glGetString needs a current context, so this must come before the four reads below.
            EGL14.eglMakeCurrent(display, surface, surface, context);
            gpu.put("vendor", GLES20.glGetString(GLES20.GL_VENDOR));
            gpu.put("renderer", GLES20.glGetString(GLES20.GL_RENDERER));
            gpu.put("version", GLES20.glGetString(GLES20.GL_VERSION));
            gpu.put("extensions", GLES20.glGetString(GLES20.GL_EXTENSIONS));
            // Unbinds the context and surface before destroying them, so the thread isn't left
            // with a destroyed context current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        } catch (JSONException | RuntimeException e) {
            Log.d(TAG, e.toString());
        } finally {
            // Also runs after an exception, so the waiting task always gets an answer, holding
            // only the strings read before the failure.
            callback.onSuccess(() -> gpu);
        }
    }
}
