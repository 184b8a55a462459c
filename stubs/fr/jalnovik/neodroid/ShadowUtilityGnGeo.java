package fr.jalnovik.neodroid;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Neo Geo emulator core in C, which is not in this repository: a Robolectric
 * shadow of UtilityGnGeo's native methods. It emulates nothing; like the core, it starts the game
 * it is given, makes the calls back that the core makes, shows frames and writes sound until it is
 * stopped, keeps a state per slot, and logs what it is asked to do.
 */
@Implements(UtilityGnGeo.class)
public class ShadowUtilityGnGeo {
	
	static final String TAG = "GnGeoCore";
	static final int SLOTS = 3;
	
	static volatile boolean stopped = true;
	static volatile boolean paused = false;
	static volatile int frame = 0;
	static volatile long pad = 0;
	static volatile long samples = 0;
	private static volatile Object buffer = null;
	private static final Map<Integer, Integer> states = new HashMap<>();
	
	/**
	 * Under Robolectric this replaces the class's static initializer, so nothing is loaded before
	 * the native methods run.
	 */
	@Implementation
	protected static void __staticInitializer__() {
		// no library to load
	}
	
	@Implementation
	protected static void nativeInitWithArgs(String[] args) {
		Log.d(TAG, "init: " + String.join(" ", args));
		String romPath = "";
		String game = "";
		for (String arg : args) {
			if (arg.startsWith("--rompath=")) {
				romPath = arg.substring("--rompath=".length());
			} else if (!arg.startsWith("--")) {
				game = arg;
			}
		}
		stopped = false;
		paused = false;
		frame = 0;
		samples = 0;
		buffer = null;
		if (!new File(romPath, game).isFile()) {
			UtilityGnGeo.setErrorMessage("Game not found: " + game + " in " + romPath);
			return;
		}
		UtilityGnGeo.showProgressBar("Loading " + game, 0);
		Log.d(TAG, "GL context: " + UtilityGnGeo.createGLContext(2, 0));
		buffer = UtilityGnGeo.audioInit(44100, true, true, 1024);
		UtilityGnGeo.setActivityTitle(game.replaceFirst("\\.zip$", ""));
		UtilityGnGeo.hideProgressBar();
		while (!stopped) {
			if (!paused) {
				UtilityGnGeo.flipBuffers();
				if (++frame % 60 == 0) {
					Log.d(TAG, "frames shown: " + frame);
				}
			}
			sleep(16);
		}
		Log.d(TAG, "stopped at frame " + frame);
	}
	
	@Implementation
	protected static void nativeRunAudioThread() {
		int blocks = 0;
		while (!stopped) {
			Object out = buffer;
			if (out == null || paused) {
				sleep(5);
				continue;
			}
			if (out instanceof short[]) {
				short[] shorts = (short[]) out;
				for (int i = 0; i < shorts.length; i++) {
					shorts[i] = (short) (frame * 997 + i * 256);
				}
				UtilityGnGeo.audioWriteShortBuffer(shorts);
				samples += shorts.length;
			} else {
				byte[] bytes = (byte[]) out;
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) (frame + i);
				}
				UtilityGnGeo.audioWriteByteBuffer(bytes);
				samples += bytes.length;
			}
			if (++blocks % 40 == 0) {
				Log.d(TAG, "audio written: " + samples + " samples");
			}
			sleep(23);
		}
	}
	
	@Implementation
	protected static void setPadData(int pad, long value) {
		ShadowUtilityGnGeo.pad = value;
		Log.d(TAG, "pad " + pad + ": " + Long.toBinaryString(value));
	}
	
	@Implementation
	protected static void emustop() {
		Log.d(TAG, "emustop");
		stopped = true;
	}
	
	@Implementation
	protected static void onNativeResize(int x, int y, int format) {
		Log.d(TAG, "resize: " + x + "x" + y + " format " + format);
	}
	
	@Implementation
	protected static void nativePause() {
		Log.d(TAG, "nativePause");
	}
	
	@Implementation
	protected static void nativeResume() {
		Log.d(TAG, "nativeResume");
	}
	
	@Implementation
	protected static void pauseemu() {
		Log.d(TAG, "paused at frame " + frame);
		paused = true;
	}
	
	@Implementation
	protected static void resumeemu() {
		Log.d(TAG, "resumed at frame " + frame);
		paused = false;
	}
	
	@Implementation
	protected static int ispaused() {
		return paused ? 1 : 0;
	}
	
	@Implementation
	protected static void statesave(int slot) {
		states.put(slot, frame);
		Log.d(TAG, "state saved in slot " + slot + " at frame " + frame);
	}
	
	@Implementation
	protected static void stateload(int slot) {
		Integer saved = states.get(slot);
		if (saved == null) {
			Log.w(TAG, "no state saved in slot " + slot);
			return;
		}
		Log.d(TAG, "state restored from slot " + slot + ": frame " + saved + " (was " + frame + ")");
		frame = saved;
	}
	
	@Implementation
	protected static int getslotnum() {
		return SLOTS;
	}
	
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
}
