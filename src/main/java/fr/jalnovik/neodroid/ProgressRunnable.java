package fr.jalnovik.neodroid;

/**
 * Shows the frame count that the core last gave through setProgressBar in the progress dialog.
 */
public class ProgressRunnable implements Runnable {
	
	public ProgressRunnable(SDLActivity activity) {
		// The dialogs and the frame count are SDLActivity's statics.
	}
	
	public void run() {
		// Reads audioFrames when run, not when posted, so it shows the latest count.
		SDLActivity.dialogs.setProgress(SDLActivity.audioFrames);
	}
	
}
