package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The icon-frame strip of the editor layout.
 */
public class SkyPenGallery extends Gallery {

	public SkyPenGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
