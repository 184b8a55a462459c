package fr.jalnovik.neodroid;

import android.view.View;

/**
 * Moves to the next effect of the activity's EffectSet.
 */
public class EffectsClickListener implements View.OnClickListener {
	
	private final SDLActivity activity;
	
	public EffectsClickListener(SDLActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		// Wraps from the last effect back to 0, so the saved index stays below size().
		activity.settings.setEffectIndex((activity.settings.getEffectIndex() + 1) % activity.effects.size());
		activity.applyRatio();
	}
	
}
