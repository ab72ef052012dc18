// Stand-in for the vendor framework's field WindowManager.LayoutParams.oemFlags (0x10 hides the navigation bar).
package com.almero.test;

import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class OemFlags {

	private static final Map<WindowManager.LayoutParams, Integer> sFlags = new WeakHashMap<WindowManager.LayoutParams, Integer>();

	public static int get(WindowManager.LayoutParams params) {
		Integer flags = sFlags.get(params);
		return flags == null ? 0 : flags;
	}

	public static void set(WindowManager.LayoutParams params, int flags) {
		sFlags.put(params, flags);
	}
}
