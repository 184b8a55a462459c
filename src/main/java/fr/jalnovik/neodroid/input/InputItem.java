package fr.jalnovik.neodroid.input;

import android.graphics.Rect;

/**
 * One touch control: values is its layout row {type, index, x, y, w, h} (type 4 d-pad, 5 button,
 * 8 analog stick), and its bounds are in the InputView's pixels.
 */
public class InputItem {
	
	public final int[] values;
	/**
	 * Empty until TouchController.refresh sets it from values and the current scale.
	 */
	private final Rect bounds = new Rect();
	
	public InputItem(int[] values) {
		// The row is kept as given, not copied.
		this.values = values;
	}
	
	public final Rect getBounds() {
		return bounds;
	}
	
}
