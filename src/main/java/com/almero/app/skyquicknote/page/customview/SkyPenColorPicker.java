/*
 * Builds an HSV colour picker from two child views that share one hsv array. The colour field sets
 * hue from the x of a touch and saturation from its y, and the brightness bar sets value from its
 * x. Each touch writes the shared array first. pickColor then redraws both children and passes the
 * resulting colour to the listener: as a sample while the finger is down or moving, and as the
 * chosen colour on up. The field's shaders are built in its onSizeChanged, so it draws nothing
 * until it has a size. clearRes drops the listener and the shaders.
 */
package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.skyquicknote.component.listener.ColorPickerListener;

/**
 * The colour picker of the pen settings popup: a colour field (hue across, saturation down, at
 * the chosen brightness) over a brightness bar. All sizes are in px. Picking is done in the two
 * views' own onTouchEvent, as the host sets their OnTouchListeners.
 */
public class SkyPenColorPicker extends ViewGroup {
	public View mColorMainPicker;
	public View mColorPickerBrightness;
	private ColorPickerListener mListener;
	/**
	 * Sizes from the constructor. mVSpace is used three times in the height: above the field,
	 * between the field and the bar, and below the bar.
	 */
	private int mWidth, mHeight, mLrSpace, mBrightnessHeight, mVSpace;
	/**
	 * Hue is in degrees from 0 to 360, and saturation and value run from 0 to 1; the picker starts
	 * at full red. Both children read this array in onDraw and write it in onTouchEvent.
	 */
	private float[] mHsv = { 0f, 1f, 1f };
	private Paint mPaint, mMarkPaint;
	private Shader mHueShader, mSatShader;
	/**
	 * Red is repeated at the end, so the gradient across the field covers hue from 0 all the way
	 * round to 360 degrees.
	 */
	private static final int[] HUE_COLORS = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };

	public SkyPenColorPicker(Context context, int width, int height, int lrSpace,
			int brightnessHeight, int vSpace) {
		super(context);
		mWidth = width;
		mHeight = height;
		mLrSpace = lrSpace;
		mBrightnessHeight = brightnessHeight;
		mVSpace = vSpace;
		setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));

		mPaint = new Paint();
		mMarkPaint = new Paint();
		mMarkPaint.setAntiAlias(true);
		mMarkPaint.setStyle(Paint.Style.STROKE);
		mMarkPaint.setColor(Color.WHITE);
		// A 2 dp stroke. The field's marker circle has a radius of three strokes, and the bar's
		// line is drawn with the same paint.
		mMarkPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);

		mColorMainPicker = new ColorField(context);
		mColorPickerBrightness = new BrightnessBar(context);
		addView(mColorMainPicker);
		addView(mColorPickerBrightness);
	}

	public void setListener(ColorPickerListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both children take the full width less the two side margins. For example, width 600,
		// margin 20, gap 10, bar 40 and height 400 give a 560 by 330 field (400 - 30 - 40) and a
		// 560 by 40 bar.
		int w = mWidth - mLrSpace * 2;
		mColorMainPicker.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mHeight - mVSpace * 3 - mBrightnessHeight, MeasureSpec.EXACTLY));
		mColorPickerBrightness.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mBrightnessHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// In the example above the field spans y 10 to 340 and the bar y 350 to 390, which leaves
		// one gap of 10 below the bar.
		int bottom = mVSpace + mColorMainPicker.getMeasuredHeight();
		mColorMainPicker.layout(mLrSpace, mVSpace, mWidth - mLrSpace, bottom);
		mColorPickerBrightness.layout(mLrSpace, bottom + mVSpace, mWidth - mLrSpace, bottom
				+ mVSpace + mBrightnessHeight);
	}

	/**
	 * Down starts a pick and shows the sample colour, a move shows the sample colour, and up
	 * sets the colour.
	 */
	private void pickColor(int action) {
		// The colour is built from the array after the touch has written it. Both children are
		// invalidated so that the marker, the veil and the bar's gradient follow.
		int color = Color.HSVToColor(mHsv);
		mColorMainPicker.invalidate();
		mColorPickerBrightness.invalidate();
		if (mListener == null)
			return;
		// Any other action only redraws and reports nothing.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The colour table is reset before the first sample of each pick.
			mListener.resetColorTable();
			mListener.setPickerSampleColor(color);
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.setPickerSampleColor(color);
			break;
		case MotionEvent.ACTION_UP:
			mListener.setPickerColor(color);
			break;
		}
	}

	/**
	 * Clamps val into 0..max and scales it to 0..1. For example, 280 on a 560 wide view gives 0.5,
	 * 700 gives 1 and -5 gives 0.
	 */
	private static float limit(float val, float max) {
		return Math.max(0f, Math.min(val, max)) / max;
	}

	/**
	 * After this the listener hears no picks, and the field draws nothing until a new size
	 * rebuilds the shaders.
	 */
	public void clearRes() {
		mListener = null;
		mHueShader = null;
		mSatShader = null;
	}

	private class ColorField extends View {
		public ColorField(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Hue runs left to right. The second gradient goes from transparent white at the top
			// to opaque white at the bottom, so saturation falls from 1 at the top to 0 at the
			// bottom, which matches how onTouchEvent reads y.
			mHueShader = new LinearGradient(0, 0, w, 0, HUE_COLORS, null, Shader.TileMode.CLAMP);
			mSatShader = new LinearGradient(0, 0, 0, h, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Nothing is drawn before onSizeChanged has built the shaders, or after clearRes has
			// dropped them.
			if (mHueShader == null)
				return;
			mPaint.setShader(mHueShader);
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
			mPaint.setShader(mSatShader);
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
			mPaint.setShader(null);
			// Brightness is shown as a black veil with alpha 255 * (1 - value). Value 1 leaves the
			// field clear, and value 0.5 gives alpha 127.
			canvas.drawColor(Color.argb((int) (255 * (1 - mHsv[2])), 0, 0, 0));
			// The marker sits at the current hue and saturation: hue 180 on a 560 wide field puts
			// it at x 280, and saturation 1 puts it at the top edge.
			canvas.drawCircle(mHsv[0] / 360 * getWidth(), (1 - mHsv[1]) * getHeight(),
					mMarkPaint.getStrokeWidth() * 3, mMarkPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches outside the view are clamped to its edges, so the pick is always a valid
			// colour. For example, x 280 of 560 gives hue 180, and y 0 gives saturation 1.
			mHsv[0] = limit(event.getX(), getWidth()) * 360;
			mHsv[1] = 1 - limit(event.getY(), getHeight());
			pickColor(event.getAction());
			return true;
		}
	}

	private class BrightnessBar extends View {
		public BrightnessBar(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A new gradient is made on each draw. It runs from black to the current hue and
			// saturation at full value, so the bar follows the field.
			mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.BLACK,
					Color.HSVToColor(new float[] { mHsv[0], mHsv[1], 1f }), Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
			mPaint.setShader(null);
			// Value 0 puts the line at the left edge and value 1 at the right edge.
			float x = mHsv[2] * getWidth();
			canvas.drawLine(x, 0, x, getHeight(), mMarkPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only value changes here; hue and saturation stay as the field last set them.
			mHsv[2] = limit(event.getX(), getWidth());
			pickColor(event.getAction());
			return true;
		}
	}
}
