package fr.jalnovik.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences that the settings screen edits; ratio
 * mode, effect index, button alpha and first run are set by the app itself.
 */
public class Settings {
	
	private final SharedPreferences preferences;
	
	public Settings(Context context) {
		// The same store the settings screen writes, so its edits show on the next read.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public final SharedPreferences getPreferences() {
		return preferences;
	}
	
	/**
	 * The key code of the button mapped to a key of PreferenceKeys, or null when none is.
	 */
	public final Integer getValue(String key) {
		// contains comes first, so a key cleared by ClearPreferenceListener reads null rather than
		// 0.
		return preferences.contains(key) ? preferences.getInt(key, 0) : null;
	}
	
	public final String getSystem() {
		return preferences.getString("system", "arcade");
	}
	
	public final String get68kClock() {
		// Clocks stay strings; they go into the core's arguments as they are.
		return preferences.getString("68kclock", "0");
	}
	
	public final String getZ80Clock() {
		return preferences.getString("z80clock", "0");
	}
	
	public final String getRom() {
		return preferences.getString("rom", "");
	}
	
	public final boolean isRatioOff() {
		return preferences.getBoolean("ratioOff", false);
	}
	
	public final boolean isTouchInputOff() {
		return preferences.getBoolean("touchInputOff", false);
	}
	
	/**
	 * 1 is the d-pad, any other mode the analog stick.
	 */
	public final int getControlMode() {
		// Stored as a string; a value that is not a number throws NumberFormatException.
		return Integer.parseInt(preferences.getString("controlMode", "1"));
	}
	
	public final String getBackgroundName() {
		return preferences.getString("background", "effect");
	}
	
	public final int getRatioMode() {
		return preferences.getInt("ratioMode", 0);
	}
	
	public final void setRatioMode(int ratioMode) {
		// commit writes synchronously, on whichever thread calls it.
		preferences.edit().putInt("ratioMode", ratioMode).commit();
	}
	
	public final int getEffectIndex() {
		return preferences.getInt("effectIndex", 0);
	}
	
	public final void setEffectIndex(int effectIndex) {
		preferences.edit().putInt("effectIndex", effectIndex).commit();
	}
	
	public final int getButtonAlpha() {
		// 160 on the 0 to 255 alpha scale until the brightness bar is moved.
		return preferences.getInt("buttonAlpha", 160);
	}
	
	public final void setButtonAlpha(int alpha) {
		preferences.edit().putInt("buttonAlpha", alpha).commit();
	}
	
	public final boolean isFirstRun() {
		// True until Installer.install records the first run.
		return preferences.getBoolean("firstRun", true);
	}
	
	public final void setFirstRun(boolean firstRun) {
		preferences.edit().putBoolean("firstRun", firstRun).commit();
	}
	
}
