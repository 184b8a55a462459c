package fr.jalnovik.neodroid;

import android.content.DialogInterface;
import android.preference.Preference;

/**
 * The "Clear" button of a key's dialog: removes the button mapped to that key.
 */
public class ClearPreferenceListener implements DialogInterface.OnClickListener {
	
	private final ActivityPreferences activity;
	private final Preference preference;
	
	public ClearPreferenceListener(ActivityPreferences activity, Preference preference) {
		this.activity = activity;
		this.preference = preference;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// commit writes at once, so getValue below already sees no mapping and the summary reads
		// "null".
		activity.settings.getPreferences().edit().remove(preference.getKey()).commit();
		preference.setSummary("" + activity.settings.getValue(preference.getKey()));
	}
	
}
