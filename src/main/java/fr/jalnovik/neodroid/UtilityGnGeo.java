/*
 * Loads the native gngeo library and bridges in both directions. Plain static methods forward to
 * SDLActivity's static callbacks for display, audio, progress, title, errors and GL setup. The
 * native declarations expose the core's start, pad input, pause, resume, stop and save-state
 * controls.
 */
package fr.jalnovik.neodroid;

import android.content.Context;

public class UtilityGnGeo {

	static {
		// Runs once when the class is initialized, before any native method here can be bound; if
		// the library is not found, loadLibrary throws UnsatisfiedLinkError and class
		// initialization fails.
		System.loadLibrary("gngeo");
	}

	/*
	 * Main activity
	 */
	
	public static void flipBuffers() {
		SDLActivity.flipBuffers();
	}
	
	/*
	 * Audio
	 */
	
	public static void audioWriteShortBuffer(short[] buffer) {
		SDLActivity.writeAudioShorts(buffer);
	}
	
	public static void audioWriteByteBuffer(byte[] buffer) {
		SDLActivity.writeAudioBytes(buffer);
	}
	
	public static Object audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
		return SDLActivity.audioInit(sampleRate, is16Bit, isStereo, desiredFrames);
	}
	
	public static void audioQuit() {
		SDLActivity.quitAudio();
	}
	
	public static void audioStartThread() {
		SDLActivity.startAudioThread();
	}
	
	/*
	 * Stuff needed by SDL
	 */
	
	public static Context getContext() {
		return SDLActivity.getContext();
	}
	
	public static void setErrorMessage(String message) {
		SDLActivity.finishWithError(message);
	}
	
  public static void showProgressBar(String message, int flags) {
    SDLActivity.showProgress(message, flags);
  }
	
  public static void setProgressBar(int nbFrames) {
    // Only stores the given count through SDLActivity.setAudioFrames.
    SDLActivity.setAudioFrames(nbFrames);
  }
  
  public static void hideProgressBar() {
    SDLActivity.hideProgress();
  }
  
	public static void setActivityTitle(String title) {
		SDLActivity.postTitle(title);
	}
	 
	/*
	 * Needed to create OpenGL context
	 */
	public static boolean createGLContext(int majorVersion, int minorVersion) {
		// Only the major version reaches the activity; minorVersion is not passed on.
		return SDLActivity.createGlContext(majorVersion);
	}
	 
	/**
	 * Native methods resolve once the static block above has loaded the core's library.
	 */
	public static native void nativeInitWithArgs(String [] initArgs);
	 
	/*
	 * Joystick
	 */
	 public static native void setPadData(int pad, long value);
	 
	 /*
	  * GnGeo
	  */
	 public static native void emustop();
	 public static native void onNativeResize(int x, int y, int format);
	 public static native void nativePause();
	 public static native void nativeResume();
	 public static native void nativeRunAudioThread();

	/*
	 * GnGeo unit
	 */
	 public static native void 	pauseemu();
	 public static native void 	resumeemu();
	 /**
	  * Returns an int flag; stopEmulator treats 1 as paused.
	  */
	 public static native int 	ispaused();
	 
	 /* State */
	 public static native void statesave(int slot);
   public static native void stateload(int slot);
   public static native int getslotnum();
	 
}
