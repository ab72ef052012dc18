package com.almero.app.skyquicknote.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class RecycleUtils {

	/**
	 * Detaches the drawables of root and its children so their memory can be freed. Bitmaps are
	 * not recycled here: the owners recycle their own, and resource drawables are shared. The
	 * children of an AdapterView belong to its adapter and are left alone.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		Drawable d = root.getBackground();
		if (d != null) {
			d.setCallback(null);
			root.setBackgroundDrawable(null);
		}

		if (root instanceof ImageView) {
			d = ((ImageView) root).getDrawable();
			if (d != null) {
				d.setCallback(null);
				((ImageView) root).setImageDrawable(null);
			}
		}

		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
	}
}
