package com.almero.app.skyquicknote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.skyquicknote.page.CaptureEdit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app's screens as one of its phones (IM-A910 unless a test names another model) and
 * touches them as a finger does. Test classes give the phone's screen with
 * {@code @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")}.
 */
public final class Phone {

	public static ActivityController<CaptureEdit> startEditor(Intent intent) {
		return start(CaptureEdit.class, intent);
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
		long t = SystemClock.uptimeMillis();
		touch(activity, t, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			touch(activity, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(activity, t, MotionEvent.ACTION_UP, x1, y1);
		ShadowLooper.idleMainLooper();
	}

	/** The same drag with the window drawn before each event, as the screen draws frames between touches. */
	public static void dragDrawn(Activity activity, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		frame(activity);
		touch(activity, t, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			frame(activity);
			touch(activity, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		frame(activity);
		touch(activity, t, MotionEvent.ACTION_UP, x1, y1);
		ShadowLooper.idleMainLooper();
	}

	/** Draws the activity's window once, as a screen frame does. */
	public static void frame(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		screen.recycle();
	}

	private static void touch(Activity activity, long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}
}
