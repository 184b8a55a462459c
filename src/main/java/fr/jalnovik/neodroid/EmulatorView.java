package fr.jalnovik.neodroid;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;


import fr.jalnovik.utility.Installer;
import fr.jalnovik.utility.Settings;

/**
 * The surface the core draws on. Once the surface is ready, renderThread runs the core with the
 * game and the settings; the core then asks for its GL context and for each frame to be shown.
 */
public class EmulatorView extends SurfaceView implements SurfaceHolder.Callback {
	
	private final SDLActivity activity;
	/**
	 * Set once the core starts and never reset, so the core starts at most once per view.
	 */
	Thread renderThread = null;
	private EGLDisplay display;
	private EGLSurface surface;
	
	public EmulatorView(Context context, SDLActivity activity) {
		super(context);
		this.activity = activity;
		getHolder().addCallback(this);
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The size goes to the core before it is started, and again on every later change.
		UtilityGnGeo.onNativeResize(width, height, format);
		if (renderThread == null) {
			Settings settings = activity.settings;
			// The core reads these as its command line: the program name first, the rom last.
			final String[] args = {
				"gngeo",
				"--system=" + settings.getSystem(),
				"--68kclock=" + settings.get68kClock(),
				"--z80clock=" + settings.getZ80Clock(),
				"--rompath=" + Installer.getRomsDirectory(activity).getPath(),
				settings.getRom()
			};
			// The core runs on its own thread, not the UI thread, and calls createContext and
			// swapBuffers from there; the context is current only on that thread.
			renderThread = new Thread(new Runnable() {
				public void run() {
					UtilityGnGeo.nativeInitWithArgs(args);
				}
			}, "render");
			renderThread.start();
		}
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * Makes an OpenGL ES context (version 2 when glVersion is 2, else 1) current on this thread,
	 * drawing to this view's surface; says whether that worked.
	 */
	public final boolean createContext(int glVersion) {
		// display and surface are kept for swapBuffers, so this must succeed before any swap.
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		int[] attributes = { EGL14.EGL_RENDERABLE_TYPE, glVersion == 2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT, EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// eglInitialize writes the major and minor version into version[0] and version[1]; a
		// failure, or no matching config, returns false before any context is made.
		if (!EGL14.eglInitialize(display, version, 0, version, 1)
			|| !EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
			Log.e("NeoDroid", "No EGL config for OpenGL ES " + glVersion);
			return false;
		}
		EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
			new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE }, 0);
		surface = EGL14.eglCreateWindowSurface(display, configs[0], getHolder(), new int[] { EGL14.EGL_NONE }, 0);
		// The result says whether the context is now current on the calling thread.
		return EGL14.eglMakeCurrent(display, surface, surface, context);
	}
	
	public final void swapBuffers() {
		// Shows the frame drawn since the last swap, on the thread that made the context current.
		EGL14.eglSwapBuffers(display, surface);
	}
	
}
