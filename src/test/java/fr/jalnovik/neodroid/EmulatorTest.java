/*
 * Runs SDLActivity under Robolectric and drives it with Phone steps written as strings: set a
 * setting, copy a file, open an activity, wait, press keys and touch the screen. The checks read
 * the activity's views and settings, and what ShadowUtilityGnGeo records of the core: frame and
 * sample counts, pause, stop and the pad value. Most tests start the game through play() first,
 * and stop() runs after each one.
 */
package fr.jalnovik.neodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import fr.jalnovik.neodroid.effects.Effect;
import fr.jalnovik.neodroid.input.InputItem;
import fr.jalnovik.neodroid.input.InputView;
import fr.jalnovik.utility.Settings;

/** The emulator screen, started from the launcher and driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorTest {
	
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so the copied game does not
	 * carry over to the next test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Set by play(); a test that opens the activity without play() reads Phone.activity instead.
	 */
	private SDLActivity activity;
	
	/** Copies a game to the roms folder, names it in the settings and starts it. */
	private void play(String... settings) throws Exception {
		File game = folder.newFile("mslug.zip");
		Files.write(game.toPath(), new byte[22]);
		Phone.step("file:" + game);
		// The rom is named without a path, since EmulatorView passes the roms directory to the
		// core as a separate --rompath argument.
		Phone.step("set:rom=mslug.zip");
		// Extra settings are written after the rom and before the activity opens, so a test can
		// pick the control mode or map keys.
		for (String setting : settings) {
			Phone.step("set:" + setting);
		}
		Phone.step("open:SDLActivity");
		// Gives the core time to run, so frames and samples exist when the test checks them.
		Phone.step("wait:300");
		activity = (SDLActivity) Phone.activity;
	}
	
	/** The overlay's buttons: ratio, effects, brightness bar, brightness, state, quit. */
	private ViewGroup overlay() {
		// The overlay is reached as the parent of the view with id 1234.
		return (ViewGroup) activity.findViewById(1234).getParent();
	}
	
	private View child(Class<?> type) {
		// Looks only at the direct children of the content view's first child, and returns null
		// when none has the type.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (type.isInstance(root.getChildAt(i))) {
				return root.getChildAt(i);
			}
		}
		return null;
	}
	
	/** Puts a finger at (dx, dy) inside the item's bounds. */
	private String at(InputItem item, int dx, int dy) {
		int[] at = new int[2];
		activity.getInputView().getLocationOnScreen(at);
		Rect bounds = item.getBounds();
		// Adds the InputView's screen position to the item's bounds, so the point is in screen
		// coordinates while dx and dy stay in the view's pixels.
		return (at[0] + bounds.left + dx) + "," + (at[1] + bounds.top + dy);
	}
	
	@After
	public void stop() {
		// Runs after every test, a failed one included.
		Phone.stop();
	}
	
	@Test
	public void gameRunsThroughTheCore() throws Exception {
		play();
		// The title is the rom name without its .zip.
		assertEquals("mslug", activity.getTitle());
		assertTrue(ShadowUtilityGnGeo.frame > 0);
		assertTrue(ShadowUtilityGnGeo.samples > 0);
		// Starting the game records the first run as done.
		assertFalse(new Settings(activity).isFirstRun());
	}
	
	@Test
	public void missingGameFinishesWithTheError() throws Exception {
		Phone.step("set:rom=absent.zip");
		Phone.step("open:SDLActivity");
		Phone.step("wait:100");
		assertTrue(Phone.activity.isFinishing());
		// The activity finishes with a result whose error extra names the missing file.
		assertTrue(shadowOf(Phone.activity).getResultIntent().getStringExtra("error").contains("absent.zip"));
	}
	
	@Test
	public void backPausesThenResumesAndClosesTheMenuFirst() throws Exception {
		play();
		Phone.step("key:BACK");
		assertTrue(overlay().isShown());
		assertTrue(ShadowUtilityGnGeo.paused);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, SDLActivity.audioTrack.getPlayState());
		// Child 4 is the state button, so its menu is open before the next Back.
		overlay().getChildAt(4).performClick();
		Phone.step("key:BACK");
		// The first Back closes only the menu and leaves the overlay paused; only the second Back
		// closes the overlay and resumes the core and the sound.
		assertFalse(activity.listView.isShown());
		assertTrue(overlay().isShown());
		Phone.step("key:BACK");
		assertFalse(overlay().isShown());
		assertFalse(ShadowUtilityGnGeo.paused);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, SDLActivity.audioTrack.getPlayState());
	}
	
	@Test
	public void ratioCyclesThroughItsModes() throws Exception {
		play();
		Phone.step("key:BACK");
		View emulator = child(EmulatorView.class);
		// Each click moves the ratio mode on by one: mode 1 gives 651 by 480, mode 2 gives 304 by
		// 224, and the third click wraps to mode 0, which fills the parent.
		overlay().getChildAt(0).performClick();
		assertEquals(651, emulator.getLayoutParams().width);
		assertEquals(480, emulator.getLayoutParams().height);
		overlay().getChildAt(0).performClick();
		assertEquals(304, emulator.getLayoutParams().width);
		assertEquals(224, emulator.getLayoutParams().height);
		overlay().getChildAt(0).performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, emulator.getLayoutParams().width);
		assertEquals(0, new Settings(activity).getRatioMode());
	}
	
	@Test
	public void effectsMoveToTheNextEffectOrNone() throws Exception {
		play();
		Phone.step("key:BACK");
		// The effect index goes from 0 to 1, and that effect's image is drawn at alpha 75.
		overlay().getChildAt(1).performClick();
		assertEquals(1, new Settings(activity).getEffectIndex());
		assertEquals(75, ((BitmapDrawable) child(Effect.class).getBackground()).getAlpha());
		// With the background set to none, the next effect click leaves the Effect view without a
		// background.
		Phone.step("set:background=none");
		overlay().getChildAt(1).performClick();
		assertNull(child(Effect.class).getBackground());
	}
	
	@Test
	public void brightnessSetsTheControlsAlpha() throws Exception {
		// Mode 0 picks the analog stick, whose drawable carries the alpha checked below.
		play("controlMode=0");
		Phone.step("key:BACK");
		overlay().getChildAt(3).performClick();
		assertTrue(activity.brightnessBar.isShown());
		// The bar opens at the saved alpha, here the default of 160.
		assertEquals(160, activity.brightnessBar.getProgress());
		// setProgress fires BrightnessSeekListener, which sets the controls' alpha and saves it.
		activity.brightnessBar.setProgress(90);
		assertEquals(90, activity.getTouchController().getOverlay().getAlpha());
		assertEquals(90, new Settings(activity).getButtonAlpha());
	}
	
	@Test
	public void quitStopsTheCoreAndFinishes() throws Exception {
		play();
		Phone.step("key:BACK");
		overlay().getChildAt(5).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowUtilityGnGeo.stopped);
		// quitAudio leaves the static audio track null.
		assertNull(SDLActivity.audioTrack);
	}
	
	@Test
	public void stateIsSavedThenLoaded() throws Exception {
		play();
		Phone.step("key:BACK");
		overlay().getChildAt(4).performClick();
		assertEquals("Save state 1", activity.listView.getAdapter().getItem(0));
		// Row 0 saves slot 1, and picking a row closes the menu.
		activity.listView.performItemClick(null, 0, 0);
		assertFalse(activity.listView.isShown());
		// The frame count at the save is what a later load must bring back.
		int saved = ShadowUtilityGnGeo.frame;
		// Closing the overlay lets the core run, and reopening it pauses again, so the frame count
		// moves past the saved one.
		Phone.step("key:BACK");
		Phone.step("wait:200");
		Phone.step("key:BACK");
		assertTrue(ShadowUtilityGnGeo.frame > saved);
		overlay().getChildAt(4).performClick();
		// Load rows start at the slot count, so row SLOTS loads slot 1.
		assertEquals("Load state 1", activity.listView.getAdapter().getItem(ShadowUtilityGnGeo.SLOTS));
		activity.listView.performItemClick(null, ShadowUtilityGnGeo.SLOTS, 0);
		assertEquals(saved, ShadowUtilityGnGeo.frame);
		// Loading slot 2, where nothing was saved, leaves the frame count as it is and logs under
		// GnGeoCore.
		activity.listView.performItemClick(null, ShadowUtilityGnGeo.SLOTS + 1, 0);
		assertEquals(saved, ShadowUtilityGnGeo.frame);
		assertTrue(ShadowLog.getLogsForTag("GnGeoCore").stream().anyMatch(log -> log.msg.equals("no state saved in slot 2")));
	}
	
	@Test
	public void touchesSetThePadOnlyWhileTheOverlayIsClosed() throws Exception {
		play();
		InputItem dpad = activity.getTouchController().getItems().get(0);
		InputItem buttonA = activity.getTouchController().getItems().get(2);
		Phone.step("key:BACK");
		Phone.step("tap:" + at(buttonA, 40, 40));
		// While the overlay is shown, the touch controller is paused, so a tap leaves the pad at
		// 0.
		assertEquals(0, ShadowUtilityGnGeo.pad);
		Phone.step("key:BACK");
		// The point lands in the d-pad's top-right third: row 0, column 2, so the direction is
		// DIRECTIONS[2] = 3 and the up (1) and right (8) bits are set; button A is index 1, so it
		// sets bit FIRST_BUTTON + 1 = 5.
		Phone.step("press:" + at(dpad, 170, 10));
		Phone.step("press:" + at(buttonA, 40, 40));
		assertEquals(0b100000 | 0b1000 | 0b1, ShadowUtilityGnGeo.pad);
		assertEquals(3, activity.getTouchController().getDirection());
		assertEquals(0, activity.getTouchController().getPressedStates()[1]);
		// Each touch event rebuilds the touch bits from the fingers still down, so lifting the
		// d-pad finger keeps only A's bit.
		Phone.step("release:" + at(dpad, 170, 10));
		assertEquals(0b100000, ShadowUtilityGnGeo.pad);
		Phone.step("release:" + at(buttonA, 40, 40));
		assertEquals(0, ShadowUtilityGnGeo.pad);
		assertEquals(1, activity.getTouchController().getPressedStates()[1]);
	}
	
	@Test
	public void analogStickFollowsTheFinger() throws Exception {
		play("controlMode=0");
		InputItem stick = activity.getTouchController().getItems().get(0);
		assertEquals(8, stick.values[0]);
		Phone.step("press:" + at(stick, 10, 170));
		// The offset (10, 170) lands in row 2, column 0, which sets the down (2) and left (4)
		// bits, and the stick's drawable is centred on the finger.
		assertEquals(0b10 | 0b100, ShadowUtilityGnGeo.pad);
		assertEquals(stick.getBounds().left + 10, activity.getTouchController().getOverlay().getBounds().centerX());
		Phone.step("release:" + at(stick, 10, 170));
		assertEquals(0, ShadowUtilityGnGeo.pad);
		// Release puts the stick back at the centre of its bounds.
		assertEquals(stick.getBounds().centerX(), activity.getTouchController().getOverlay().getBounds().centerX());
	}
	
	@Test
	public void mappedKeysSetThePadAndOthersGoOn() throws Exception {
		play("up=KEYCODE_DPAD_UP", "b=KEYCODE_SPACE");
		Phone.step("down:DPAD_UP");
		Phone.step("down:SPACE");
		// Up is bit 0 and b is bit 6 in PreferenceKeys order, which gives 0b1000001.
		assertEquals(0b1000001, ShadowUtilityGnGeo.pad);
		Phone.step("up:DPAD_UP");
		Phone.step("up:SPACE");
		assertEquals(0, ShadowUtilityGnGeo.pad);
		// A full press and release of DPAD_UP leaves bit 0 clear; Z is not mapped, so the pad
		// stays 0, and Back, also not mapped, still reaches the activity and opens the overlay.
		Phone.step("key:DPAD_UP");
		Phone.step("down:Z");
		assertEquals(0, ShadowUtilityGnGeo.pad);
		Phone.step("key:BACK");
		assertTrue(overlay().isShown());
	}
	
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void controlsViewDrawsTheImageItIsInflatedWith() {
		// Builds the InputView from an attribute set with android:src, outside any activity.
		InputView view = new InputView(RuntimeEnvironment.getApplication(),
			Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/custom_bg_2").build());
		view.layout(0, 0, 8, 8);
		Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// Native graphics mode draws real pixels, so a coloured centre pixel shows that the image
		// was drawn.
		assertNotEquals(Color.TRANSPARENT, shot.getPixel(4, 4));
	}
	
}
