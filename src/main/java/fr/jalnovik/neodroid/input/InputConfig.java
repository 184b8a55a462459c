package fr.jalnovik.neodroid.input;

import fr.jalnovik.neodroid.SDLActivity;

/**
 * The touch layout, and the hardware buttons mapped in the settings to the pad's controls.
 */
public class InputConfig {
	
	/** The design space of the layout, which TouchController scales to the InputView. */
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	
	private final SDLActivity activity;
	/** Pad bits of the mapped buttons held down. */
	long keyBits = 0;
	
	public InputConfig(SDLActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Rows {type, index, x, y, w, h}: the d-pad (control mode 1) or the analog stick, then the six
	 * buttons in InputView's index order.
	 */
	public final int[][] getLayout() {
		// Type 4 is the d-pad, 8 the analog stick; both take the same box.
		int stick = activity.settings.getControlMode() == 1 ? 4 : 8;
		// A button row's second column is its index: pressedStates[index] and pad bit FIRST_BUTTON
		// + index.
		return new int[][] {
			{ stick, 0, 24, 200, 180, 180 },
			{ 5, 0, 580, 200, 80, 80 },
			{ 5, 1, 580, 300, 80, 80 },
			{ 5, 2, 690, 300, 80, 80 },
			{ 5, 3, 690, 200, 80, 80 },
			{ 5, 4, 290, 330, 90, 44 },
			{ 5, 5, 400, 330, 90, 44 },
		};
	}
	
	public final boolean isDisabled() {
		return activity.settings.isTouchInputOff();
	}
	
	/**
	 * Sets (down) or clears the pad bit of each control that keyCode is mapped to, and hands the
	 * pad on; says whether keyCode is mapped at all.
	 */
	public final boolean onKey(int keyCode, boolean down) {
		boolean mapped = false;
		// A key code may be mapped to several controls; every one is set, so the loop never stops
		// at the first match.
		for (int i = 0; i < PreferenceKeys.keys.size(); i++) {
			// getValue is null for an unmapped key, and equals is false against null.
			if (Integer.valueOf(keyCode).equals(activity.settings.getValue(PreferenceKeys.keys.get(i)))) {
				// Bit i is PreferenceKeys.keys.get(i); a key mapped to "b" sets bit 6.
				keyBits = down ? keyBits | 1L << i : keyBits & ~(1L << i);
				mapped = true;
			}
		}
		if (mapped) {
			TouchController touchController = activity.getTouchController();
			// Keys and touches are sent together so neither clears the other's bits.
			SDLActivity.setPad(0, keyBits | (touchController == null ? 0 : touchController.touchBits));
		}
		// An unmapped key leaves keyBits and the pad untouched.
		return mapped;
	}
	
}
