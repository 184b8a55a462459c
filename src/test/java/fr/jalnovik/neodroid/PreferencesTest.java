/*
 * Drives the settings screen through Phone's steps and checks the stored settings, button
 * summaries and dialogs that result. Each test opens ActivityPreferences first, because Phone
 * keeps the current activity in a static field and sends keys to the dialog on top, or to the
 * activity when no dialog shows.
 */
package fr.jalnovik.neodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	
	/**
	 * Rows are matched by identity against the adapter's items, so a preference that is not in the
	 * list clicks nothing.
	 */
	private static void click(ActivityPreferences activity, Preference preference) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
	}
	
	@Test
	public void pressedButtonIsMappedThenCleared() throws Exception {
		Phone.step("open:ActivityPreferences");
		ActivityPreferences activity = (ActivityPreferences) Phone.activity;
		Preference buttonA = activity.findPreference("a");
		// An unmapped button's summary is the text null.
		assertEquals("null", buttonA.getSummary());
		click(activity, buttonA);
		Dialog dialog = Phone.dialog();
		// The capture dialog is on top, so Phone sends the key to it; it stores the code and
		// closes.
		Phone.step("key:BUTTON_A");
		assertFalse(dialog.isShowing());
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, (int) activity.settings.getValue("a"));
		// The summary is the key code as a number: KEYCODE_BUTTON_A is 96, so it reads "96".
		assertEquals("" + KeyEvent.KEYCODE_BUTTON_A, buttonA.getSummary());
		click(activity, buttonA);
		((AlertDialog) Phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click is not a Phone step, so the main looper is idled here for the clearing
		// to run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.settings.getValue("a"));
		assertEquals("null", buttonA.getSummary());
	}
	
	@Test
	public void systemChoiceShowsWhatItNeeds() throws Exception {
		Phone.step("open:ActivityPreferences");
		Phone.step("set:system=home");
		// Setting the system shows a message naming the file that system needs, and Phone.dialog
		// reads the newest one.
		assertTrue(((TextView) Phone.dialog().findViewById(android.R.id.message)).getText().toString().contains("aes-bios.bin"));
		Phone.step("set:system=unibios");
		assertTrue(((TextView) Phone.dialog().findViewById(android.R.id.message)).getText().toString().contains("uni-bios.rom"));
	}
	
	@Test
	public void closedSettingsScreenShowsNoMessage() throws Exception {
		Phone.step("open:ActivityPreferences");
		// BACK finishes the activity and Phone then destroys it, so the second open starts a new
		// screen.
		Phone.step("key:BACK");
		Phone.step("open:ActivityPreferences");
		Phone.step("set:system=home");
		// If the destroyed screen still reacted to the change, it would add a second dialog.
		assertEquals(1, Phone.dialogs().size());
	}
	
}
