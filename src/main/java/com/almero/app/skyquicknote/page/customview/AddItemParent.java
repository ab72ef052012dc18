package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the movable items (pictures and stickers) in the edit layout. kind is the item kind of
 * CaptureConst.AddItem.
 */
public abstract class AddItemParent extends RelativeLayout {

	public AddItemParent(Context context, int kind) {
		super(context);
	}

	public abstract float getViewRotation();
	public abstract boolean getEditMode();
	public abstract void activateEditMode(boolean set);
	public abstract boolean getItemClicked();
	public abstract void clearResource();
}
