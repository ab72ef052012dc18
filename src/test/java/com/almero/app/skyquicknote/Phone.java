package com.almero.app.skyquicknote;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.skyquicknote.page.CaptureEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app's screens as one of its phones (IM-A910 unless a test names another model) and
 * touches them as a finger does. Test classes give the phone's screen with
 * {@code @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")}.
 */
public final class Phone {

	/**
	 * Robolectric answers MediaStore.Images.Media.getBitmap with a blank 100x100 bitmap; with this
	 * in a test's shadows, Android's own code decodes the picture at the uri.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class RealPictures {
	}

	public static ActivityController<CaptureEdit> startEditor(Intent intent) {
		return start(CaptureEdit.class, intent);
	}

	/** The editor on a blank canvas, as another app's GET_CONTENT for a picture opens it. */
	public static CaptureEdit blankEditor() {
		return startEditor(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).get();
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		if (!android.os.Build.MODEL.startsWith("IM-A")) {
			ShadowBuild.setModel("IM-A910");
		}
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** A one-finger drag through the activity's window, from (x0, y0) to (x1, y1) in steps. */
	public static void drag(Activity activity, float x0, float y0, float x1, float y1) {
		drag(activity, x0, y0, x1, y1, false);
	}

	/** The same drag with the window drawn before each event, as the screen draws frames between touches. */
	public static void dragDrawn(Activity activity, float x0, float y0, float x1, float y1) {
		drag(activity, x0, y0, x1, y1, true);
	}

	private static void drag(Activity activity, float x0, float y0, float x1, float y1, boolean drawn) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			if (drawn) {
				frame(activity);
			}
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int step = Math.min(i, 10);
			touch(activity, t, action, x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Draws the activity's window once, as a screen frame does. */
	public static void frame(Activity activity) {
		screen(activity).recycle();
	}

	/** What the activity's window shows. */
	public static Bitmap screen(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		return screen;
	}

	/** A finger's tap on the view id, which must have a click listener. */
	public static void tap(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** The Back key pressed and released. */
	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** A width x height PNG of one colour in the app's cache; its file Uri. */
	public static Uri picture(int width, int height, int color) throws Exception {
		return png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + width + "x" + height + "_" + color + ".png"), width, height, color);
	}

	/** Writes a width x height PNG of one colour to file; its file Uri. */
	public static Uri png(File file, int width, int height, int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/**
	 * A two-finger pinch through the activity's window about (x, y): the fingers go from span0 to
	 * span1 apart (side by side) in steps; whileDown (if any) runs before they lift.
	 */
	public static void pinch(Activity activity, float x, float y, float span0, float span1, Runnable whileDown) {
		long t = SystemClock.uptimeMillis();
		touch2(activity, t, MotionEvent.ACTION_DOWN, 1, x, y, span0);
		touch2(activity, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span0);
		for (int i = 1; i <= 10; i++) {
			touch2(activity, t, MotionEvent.ACTION_MOVE, 2, x, y, span0 + (span1 - span0) * i / 10);
		}
		ShadowLooper.idleMainLooper();
		if (whileDown != null) {
			whileDown.run();
		}
		touch2(activity, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span1);
		touch2(activity, t, MotionEvent.ACTION_UP, 1, x, y, span1);
		ShadowLooper.idleMainLooper();
	}

	private static void touch2(Activity activity, long downTime, int action, int count, float x, float y, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -span : span) / 2;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void touch(Activity activity, long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The intent made explicit for the app's activity that answers it, as startActivity resolves it; null if none does. */
	public static Intent resolve(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return found.isEmpty() ? null : new Intent(intent).setClassName(app, found.get(0).activityInfo.name);
	}

	/**
	 * Delivers a broadcast to the manifest receivers that answer it as Android does, a new instance
	 * each (Robolectric registers them with their actions only, so drops intents with data), and
	 * runs the work they post. Returns the receivers.
	 */
	public static List<ResolveInfo> broadcast(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
		ShadowLooper.idleMainLooper();
		return receivers;
	}
}
