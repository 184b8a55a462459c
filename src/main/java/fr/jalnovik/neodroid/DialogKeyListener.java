/*
 * Saves the key code of the first key pressed in a mapping dialog under the preference's key,
 * shows it as the summary through Settings.getValue, and closes the dialog.
 */
package fr.jalnovik.neodroid;

import android.content.DialogInterface;
import android.preference.Preference;
import android.view.KeyEvent;

/**
 * Maps the next button pressed in a key's dialog to that key, then closes the dialog.
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
	
	private final ActivityPreferences activity;
	private final Preference preference;
	
	public DialogKeyListener(ActivityPreferences activity, Preference preference) {
		this.activity = activity;
		this.preference = preference;
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.settings.getPreferences().edit().putInt(preference.getKey(), keyCode).commit();
			preference.setSummary("" + activity.settings.getValue(preference.getKey()));
			dialog.dismiss();
		}
		// Returning true for every event, the key release included, keeps each key from the
		// dialog's own handling, such as Back closing it.
		return true;
	}
	
}
