package fr.jalnovik.neodroid.input;

import java.util.Arrays;
import java.util.List;

/**
 * The settings keys of the pad's controls, in bit order: bit i of the pad value is keys.get(i).
 * The buttons follow InputView's index order (0 Y, 1 A, 2 B, 3 X, 4 select, 5 start).
 */
public final class PreferenceKeys {
	
	/**
	 * The order is the pad's bit layout: moving or inserting a key shifts every later bit.
	 */
	public static final List<String> keys = Arrays.asList(
		"up", "down", "left", "right", "y", "a", "b", "x", "select", "start");
	
	/** The bit of the first button; the four directions come before it. */
	public static final int FIRST_BUTTON = 4;
	
}
