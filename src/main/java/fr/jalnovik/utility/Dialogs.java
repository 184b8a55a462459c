package fr.jalnovik.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * The progress dialog and the messages of an activity; each is shown on the UI thread, since the
 * emulator core calls from its own threads.
 */
public class Dialogs {
	
	private final Activity activity;
	private ProgressDialog progressDialog = null;
	
	public Dialogs(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * flags is the progress style: 0 a spinner, 1 a horizontal bar.
	 */
	public final void showProgress(final String text, final int flags) {
		// A new show replaces the open dialog, so at most one is open.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialog(activity);
				// flags goes straight to setProgressStyle, so 0 and 1 are ProgressDialog's spinner
				// and horizontal styles.
				progressDialog.setProgressStyle(flags);
				progressDialog.setMessage(text);
				progressDialog.show();
			}
		});
	}
	
	public final void setProgress(final int progress) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Progress that arrives with no dialog shown is dropped.
				if (progressDialog != null) {
					progressDialog.setProgress(progress);
				}
			}
		});
	}
	
	public final void hideProgress() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Hiding twice does nothing; clearing the field makes a later setProgress drop its
				// value.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
	
	public final void showMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Each call opens a new message; earlier ones stay open.
				new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
			}
		});
	}
	
}
