package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The zoom navigator shown during a pinch: a snapshot of the page with the part now on the
 * screen marked by a frame.
 */
public class SkyPenPreviewImage extends ImageView {
	private int mScreenWidth, mScreenHeight;
	private boolean mAllwaysShow = false;
	private boolean mZoomed = false;
	private RectF mShowRect = new RectF();	// the part on screen, as fractions of the page
	private RectF mDrawRect = new RectF();
	private Paint mPaint;

	public SkyPenPreviewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	/** The frame is drawn even when the whole page is on the screen. */
	public void setAllwaysShow() {
		mAllwaysShow = true;
	}

	public void setViewData(int screenWidth, int screenHeight) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	/**
	 * Works out which part of layout the screen shows from its scale and translation. The scale
	 * is about the layout's pivot.
	 */
	public void setTransData(ViewGroup layout) {
		if (layout == null || layout.getWidth() == 0 || layout.getHeight() == 0
				|| layout.getScaleX() == 0 || layout.getScaleY() == 0)
			return;

		float pivotX = layout.getPivotX();
		float pivotY = layout.getPivotY();
		float offsetX = layout.getLeft() + pivotX + layout.getTranslationX();
		float offsetY = layout.getTop() + pivotY + layout.getTranslationY();

		mShowRect.set(pivotX + (0 - offsetX) / layout.getScaleX(),
				pivotY + (0 - offsetY) / layout.getScaleY(),
				pivotX + (mScreenWidth - offsetX) / layout.getScaleX(),
				pivotY + (mScreenHeight - offsetY) / layout.getScaleY());
		mZoomed = layout.getScaleX() > 1f || layout.getScaleY() > 1f;

		if (!mShowRect.intersect(0, 0, layout.getWidth(), layout.getHeight()))
			mShowRect.setEmpty();
		mShowRect.left /= layout.getWidth();
		mShowRect.right /= layout.getWidth();
		mShowRect.top /= layout.getHeight();
		mShowRect.bottom /= layout.getHeight();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable d = getDrawable();
		if (d == null || mShowRect.isEmpty() || (!mZoomed && !mAllwaysShow))
			return;

		mDrawRect.set(mShowRect.left * d.getIntrinsicWidth(), mShowRect.top * d.getIntrinsicHeight(),
				mShowRect.right * d.getIntrinsicWidth(), mShowRect.bottom * d.getIntrinsicHeight());
		getImageMatrix().mapRect(mDrawRect);
		mDrawRect.offset(getPaddingLeft(), getPaddingTop());
		canvas.drawRect(mDrawRect, mPaint);
	}
}
