/*
 * Lets the user select a region of the displayed image, either as a freehand closed curve or as a
 * rectangle, and dims everything outside the selection behind an animated dashed outline. Each
 * touch is first clamped to the on-screen image area, which is worked out from the parent's
 * matrix, this view's image matrix and the screen metrics. The clamped point then drives
 * touch_start, touch_move and touch_up, which build mPath or the rectangle spanned by (mStartX,
 * mStartY) and (mX, mY) and record the selection's screen bounds in the mCut_ fields. onDraw
 * snapshots the rendered image into a BitmapShader, and touch_up paints the selected area with
 * that shader into mBitmap. A finished selection can be dragged by later touches, and a rectangle
 * can also be resized by its edges.
 */
package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.RecycleUtils;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.listener.CropPenListener;

public class CropPen extends ImageView {
	/**
	 * Minimum movement in pixels, on either axis, before touch_move adds a new curve segment.
	 */
	private static final float TOUCH_TOLERANCE = 2;
	/**
	 * Screen-sized snapshot of the image as rendered; it is rebuilt in onDraw whenever
	 * mBitmapShader is null.
	 */
	private Bitmap mOrgBitmap;
	/**
	 * Screen-sized layer that receives the finished selection painted with the snapshot shader; a
	 * new one is allocated for each stroke.
	 */
	public Bitmap mBitmap;
	private Context mContext;
	float mPrevX, mPrevY;

	/**
	 * Selection bounds in screen coordinates. Resets put start at the far edge and end at 0, so
	 * the first min/max comparison replaces both.
	 */
	public float mCut_Start_X;
	public float mCut_End_X;
	public float mCut_Start_Y;
	public float mCut_End_Y;
	private Canvas mCanvas;

	private Paint mPaint;
	private Paint mPaintLine;

	private Paint mPaintBG;
	private Path mPath;
	private boolean mDrawPoint;
	/**
	 * Last touch point; in rectangle mode, the corner opposite (mStartX, mStartY).
	 */
	private float mX, mY;
	/**
	 * Integer midpoint of the last curve segment, which moveinvalidate uses to size the dirty
	 * area.
	 */
	private int mMoveRealX;
	private int mMoveRealY;
	/**
	 * True while a stroke, move or resize is in progress; touchActionUp only acts when it is set.
	 */
	private boolean mTouchMode;
	private boolean mEnableDraw;
	/**
	 * Set when a second pointer goes down; ACTION_MOVE is ignored until that pointer lifts.
	 */
	private boolean mCheckMulti = false;
	/**
	 * Allowed touch area in raw screen coordinates, recomputed on every touch event; every touch
	 * point is clamped into it.
	 */
	private float mStrokeX_Start;
	private float mStrokeX_End;
	private float mStrokeY_Start;
	private float mStrokeY_End;

	/**
	 * Minimum side length of a rectangle selection in pixels, converted from dip in the
	 * constructor.
	 */
	public int mMinPx;
	private float mStrokeX_Width;
	private float mStrokeX_Height;
	private float mStrokeY_Height;
	/**
	 * Dash offset, advanced by one on each frame so the outline appears to march.
	 */
	private float mPhase;
	/**
	 * Set from the constructor arguments, then replaced on every draw by the displayed image size
	 * from resetDrawData.
	 */
	private int mViewWidth;
	private int mViewHeight;

	public float mTmpFloatX;
	/**
	 * Vertical translation of the canvas minus that of the parent, captured in onDraw and added to
	 * touch Y limits.
	 */
	public float mTopOffset;

	private Paint mBitmapPaint;
	private Shader mBitmapShader;

	private boolean mActivityState = true;
	private boolean mSetBtnVisible = true;

	/**
	 * True once a selection is complete; it enables move and resize handling and the cut-out in
	 * onDraw.
	 */
	private boolean mDrawDone = false;

	/**
	 * Becomes true when a curve stroke receives its first move and is cleared on each new stroke.
	 */
	private boolean mRecoding = false;
	private int mCropMode;
	private CropPenListener mListener;

	private Paint mPaintSelect;

	/**
	 * Set to true in the constructor; it enables the frame drawables and the move and resize
	 * handling.
	 */
	private boolean mUpgrade = false;
	private Drawable mRectNormal;
	private Drawable mRectSelect;
	/**
	 * Offset of the image inside this view, taken from the image matrix translation.
	 */
	private int mCanvasX = 0;
	private int mCanvasY = 0;
	/**
	 * Padding in pixels around the rectangle, used for the frame drawable bounds and for the touch
	 * zones that grab an edge.
	 */
	private int in_gap = 0;

	/**
	 * TOUCH_MODE_INIT, TOUCH_MODE_MOVE while dragging a finished selection, or TOUCH_MODE_SCALE
	 * while dragging rectangle edges.
	 */
	private int mMode = TOUCH_MODE_INIT;

	/**
	 * Anchor corner of the rectangle, or the first point of a curve; either of mStartX and mX may
	 * be the smaller value.
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * Touch position of the previous event during a move or resize; each event's delta is measured
	 * from it.
	 */
	private float mTransX;
	private float mTransY;

	private static final int TOUCH_MODE_INIT = 0x00;
	private static final int TOUCH_MODE_MOVE = 0x01;
	private static final int TOUCH_MODE_SCALE = 0x02;
	/**
	 * Bit flags ORed into mScaleMode, so a grab near a corner moves two edges at once.
	 */
	private static final int SCALE_TOP = 0x01;
	private static final int SCALE_LEFT = 0x02;
	private static final int SCALE_RIGHT = 0x04;
	private static final int SCALE_BOTTOM = 0x08;

	private int mScaleMode = TOUCH_MODE_MOVE;

	/**
	 * Sizes the view to the given width and height, sets up its paints, and starts with inverted
	 * cut bounds and drawing enabled.
	 */
	public CropPen(Context con, int viewWidth, int viewHeight) {
		super(con);
		mContext = con;

		mViewWidth = viewWidth;
		mViewHeight = viewHeight;

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				mViewWidth, mViewHeight);
		this.setLayoutParams(layout);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mPaintLine = new Paint();
		mPaintLine.setAntiAlias(true);
		mPaintLine.setDither(true);
		mPaintLine.setStyle(Paint.Style.STROKE);
		mPaintLine.setStrokeJoin(Paint.Join.ROUND);
		mPaintLine.setStrokeCap(Paint.Cap.ROUND);

		mPaintSelect = new Paint();
		mPaintSelect.setAntiAlias(true);
		mPaintSelect.setDither(true);
		mPaintSelect.setStyle(Paint.Style.FILL);
		// Translucent red fill that highlights the selection while it is being dragged.
		mPaintSelect.setColor(0x33AA0000);

		mPath = new Path();
		mPaintBG = new Paint();
		// Default black at alpha 0x60; this is the dimming laid over the area outside the
		// selection.
		mPaintBG.setAlpha(0x60);

		mTouchMode = false;
		mDrawPoint = false;
		mEnableDraw = true;
		mCut_Start_X = mViewWidth;
		mCut_End_X = 0;
		mCut_Start_Y = mViewHeight;
		mCut_End_Y = 0;

		mMinPx = Util.getPxFromDip(mContext, CaptureConst.CROP_MIN_PX_SIZE);
		mUpgrade = true;
		
		// mUpgrade was just set, so this branch always runs and loads the two frame drawables.
		if (mUpgrade) {
			in_gap = Util.getPxFromDip(mContext, CaptureConst.EDIT_MODE_IN_GAP);
			mRectNormal = mContext.getResources().getDrawable(
					R.drawable.edit_frame_n);
			mRectSelect = mContext.getResources().getDrawable(
					R.drawable.edit_frame_sel);
		}
	}

	/**
	 * Derives the displayed image size and offset from the image matrix. For example, an intrinsic
	 * size of 1000x500 at scale 0.5 gives 500x250, and the translation becomes mCanvasX and
	 * mCanvasY.
	 */
	private void resetDrawData() {
		float[] mTmpFloats = new float[9];
		Matrix matrix = getImageMatrix();
		matrix.getValues(mTmpFloats);
			   		
		mViewWidth = (int) (getDrawable().getIntrinsicWidth() * mTmpFloats[Matrix.MSCALE_X]);
		mViewHeight = (int) (getDrawable().getIntrinsicHeight() * mTmpFloats[Matrix.MSCALE_Y]);
				    		
		mCanvasX = (int) mTmpFloats[Matrix.MTRANS_X];
		mCanvasY = (int) mTmpFloats[Matrix.MTRANS_Y ];

	}

	/**
	 * Dash pattern of 10 pixels on and 10 off, shifted by phase.
	 */
	private static PathEffect makeDash(float phase) {
		return new DashPathEffect(new float[] { 10, 10 }, phase);
	}

	public Bitmap getBitmapDat() {
		return mBitmap;
	}
	
	public void setForeground(boolean state) {
		mActivityState = state;
	}

	public boolean isForeground() {
		return mActivityState;
	}

	/**
	 * Sets the crop mode and a stroke of 2 dp (for example, 6 px at density 3). mPaint stays
	 * transparent, so strokes are invisible until touch_up switches it to the shader.
	 */
	public void setUpCrop(int cropType) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int gap_px = (int) (2 * dm.density);

		mCropMode = cropType;

		mPaint.setStrokeWidth(gap_px);
		mPaint.setColor(Color.TRANSPARENT);

		mPaintLine.setStrokeWidth(gap_px);
		mPaintLine.setColor(Color.WHITE);
	}

	/**
	 * Recycles both bitmaps and nulls the paints, path, canvas, context and listener. Afterwards
	 * onTouchEvent returns false at its mPaint check.
	 */
	public void clearBitmap() {
		mRectNormal = null;
		mRectSelect = null;

		if (mOrgBitmap != null) {
			mOrgBitmap.recycle();
			mOrgBitmap = null;
		}
		
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mStartX = 0;
		mStartY = 0;
		mX = 0;
		mY = 0;
		mMoveRealX = 0;
		mMoveRealY = 0;
		mCanvasX = 0;
		mCanvasY = 0;
		mMode = TOUCH_MODE_INIT;
		in_gap = 0;
		mScaleMode = TOUCH_MODE_INIT;
		mTransX = 0;
		mTransY = 0;

		mMinPx = 0;
		mCanvas = null;
		mPath = null;
		mPaint = null;
		mPaintLine = null;
		mPaintSelect = null;
		mBitmapPaint = null;
		mPaintBG = null;
		mContext = null;
		mTopOffset = 0;
		mTmpFloatX = 0;
		mStrokeX_Start = 0;
		mStrokeX_End = 0;
		mStrokeY_Start = 0;
		mStrokeY_End = 0;
		mStrokeX_Width = 0;
		mStrokeX_Height = 0;
		mStrokeY_Height = 0;
		mCut_Start_X = 0;
		mCut_End_X = 0;
		mCut_Start_Y = 0;
		mCut_End_Y = 0;
		mPhase = 0;
		mViewWidth = 0;
		mViewHeight = 0;
		mCropMode = 0;
		mBitmapShader = null;
		mListener = null;
		RecycleUtils.recursiveRecycle(this);
		System.gc();
	}
	/**
	 * Turns touch handling on or off and discards any current selection.
	 */
	public void setDrawing(boolean bSet){
		mEnableDraw = bSet;
		resetDrawing();
	}
	/**
	 * Clears the selection and drops the shader, which makes the next onDraw take a fresh snapshot
	 * of the image.
	 */
	public void resetDrawing(){
		mDrawDone = false;
		mPaint.setShader(null);
		mBitmapShader = null;
		mPath.reset();
		mStartX =0;
		mStartY =0;
		mCut_Start_X = getWidth();
		mCut_End_X = 0;
		// The Y start includes mTopOffset because touch coordinates are raw screen values.
		mCut_Start_Y = (int)(getHeight()+mTopOffset);
		mCut_End_Y = 0;
		mX = 0;
		mY = 0;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Refreshes the image size and offset before the cut-out rectangle below uses them.
		resetDrawData();
				
		float[] mTmpFloats = new float[9];
		float[] mCanvasFloats = new float[9];
		View parent = (View) getParent();
		Matrix matrix = parent.getMatrix();
		matrix.getValues(mTmpFloats);

		Matrix canvarsMatrix= canvas.getMatrix();
		canvarsMatrix.getValues(mCanvasFloats);
		
		mTmpFloatX = mTmpFloats[Matrix.MTRANS_X];
		// Vertical gap between where this canvas draws and where the parent sits; onTouchEvent
		// uses it to place the Y limits.
		mTopOffset = mCanvasFloats[Matrix.MTRANS_Y]-mTmpFloats[Matrix.MTRANS_Y];
		
		
		// Renders the image a second time into a screen-sized bitmap using the same canvas matrix,
		// so the shader's pixels line up with the raw screen coordinates of the path. The extra
		// height covers the navigation bar.
		if (mBitmapShader == null) {
			int mWidth;
			
			if(mOrgBitmap != null){
				mOrgBitmap.recycle();
			}
			
			if(CaptureFeature.USE_HIDE_NAVIBAR){
				mWidth = Util.getWindowRawWidth(mContext);
			}else{
				mWidth = Util.getScreenWidth(mContext);
			}
			mOrgBitmap = Bitmap.createBitmap(mWidth,
					Util.getScreenHeight(mContext)+Util.getPxFromDip(mContext, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT)), Bitmap.Config.ARGB_8888);
			Canvas copycanvas = new Canvas(mOrgBitmap);
			copycanvas.setMatrix(canvas.getMatrix());

			super.onDraw(copycanvas);
			mBitmapShader = new BitmapShader(mOrgBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}	
		
		// Because it calls invalidate on every frame, the view redraws continuously and the dash
		// animates.
		mPaintLine.setPathEffect(makeDash(mPhase));
		mPhase += 1;
		invalidate();

		canvas.save();
		// A rectangle covering the displayed image, mapped to screen space. With EVEN_ODD, adding
		// the selection to it punches a hole, so mPaintBG dims only the outside.
		Path invers = new Path();
		invers.setFillType(Path.FillType.EVEN_ODD);
		invers.addRect(mCanvasX, mCanvasY, mCanvasX + mViewWidth, mCanvasY
				+ mViewHeight, Path.Direction.CW);
		invers.transform(canvas.getMatrix());

		// Resets the canvas to identity so paths held in screen coordinates draw unchanged;
		// restore() below brings the matrix back.
		Matrix newmatrix = new Matrix();
		canvas.setMatrix(newmatrix);

		if (mCropMode == CaptureConst.CropMode.CURVE) {
			// The selection is cut out only once it is complete; while drawing, only the outline
			// shows.
			if (mDrawDone) {
				invers.addPath(mPath);

			}

			canvas.drawPath(invers, mPaintBG);
			canvas.drawPath(mPath, mPaintLine);
			if (mUpgrade) {
				if (mMode == TOUCH_MODE_MOVE) {
					canvas.drawPath(mPath, mPaintSelect);
				}
			}
			
		} else {
			if (mDrawDone) {
				invers.addRect(mStartX - 1, mStartY - 1, mX - 1, mY - 1,
						Path.Direction.CW);
			}
			canvas.drawPath(invers, mPaintBG);
			if (mUpgrade) {
				int left, right;
				int top, bottom;

				// Orders the edges and pads them by in_gap, so the frame bounds are valid
				// whichever corner is the start. For example, mStartX=300, mX=100, in_gap=10 gives
				// left 90 and right 310.
				if (mStartX - in_gap > mX + in_gap) {
					left = (int) (mX - in_gap);
					right = (int) (mStartX + in_gap);
				} else {
					left = (int) (mStartX - in_gap);
					right = (int) (mX + in_gap);
				}

				if (mStartY - in_gap > mY + in_gap) {
					top = (int) (mY - in_gap);
					bottom = (int) (mStartY + in_gap);
				} else {
					top = (int) (mStartY - in_gap);
					bottom = (int) (mY + in_gap);
				}

				if (mMode == TOUCH_MODE_SCALE) {
					mRectSelect.setBounds(left, top, right, bottom);
					mRectSelect.draw(canvas);
				} else {
					if ( mMode == TOUCH_MODE_MOVE) {
						canvas.drawRect(mStartX - 1, mStartY - 1, mX - 1, mY - 1,
								mPaintSelect);
					}
					
					// Skips the frame in the reset state, where every corner is 0 and the bounds
					// are exactly -in_gap..in_gap.
					if ((left != (in_gap * -1) || top != (in_gap * -1)
							|| right != in_gap || bottom != in_gap)) {
						mRectNormal.setBounds(left, top, right, bottom);
						mRectNormal.draw(canvas);
					}
				}
			} else {
				// Without mUpgrade, only a plain dashed rectangle is drawn.
				canvas.drawRect(mStartX, mStartY, mX, mY, mPaintLine);
			}
		}
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean resultTouch = true;

		// Returning false declines the gesture when drawing is disabled, the view is in the
		// background, or after clearBitmap.
		if (!mEnableDraw) {
			return false;
		}
		if (!isForeground()) {
			return false;
		}
		
		if (mPaint == null) {
			return false;
		}
		
		// Raw screen coordinates are used because the path, rectangle and limits are all kept in
		// screen space.
		float real_x = event.getRawX();
		float real_y = event.getRawY();

		int realX = 0;
		int realY = 0;

		float[] mTmpFloats = new float[9];
		View parent = (View) getParent();
		Matrix matrix = parent.getMatrix();
		matrix.getValues(mTmpFloats);

		int scrnheight;
		int scrnwidth;
		int spaceXGap = 0;
		int rightMargin = 0;
		boolean calYPort = false;
			
		// This height excludes the toolbar; scrnheight is reassigned further down for the bottom
		// clamp.
		if(CaptureFeature.USE_HIDE_NAVIBAR){
			scrnheight = Util.getWindowRawHeight(mContext) - Util.getPxFromDip(mContext, getResources().getInteger(R.integer.TOOLBAR_HEIGHT));
			scrnwidth = Util.getWindowRawWidth(mContext);
		}else{
			scrnheight = Util.getScreenHeight(mContext) - Util.getPxFromDip(mContext, getResources().getInteger(R.integer.TOOLBAR_HEIGHT));
			scrnwidth = Util.getScreenWidth(mContext);
		}

		// center horizontally when the image is narrower than the screen
		if ( Util.getScreenWidth(mContext) > mViewWidth*mTmpFloats[Matrix.MSCALE_X] ) {
			// For example, a screen 1080 px wide with an 800 px image at scale 1 gives realX =
			// 140.
			realX = (int) ((Util.getScreenWidth(mContext)-mViewWidth*mTmpFloats[Matrix.MSCALE_X])/2);
		}

		if ( Util.getScreenHeight(mContext)+mTopOffset > mViewHeight*mTmpFloats[Matrix.MSCALE_Y]) {
			spaceXGap = (int) ((Util.getScreenHeight(mContext)+mTopOffset-mViewHeight*mTmpFloats[Matrix.MSCALE_Y])/2);
		}
		
		
		// A landscape screen reserves the navigation bar width on the right when one is present;
		// the thin navigation type overrides that margin.
		if ( scrnwidth > scrnheight ) {
			calYPort = false;
			if(Util.hasNavigationBar()){
				rightMargin = Util.getPxFromDip(mContext, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
			}
		} else {
			calYPort = true;
		}
		
		if(Util.getNavigationType(mContext) == CaptureConst.NAVI_TYPE_THIN){
			rightMargin = Util.getPxFromDip(mContext, getResources().getInteger(R.integer.NAVI_THIN));
		}

		// realX and realY become the image's top-left corner on screen: its offset in the view
		// times the parent scale, plus the parent translation, plus half the stroke so the outline
		// stays inside.
		if ( mViewWidth > mViewHeight ) {
			if ( calYPort == false ) {
				// landscape image on a landscape screen
    			realX = (int) (mCanvasX * mTmpFloats[Matrix.MSCALE_X] + mPaint.getStrokeWidth() / 2 + mTmpFloats[Matrix.MTRANS_X]);
    			realY = (int) mTopOffset; 
			} else {
    			if ( Util.getScreenHeight(mContext) > mViewHeight*mTmpFloats[Matrix.MSCALE_Y] ) {
    				realY = (int)((mCanvasY * mTmpFloats[Matrix.MSCALE_Y]) +
		        			(mPaint.getStrokeWidth()/2) + mTopOffset + mTmpFloats[Matrix.MTRANS_Y]);
    			} else {
        			realY = (int) mTopOffset;
    			}
			}
		} else {
			// For a portrait image below scale 1 it is centred vertically by half the spare
			// height. realX is recomputed only on a landscape screen; otherwise it keeps the
			// centring value.
			int extraPxHeight = (int) ((scrnheight - mViewHeight*mTmpFloats[Matrix.MSCALE_Y])/2);
			realY = (int) mTopOffset;
			if(1.0f > mTmpFloats[Matrix.MSCALE_Y]){
				realY += extraPxHeight;
			}else{
				realY = (int) ((mCanvasY * mTmpFloats[Matrix.MSCALE_Y]) +
						(mPaint.getStrokeWidth()/2) + mTopOffset + mTmpFloats[Matrix.MTRANS_Y]);
			}

			if(!calYPort){
				realX = (int) ((mCanvasX *  mTmpFloats[Matrix.MSCALE_X]) + 
						(mPaint.getStrokeWidth()/2) + mTmpFloats[Matrix.MTRANS_X]);
			}
		}
		
		mStrokeX_Start = realX;
		mStrokeY_Start = realY;

		// The far limits are the start plus the scaled image size, less half the stroke on X.
		mStrokeX_End = mStrokeX_Start + mViewWidth* mTmpFloats[Matrix.MSCALE_X] - mPaint.getStrokeWidth()/2;
		mStrokeY_End = mStrokeY_Start + mViewHeight* mTmpFloats[Matrix.MSCALE_Y];

		// Keeps the right limit on screen, allowing the navigation margin only in landscape.
		if ( Util.getScreenWidth(mContext)+rightMargin < mStrokeX_End ) {
			if ( calYPort == false ) {
				mStrokeX_End = Util.getScreenWidth(mContext)+rightMargin;
			} else {
				mStrokeX_End = Util.getScreenWidth(mContext);
			}
		}
		
		if(CaptureFeature.USE_HIDE_NAVIBAR){
			scrnheight = Util.getWindowRawHeight(mContext);
		}else{
			scrnheight = Util.getScreenHeight(mContext);
		}
		
		// keep the bottom edge inside the screen
		if (scrnheight < mStrokeY_End){
			if(calYPort){
				mStrokeY_End = scrnheight;
			}else{
				mStrokeY_End = Util.getScreenHeight(mContext) - mPaint.getStrokeWidth()/2;
			}
		}

		// Keeps the left limit at least half a stroke from x=0, so the outline is not clipped.
		if ( mStrokeX_Start < mPaint.getStrokeWidth() / 2 ) {
			mStrokeX_Start = mPaint.getStrokeWidth() / 2;
		}

		// Clamps the touch into the limits on both axes. For example, with x 3..1077 and y
		// 200..1800, a touch at (-5, 2000) becomes (3, 1800).
		if(real_x <= mStrokeX_Start){
			real_x = mStrokeX_Start;
			if(real_y <= mStrokeY_Start){
				real_y = mStrokeY_Start;
			}else if(real_y >= mStrokeY_End){
				real_y = mStrokeY_End;
			}
		}else if(real_x >= mStrokeX_End){
			real_x = mStrokeX_End;
			if(real_y <= mStrokeY_Start){
				real_y = mStrokeY_Start;
			}else if(real_y >= mStrokeY_End){
				real_y = mStrokeY_End;
			}
		}else{
			if(real_y <= mStrokeY_Start){
				real_y = mStrokeY_Start;
			}else if(real_y >= mStrokeY_End){
				real_y = mStrokeY_End;
			}
		}

		
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		// A second finger ends the current stroke as if it had lifted; in curve mode this closes
		// the path back to its start.
		case MotionEvent.ACTION_POINTER_DOWN:
			mMode = TOUCH_MODE_INIT;
			touchActionUp(false);
			mCheckMulti = true;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mCheckMulti = false;
			break;
				
		case MotionEvent.ACTION_DOWN:
			// On a completed selection, a touch inside the curve's bounding box starts a drag. A
			// fresh mBitmap is allocated here so the moved region can be repainted when the finger
			// lifts.
			if (mUpgrade && mDrawDone) {
				if (mCropMode == CaptureConst.CropMode.CURVE) {
					RectF bound = new RectF();
					mPath.computeBounds(bound, false);
					if (bound.contains(real_x, real_y)) {
						mMode = TOUCH_MODE_MOVE;
						mTransX = real_x;
						mTransY = real_y;
						mTouchMode = true;
						
						int mWidth ;
						if(CaptureFeature.USE_HIDE_NAVIBAR){
							mWidth = Util.getWindowRawWidth(mContext);
						}else{
							mWidth = Util.getScreenWidth(mContext);
						}
						
						mBitmap = Bitmap.createBitmap(mWidth,Util.getScreenHeight(mContext)+Util.getPxFromDip(mContext, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT)), Bitmap.Config.ARGB_8888);
						if (mCanvas == null) {
							mCanvas = new Canvas();
						}
						mCanvas.setBitmap(mBitmap);
						return true;
					}
				} else {
					// Normalises the rectangle, since either corner may be the smaller one.
					float minX = 0;
					float maxX = 0;
					float minY = 0;
					float maxY = 0;

					if (mStartX < mX) {
						minX = mStartX;
						maxX = mX;
					} else {
						minX = mX;
						maxX = mStartX;
					}

					if (mStartY < mY) {
						minY = mStartY;
						maxY = mY;
					} else {
						minY = mY;
						maxY = mStartY;
					}

					// A touch within 2*in_gap outside the rectangle grabs it. Deeper than in_gap/2
					// inside means a move; otherwise it is a resize of the nearby edges. For
					// example, with in_gap 10 and x range 100..300, x=105 is a resize with
					// SCALE_LEFT.
					if ((real_x > (minX - in_gap * 2) && real_x < (maxX + in_gap * 2))
							&& (real_y > (minY - in_gap * 2) && real_y < (maxY + in_gap * 2))) {
						if ((real_x > (minX + in_gap / 2) && real_x < (maxX - in_gap / 2))
								&& (real_y > (minY + in_gap / 2) && real_y < (maxY - in_gap / 2))) {
							mMode = TOUCH_MODE_MOVE;
						} else {
							mMode = TOUCH_MODE_SCALE;

							mScaleMode = TOUCH_MODE_INIT;
							if (real_x < (minX + in_gap * 2)) {
								mScaleMode |= SCALE_LEFT;
							} else if (real_x > (maxX - in_gap * 2)) {
								mScaleMode |= SCALE_RIGHT;
							}

							if (real_y < minY + in_gap * 2) {
								mScaleMode |= SCALE_TOP;
							} else if (real_y > (maxY - in_gap * 2)) {
								mScaleMode |= SCALE_BOTTOM;
							}
						}
						mTransX = real_x;
						mTransY = real_y;
						mTouchMode = true;
						return true;
					}
				}
			}
			// Any other down starts a new selection. Dropping the shader makes onDraw snapshot the
			// image again before touch_up paints with it.
			mRecoding = false;
			mDrawDone = false;
			mPaint.setShader(null);
			mBitmapShader = null;

			touch_start(real_x, real_y);

			// Widens the fresh cut bounds by half a stroke around the start point.
			if (mCut_Start_X > (real_x - mPaint.getStrokeWidth() / 2)) {
				mCut_Start_X = (real_x - mPaint.getStrokeWidth() / 2);
			}
			if (mCut_End_X < real_x + mPaint.getStrokeWidth() / 2) {
				mCut_End_X = real_x + mPaint.getStrokeWidth() / 2;
			}

			if (mCut_Start_Y > (real_y - mPaint.getStrokeWidth() / 2)) {
				mCut_Start_Y = (real_y - mPaint.getStrokeWidth() / 2);
			}

			if (mCut_End_Y < real_y + mPaint.getStrokeWidth() / 2) {
				mCut_End_Y = real_y + mPaint.getStrokeWidth() / 2;
			}

			invalidate(0, 0, mViewWidth, mViewHeight);
			break;

		case MotionEvent.ACTION_MOVE:
			if (!mCheckMulti) {
				if (mUpgrade && mDrawDone) {
					// Delta since the previous event, which is applied to the selection below.
					float transx = real_x - mTransX;
					float transy = real_y - mTransY;

					if (mCropMode == CaptureConst.CropMode.CURVE) {
						if (mMode == TOUCH_MODE_MOVE) {
							RectF bound = new RectF();
							mPath.computeBounds(bound, false);

							// A curve moves on an axis only if its whole bounding box stays
							// strictly inside the limits. Otherwise that axis is zeroed, so the
							// path slides along the edge.
							if (bound.left + transx > mStrokeX_Start
									&& bound.right + transx < mStrokeX_End) {

							} else {
								transx = 0;
							}

							if (bound.top + transy > mStrokeY_Start
									&& bound.bottom + transy < mStrokeY_End) {

							} else {
								transy = 0;
							}

							mPath.offset(transx, transy);
							mTransX = real_x;
							mTransY = real_y;

							return true;
						}
					} else {
						if (mMode == TOUCH_MODE_MOVE) {
							// The rectangle moves on an axis only if both corners stay strictly
							// within the limits.
							if (mStartX + transx > mStrokeX_Start
									&& mStartX + transx < mStrokeX_End
									&& mX + transx > mStrokeX_Start
									&& mX + transx < mStrokeX_End) {
								mStartX += transx;
								mX += transx;
							}

							if (mStartY + transy > mStrokeY_Start
									&& mStartY + transy < mStrokeY_End
									&& mY + transy > mStrokeY_Start
									&& mY + transy < mStrokeY_End) {
								mStartY += transy;
								mY += transy;
							}

						} else if (mMode == TOUCH_MODE_SCALE) {
							// Each flagged edge moves only while it stays at least mMinPx from the
							// opposite edge and inside the limits. Overshooting a limit snaps the
							// edge to it, while getting too small leaves it unchanged. The
							// branches choose whichever of mStartX and mX is the left edge.
							if ((mScaleMode & SCALE_LEFT) != 0) {
								if (mStartX < mX) {
									if (mStartX + transx < mX - mMinPx
											&& mStartX + transx > mStrokeX_Start) {
										mStartX += transx;
									} else {
										if (mStartX + transx < mStrokeX_Start) {
											mStartX = mStrokeX_Start;
										}
									}

								} else {
									if (mX + transx < mStartX - mMinPx
											&& mX + transx > mStrokeX_Start) {
										mX += transx;
									} else {
										if (mX + transx < mStrokeX_Start) {
											mX = mStrokeX_Start;
										}
									}
								}
							}

							if ((mScaleMode & SCALE_RIGHT) != 0) {
								if (mStartX < mX) {
									if (mX + transx > mStartX + mMinPx
											&& mX + transx < mStrokeX_End) {
										mX += transx;
									} else {
										if (mX + transx > mStrokeX_End) {
											mX = mStrokeX_End;
										}
									}
								} else {
									if (mStartX + transx > mX + mMinPx
											&& mStartX + transx < mStrokeX_End) {
										mStartX += transx;
									} else {
										if (mStartX + transx > mStrokeX_End) {
											mStartX = mStrokeX_End;
										}
									}
								}
							}

							if ((mScaleMode & SCALE_TOP) != 0) {
								if (mStartY < mY) {
									if (mStartY + transy < mY - mMinPx
											&& mStartY + transy > mStrokeY_Start) {
										mStartY += transy;
									} else {
										if (mStartY + transy < mStrokeY_Start) {
											mStartY = mStrokeY_Start;
										}
									}

								} else {
									if (mY + transy < mStartY - mMinPx
											&& mY + transy > mStrokeY_Start) {
										mY += transy;
									} else {
										if (mY + transy < mStrokeY_Start) {
											mY = mStrokeY_Start;
										}
									}
								}
							}
							
							if ((mScaleMode & SCALE_BOTTOM) != 0) {
								if (mStartY < mY) {
									if (mY + transy > mStartY + mMinPx
											&& mY + transy < mStrokeY_End) {
										mY += transy;
									} else {
										if (mY + transy > mStrokeY_End) {
											mY = mStrokeY_End;
										}
									}
								} else {
									if (mStartY + transy > mY + mMinPx
											&& mStartY + transy < mStrokeY_End) {
										mStartY += transy;
									} else {
										if (mStartY + transy > mStrokeY_End) {
											mStartY = mStrokeY_End;
										}
									}
								}
							}
						}
						mTransX = real_x;
						mTransY = real_y;

						return true;
					}
				}
				// With no selection being dragged, the touch extends the current stroke.
				touch_move(real_x, real_y);

			}
			break;

		case MotionEvent.ACTION_UP:
			// Ends a curve drag by repainting the moved path with the shader into mBitmap and
			// taking new cut bounds from the path. A rectangle falls through to the normal finish
			// below.
			if (mUpgrade && mDrawDone) {
				mMode = TOUCH_MODE_INIT;
				if (mCropMode == CaptureConst.CropMode.CURVE) {
					mDrawDone = true;
					mTouchMode = false;

					mPaint.setColor(Color.BLACK);
					mPaint.setShader(mBitmapShader);
					mCanvas.drawPath(mPath, mPaint);

					RectF bound = new RectF();
					mPath.computeBounds(bound, false);

					mCut_Start_X = bound.left;
					mCut_End_X = bound.right;
					mCut_Start_Y = bound.top;
					mCut_End_Y = bound.bottom;
					return true;
				}
			}
			mDrawDone = true;
			// Black with the snapshot shader, so touch_up fills the selection with the image
			// pixels rather than a colour.
			mPaint.setColor(Color.BLACK);
			mPaint.setShader(mBitmapShader);

			touchActionUp(true);
			break;

		default:
			break;
		}

		return resultTouch;

	}
	
	/**
	 * Runs touch_up only while a stroke is in progress, so a pointer-down followed by a final up
	 * finishes a stroke just once.
	 */
	public void touchActionUp(boolean bActionUp){
		if (mTouchMode == true) {
			mTouchMode = false;
			if (mSetBtnVisible == false) {
				mSetBtnVisible = true;
			}
			touch_up(bActionUp);

			invalidate();
		}
	}
	
	/**
	 * When the point is at or beyond a corner of the limits, appends a short curve half a stroke
	 * outward diagonally so the outline reaches into the corner. For example, with a 6 px stroke,
	 * (3, 200) at the top-left ends at (0, 197).
	 */
	private void conerRevision(float x, float y){
		if ( x <= mStrokeX_Start && y <= mStrokeY_Start ) {
			// ↖
			mPath.quadTo(x, y,
					x - mPaint.getStrokeWidth()/2,
					y - mPaint.getStrokeWidth()/2);
		} else if ( x >= mStrokeX_End && y <= mStrokeY_Start ) {
			//	↗
			mPath.quadTo(x, y,
					x + mPaint.getStrokeWidth()/2,
					y - mPaint.getStrokeWidth()/2);
		} else if ( x <= mStrokeX_Start && y >= mStrokeY_End ) {
			//	↙
			mPath.quadTo(x, y,
					x - mPaint.getStrokeWidth()/2,
					y + mPaint.getStrokeWidth()/2);
		} else if ( x >= mStrokeX_End && y >= mStrokeY_End ) {
			//	↘
			mPath.quadTo(x, y,
					x + mPaint.getStrokeWidth()/2,
					y + mPaint.getStrokeWidth()/2);

		}
	}	
	/**
	 * Allocates a new screen-sized mBitmap for each stroke, recycling the old one, and starts the
	 * path with a transparent stroke paint.
	 */
	private void touch_start(float x, float y) {

		if ( mBitmap != null ) {
			mBitmap.recycle();
		}
		int mWidth ;
		if(CaptureFeature.USE_HIDE_NAVIBAR){
			mWidth = Util.getWindowRawWidth(mContext);
		}else{
			mWidth = Util.getScreenWidth(mContext);
		}
		mBitmap = Bitmap.createBitmap(mWidth,Util.getScreenHeight(mContext)+Util.getPxFromDip(mContext, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT)), Bitmap.Config.ARGB_8888);
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		mCanvas.setBitmap(mBitmap);

		mStartX = x;
		mStartY = y;
		mCut_Start_X = getWidth();
		mCut_End_X = 0;
	
		mCut_Start_Y = (int)(getHeight()+mTopOffset);
		mCut_End_Y = 0;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.TRANSPARENT);
		mTouchMode = true;
		mDrawPoint = false;


		mPath.reset();

		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		// Stays true until a move adds a segment; a tap with no movement ends as a single point.
		mDrawPoint = true;

		conerRevision(x, y);
    
 	}

	/**
	 * Smooths the stroke by curving toward the midpoint, with the previous touch as the control
	 * point. For example, mX=100 and x=110 end the segment at 105. Moves under 2 px on both axes
	 * are skipped.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (mTouchMode) {
			mRecoding = true;
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
				conerRevision(x, y);
				moveinvalidate(x, y);

				mMoveRealX = (int) (mX + x) / 2;
				mMoveRealY = (int) (mY + y) / 2;
				mX = x;
				mY = y;

				mDrawPoint = false;
			}
			return;
		}

	}

	/**
	 * Finishes the selection and paints it into mBitmap with the current paint.
	 */
	private void touch_up(boolean bActionUp) {
		if (mPath != null && mPaint != null && mCanvas != null) {
			if (mCropMode == CaptureConst.CropMode.CURVE) {
				// A lifted tap becomes a point. A real stroke, or any end caused by a second
				// finger, is closed back to its start and filled.
				if(bActionUp){
					if (mDrawPoint) {
						mCanvas.drawPoint(mX, mY, mPaint);
					} else {
						mPath.lineTo(mX, mY);

						mPath.lineTo(mStartX, mStartY);
						mPaint.setStyle(Paint.Style.FILL);
					}
				}else{
					mPath.lineTo(mStartX, mStartY);
					mPaint.setStyle(Paint.Style.FILL);
				}

				if (!mDrawPoint) {
					mCanvas.drawPath(mPath, mPaint);
				}
				RectF bound = new RectF();
				mPath.computeBounds(bound, false);

				mCut_Start_X = bound.left;
				mCut_End_X = bound.right;
				mCut_Start_Y = bound.top;
				mCut_End_Y = bound.bottom;
			} else {
				// The rectangle is truncated to whole pixels and forced to at least mMinPx+1 per
				// side by pushing mX away from the anchor. For example, with mMinPx 50, start 100
				// and mX 120, diff is 31, giving mX 151. If the limit is 140, both corners shift
				// back by 11, to 140 and 89.
				mPaint.setStyle(Paint.Style.FILL);
				mDrawDone = true;
				mStartX = (int) mStartX;
				mX = (int) mX;
				if (Math.abs(mStartX - mX) < (mMinPx + 1)) {
					int diff = (int)((mMinPx + 1) - Math.abs(mStartX - mX));
					if (mStartX <= mX) {
						mX = mX + diff;
						if( mX > mStrokeX_End ){
							diff = (int)(mX - mStrokeX_End);
							mX = mX - diff;
							mStartX = mStartX - diff;
						}
					} else {
						mX = mX - diff;
						if( mX < mStrokeX_Start ){
							diff = (int)(mStrokeX_Start - mX);
							mX = mX + diff;
							mStartX = mStartX + diff;
						}
					}
				}
				if (Math.abs(mStartY - mY) < (mMinPx + 1)) {
					int diff = (int)((mMinPx + 1) - Math.abs(mStartY - mY));
					if (mStartY <= mY) {
						mY = mY + diff;
						if( mY > mStrokeY_End ){
							diff = (int)(mY - mStrokeY_End);
							mY = mY - diff;
							mStartY = mStartY - diff;
						}
					} else {
						mY = mY - diff;
						if( mY < mStrokeY_Start ){
							diff = (int)(mStrokeY_Start - mY);
							mY = mY + diff;
							mStartY = mStartY + diff;
						}
					}
				}

				// A corner left of 0 moves the rectangle so it starts at 0, keeping its width.
				if (mX < 0 || mStartX < 0) {
					int diff =  (int) Math.abs(mStartX - mX);
					mX = diff;
					mStartX = 0;
				}
				mCanvas.drawRect(mStartX, mStartY, mX, mY, mPaint);
				// The cut bounds are stored normalised, as left below right and top below bottom.
				if (mStartX < mX) {
					mCut_Start_X = mStartX;
					mCut_End_X = mX;
				} else {
					mCut_Start_X = mX;
					mCut_End_X = mStartX;
				}

				if (mStartY < mY) {
					mCut_Start_Y = mStartY;
					mCut_End_Y = mY;
				} else {
					mCut_Start_Y = mY;
					mCut_End_Y = mStartY;
				}
			
			}
			mDrawPoint = false;
		} else {
			mDrawPoint = false;

		}
	}

	/**
	 * Invalidates the area around the newest segment, padded by the stroke width plus the distance
	 * from the last midpoint, on the side toward the new point. It is clamped at 0, at the right
	 * limit, and at the view height plus mTopOffset.
	 */
	private void moveinvalidate(float x, float y) {

		int gabSizeX = (int) mPaint.getStrokeWidth()
				+ (int) Math.abs(mMoveRealX - mX);
		int gabSizeY =  (int) mPaint.getStrokeWidth()
				+ (int) Math.abs(mMoveRealY - mY);

		int gabX = 0;
		int gabY = 0;

		if ((mX - x) <= 0) {
			gabX = -gabSizeX;
		} else if ((mX - x) > 0) {
			gabX = gabSizeX;
		}

		if ((mY - y) <= 0) {
			gabY = -gabSizeY;
		} else if ((mY - y) > 0) {
			gabY = gabSizeY;
		}
		
		int check_X_Gap_1 = (int)(mX + gabX);
		int check_X_Gap_2 = (int)(x - gabX);

		int minX_Value = 0;
		int maxX_Value = 0;

		if (check_X_Gap_1 < check_X_Gap_2) {
			minX_Value = check_X_Gap_1;
			maxX_Value = check_X_Gap_2;
		} else if (check_X_Gap_1 > check_X_Gap_2) {
			minX_Value = check_X_Gap_2;
			maxX_Value = check_X_Gap_1;
		} 


		int check_Y_Gap_1 = (int)(mY + gabY);
		int check_Y_Gap_2 = (int) (y - gabY);

		int minY_Value = 0;
		int maxY_Value = 0;

		if (check_Y_Gap_1 < check_Y_Gap_2) {
			minY_Value = check_Y_Gap_1;
			maxY_Value = check_Y_Gap_2;
		} else if (check_Y_Gap_1 > check_Y_Gap_2) {
			minY_Value = check_Y_Gap_2;
			maxY_Value = check_Y_Gap_1;
		}

		if (minX_Value < 0) {
			minX_Value = 0;
		}

		if (minY_Value < 0) {
			minY_Value = 0;
		}

		if (maxX_Value > (int)mStrokeX_End) {
			maxX_Value = (int)mStrokeX_End;
		}

		if (maxY_Value > (int)(getHeight()+ mTopOffset)) {
			maxY_Value = (int)(getHeight()+ mTopOffset);
		}
		
		invalidate(minX_Value, minY_Value, maxX_Value, maxY_Value);
	}

	public Boolean saveCropBitmap(String filePath) {
		return true;
	}

	
	/**
	 * True once the current curve stroke has moved; it is cleared on each new touch down.
	 */
	public boolean getRecoding() {
		return mRecoding;
	}

	public int getCropMode() {
		return mCropMode;
	}
}
