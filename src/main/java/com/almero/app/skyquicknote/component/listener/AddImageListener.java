/*
 * Callbacks an added image item uses to report selection, long-click, touch and delete events and
 * to query zoom rate, edit mode and long-click state from its host.
 */
package com.almero.app.skyquicknote.component.listener;

import android.widget.RelativeLayout;

public interface AddImageListener {
	public void imgTempletSelect(RelativeLayout relativeLayout);
	public void addItemLongClick(RelativeLayout relativeLayout, int x, int y, int degree);
	public void addItemTouch(RelativeLayout relativeLayout);
	public void addItemDelete(RelativeLayout relativeLayout, int drawingViewVisible);
	public void addItemClickCheck(RelativeLayout relativeLayout, boolean isSelected);
	
	public float getScreenZoomRate();
	public boolean getEditModeState(RelativeLayout relativeLayout);
	public boolean getLongclickState();
	public boolean getOtherItemLongClicked();
	
	public void callToast(int msgCode);
}
