/*
 * Wraps two view groups, a popup layout and its point layout, and edits their layout params and
 * visibility. The margin, width and height setters each read the view's current params, change
 * them only when they are LinearLayout or RelativeLayout params, write them back and return the
 * same view. setPointView derives the point layout's visibility from the stored popup state, so
 * setPopupState must come first. Both layout fields are public and must be assigned before any
 * setter runs, or a NullPointerException follows.
 */
package com.almero.app.skyquicknote.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.skyquicknote.CaptureConst;

public class AniPopup {
	
	public ViewGroup mViewLayout;
	public ViewGroup mPointLayout;
	
	/**
	 * Starts closed; only the ANI_POPUP_COLSE value hides the point layout, and any other value
	 * shows it.
	 */
	private int mPopupState = CaptureConst.AniPopupState.ANI_POPUP_COLSE;		// 0 : inActive, 1 : active
	private int mPopupKind = CaptureConst.AniPopupKind.ETC;
	
	public AniPopup()
	{
	}
	
	public ViewGroup setLayoutMargin(int left, int top, int right, int buttom) {
		
		ViewGroup.LayoutParams lp = mViewLayout.getLayoutParams();
		
		// Params of any other type are left untouched, yet the view is still returned.
		if (lp instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams)lp;
	
			layoutparam.leftMargin = left;
			layoutparam.topMargin = top;
			layoutparam.rightMargin = right;
			layoutparam.bottomMargin = buttom;
	
			// Assigning the params back makes the view request a new layout so the margins take
			// effect.
			mViewLayout.setLayoutParams(layoutparam);
		} else if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)lp;
	
			layoutparam.leftMargin = left;
			layoutparam.topMargin = top;
			layoutparam.rightMargin = right;
			layoutparam.bottomMargin = buttom;
	
			mViewLayout.setLayoutParams(layoutparam);
		}
		
		return mViewLayout;
	}
	
	public ViewGroup setLayoutWidth(int width) {
		
		ViewGroup.LayoutParams lp = mViewLayout.getLayoutParams();
		
		if (lp instanceof LinearLayout.LayoutParams) {
			// Width is in pixels or a LayoutParams constant such as MATCH_PARENT.
			LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams)mViewLayout.getLayoutParams();
			layoutparam.width = width;
			
			mViewLayout.setLayoutParams(layoutparam);
		} else if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)mViewLayout.getLayoutParams();
			layoutparam.width = width;
			
			mViewLayout.setLayoutParams(layoutparam);
		}
		
		return mViewLayout;
	}
	
	public ViewGroup setLayoutHeight(int height) {
		
		ViewGroup.LayoutParams lp = mViewLayout.getLayoutParams();
		
		if (lp instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams)mViewLayout.getLayoutParams();
			layoutparam.height = height;
			
			mViewLayout.setLayoutParams(layoutparam);
		} else if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)mViewLayout.getLayoutParams();
			layoutparam.height = height;
			
			mViewLayout.setLayoutParams(layoutparam);
		}
		
		return mViewLayout;
	}
	
	
	/**
	 * Same steps as setLayoutMargin, applied to the point layout.
	 */
	public ViewGroup setPointLayoutMargin(int left, int top, int right, int buttom) {
		
		ViewGroup.LayoutParams lp = mPointLayout.getLayoutParams();
		
		if (lp instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams)lp;
	
			layoutparam.leftMargin = left;
			layoutparam.topMargin = top;
			layoutparam.rightMargin = right;
			layoutparam.bottomMargin = buttom;
	
			mPointLayout.setLayoutParams(layoutparam);
		} else if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)lp;
	
			layoutparam.leftMargin = left;
			layoutparam.topMargin = top;
			layoutparam.rightMargin = right;
			layoutparam.bottomMargin = buttom;
	
			mPointLayout.setLayoutParams(layoutparam);
		}
		
		return mPointLayout;
	}
	
	
	public void setPointView() {
		if (mPopupState == CaptureConst.AniPopupState.ANI_POPUP_COLSE) {
			// INVISIBLE keeps the point layout's space in the layout, unlike GONE.
			mPointLayout.setVisibility(View.INVISIBLE);
		} else {
			mPointLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	public int getPopupState() {
		return mPopupState;
	}

	public void setPopupState(int popupState) {
		mPopupState = popupState;
	}

	public int getPopupKind() {
		return mPopupKind;
	}

	public void setPopupKind(int popupKind) {
		mPopupKind = popupKind;
	}
	
}
