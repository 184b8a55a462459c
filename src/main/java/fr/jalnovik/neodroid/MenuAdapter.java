/*
 * Builds the state menu rows from the core's slot count, read again on every call, so a count of N
 * gives 2N rows: N save rows, then N load rows.
 */
package fr.jalnovik.neodroid;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The state menu: "Save state N" for each of the core's slots, then "Load state N" for each.
 */
public class MenuAdapter extends BaseAdapter {
	
	private final SDLActivity activity;
	
	public MenuAdapter(SDLActivity activity) {
		this.activity = activity;
	}
	
	public int getCount() {
		return 2 * UtilityGnGeo.getslotnum();
	}
	
	public Object getItem(int position) {
		int slots = UtilityGnGeo.getslotnum();
		// With 3 slots, position 1 gives "Save state 2" and position 4 gives "Load state 2";
		// position % slots numbers each half from 1.
		return (position < slots ? "Save state " : "Load state ") + (position % slots + 1);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		// A recycled row is already styled, so only new rows get size, colour and padding; the
		// text is set every time.
		if (row == null) {
			row = new TextView(activity);
			row.setTextSize(22);
			row.setTextColor(Color.WHITE);
			row.setPadding(24, 12, 24, 12);
		}
		row.setText((String) getItem(position));
		return row;
	}
	
}
