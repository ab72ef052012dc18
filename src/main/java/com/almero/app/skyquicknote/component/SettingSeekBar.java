/*
 * Groups a label, a seek bar and an int value kept apart from the bar's own progress.
 */
package com.almero.app.skyquicknote.component;

import android.widget.SeekBar;
import android.widget.TextView;

public class SettingSeekBar {
	public TextView mLVTextView;
	public SeekBar mControlBar;
	private int mValue;
	
	public int getValue() {
		return mValue;
	}
	public void setValue(int value) {
		this.mValue = value;
	}
}
