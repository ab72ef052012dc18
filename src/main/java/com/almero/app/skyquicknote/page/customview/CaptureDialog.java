/*
 * Keeps one shared progress dialog. showDialog builds it on first use, with the given context and
 * no way to cancel it, and then shows it. hideDialog dismisses it and drops it, so the next show
 * builds a new one.
 */
package com.almero.app.skyquicknote.page.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.almero.app.skyquicknote.R;

/** The busy indicator shown while a screen saves. */
public class CaptureDialog {

	private static Dialog mDialog = null;

	public static void showDialog(Context context) {
		if (mDialog == null) {
			mDialog = new Dialog(context, R.style.my_progress_dialog);
			ProgressBar pb = new ProgressBar(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mDialog.addContentView(pb, params);
			// Back cannot close it, so hideDialog must be called.
			mDialog.setCancelable(false);
		}
		mDialog.show();
	}
	
	public static void hideDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
