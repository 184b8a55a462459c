/*
 * Opens the state menu, refreshing its rows for the current slot count and raising the list above
 * the other views.
 */
package fr.jalnovik.neodroid;

import android.view.View;

/**
 * Shows the state menu over the overlay.
 */
public class StateClickListener implements View.OnClickListener {
	
	private final SDLActivity activity;
	
	public StateClickListener(SDLActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.menuAdapter.notifyDataSetChanged();
		activity.listView.setVisibility(View.VISIBLE);
		activity.listView.bringToFront();
	}
	
}
