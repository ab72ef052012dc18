package com.almero.app.skyquicknote.common;

import android.util.Log;

import com.almero.app.skyquicknote.CaptureConst;

public class UtilLog {

	/** Logs msg at error level under the app's tag. */
	public static void e(String msg) {
		Log.e(CaptureConst.TAG, msg);
	}
}
