package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AniPopup;
import com.almero.app.skyquicknote.component.listener.AddImageListener;
import com.almero.app.skyquicknote.component.listener.ColorPickerListener;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;
import com.almero.app.skyquicknote.component.listener.CropPenListener;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;
import com.almero.app.skyquicknote.page.customview.AddItemParent;
import com.almero.app.skyquicknote.page.customview.CropPen;
import com.almero.app.skyquicknote.page.customview.DrawPen;
import com.almero.app.skyquicknote.page.customview.SkyPenPreviewImage;
import java.util.ArrayList;
import java.util.List;

public class CaptureEdit extends Activity implements View.OnClickListener, 
		SensorEventListener, ColorSpoidListener, ColorPickerListener,  CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener{
    boolean setPosition = false;
    private float mPrevPosX, mPrevPosY;
    
    private boolean mDragMode;						// 드래그모드 여부
	private int mEditWidth, mEditHeight;
    
	private ImageButton[] mActionBtn, mSubBtn, mNaviBtn;
	/**
	 * Child count of the main layout without any overlay; compared in backKey().
	 */
	private int mLayoutViewCnt;
    private LinearLayout mViewOption;

	private boolean mBubbleSelected = false;
	private int mBubbleMode = -1;

	private boolean isBgChanged = false;

	private ScaleGestureDetector mScaleDetector;
	
	private ViewGroup mMainLayout, mEditLayout, mEditSubLayout;

	private DrawPen mMemoPen;
	private CropPen mMemoCropPen;

	private SkyPenPreviewImage mPreviewImage;

	private String mIntentAction;
	
	private Bitmap mBgBitmap = null;
	
	private AnimationSet mSettingAniSet;
	private AniPopup mSettingPopup = new AniPopup();
	
	/* AddImageList */
	private List<AddItemParent> mAddItems = new ArrayList<AddItemParent>();
	

	private int mBackupToolMode;

	/* View */
	private float mTransX = 0;
	private float mTransY = 0;
	private float mTempZoom = 1.0f;

	/**
	 * Set while saving; blocks touch and key input.
	 */
	private boolean mSave = false;

	public void addImageClick(RelativeLayout item) {
		// The currently selected item leaves edit mode before the click is matched.
		int selectedIndex = getNowItemIndex();
		if(selectedIndex != -1) {
			setItemEditMode(selectedIndex, false);
		}
		for(int i=0; i<mAddItems.size(); i++) {
			if(mAddItems.get(i)!=null) {
				if(mAddItems.get(i).equals(item)) {
					setItemEditMode(selectedIndex, true);
					isItemClicked = true;
				}
			}
		}
	}
	
	private boolean mToolBarOpen = true;
	private void toolbarClose() {
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setVisibility(View.GONE);
		mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setVisibility(View.GONE);
		mViewOption.findViewById(R.id.PenViewLayout).setVisibility(View.GONE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Bubble)].setVisibility(View.GONE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Eraser)].setVisibility(View.GONE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BG)].setVisibility(View.GONE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)].setVisibility(View.GONE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)].setVisibility(View.GONE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Image)].setVisibility(View.GONE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_CutCurve)].setVisibility(View.GONE);
		
		// Of the tools, only the active one stays visible; draw is checked first, then bubble,
		// then eraser.
		if(mActionBtn[0].isActivated()){
			mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setVisibility(View.VISIBLE);
			mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setVisibility(View.VISIBLE);
			mViewOption.findViewById(R.id.PenViewLayout).setVisibility(View.VISIBLE);
		}else if(mActionBtn[4].isActivated()){
			mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Bubble)].setVisibility(View.VISIBLE);
			// Bubble and eraser also show the gap layout; draw does not.
			findViewById(R.id.ToolGapLayout).setVisibility(View.VISIBLE);
		}else if(mActionBtn[1].isActivated()){
			mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Eraser)].setVisibility(View.VISIBLE);
			findViewById(R.id.ToolGapLayout).setVisibility(View.VISIBLE);
		}
		mToolBarOpen = false;
	}
	
	private void toolbarOpen() {
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setVisibility(View.VISIBLE);
		mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setVisibility(View.VISIBLE);
		mViewOption.findViewById(R.id.PenViewLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.ToolGapLayout).setVisibility(View.GONE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Bubble)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Eraser)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BG)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Image)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_CutCurve)].setVisibility(View.VISIBLE);
		// Add for Design
		if (mIntentAction != null){
			 if (mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")) {
				 mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_CutCurve)].setVisibility(View.GONE);
				 mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Image)].setVisibility(View.GONE);
			 }else if(mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON")){	 
				 mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_CutCurve)].setVisibility(View.GONE);
			 }
		}
		mToolBarOpen = true;
	}

	// true while the navigation bar can be hidden and is currently shown
	private boolean checkHideNavi() {
		 Window window = getWindow();
		 // Returns false without a navigation bar or with the feature off; a null window counts as
		 // shown.
		 return (!Util.hasNavigationBar()?false:(CaptureFeature.USE_HIDE_NAVIBAR ? ((Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		                 ? (window == null || ( window.getAttributes().oemFlags & 0x10 ) == 0 )
		                 : (mMainLayout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) ) 
				: false));
	}
	
	private void showHideNavi(boolean isShow) {
		if(CaptureFeature.USE_HIDE_NAVIBAR && Util.hasNavigationBar()) {
			Window window = getWindow();
			
			if ( window != null ) {
		         WindowManager.LayoutParams wp = window.getAttributes();
		         // 0x10: OEM flag that hides the navigation bar
		         if (isShow) {
		             if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		                 wp.oemFlags = ( wp.oemFlags & ~0x10 );
		             mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		             mNaviBtn[Util.findBtn(CaptureConst.mEditActionId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
		             mNaviBtn[Util.findBtn(CaptureConst.mEditActionId, R.id.ImgBtn_NaviHide)].setActivated(false);
		         } else {
		             if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
		                 wp.oemFlags = ( wp.oemFlags | 0x10 );
		                 mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		             } else {
		                 mMainLayout.setSystemUiVisibility(8);
		             }
		             // While the bar is hidden, the on-screen back button replaces it.
		             mNaviBtn[Util.findBtn(CaptureConst.mEditActionId, R.id.ImgBtn_NaviBack)].setVisibility(View.VISIBLE);
		             mNaviBtn[Util.findBtn(CaptureConst.mEditActionId, R.id.ImgBtn_NaviHide)].setActivated(true);
		         }
		         // The changed oemFlags take effect only once the attributes are written back.
		         window.setAttributes(wp);
			} 
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While saving, every touch is swallowed.
		if (mSave) {
			return true;
		}

		// Before the layout is built, touches go through unchanged.
		if(mMainLayout == null) {
			return super.dispatchTouchEvent(ev);
		}
		if(ev.getPointerCount() > 1){
			if(isMultiZoom(ev)){
				try {
					// A pinch cancels the current crop stroke and takes every added item out of
					// edit mode before scaling.
					if(mMemoCropPen != null) {
						mMemoCropPen.resetDrawing();
					}
					
					if(mAddItems != null && !mAddItems.isEmpty()){
						for(int i=0; i<mAddItems.size(); i++) {
							setItemEditMode(i, false);
						}
					}
					
					mScaleDetector.onTouchEvent(ev);
					
					
					// The preview snapshot uses the edit size, except for the gallery action,
					// which uses the display size.
					Bitmap bm = Util.getLayoutBitmap(mEditLayout, mEditWidth, mEditHeight);
					Window win = getWindow();
					if(win != null){
						int height = win.getWindowManager().getDefaultDisplay().getHeight();
						int width = win.getWindowManager().getDefaultDisplay().getWidth();
						if(mIntentAction != null) {
							if(mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_GALLERY")){
								bm = Util.getLayoutBitmap(mEditLayout, width, height);
							}
						}
					}
					mPreviewImage.setImageBitmap(bm);
					mPreviewImage.setTransData(mEditSubLayout);
					mPreviewImage.setVisibility(View.VISIBLE);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		boolean changed = false;
		final int eventaction =ev.getAction(); 

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN: // 화면을 터치함(손가락이 닿음)
			mPrevPosX = ev.getX();
			mPrevPosY = ev.getY();
			checkGuideGone();
			// A touch outside an open popup closes it and returns true, so the touch does not
			// reach the views underneath.
			if(mSettingPopup.getPopupState() != 0) {
				int view_x = (int) mSettingPopup.mViewLayout.getLeft();
				int view_y = (int) mSettingPopup.mViewLayout.getTop();
				if (((view_x <= mPrevPosX) && (mPrevPosX <= (view_x + mSettingPopup.mViewLayout.getWidth())))
						&& ((view_y <= mPrevPosY ) && (mPrevPosY <= (view_y + mSettingPopup.mViewLayout.getHeight())))) {
					// touch inside the popup
				} else {
					isImageMode = false;
					if(mMemoPen != null)  {
						mMemoPen.setDrawing(true);
					}
					// a touch on the toolbar strip just above the popup keeps it open
					if ((mPrevPosX >= 0) 
							&& (mPrevPosX <= mViewOption.getWidth())
							&& (mPrevPosY >= (view_y - mViewOption.getHeight())) 
							&& (mPrevPosY <= view_y)){
						// Popup kind 3 with no bubble mode chosen drops the bubble selection and
						// falls back to tool mode 0.
						if(mSettingPopup.getPopupKind() == 3){
							if(mBubbleMode == -1){
								mBubbleSelected = false;
								mBackupToolMode = 0;
							}
							if(mMemoPen != null)  {
								mMemoPen.setDrawing(true);
							}
						}
					}else{
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0 ,false);
						if(mSettingPopup.getPopupKind() == 3){
							if(mBubbleMode == -1){
								mBubbleSelected = false;
								mActionBtn[4].setActivated(false);
								mBackupToolMode = 0;
								setToolBarToolMode();
							}
							if(mMemoPen != null){
								mMemoPen.setDrawing(true);
							}
						} else if(mSettingPopup.getPopupKind() == 4) {
							mActionBtn[7].setActivated(false);
							setToolBarToolMode();
						} else 	if(mSettingPopup.getPopupKind() == 1) {
							mActionBtn[5].setActivated(false);
							setToolBarToolMode();
						} else 	if(mSettingPopup.getPopupKind() == 7){
							mActionBtn[6].setActivated(false);
							mActionBtn[7].setActivated(false);
							mActionBtn[4].setActivated(false);
							mActionBtn[5].setActivated(false);
							isImageMode = false;
							setToolBarToolMode();
						}
						return true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP: // 누르고 있던 손가락을 떼었음
			// On lift, the pinch preview is hidden and all items leave edit mode.
			mPreviewImage.setVisibility(View.GONE);
			if(mAddItems != null && !mAddItems.isEmpty()){
				for(int i=0; i<mAddItems.size(); i++) {
					setItemEditMode(i, false);
				}
			}
			if(mDragMode){
				if(mMemoPen != null){
					mMemoPen.setDrawing(false);
				}
				if(mMemoCropPen != null) {
					mMemoCropPen.setDrawing(false);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE: // 누르고 있던 손가락을 누르고 있음
			if(mDragMode || (ev.getPointerCount() != 1 && isMultiZoom(ev)) ) {
				if((mSettingPopup.getPopupState() == 0)) {
					float compWidth = mEditWidth;
					float compHeight = mEditHeight;
					int orientation = getWindowManager().getDefaultDisplay().getOrientation();
				   	float addW = 0;
				   	if(CaptureFeature.USE_HIDE_NAVIBAR) {
		        		if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
		        			addW = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
		        		}
		        	}

					// Pan limits use the edit size scaled by the current zoom.
					compWidth *= mTempZoom;
					compHeight *= mTempZoom;

					final float movingX = ev.getX() - mPrevPosX;
					final float movingY = ev.getY() - mPrevPosY;

					float[] mTmpFloats = new float[9];
					Matrix mTmpMatrix = mEditSubLayout.getMatrix();
					mTmpMatrix.getValues(mTmpFloats);
					
					float transX = mTmpFloats[Matrix.MTRANS_X]; 
					float transY = mTmpFloats[Matrix.MTRANS_Y];
					
					// Horizontal panning only applies when the zoomed width exceeds the visible
					// width; in landscape with navbar hiding enabled, the navigation bar width
					// (addW) counts as visible space.
					if(compWidth > mMainLayout.getWidth() + addW) {

						if(movingX > 0){
							if(Float.compare(transX, 0) != 0){
								// Dragging right: keep adding the movement while the translation
								// stays negative; otherwise pull mTransX back by transX instead of
								// moving past the left edge. Example: transX -30, move +50 gives
								// 20 >= 0, so mTransX changes by +30, not +50.
								if(ev.getX()-mPrevPosX+transX < 0){
									changed = true;
									mTransX += movingX;
									// mPrevPosX is updated only when a move is applied, so a
									// blocked drag keeps measuring from the last applied point.
									mPrevPosX = ev.getX();
								}else{
									changed = true;
									mTransX -= transX;
									mPrevPosX = ev.getX();
								}
							}
						}else{
							// Dragging left is allowed only while the overshoot stays under the
							// hidden width. Example: compWidth 1600, visible 1080 leaves at most
							// 520 px of travel.
							if (Math.abs(transX - (mPrevPosX - ev.getX())) < compWidth - (mMainLayout.getWidth() + addW)) {
								changed = true;
								mTransX += movingX;
								mPrevPosX = ev.getX();
							}
						}
					} else {
						if (compHeight <= mMainLayout.getHeight()) {
								setPosition = true;
						}
					}
					// Vertical limits use the raw window height rather than the main layout
					// height, and only a negative transY can be pulled back down.
					if(compHeight > Util.getWindowRawHeight(this)) {
						if(movingY > 0){

							if(transY < 0){
								if(ev.getY()-mPrevPosY+transY < 0){
									changed = true;
									mTransY += movingY;
									mPrevPosY = ev.getY();
								}else{
									changed = true;
									mTransY -= transY;
									mPrevPosY = ev.getY();
								}
							}
						}else{
							if (Math.abs(transY - (mPrevPosY - ev.getY())) + Util.getWindowRawHeight(this)  < compHeight) {
								changed = true;
								// Same as adding movingY, since movingY = ev.getY() - mPrevPosY.
								mTransY -= mPrevPosY - ev.getY();
								mPrevPosY = ev.getY();
							}
						}
					} 
							
					// mBgBitmap must be non-null here. During a multi-touch gesture, content at
					// exactly the bitmap size requests a zoom reset.
					if ((Float.compare(compWidth, mBgBitmap.getWidth()) == 0) && (Float.compare(compHeight, mBgBitmap.getHeight()) == 0) && (ev.getPointerCount() != 1)) {
						setPosition = true;
					}
				}
			}
			if(mDragMode || (ev.getPointerCount() != 1)) {
				// setPosition is a one-shot request: it resets the zoom once and is then cleared.
				if(setPosition) {
					setZoomInit();
					setPosition = false;
				}
			}
			// A pan consumes the move so child views (pens, items) do not also handle it.
			if (changed) {
				setTransData();
				return true;
			}
			
			break;

		default:
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys are swallowed while saving or before the layout exists.
		if(mSave || mMainLayout == null) return true;
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			// A cancelled back key is passed to the default handling instead of backKey().
			if((event.getFlags()&KeyEvent.FLAG_CANCELED)==KeyEvent.FLAG_CANCELED){
				break;
			}
			return backKey();
		}
		return super.onKeyUp(keyCode, event);
	}

	private boolean isItemClicked = false;
	private boolean isImageMode = false;
	/**
	 * Back is handled in priority order: an item in edit mode, an open popup, the spoid overlay,
	 * then unsaved-change checks. It always consumes the key.
	 */
	private boolean backKey() {
		if(mAddItems != null){
			for(int i=0; i<mAddItems.size(); i++) {
				//에디트 모드인 항목 찾아서
				if((mAddItems.get(i)).getEditMode()) {
					setItemEditMode(i,false);//설정 바꿈
					isImageMode = false;
					return true;
				}
			}
		}
		if(mSettingPopup.getPopupState() != 0/*is OPEN*/) {
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if(mMemoPen != null) {
				mMemoPen.setDrawing(true);
                 
			}
		} else if(mMainLayout.getChildCount() > mLayoutViewCnt) {
			closeSpoidMode();
			 
		} else if(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)].isEnabled() || mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)].isEnabled()){
			callSetCancelPopup();

		} else if(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)].isEnabled()) {
			callSetCancelPopup();

		} else {
			if(mAddItems == null )return true;//pass not need popup call 
			// Leaves without asking only when no images were added and the background was not
			// changed.
			if(mAddItems.size() == 0){
				if(!isBgChanged){
					finish();
				}else{
					callSetCancelPopup();
				}
				
			}else{
				callSetCancelPopup();
			}
		}
		return true;
	}
}
