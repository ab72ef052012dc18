// Stand-in for the vendor framework's rear touch pad: Window.RearCallback and Window.setRearCallback.
package com.almero.test;

import android.view.MotionEvent;
import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

public class RearWindow {

	/** The callbacks the rear pad reports to, one per window. */
	public interface RearCallback {
		boolean onScratchEvent(MotionEvent e1, MotionEvent e2);
		boolean onRearTouchEvent(MotionEvent event);
		boolean onTouchUp(MotionEvent e1);
		boolean onTouchDown(MotionEvent e1);
		boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityY);
		boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX);
		boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX);
		boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityY);
		boolean onDoubleTap(MotionEvent e1);
		void onLongPressWithGyroscope(MotionEvent e1);
		void onLongPress(MotionEvent e1);
	}

	private static final Map<Window, RearCallback> sCallbacks = new WeakHashMap<Window, RearCallback>();

	public static void setRearCallback(Window window, RearCallback callback) {
		sCallbacks.put(window, callback);
	}

	/** The pad's touch event for window: passed to its callback, false when it has none. */
	public static boolean dispatchRearTouchEvent(Window window, MotionEvent event) {
		RearCallback callback = sCallbacks.get(window);
		return callback != null && callback.onRearTouchEvent(event);
	}
}
