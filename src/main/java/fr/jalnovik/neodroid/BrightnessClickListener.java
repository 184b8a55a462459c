package fr.jalnovik.neodroid;

import android.view.View;

/**
 * Shows the brightness bar at the saved button alpha.
 */
public class BrightnessClickListener implements View.OnClickListener {
	
	private final SDLActivity activity;
	
	public BrightnessClickListener(SDLActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		// The bar opens at the saved alpha, so showing it alone changes nothing.
		activity.brightnessBar.setProgress(activity.settings.getButtonAlpha());
		activity.brightnessBar.setVisibility(View.VISIBLE);
	}
	
}
