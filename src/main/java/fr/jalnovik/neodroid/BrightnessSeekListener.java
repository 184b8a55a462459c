package fr.jalnovik.neodroid;

import android.widget.SeekBar;

/**
 * Sets the touch controls' alpha from the brightness bar and saves it.
 */
public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	private final SDLActivity activity;
	
	public BrightnessSeekListener(SDLActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Every change, from the user or from setProgress, applies the alpha at once and saves it.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.getInputView().setButtonAlpha(progress);
		activity.settings.setButtonAlpha(progress);
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
}
