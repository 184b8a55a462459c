package fr.jalnovik.neodroid.input;

import fr.jalnovik.neodroid.SDLActivity;

/**
 * Makes the touch controller that the activity sets on its InputView.
 */
public final class InputFactory {
	
	/**
	 * Each call makes a new controller with its own pressed state.
	 */
	public static TouchController create(SDLActivity activity) {
		return new TouchController(activity);
	}
	
}
