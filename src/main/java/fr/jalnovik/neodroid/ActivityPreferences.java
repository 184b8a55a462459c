/*
 * Shows the settings screen built from the preferences XML and labels each key in PreferenceKeys
 * with its stored value. A tap on one of those keys opens a dialog asking for a button press, with
 * key and Clear handling attached from DialogKeyListener and ClearPreferenceListener. A change to
 * the system setting triggers a note naming the BIOS file it needs. The listener registered in
 * onCreate is removed in onDestroy, so the two calls must stay paired.
 */
package fr.jalnovik.neodroid;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import fr.jalnovik.utility.Dialogs;
import fr.jalnovik.utility.Settings;
import fr.jalnovik.neodroid.input.PreferenceKeys;

public class ActivityPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
  private Dialogs dialogs;
  
	Settings	settings;
	
  @Override public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		settings = new Settings(this);
		settings.getPreferences().registerOnSharedPreferenceChangeListener(this);
		dialogs = new Dialogs(this);
		// Every key in PreferenceKeys must exist in the XML, because findPreference returns null
		// for an unknown key and the next call would throw.
		for(int i=0; i<PreferenceKeys.keys.size(); i++) {
		    final String key = PreferenceKeys.keys.get(i);
		    Preference pref = findPreference(key);
		    pref.setOnPreferenceClickListener(this);
		    // Concatenating with an empty string turns any returned value into summary text; a
		    // null reference would show as the word null.
		    String value = "" + settings.getValue(key);
		    pref.setSummary(value);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public boolean onPreferenceClick(Preference preference) {
		boolean ret = false;
		String key = preference.getKey();
		
		if     (key.contentEquals("z80clock")) {
		}
		else if(key.contentEquals("68kclock")) {
		}
		
		// Only listed keys open the capture dialog and make the method return true; break stops at
		// the first match, so one tap opens one dialog.
		for(int i=0; i<PreferenceKeys.keys.size(); i++) {
		    if(key.contentEquals(PreferenceKeys.keys.get(i))) {
		        
  	      Log.d("NeoDroid", "Preference pressed: "+PreferenceKeys.keys.get(i));
  	      /* Start listening for a key press */
  	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	      builder.setTitle(preference.getKey());
  	      builder.setMessage("\n\nPlease press a button for:\n\n" + preference.getKey() + "\n\n");
  	      builder.setPositiveButton("Clear", new ClearPreferenceListener(this, preference));
  	      AlertDialog dialog = builder.create();
  	      dialog.setOnKeyListener(new DialogKeyListener(this, preference));
  	      dialog.show();
  	      ret = true;
  	      break;
		    }
		}
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		settings.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if(key.contentEquals("system")) {
      // Reads the new value through Settings, not the passed SharedPreferences; any system other
      // than home or unibios shows nothing.
      String system = settings.getSystem();
      if(system.contentEquals("home")) {
        dialogs.showMessage("You selected home system, if you have some problems, be sure to have the bios \"aes-bios.bin\" in your neogeo.zip file.");
      }
      else if(system.contentEquals("unibios")) {
        dialogs.showMessage("You selected unibios system, if you have some problems, be sure to have the file \"uni-bios.rom\" in your roms directory.");
      }
    }
	}
	
}
