/*
 * Sets up EGL in the constructor so OpenGL ES 2.0 can render into an Android Surface. It gets and
 * initializes the default display, picks a recordable RGB888 config, creates an ES2 context and
 * wraps the Surface in a window surface. Each failed step throws RuntimeException. Fields not yet
 * reached keep their EGL_NO_* defaults.
 */
package app.transfer.mapping

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

class EglCore(
    val surface: Surface
) {
    var display: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    var context: EGLContext? = EGL14.EGL_NO_CONTEXT
    var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

    init {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("unable to get EGL14 display")
        }
        val version = IntArray(2)
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null
            throw RuntimeException("unable to initialize EGL14")
        }

        // Configure EGL for recordable OpenGL ES 2.0, 24-bit RGB.
        val attribList = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // At most one matching config is requested, and configs[0] is then used for both the
        // context and the window surface.
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.size, numConfigs, 0)) {
            throw RuntimeException("unable to find RGB888+recordable ES2 EGL config")
        }

        // Configure context for OpenGL ES 2.0.
        val contextAttribList = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE
        )
        // Passing EGL_NO_CONTEXT as the share context means this context shares no GL objects with
        // any other context.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribList, 0)
        checkEglError("eglCreateContext")
        if (context == null) {
            throw RuntimeException("null context")
        }

        // Create a window surface, and attach it to the Surface we received.
        val surfaceAttribs = intArrayOf(
            EGL14.EGL_NONE
        )
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs, 0)
        checkEglError("eglCreateWindowSurface")
        if (eglSurface == null) {
            throw RuntimeException("surface was null")
        }
    }

    /**
     * Throws on the first pending EGL error, so the loop body runs at most once. The error code is
     * shown in hex, for example 0x3003.
     */
    fun checkEglError(msg: String) {
        var error: Int
        while (EGL14.eglGetError().also { error = it } != EGL14.EGL_SUCCESS) {
            throw RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error))
        }
    }
}
