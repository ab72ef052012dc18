/*
 * An image item sits in a fixed-size area, and the user can drag it, resize it from its border
 * band and rotate it with a top handle. The constructor sizes the item to hold the image, the
 * frame gaps and a strip on top for the rotate button, then builds the photo view, edit frame and
 * buttons. onTouchEvent takes one pointer at a time: a down event starts a zoom (a border hit in
 * edit mode), a rotation (armed earlier by onTouch on the rotate button) or a move, and each later
 * move goes to zoomAction, rotateAction or touch_move. The current size lives in the shared
 * mMainLayout params, which onMeasure imposes, and the position lives in the view's translation. A
 * short tap or the delete button reports to the listener, and clearResource releases the children
 * and the bitmap.
 */
package com.almero.app.skyquicknote.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.RecycleUtils;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.listener.AddImageListener;

import java.util.List;

/**
 * The class is its own touch listener for the frame and rotate button, and its own click listener
 * for the delete button.
 */
public class AddImage extends AddItemParent implements View.OnTouchListener,
		View.OnClickListener {

	private Context mContext;
	private RelativeLayout.LayoutParams mMainLayout;
	/**
	 * These are pixel sizes converted from dip once in the constructor; mTempTopMargin pushes the
	 * photo and frame down below the rotate-button strip.
	 */
	private int mTempTopMargin, mRotateBtnSize, mDeleteBtnSize, in_gap, ex_gap,
			mEdgeTolerance;
	private boolean isEnableMove = true;
	private AddImageListener mListener;
	private boolean isEditMode = false;
	/**
	 * mViewWidth/mViewHeight are the bounds of the enclosing area and mMainWidth/mMainHeight are
	 * the item's outer size. mMinSize/mMaxSize limit the width; the height limits add
	 * mRotateBtnSize on top.
	 */
	private int mViewWidth, mViewHeight, mMainWidth, mMainHeight, mMinSize,
			mMaxSize;

	/**
	 * mPrevZoomX/Y hold window-relative raw coordinates, while mPrevRotX/Y hold coordinates local
	 * to the view.
	 */
	private float mPrevZoomX = 0, mPrevZoomY = 0;
	private float mPrevRotX = 0, mPrevRotY = 0;
	private double mPrevDegree = 0;

	private float mPrevX, mPrevY, mStartX, mStartY;
	private boolean isZoom = false, isRotate = false, isNormalDegree,
			isClicked = true;
	private int mImageTag = 0, mRightOrLeft, mTopOrBottom;
	private ImageView mPhotoView, mEditFrame, mRotateBtn, mDeleteBtn;
	private TextView mGuideText;
	/**
	 * mScreenZoom divides every touch delta and is set by setScreenZoomRate; mRate is the long
	 * side over the short side of the image part, captured when a zoom starts.
	 */
	private float mScreenZoom, mRate;
	private int mImageAttr;
	private String mImagePath;
	private double[] mLocation = null;
	private Bitmap mAddTempImg;
	private List<Bitmap> mAddFlashImg;

	private static final int rotate_btn_id = 0;
	private static final int delete_btn_id = 1;
	private int mFlashIconAction = 0;
	private boolean isFlashRunning = false;

	private Handler mHandler;
	/**
	 * Holds the last value given to setTransparency, before the lower clamp is applied.
	 */
	private int mTrans = 254;

	/**
	 * width/height are the bounds of the enclosing area; imageWidth/imageHeight are the source
	 * image size before any minimum-size scaling.
	 */
	public AddImage(Context context, int width, int height, int imageWidth,
			int imageHeight, float deg, boolean mode, int attr, int trans) {
		super(context, 0);
		mContext = context;
		setLayoutParams(new RelativeLayout.LayoutParams(30, 30));
		mMainLayout = (RelativeLayout.LayoutParams) getLayoutParams();
		mRotateBtnSize = Util.getPxFromDip(mContext, CaptureConst.ROTATE_BUTTON_SIZE);
		mTempTopMargin = mRotateBtnSize - Util.getPxFromDip(mContext, 3);
		mDeleteBtnSize = Util.getPxFromDip(mContext, CaptureConst.DELETE_BUTTON_SIZE);
		in_gap = Util.getPxFromDip(mContext, CaptureConst.EDIT_MODE_IN_GAP);
		ex_gap = Util.getPxFromDip(mContext, CaptureConst.EDIT_MODE_EX_GAP);
		mEdgeTolerance = Util.getPxFromDip(mContext, 5);
		mViewWidth = width;
		mViewHeight = height;
		mMainWidth = imageWidth;
		mMainHeight = imageHeight;
		// mMaxSize is the larger side of the enclosing area.
		mMinSize = Util.getPxFromDip(mContext, CaptureConst.ADD_IMAGE_MIN_SIZE);
		mMaxSize = Math.max(mViewWidth, mViewHeight);
		float rate = 1.0f;
		// The limits are reduced by the frame gaps so that they apply to the image part alone.
		int tempMin = mMinSize - ex_gap - in_gap;
		int tempMax = mMaxSize - ex_gap - in_gap;
		// An image below the minimum is scaled up with its aspect ratio kept. For example, with
		// tempMin 100 and a 20 px strip, a 50x40 image has both sides too small; height is not
		// greater than width, so rate = (100-20)/40 = 2 and the image becomes 100x80.
		if (mMainWidth < tempMin || mMainHeight < tempMin - mRotateBtnSize) {
			if (mMainWidth < tempMin
					&& mMainHeight < tempMin - mRotateBtnSize) {
				if (mMainHeight > mMainWidth)
					rate = (float) tempMin / mMainWidth;
				else
					rate = (float) (tempMin - mRotateBtnSize) / mMainHeight;
			} else if (mMainWidth < tempMin)
				rate = (float) tempMin / mMainWidth;
			else if (mMainHeight < tempMin - mRotateBtnSize)
				rate = (float) (tempMin - mRotateBtnSize) / mMainHeight;

			mMainWidth *= rate;
			mMainHeight *= rate;

			// After scaling, each side is capped at the maximum, which can change the aspect ratio
			// of a very long image.
			if (mMainWidth > tempMax)
				mMainWidth = tempMax;
			if (mMainHeight > tempMax - mRotateBtnSize)
				mMainHeight = tempMax - mRotateBtnSize;
		}
		// Outer size is the image plus both gaps, and the height also gets the button strip. With
		// 10 px gaps the 100x80 example becomes 120x120.
		mMainHeight += ex_gap + in_gap + mRotateBtnSize;
		mMainWidth += ex_gap + in_gap;
		int tempLeft = mMainWidth - ex_gap;
		int tempTop = mMainHeight - ex_gap - mRotateBtnSize;
		setLayoutParams(new RelativeLayout.LayoutParams(mMainWidth, mMainHeight));
		mMainLayout = (RelativeLayout.LayoutParams) getLayoutParams();

		mPhotoView = new ImageView(context);
		// The photo is inset by half of each gap on every side, plus mTempTopMargin at the top, so
		// it sits inside the frame and below the button.
		mPhotoView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		((RelativeLayout.LayoutParams) mPhotoView.getLayoutParams()).setMargins(in_gap / 2
				+ ex_gap / 2, in_gap / 2 + ex_gap / 2 + mTempTopMargin,
				in_gap / 2 + ex_gap / 2, in_gap / 2 + ex_gap / 2);

		this.addView(mPhotoView);
		// The children must exist before setEditMode changes their visibility.
		initEditLayout();
		setEditMode(mode);
		setRotation(deg);
		setTransparency(trans);
	}

	/**
	 * Builds the frame and the two buttons, all hidden at first. The frame and rotate button send
	 * touches to onTouch and the delete button sends clicks to onClick.
	 */
	private void initEditLayout() {
		mEditFrame = new ImageView(mContext);
		mEditFrame.setBackgroundResource(R.drawable.edit_mode_frame);
		mEditFrame.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		((RelativeLayout.LayoutParams) mEditFrame.getLayoutParams()).setMargins(ex_gap / 2,
				ex_gap / 2 + +mTempTopMargin, ex_gap / 2, ex_gap / 2);
		this.addView(mEditFrame);
		mEditFrame.setVisibility(View.GONE);
		mEditFrame.setOnTouchListener(this);

		mRotateBtn = new ImageView(mContext);
		// These ids are how onTouch tells the rotate button apart from the frame.
		mRotateBtn.setId(rotate_btn_id);
		mRotateBtn.setImageDrawable(this.getResources().getDrawable(
				R.drawable.edit_mode_rotate));
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mRotateBtnSize, mRotateBtnSize);
		// The rotate button is centred horizontally in the top strip.
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.setMargins(0, +ex_gap / 2, 0, 0);
		addView(mRotateBtn, param);
		mRotateBtn.setVisibility(View.GONE);
		mRotateBtn.setOnTouchListener(this);

		mDeleteBtn = new ImageView(mContext);
		mDeleteBtn.setId(delete_btn_id);
		mDeleteBtn.setImageDrawable(this.getResources().getDrawable(
				R.drawable.edit_mode_close));
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(mDeleteBtnSize, mDeleteBtnSize);
		// The delete button sits at the frame's top-right corner, inset by ex_gap.
		param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param2.setMargins(0, ex_gap + mTempTopMargin, ex_gap, 0);
		addView(mDeleteBtn, param2);
		mDeleteBtn.setVisibility(View.GONE);
		mDeleteBtn.setOnClickListener(this);
	}

	private void setEditMode(boolean mode) {
		int vis = (mode) ? View.VISIBLE : View.GONE;
		mEditFrame.setVisibility(vis);
		mRotateBtn.setVisibility(vis);
		mDeleteBtn.setVisibility(vis);
		isEditMode = mode;
	}

	/**
	 * Alpha is trans/255, computed as trans / 2.55 * 0.01, so 254 gives about 0.996. Values under
	 * 20 act as 20 (about 0.078), so the image never disappears completely. Once clearResource has
	 * nulled mPhotoView, the call does nothing.
	 */
	public void setTransparency(int trans) {
		if (mPhotoView != null) {
			mTrans = trans;
			if (trans < 20)
				trans = 20;
			mPhotoView.setAlpha((float) (trans / 2.55 * 0.01));
			mPhotoView.invalidate();
		}
	}

	/**
	 * Clamps an initial translation by the item's centre. A centre past the right or bottom edge
	 * is pulled back to mEdgeTolerance inside that edge; a centre left of or above 0 sets the
	 * translation to 0.
	 */
	public void setStartPos(int x, int y) {
		if (mMainWidth / 2 + x > mViewWidth) {
			x = mViewWidth - (mMainWidth / 2) - mEdgeTolerance;
		} else if (mMainWidth / 2 + x < 0) {
			x = 0;
		}
		if (mMainHeight / 2 + y > mViewHeight) {
			y = mViewHeight - (mMainHeight / 2) - mEdgeTolerance;
		} else if (mMainHeight / 2 + y < 0) {
			y = 0;
		}

		setTranslationX(x);
		setTranslationY(y);
	}

	/**
	 * x and y are screen-pixel deltas, scaled down by mScreenZoom. If the resulting centre would
	 * pass within mEdgeTolerance of a side, the translation snaps so the centre sits exactly on
	 * that side and the delta is dropped. Example: area width 1000, item width 200, translation
	 * 850, delta 60 gives 1010 > 995, so fx becomes 900 and the centre is 1000.
	 */
	public void setPos(int x, int y) {
		x /= mScreenZoom;
		y /= mScreenZoom;
		float fx = getTranslationX();
		float fy = getTranslationY();
		if (x + fx + this.getLayoutParams().width / 2 > mViewWidth
				- mEdgeTolerance) {
			fx = mViewWidth - this.getLayoutParams().width / 2;
			x = 0;
		} else if (x + fx + this.getLayoutParams().width / 2 < mEdgeTolerance) {
			fx = this.getLayoutParams().width / 2 * -1;
			x = 0;
		}
		if (y + fy + this.getLayoutParams().height / 2 > mViewHeight
				- mEdgeTolerance) {
			fy = mViewHeight - this.getLayoutParams().height / 2;
			y = 0;
		} else if (y + fy + this.getLayoutParams().height / 2 < mEdgeTolerance) {
			fy = this.getLayoutParams().height / 2 * -1;
			y = 0;
		}
		setTranslationX(x + fx);
		setTranslationY(y + fy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnableMove) {
			return false;
		}

		float getX = event.getRawX();
		float getY = event.getRawY();

		// Raw coordinates are relative to the screen; subtracting the root window's offset makes
		// them relative to the window.
		WindowManager.LayoutParams parm = (WindowManager.LayoutParams) this
				.getRootView().getLayoutParams();
		if (parm != null) {
			getX -= parm.x;
			getY -= parm.y;
		}
		if (event.getPointerCount() > 1) {
			return false;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// A down event inside the top strip is ignored unless rotation was armed by the rotate
			// button, so touches above the frame are not taken by this view.
			if (!isRotate) {
				if (event.getY() < mRotateBtnSize)
					return false;
			}
			if (mListener != null) {
				mListener.addItemClickCheck(this, true);
				isClicked = true;
			}
			// Rotation uses coordinates local to the view, while zoom and move use the
			// window-relative raw ones.
			if (isRotate) {
				mPrevRotX = event.getX();
				mPrevRotY = event.getY();
			}
			if (!isRotate && isEditMode) {
				if (detectTouch(event.getX(), event.getY())) {
					isZoom = true;
					mEditFrame.setActivated(true);
					mRotateBtn.setActivated(true);
					mDeleteBtn.setActivated(true);
					mPrevZoomX = getX;
					mPrevZoomY = getY;
					// mRate fixes the aspect ratio for the corner drag. Example: width 200 and
					// height 120 with a 20 px strip gives an image height of 100, so mRate =
					// 200/100 = 2.
					if (mMainLayout.height - mRotateBtnSize > mMainLayout.width)
						mRate = (float) (mMainLayout.height - mRotateBtnSize)
								/ mMainLayout.width;
					else
						mRate = (float) (mMainLayout.width)
								/ (mMainLayout.height - mRotateBtnSize);
				} else {
					// A touch inside the frame only shows the pressed state; the drag then moves
					// the item.
					mEditFrame.setSelected(true);
					mDeleteBtn.setSelected(true);
				}
			}
			touch_start(getX, getY);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves do nothing outside edit mode, so the item can only be dragged, resized or
			// rotated while it is being edited.
			if (!isEditMode)
				break;
			if (isZoom)
				zoomAction(getX, getY);
			else if (isRotate)
				rotateAction(event.getX(), event.getY());
			else
				touch_move(getX, getY);
			break;
		case MotionEvent.ACTION_UP:
			if (mListener != null) {
				mListener.addItemClickCheck(this, false);
				isClicked = false;
			}
			// A tap means under 300 ms and under 20 px of travel on each axis from the down point.
			if ((event.getEventTime() - event.getDownTime()) < 300) {
				if (Math.abs(mStartX - getX) < 20
						&& Math.abs(mStartY - getY) < 20) {
					touch_up();
				}
			}
			if (isZoom) {
				isZoom = false;
				mEditFrame.setActivated(false);
				mRotateBtn.setActivated(false);
				mDeleteBtn.setActivated(false);
			} else if (isRotate) {
				isRotate = false;
				mRotateBtn.setActivated(false);
				mEditFrame.setActivated(false);
				mDeleteBtn.setActivated(false);
			}
			// The pressed state set on an interior touch is cleared on every release.
			if (mEditFrame.isSelected()) {
				mEditFrame.setSelected(false);
				mDeleteBtn.setSelected(false);
			}
			break;
		}

		return isEditMode ? true : false;
	}

	private void touch_start(float x, float y) {
		mPrevX = x;
		mPrevY = y;
		mStartX = x;
		mStartY = y;
	}

	/**
	 * The step is computed by Util.getItemMoveDistance from the previous point, and the previous
	 * point is updated after setPos, so each move applies only the new part of the drag.
	 */
	private void touch_move(float x, float y) {
		PointF pos;
		pos = Util.getItemMoveDistance(x, y, mPrevX, mPrevY);

		setPos((int) pos.x, (int) pos.y);
		this.requestLayout();

		mPrevX = x;
		mPrevY = y;
	}

	private void touch_up() {
		if (mListener != null) {
			mListener.imgTempletSelect(this);
		}
	}

	/**
	 * The rotation is cleared while the size and translation are recomputed and is restored at the
	 * end. midX/midY record the centre before the resize, for later recentring.
	 */
	private void zoomAction(float getX, float getY) {
		int extX = 0, extY = 0;
		float degree = getRotation();
		setRotation(0);
		int oldLeft = (int) getTranslationX();
		int oldTop = (int) getTranslationY();
		int midX = oldLeft + mMainLayout.width / 2;
		int midY = oldTop + mMainLayout.height / 2;
		int afterLeft = oldLeft, afterTop = oldTop;
		// At 0 or 180 degrees horizontal finger motion drives the width. At 90 or 270 degrees the
		// axes swap: vertical motion drives the width and horizontal motion drives the height.
		if (isNormalDegree) {
			if (mRightOrLeft == CaptureConst.ZoomState.RIGHT)
				extX = (int) (getX - mPrevZoomX);
			else if (mRightOrLeft == CaptureConst.ZoomState.LEFT)
				extX = (int) (mPrevZoomX - getX);
			if (mTopOrBottom == CaptureConst.ZoomState.TOP)
				extY = (int) (mPrevZoomY - getY);
			else if (mTopOrBottom == CaptureConst.ZoomState.BOTTOM)
				extY = (int) (getY - mPrevZoomY);
		} else {
			if (mRightOrLeft == CaptureConst.ZoomState.RIGHT)
				extX = (int) (getY - mPrevZoomY);
			else if (mRightOrLeft == CaptureConst.ZoomState.LEFT)
				extX = (int) (mPrevZoomY - getY);
			if (mTopOrBottom == CaptureConst.ZoomState.TOP)
				extY = (int) (getX - mPrevZoomX);
			else if (mTopOrBottom == CaptureConst.ZoomState.BOTTOM)
				extY = (int) (mPrevZoomX - getX);
		}
		extX /= mScreenZoom;
		extY /= mScreenZoom;
		// A width below the minimum grows to exactly the minimum, while a step past the maximum is
		// dropped. The height bounds are shifted by the strip.
		if (mMainLayout.width + extX < mMinSize)
			extX = mMinSize - mMainLayout.width;
		else if (mMainLayout.width + extX > mMaxSize)
			extX = 0;
		if (mMainLayout.height + extY < mMinSize + mRotateBtnSize)
			extY = mMinSize - mMainLayout.height + mRotateBtnSize;
		else if (mMainLayout.height + extY > mMaxSize + mRotateBtnSize)
			extY = 0;
		// Edge drag (one axis is NO_ACTION): on a left or top edge the translation moves by the
		// growth, so the opposite edge stays in place.
		if (mRightOrLeft == CaptureConst.ZoomState.NO_ACTION
				|| mTopOrBottom == CaptureConst.ZoomState.NO_ACTION) {

			if (mRightOrLeft == CaptureConst.ZoomState.LEFT)
				afterLeft = oldLeft - extX;
			if (mTopOrBottom == CaptureConst.ZoomState.TOP)
				afterTop = oldTop - extY;
		} else {
			// Corner drag: the axis with more motion drives, and the other axis is derived from
			// mRate. Example: 200 wide, image 100 high, mRate 2, extX 40, extY 10 gives extY =
			// 240/2 - 100 = 20.
			if (mMainLayout.width > mMainLayout.height - mRotateBtnSize) {
				if (Math.abs(extX) < Math.abs(extY))
					extX = (int) ((mMainLayout.height - mRotateBtnSize + extY)
							* mRate - mMainLayout.width);
				else
					extY = (int) ((mMainLayout.width + extX) / mRate - (mMainLayout.height - mRotateBtnSize));
			} else {
				if (Math.abs(extX) < Math.abs(extY))
					extX = (int) ((mMainLayout.height - mRotateBtnSize + extY)
							/ mRate - mMainLayout.width);
				else
					extY = (int) ((mMainLayout.width + extX) * mRate - (mMainLayout.height - mRotateBtnSize));
			}
			// A derived size outside the limits cancels the whole step.
			if (mMainLayout.width + extX < mMinSize
					|| mMainLayout.width + extX > mMaxSize
					|| mMainLayout.height + extY < mMinSize + mRotateBtnSize
					|| mMainLayout.height + extY > mMaxSize + mRotateBtnSize) {
				extX = extY = 0;
			} else if (extX != 0 && extY != 0) {
				if (mRightOrLeft == CaptureConst.ZoomState.LEFT)
					afterLeft = oldLeft - extX;
				if (mTopOrBottom == CaptureConst.ZoomState.TOP)
					afterTop = oldTop - extY;
			} else {// 둘 중에 하나만 0 이면 실행 안하게
				extX = extY = 0;
			}
		}
		// The aft2 values predict the new box only so that its centre can be tested against the
		// area edges.
		int aft2Width = mMainLayout.width + extX;
		int aft2Height = mMainLayout.height + extY;
		int aft2Left = afterLeft;
		int aft2Top = afterTop;
		// At 90 or 270 degrees the prediction is recentred on the old midpoint and then shifted
		// along the swapped axis.
		if (!isNormalDegree) {
			int tempL = aft2Left + aft2Width / 2;
			int tempT = aft2Top + aft2Height / 2;
			int tempXX = tempL - midX;
			int tempYY = tempT - midY;
			aft2Left -= tempXX;
			aft2Top -= tempYY;
			if (mRightOrLeft == CaptureConst.ZoomState.RIGHT) {
				aft2Top += tempXX;
			} else if (mRightOrLeft == CaptureConst.ZoomState.LEFT) {
				aft2Top += tempXX;
			}
			if (mTopOrBottom == CaptureConst.ZoomState.TOP) {
				aft2Left -= tempYY;
			} else if (mTopOrBottom == CaptureConst.ZoomState.BOTTOM) {
				aft2Left -= tempYY;
			}
		}

		boolean isCornerSens = false;
		int tempCenterX = aft2Left + aft2Width / 2;
		int tempCenterY = aft2Top + aft2Height / 2;

		if (checkOnEdgeX(tempCenterX) || checkOnEdgeY(tempCenterY)) {
			isCornerSens = true;
		}

		// The new size goes into the shared params; onMeasure applies them when requestLayout
		// runs.
		mMainLayout.width += extX;
		mMainLayout.height += extY;
		setTranslationX(afterLeft);
		setTranslationY(afterTop);

		// When the predicted centre reaches an edge, the translation on that axis is corrected to
		// keep the old centre, so the item grows both ways instead of crossing the edge.
		if (isNormalDegree) { // 0, 180도 근처일때
			if (isCornerSens) {// 모서리에 닿을 경우. cornerSens
				if (checkOnEdgeX(tempCenterX)) {
					int centerX = mMainLayout.width / 2 + afterLeft;
					int tempX2 = centerX - midX;
					setTranslationX(afterLeft - tempX2);
				}
				if (checkOnEdgeY(tempCenterY)) {
					int centerY = mMainLayout.height / 2 + afterTop;
					int tempY2 = centerY - midY;
					setTranslationY(afterTop - tempY2);
				}
			}
		} else { // 90 , 270 근처일때
			// The item is first recentred on the old midpoint. Unless an edge is reached, the
			// dragged side then moves along the rotated axis; an axis at an edge stays centred,
			// and when both axes are at edges the item stays fully centred.
			int afterCenterX = mMainLayout.width / 2 + afterLeft;
			int afterCenterY = mMainLayout.height / 2 + afterTop;
			int tempZ = afterCenterX - midX;
			int tempW = afterCenterY - midY;
			int afterRotateLeft = afterLeft - tempZ;
			int afterRotateTop = afterTop - tempW;
			setTranslationX(afterRotateLeft);
			setTranslationY(afterRotateTop);

			if (!isCornerSens) {// 모서리에 닿은 상태가 아닐 경우. cornerSensX;
				if (mRightOrLeft == CaptureConst.ZoomState.RIGHT) {
					afterRotateTop += tempZ;
				} else if (mRightOrLeft == CaptureConst.ZoomState.LEFT) {
					afterRotateTop += tempZ;
				}

				if (mTopOrBottom == CaptureConst.ZoomState.TOP) {
					afterRotateLeft -= tempW;
				} else if (mTopOrBottom == CaptureConst.ZoomState.BOTTOM) {
					afterRotateLeft -= tempW;
				}
				setTranslationX(afterRotateLeft);
				setTranslationY(afterRotateTop);
			} else { // 모서리에 닿은 상태일 경우. cornerSensO
				if (checkOnEdgeX(tempCenterX) && checkOnEdgeY(tempCenterY)) {
				} else if (checkOnEdgeX(tempCenterX)) {
					if (mRightOrLeft == CaptureConst.ZoomState.RIGHT) {
						afterRotateTop += tempZ;
					} else if (mRightOrLeft == CaptureConst.ZoomState.LEFT) {
						afterRotateTop += tempZ;
					}
					setTranslationY(afterRotateTop);
				} else if (checkOnEdgeY(tempCenterY)) {
					if (mTopOrBottom == CaptureConst.ZoomState.TOP) {
						afterRotateLeft -= tempW;
					} else if (mTopOrBottom == CaptureConst.ZoomState.BOTTOM) {
						afterRotateLeft -= tempW;
					}
					setTranslationX(afterRotateLeft);
				}
			}
		}
		// The reference point advances only on an axis that actually changed. A cancelled step
		// keeps measuring from the old point until the motion passes the limit.
		if ((isNormalDegree && extX != 0) || (!isNormalDegree && extY != 0)) {
			mPrevZoomX = getX;
		}
		if ((isNormalDegree && extY != 0) || (!isNormalDegree && extX != 0)) {
			mPrevZoomY = getY;
		}
		// The rotation is restored and a new layout is requested so that onMeasure picks up the
		// size.
		setRotation(degree);
		this.requestLayout();
	}

	/**
	 * Mode 0 is the whole item below the strip. Mode 1 is an inner rectangle inset by ex_gap + 20
	 * px, and the inset shrinks to ex_gap/3 + 20 for small items. Any other mode gives an empty
	 * rectangle, so the result is false.
	 */
	private boolean isValidTouch(int mode, int x, int y) {
		Rect rect = new Rect();
		if (mode == 0)
			rect.set(0, mRotateBtnSize, mMainLayout.width, mMainLayout.height);
		else if (mode == 1) {
			int tempLeft = ex_gap + 20;
			int tempTop = ex_gap + 20 + mRotateBtnSize;
			int tempRight = mMainLayout.width - 20 - ex_gap;
			int tempBottom = mMainLayout.height - 20 - ex_gap;
			if (mMainLayout.width < (mMinSize - mRotateBtnSize) * 3) {
				tempLeft = ex_gap / 3 + 20;
				tempRight = mMainLayout.width - 20 - ex_gap / 3;
			}
			if (mMainLayout.height < (mMinSize - mRotateBtnSize) * 3
					+ mRotateBtnSize) {
				tempTop = mRotateBtnSize + 20 + ex_gap / 3;
				tempBottom = mMainLayout.height - 20 - ex_gap / 3;
			}
			rect.set(tempLeft, tempTop, tempRight, tempBottom);
		}
		return rect.contains(x, y);
	}

	/**
	 * Returns true for a touch in the border band, meaning below the strip and outside the inner
	 * rectangle. It also sets mRightOrLeft/mTopOrBottom and isNormalDegree for zoomAction, and
	 * leaves both states at NOT_SELECTED otherwise.
	 */
	private boolean detectTouch(float getX, float getY) {
		// rightOrLeft, topOrBottom : 1-move, 3-nomal right, 2-Not nomal right,
		// 5-nomal bottom, 4-Not nomal bottom
		boolean isZoom = false;
		int tempX = (int) getX, tempY = (int) getY;
		float degree = getRotation();
		float MARG_DISTANCE = 70f;
		mRightOrLeft = CaptureConst.ZoomState.NOT_SELECTED;
		mTopOrBottom = CaptureConst.ZoomState.NOT_SELECTED;
		isNormalDegree = true;
		int intDegree;
		if ((degree > 315 && degree < 360) || (degree >= 0 && degree <= 45)) {// 0도
			intDegree = CaptureConst.Rotate.DEGREE_315_TO_45;
			isNormalDegree = true;
		} else if (degree > 45 && degree <= 135) {// 90도
			intDegree = CaptureConst.Rotate.DEGREE_45_TO_135;
			isNormalDegree = false;
		} else if (degree > 135 && degree <= 225) {// 180도
			intDegree = CaptureConst.Rotate.DEGREE_135_TO_225;
			isNormalDegree = true;
		} else {// 270도
			intDegree = CaptureConst.Rotate.DEGREE_225_TO_315;
			isNormalDegree = false;
		}

		if (isValidTouch(0, tempX, tempY) && !isValidTouch(1, tempX, tempY)) {
			int rightTap, leftTap, bottomTap, topTap;
			rightTap = mMainLayout.width - tempX;
			leftTap = tempX;
			bottomTap = mMainLayout.height - tempY;
			topTap = tempY;
			// A touch more than 70 px from both sides on an axis gives no resize on that axis,
			// which turns the touch into an edge drag.
			if (tempX >= MARG_DISTANCE
					&& tempX <= this.getWidth() - MARG_DISTANCE) {
				mRightOrLeft = CaptureConst.ZoomState.NO_ACTION;
			}
			if (tempY >= MARG_DISTANCE + mRotateBtnSize
					&& tempY <= this.getHeight() - MARG_DISTANCE) {
				mTopOrBottom = CaptureConst.ZoomState.NO_ACTION;
			}

			// The nearer side is chosen, and it is mirrored when the rotation falls between 135
			// and 315 degrees, because the view is turned over.
			if (mRightOrLeft != CaptureConst.ZoomState.NO_ACTION) {
				if (rightTap >= leftTap) {
					if (intDegree == CaptureConst.Rotate.DEGREE_135_TO_225
							|| intDegree == CaptureConst.Rotate.DEGREE_225_TO_315) {
						mRightOrLeft = CaptureConst.ZoomState.RIGHT;
					} else {
						mRightOrLeft = CaptureConst.ZoomState.LEFT;
					}
				} else {
					if (intDegree == CaptureConst.Rotate.DEGREE_135_TO_225
							|| intDegree == CaptureConst.Rotate.DEGREE_225_TO_315) {
						mRightOrLeft = CaptureConst.ZoomState.LEFT;
					} else {
						mRightOrLeft = CaptureConst.ZoomState.RIGHT;
					}
				}
			}
			if (mTopOrBottom != CaptureConst.ZoomState.NO_ACTION) {
				if (bottomTap >= topTap) {
					if (intDegree == CaptureConst.Rotate.DEGREE_135_TO_225
							|| intDegree == CaptureConst.Rotate.DEGREE_225_TO_315) {
						mTopOrBottom = CaptureConst.ZoomState.BOTTOM;
					} else {
						mTopOrBottom = CaptureConst.ZoomState.TOP;
					}
				} else {
					if (intDegree == CaptureConst.Rotate.DEGREE_135_TO_225
							|| intDegree == CaptureConst.Rotate.DEGREE_225_TO_315) {
						mTopOrBottom = CaptureConst.ZoomState.TOP;
					} else {
						mTopOrBottom = CaptureConst.ZoomState.BOTTOM;
					}
				}
			}
			isZoom = true;
		}
		return isZoom;
	}

	/**
	 * Angles of the recorded down point and the current point are measured around the view centre.
	 * Their difference is added to mPrevDegree and wrapped into 0..360; for example, 350 plus a
	 * gap of 20 gives 10.
	 */
	private void rotateAction(float getX, float getY) {
		int centerX = this.getWidth() / 2;
		int centerY = this.getHeight() / 2;
		double startDegree = getRotateDegree(mPrevRotX, mPrevRotY, centerX,
				centerY);
		double moveDegree = getRotateDegree(getX, getY, centerX, centerY);
		double gapDegree = moveDegree - startDegree;
		double rotateDegree = (gapDegree + mPrevDegree) % 360;
		if (rotateDegree < 0)
			rotateDegree += 360;
		setRotation((int) rotateDegree);
		mPrevDegree = rotateDegree;
		this.requestLayout();
	}

	/**
	 * 0 degrees points up and angles grow clockwise in screen coordinates: a point to the right
	 * gives 90, below gives 180 and to the left gives 270. A point exactly above or below the
	 * centre yields 0.
	 */
	private double getRotateDegree(float x, float y, float midX, float midY) {
		double radian = 0;
		if (x > midX) {
			radian = Math.atan((y - midY) / (x - midX)) + Math.PI / 2;
		} else if (x < midX) {
			radian = Math.atan((y - midY) / (x - midX)) + 3 * Math.PI / 2;
		}
		double degree = Math.toDegrees(radian);
		// snap to even degrees
		if (Double.compare(degree % 2, 0) != 0)
			degree -= degree % 2;

		return degree;
	}

	/**
	 * The bitmap is shown as the background, stretched to the photo view, and any image drawable
	 * is cleared. This object keeps the reference and recycles the bitmap in clearResource.
	 */
	public void setImgAdd(Bitmap bmp, boolean highQuality) {
		mAddTempImg = bmp;
		mPhotoView.setBackgroundDrawable(new BitmapDrawable(mAddTempImg));
		mPhotoView.setImageDrawable(null);

	}

	public Bitmap getImgAdd() {
		return mAddTempImg;
	}

	public void setListener(AddImageListener listener) {
		mListener = listener;
	}

	/**
	 * Returns the outer width minus both gaps, which is the image width.
	 */
	public int getViewWidth() {
		return this.getWidth() - ex_gap - in_gap;
	}

	public int getViewHeight() {
		return this.getHeight();
	}

	/**
	 * Returns the outer height minus both gaps and the strip, which is the image height.
	 */
	public int getImageHeight() {
		return this.getHeight() - ex_gap - in_gap - mRotateBtnSize;

	}

	public int getItemAttr() {
		return mImageAttr;
	}

	public void setItemAttr(int attr) {
		mImageAttr = attr;
	}

	public void setLocation(double[] location) {
		mLocation = location;
	}

	public double[] getLocation() {
		return mLocation;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String path) {
		mImagePath = path;
	}

	public int getItemTag() {
		return mImageTag;
	}

	public void setItemTag(int tag) {
		mImageTag = tag;
	}

	@Override
	public float getViewRotation() {
		return this.getRotation();
	}

	public boolean getEditMode() {
		return isEditMode;
	}

	/**
	 * Once this runs, the view is unusable: its children and params are gone and the bitmap is
	 * recycled, so callers must not keep drawing the bitmap they passed to setImgAdd.
	 */
	@Override
	public void clearResource() {
		if (mPhotoView != null) {
			mPhotoView.setBackgroundDrawable(null);
			mPhotoView = null;
		}
		mContext = null;
		mListener = null;
		mMainLayout = null;
		if (mAddTempImg != null) {
			mAddTempImg.recycle();
			mAddTempImg = null;
		}
		mImagePath = null;

		if (mEditFrame != null) {
			mEditFrame.setImageDrawable(null);
			mEditFrame = null;
		}
		if (mRotateBtn != null) {
			mRotateBtn.setImageDrawable(null);
			mRotateBtn = null;
		}
		if (mDeleteBtn != null) {
			mDeleteBtn.setImageDrawable(null);
			mDeleteBtn = null;
		}
		mGuideText = null;
		mLocation = null;
		mHandler = null;
		RecycleUtils.recursiveRecycle(this);
		this.removeAllViews();
		System.gc();
	}

	public void setMove(boolean flag) {
		isEnableMove = flag;
	}

	public void activateEditMode(boolean set) {
		setEditMode(set);
	}

	/**
	 * Rates under 1 are stored as 1, so touch deltas are only ever shrunk, never enlarged.
	 */
	public void setScreenZoomRate(float rate) {
		if (rate < 1.0f) { // 화면사이즈보다 작을때는 제어 안함
			mScreenZoom = 1.0f;
		} else {
			mScreenZoom = rate;
		}
	}

	/**
	 * These edge tests return true when a centre coordinate is within mEdgeTolerance of the area
	 * border or beyond it.
	 */
	private boolean checkOnEdgeX(int val) {
		if (val < mEdgeTolerance || val > mViewWidth - mEdgeTolerance)
			return true;
		return false;
	}

	private boolean checkOnEdgeY(int val) {
		if (val < mEdgeTolerance || val > mViewHeight - mEdgeTolerance)
			return true;
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getPointerCount() > 1) {
			return false;
		}

		if (v.getId() == rotate_btn_id) {
			isRotate = true;
			mRotateBtn.setActivated(true);
			mEditFrame.setActivated(true);
			mDeleteBtn.setActivated(true);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.addItemClickCheck(this, true);
				isClicked = true;
			}
			if (isRotate) {
				mPrevRotX = event.getX();
				mPrevRotY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (mListener != null) {
				mListener.addItemClickCheck(this, false);
				isClicked = false;
			}
			break;

		}
		return false;
	}

	/**
	 * The delete button asks the listener to remove this item, passing 0.
	 */
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.addItemDelete(this, 0);
		}
	}

	@Override
	public boolean getItemClicked() {
		return isClicked;
	}

	/**
	 * Forces the measured size to the mMainLayout values, whatever the parent offers, so the
	 * changes made by zoomAction take effect.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.makeMeasureSpec(mMainLayout.width,
				MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(mMainLayout.height,
				MeasureSpec.EXACTLY);
		super.onMeasure(w, h);
	}
}
