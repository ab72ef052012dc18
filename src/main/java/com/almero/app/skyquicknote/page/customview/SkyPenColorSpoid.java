package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;

/**
 * The eyedropper: a full-screen overlay over the page that takes every touch and picks the
 * colour of the page under the finger.
 */
public class SkyPenColorSpoid extends View {
	private ViewGroup mEditLayout;
	private ColorSpoidListener mListener;
	private Bitmap mPageBitmap;
	private int mColor = 0;
	private int[] mSpoidPos = new int[2];
	private int[] mPagePos = new int[2];

	public SkyPenColorSpoid(Context context, ViewGroup editLayout) {
		super(context);
		mEditLayout = editLayout;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setListener(ColorSpoidListener listener) {
		mListener = listener;
	}

	/** The last colour picked, or 0 when none. */
	public int getColor() {
		return mColor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The page does not change while the spoid is on it, so one snapshot serves the
			// whole touch. It shows the background, the drawing, the items and the zoom.
			if (mPageBitmap == null && mEditLayout != null)
				mPageBitmap = Util.getLayoutBitmap(mEditLayout, mEditLayout.getWidth(),
						mEditLayout.getHeight());
			// falls through: down also picks
		case MotionEvent.ACTION_MOVE:
			pickColor(event);
			if (mListener != null)
				mListener.setSpoidSampleColor(mColor);
			break;
		case MotionEvent.ACTION_UP:
			pickColor(event);
			if (mPageBitmap != null) {
				mPageBitmap.recycle();
				mPageBitmap = null;
			}
			// The host closes the spoid from this call, so it comes last.
			if (mListener != null)
				mListener.setSpoidColor(mColor);
			break;
		}
		return true;
	}

	private void pickColor(MotionEvent event) {
		if (mPageBitmap == null)
			return;
		getLocationOnScreen(mSpoidPos);
		mEditLayout.getLocationOnScreen(mPagePos);
		int x = (int) event.getX() + mSpoidPos[0] - mPagePos[0];
		int y = (int) event.getY() + mSpoidPos[1] - mPagePos[1];
		// Outside the page the last colour stays.
		if (x >= 0 && y >= 0 && x < mPageBitmap.getWidth() && y < mPageBitmap.getHeight())
			mColor = mPageBitmap.getPixel(x, y);
	}

	public void clearRes() {
		if (mPageBitmap != null) {
			mPageBitmap.recycle();
			mPageBitmap = null;
		}
		mListener = null;
		mEditLayout = null;
	}
}
