package fr.jalnovik.neodroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import fr.jalnovik.utility.Installer;

/**
 * Stand-in for the phone: starts the app under Robolectric and does the steps of -Dsteps in
 * order, printing after each what a user would see. A finished activity is destroyed, as on a device.
 *   mvn -q test -Dtest=Phone -Dsteps="file:game.zip set:rom=game.zip open:SDLActivity wait:500"
 * Steps: set:KEY=VALUE (a button as KEYCODE_NAME), file:PATH, open:ACTIVITY, key:NAME, down:NAME, up:NAME, tap:X,Y,
 * press:X,Y, release:X,Y (elsewhere than the press: a drag), wait:MS, shot:FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	
	static Activity activity;
	private static ActivityController<? extends Activity> controller;
	/** The fingers down: x, y and pointer id. */
	private static final List<int[]> fingers = new ArrayList<>();
	private static long downTime;
	
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (!step.isEmpty()) {
				System.out.println("> " + step);
				step(step);
				show();
			}
		}
		stop();
	}
	
	public static void step(String step) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String arg = step.substring(step.indexOf(':') + 1);
		String[] xy = arg.split(",");
		switch (step.substring(0, step.indexOf(':'))) {
			case "set":
				PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				String key = arg.substring(0, arg.indexOf('='));
				String value = arg.substring(arg.indexOf('=') + 1);
				Object old = preferences.getAll().get(key);
				SharedPreferences.Editor editor = preferences.edit();
				if (old instanceof Boolean) {
					editor.putBoolean(key, Boolean.parseBoolean(value));
				} else if (old instanceof Integer) {
					editor.putInt(key, Integer.parseInt(value));
				} else if (value.startsWith("KEYCODE_")) {
					editor.putInt(key, KeyEvent.keyCodeFromString(value));
				} else {
					editor.putString(key, value);
				}
				editor.commit();
				break;
			case "file":
				File roms = Installer.getRomsDirectory(app);
				roms.mkdirs();
				File file = new File(arg);
				Files.copy(file.toPath(), new File(roms, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				break;
			case "open":
				open(arg);
				break;
			case "key":
				key(KeyEvent.ACTION_DOWN, arg);
				key(KeyEvent.ACTION_UP, arg);
				break;
			case "down":
				key(KeyEvent.ACTION_DOWN, arg);
				break;
			case "up":
				key(KeyEvent.ACTION_UP, arg);
				break;
			case "tap":
				step("press:" + arg);
				step("release:" + arg);
				break;
			case "press":
				int id = 0;
				while (finger(-1, -1, id) != null) {
					id++;
				}
				fingers.add(new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), id });
				touch(fingers.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, fingers.size() - 1);
				break;
			case "release":
				int[] up = finger(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), -1);
				if (up == null) {
					// No finger there: the last one down is dragged there first.
					up = fingers.get(fingers.size() - 1);
					up[0] = Integer.parseInt(xy[0]);
					up[1] = Integer.parseInt(xy[1]);
					touch(MotionEvent.ACTION_MOVE, 0);
				}
				touch(fingers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, fingers.indexOf(up));
				fingers.remove(up);
				break;
			case "wait":
				for (long t = 0; t < Long.parseLong(arg); t += 10) {
					Thread.sleep(10);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				}
				break;
			case "shot":
				View decor = activity.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				decor.draw(canvas);
				Dialog dialog = dialog();
				if (dialog != null) {
					View view = dialog.getWindow().getDecorView();
					int[] at = new int[2];
					view.getLocationOnScreen(at);
					canvas.translate(at[0], at[1]);
					view.draw(canvas);
				}
				try (FileOutputStream out = new FileOutputStream(arg)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (activity != null && activity.isFinishing() && !activity.isDestroyed()) {
			// As on a device, a finished activity is paused, stopped and destroyed.
			controller.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	/** Starts the launcher entry of the manifest named name, and gives each SurfaceView its surface. */
	private static void open(String name) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
			if (info.activityInfo.name.endsWith("." + name)) {
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
				controller = Robolectric.buildActivity(type, intent).setup();
				activity = controller.get();
				shadowOf(Looper.getMainLooper()).idle();
				surfaces(activity.getWindow().getDecorView());
				return;
			}
		}
		throw new IllegalArgumentException("no launcher entry for " + name);
	}
	
	/**
	 * Unlike a device, where the system calls these callbacks as a surface comes and goes, they
	 * are called here only once, from open. Only SurfaceViews present at that moment get them, at
	 * their size then, and none ever gets surfaceDestroyed.
	 */
	private static void surfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}
	
	/** The finger at x, y, or the one with pointer id id. */
	private static int[] finger(int x, int y, int id) {
		for (int[] finger : fingers) {
			if (finger[2] == id || (finger[0] == x && finger[1] == y)) {
				return finger;
			}
		}
		return null;
	}
	
	/** The dialogs showing, the one on top last. */
	static List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				showing.add(dialog);
			}
		}
		return showing;
	}
	
	/** The dialog on top, or null. */
	static Dialog dialog() {
		List<Dialog> showing = dialogs();
		return showing.isEmpty() ? null : showing.get(showing.size() - 1);
	}
	
	private static Window.Callback target() {
		Dialog dialog = dialog();
		return dialog != null ? dialog : activity;
	}
	
	private static void key(int action, String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		// Unlike a device, the event goes straight to the top dialog or activity, with repeat
		// count 0 and no meta state.
		target().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0));
	}
	
	/** Sends the fingers down, in screen pixels, to the window on top. */
	private static void touch(int action, int index) {
		Dialog dialog = dialog();
		int[] at = new int[2];
		(dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView().getLocationOnScreen(at);
		int count = fingers.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = fingers.get(i)[2];
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers.get(i)[0] - at[0];
			coords[i].y = fingers.get(i)[1] - at[1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		if (count > 1) {
			action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
			InputDevice.SOURCE_TOUCHSCREEN, 0);
		target().dispatchTouchEvent(event);
		event.recycle();
	}
	
	/** Prints what a user sees: the title, the views, the dialogs shown, and a finished activity's result. */
	static void show() {
		if (activity == null) {
			return;
		}
		System.out.println("title: " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "  ");
		for (Dialog dialog : dialogs()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		if (activity.isFinishing()) {
			Intent result = shadowOf(activity).getResultIntent();
			System.out.println("finished, result " + shadowOf(activity).getResultCode() + ": "
				+ (result == null || result.getExtras() == null ? "" : result.getExtras()));
		}
	}
	
	/** Prints each visible view that shows something itself, with its text and screen bounds. */
	private static void print(View view, String indent) {
		Rect shown = new Rect();
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown)) {
			return;
		}
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String id = view.getId() == View.NO_ID ? "" : " #" + Integer.toHexString(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " [" + shown.left + "," + shown.top + " "
			+ shown.width() + "x" + shown.height() + "]");
	}
	
	/** Stops the emulator, if it was started, as the quit button does. */
	static void stop() {
		fingers.clear();
		if (activity instanceof SDLActivity && SDLActivity.instance == activity) {
			SDLActivity.stopEmulator();
			SDLActivity.quitAudio();
		}
	}
	
}
