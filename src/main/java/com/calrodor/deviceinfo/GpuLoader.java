/*
 * Collects GPU details on a new thread: the OpenGL ES version from the activity's device
 * configuration, then strings read through a temporary 1x1 pbuffer EGL context. readGlStrings
 * creates, uses and tears down all EGL state within one call. Fields put before a failure stay in
 * the result, which is then handed to response.completed from that thread.
 */
package com.calrodor.deviceinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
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
 * Reads the GPU's vendor, renderer, OpenGL ES version and extensions from an off-screen
 * OpenGL ES 2 context, on a thread of its own. Always reports completed, with what it could read.
 */
class GpuLoader {
    private static final String TAG = GpuLoader.class.getName();

    void load(final Activity activity, final DataCollectorTask.AsyncResponse response) {
        // An EGL context is current per thread, so the context made here is bound only to this new
        // thread and leaves any GL state of the caller untouched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = new JSONObject();
                try {
                    final ActivityManager manager =
                            (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    if (manager != null) {
                        result.put("glEsVersion", manager.getDeviceConfigurationInfo().getGlEsVersion());
                    }
                    readGlStrings(result);
                } catch (JSONException | RuntimeException e) {
                    Log.d(TAG, "GPU: " + e);
                }
                response.completed(() -> result);
            }
        }, "GpuLoader").start();
    }

    private static void readGlStrings(JSONObject result) throws JSONException {
        final EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        final int[] version = new int[2];
        // eglInitialize writes the EGL major and minor version into version[0] and version[1];
        // they serve only this check.
        if (display == null || display.equals(EGL14.EGL_NO_DISPLAY)
                || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            Log.d(TAG, "GPU: no EGL display");
            return;
        }
        // These start as the sentinel values, so the finally block destroys only what was actually
        // created.
        EGLContext context = EGL14.EGL_NO_CONTEXT;
        EGLSurface surface = EGL14.EGL_NO_SURFACE;
        try {
            final EGLConfig[] configs = new EGLConfig[1];
            final int[] count = new int[1];
            // Asks for one config able to render OpenGL ES 2 into a pbuffer; when count[0] is 0,
            // the method returns with no GL strings.
            final int[] configAttributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0)
                    || count[0] == 0) {
                return;
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // glGetString reads from the context current on the calling thread, so that context
            // must be made current first.
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return;
            }
            result.put("vendor", GLES20.glGetString(GLES20.GL_VENDOR));
            result.put("renderer", GLES20.glGetString(GLES20.GL_RENDERER));
            result.put("version", GLES20.glGetString(GLES20.GL_VERSION));
            result.put("extensions", GLES20.glGetString(GLES20.GL_EXTENSIONS));
        } finally {
            // Unbinds before destroying, then terminates the display, so every exit path, early
            // returns included, leaves this thread with no current context.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != null && !surface.equals(EGL14.EGL_NO_SURFACE)) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != null && !context.equals(EGL14.EGL_NO_CONTEXT)) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
    }
}
