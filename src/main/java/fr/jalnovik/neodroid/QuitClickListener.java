package fr.jalnovik.neodroid;

import android.view.View;

/**
 * Stops the emulator and its sound, and closes the activity.
 */
public class QuitClickListener implements View.OnClickListener {
	
	private final SDLActivity activity;
	
	public QuitClickListener(SDLActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		// The core and the sound are stopped before finish, so neither outlives the activity.
		SDLActivity.stopEmulator();
		SDLActivity.quitAudio();
		activity.finish();
	}
	
}
