package fr.jalnovik.neodroid;

import android.view.View;

/**
 * Moves to the next ratio mode: 0 full screen, 1 capped width, 2 native size.
 */
public class RatioClickListener implements View.OnClickListener {
	
	private final SDLActivity activity;
	
	public RatioClickListener(SDLActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		// Cycles 0, 1, 2 and back to 0; applyRatio then resizes the view to match.
		activity.settings.setRatioMode((activity.settings.getRatioMode() + 1) % 3);
		activity.applyRatio();
	}
	
}
