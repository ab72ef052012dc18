/*
 * Holds a color layout, its button and a static ARGB palette shared by every instance.
 */
package com.almero.app.skyquicknote.component;

import android.view.ViewGroup;
import android.widget.ImageButton;

public class AppColorTable {
	
	public ViewGroup mColorLayout;
	public ImageButton mSetColorView;
	/**
	 * Eight entries: six opaque colors and two zeros, which are fully transparent in ARGB.
	 */
	public static int[] mMemoColorTable = new int[] {0xFFE6555A, 0xFF5E5E5E, 0xFFFAFA2D, 0xFFD87AFA, 0xFF4591ED, 0xFF9DD63A, 0, 0};
}
