package fr.jalnovik.neodroid;

import android.view.View;
import android.widget.AdapterView;

/**
 * Saves or loads the state slot of the menu row clicked, then closes the menu.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
	
	private final SDLActivity activity;
	
	public ItemClickListener(SDLActivity activity) {
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows below slots save and the rest load, both counting slots from 1; with 5 slots, row 6
		// loads slot 2.
		int slots = UtilityGnGeo.getslotnum();
		if (position < slots) {
			UtilityGnGeo.statesave(position + 1);
		} else {
			UtilityGnGeo.stateload(position - slots + 1);
		}
		// The menu closes after either action.
		activity.listView.setVisibility(View.GONE);
	}
	
}
