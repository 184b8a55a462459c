package fr.jalnovik.neodroid;

/**
 * Hides the progress dialog; SDLActivity posts it when the dialog is shown and removes it once
 * the core hides the dialog itself.
 */
public class ProgressHider implements Runnable {
	
	public void run() {
		// hideProgress posts to the UI thread itself, so this can run on any thread.
		SDLActivity.dialogs.hideProgress();
	}
	
}
