package fr.jalnovik.neodroid.input;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import fr.jalnovik.neodroid.SDLActivity;

/**
 * Turns the fingers on the InputView into the pad value: each touch sets the bits of the controls
 * under the fingers and hands the value on through SDLActivity.setPad.
 */
public class TouchController implements View.OnTouchListener {
	
	/** Directions by the third of the d-pad touched, row by row: 0 none, 1..8 as InputView's. */
	private static final int[] DIRECTIONS = { 1, 2, 3, 4, 0, 5, 6, 7, 8 };
	
	/** Set while the overlay is shown: touches are left alone. */
	public boolean paused = false;
	
	private final SDLActivity activity;
	/**
	 * The design space the layout rows are given in.
	 */
	private final Rect displayBounds = new Rect(0, 0, InputConfig.WIDTH, InputConfig.HEIGHT);
	private final ArrayList<InputItem> items = new ArrayList<InputItem>();
	/**
	 * One state per button index 0 to 5: 1 released, 0 pressed.
	 */
	private final int[] pressedStates = new int[6];
	private final ShapeDrawable overlay = new ShapeDrawable(new OvalShape());
	private boolean enabled = true;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private int direction = 0;
	/** Pad bits of the controls touched. */
	long touchBits = 0;
	
	public TouchController(SDLActivity activity) {
		this.activity = activity;
		overlay.getPaint().setColor(Color.rgb(255, 140, 26));
		// The stick drawable starts at the saved alpha.
		overlay.setAlpha(activity.settings.getButtonAlpha());
	}
	
	/**
	 * New items have empty bounds until refresh or setScale places them.
	 */
	public final void setLayout(int[][] layout) {
		items.clear();
		for (int[] row : layout) {
			items.add(new InputItem(row));
		}
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Places the items at the current scale and lets go of every control.
	 */
	public final void refresh() {
		// Each axis is scaled apart; x 580 and w 80 at scaleX 0.5 give left 290 and right 330.
		for (InputItem item : items) {
			int[] v = item.values;
			item.getBounds().set(Math.round(v[2] * scaleX), Math.round(v[3] * scaleY),
				Math.round((v[2] + v[4]) * scaleX), Math.round((v[3] + v[5]) * scaleY));
		}
		// Placing the items also lets go of every control, so a rescale never leaves a press held.
		release();
	}
	
	private void release() {
		Arrays.fill(pressedStates, 1);
		// No direction until a finger is on the d-pad or stick again.
		direction = 0;
		touchBits = 0;
		for (InputItem item : items) {
			// Only the analog stick's knob moves; it goes back to the stick's centre.
			if (item.values[0] == 8) {
				moveStick(item.getBounds(), item.getBounds().centerX(), item.getBounds().centerY());
			}
		}
	}
	
	private void moveStick(Rect bounds, int x, int y) {
		// The knob is a third of the stick's width across; a 180-pixel stick gives radius 30.
		int radius = bounds.width() / 6;
		overlay.setBounds(x - radius, y - radius, x + radius, y + radius);
	}
	
	public final void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		refresh();
	}
	
	public final ArrayList<InputItem> getItems() {
		return items;
	}
	
	public final Rect getDisplayBounds() {
		return displayBounds;
	}
	
	public final int getDirection() {
		return direction;
	}
	
	/**
	 * For each button, 0 while it is pressed and 1 otherwise.
	 */
	public final int[] getPressedStates() {
		return pressedStates;
	}
	
	/**
	 * The analog stick, drawn where the finger holds it.
	 */
	public final Drawable getOverlay() {
		return overlay;
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the touch pass on, and the pad is not updated.
		if (!enabled || paused) {
			return false;
		}
		// Every event rebuilds the state from the fingers still down, so a lifted finger simply
		// stops setting its bits.
		release();
		int action = event.getActionMasked();
		for (int p = 0; p < event.getPointerCount(); p++) {
			// On ACTION_UP and ACTION_CANCEL every pointer counts as lifted; on ACTION_POINTER_UP
			// only the one at the action index.
			boolean lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| (action == MotionEvent.ACTION_POINTER_UP && p == event.getActionIndex());
			int x = (int) event.getX(p);
			int y = (int) event.getY(p);
			for (InputItem item : items) {
				Rect bounds = item.getBounds();
				// A finger over several items sets all of them.
				if (lifted || !bounds.contains(x, y)) {
					continue;
				}
				if (item.values[0] == 5) {
					pressedStates[item.values[1]] = 0;
					// Index 1 gives bit 5, which is "a".
					touchBits |= 1L << (PreferenceKeys.FIRST_BUTTON + item.values[1]);
					continue;
				}
				// Rect.contains excludes the right and bottom edges, so row and column stay within
				// 0 to 2; (170, 10) in a 180-pixel box is row 0, column 2.
				int row = 3 * (y - bounds.top) / bounds.height();
				int column = 3 * (x - bounds.left) / bounds.width();
				// Index 4 is the centre third, which is no direction; the last finger on a d-pad
				// or stick sets it.
				direction = DIRECTIONS[3 * row + column];
				// Bits 0 to 3 are up, down, left and right.
				touchBits |= (row == 0 ? 1 : row == 2 ? 2 : 0) | (column == 0 ? 4 : column == 2 ? 8 : 0);
				// The knob follows the finger anywhere in the stick's box.
				if (item.values[0] == 8) {
					moveStick(bounds, x, y);
				}
			}
		}
		// Mapped hardware keys are merged in so a touch never clears them.
		SDLActivity.setPad(0, touchBits | activity.getInputConfig().keyBits);
		activity.postUiUpdate();
		// Once handled here, the event is always consumed.
		return true;
	}
	
}
