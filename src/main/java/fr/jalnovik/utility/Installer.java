package fr.jalnovik.utility;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

import fr.jalnovik.neodroid.R;

/**
 * Puts in place the folders and the settings that the emulator needs.
 */
public class Installer {
	
	private final Context context;
	
	public Installer(Context context) {
		this.context = context;
	}
	
	/**
	 * The roms directory: the games and the bios (neogeo.zip, uni-bios.rom) go there.
	 */
	public static File getRomsDirectory(Context context) {
		// When getExternalFilesDir returns null, File takes the child alone, giving the relative
		// path "roms".
		return new File(context.getExternalFilesDir(null), "roms");
	}
	
	public final void prepare() {
		// mkdirs makes missing parents too; an existing folder is left as it is.
		getRomsDirectory(context).mkdirs();
	}
	
	/**
	 * First run: every setting gets its default value, and the first run is recorded as done.
	 */
	public final void install() {
		// true rereads every default even if read before; values already stored are still kept.
		PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
		// Recorded after the defaults are written, so the first run is marked done only once they
		// are in place.
		new Settings(context).setFirstRun(false);
	}
	
	/**
	 * Later runs: only settings that have no value yet get their default, the user's are kept.
	 */
	public final void update() {
		// With false, Android skips this once defaults have been read before, so settings added
		// later fall back to the getters' defaults.
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
	}
	
}
