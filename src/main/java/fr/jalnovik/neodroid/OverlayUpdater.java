package fr.jalnovik.neodroid;

import fr.jalnovik.neodroid.input.InputView;

/**
 * Redraws the touch controls, so that they show the state of the pad.
 */
public class OverlayUpdater implements Runnable {
	
	private final SDLActivity activity;
	
	public OverlayUpdater(SDLActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		InputView inputView = activity.getInputView();
		// When the activity has no input view yet, there is nothing to redraw.
		if (inputView != null) {
			inputView.invalidate();
		}
	}
	
}
