package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.PowerManager;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.RecycleUtils;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AddItemInfoByte;
import com.almero.app.skyquicknote.component.AniPopup;
import com.almero.app.skyquicknote.component.AppColorTable;
import com.almero.app.skyquicknote.component.SettingSeekBar;
import com.almero.app.skyquicknote.component.listener.AddImageListener;
import com.almero.app.skyquicknote.component.listener.ColorPickerListener;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;
import com.almero.app.skyquicknote.component.listener.CropPenListener;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;
import com.almero.app.skyquicknote.page.customview.AddImage;
import com.almero.app.skyquicknote.page.customview.AddItemParent;
import com.almero.app.skyquicknote.page.customview.CropPen;
import com.almero.app.skyquicknote.page.customview.DrawPen;
import com.almero.app.skyquicknote.page.customview.SkyPenColorPicker;
import com.almero.app.skyquicknote.page.customview.SkyPenColorSpoid;
import com.almero.app.skyquicknote.page.customview.SkyPenGallery;
import com.almero.app.skyquicknote.page.customview.SkyPenPreviewImage;
import com.almero.app.skyquicknote.page.customview.UserSampleView;
import java.util.ArrayList;
import java.util.List;

public class CaptureEdit extends Activity implements View.OnClickListener, SensorEventListener,
    ColorSpoidListener, ColorPickerListener, CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener {

	private int desHeight;
	private int desWidth;
	private ImageView[] kindBtn;
	private ImageButton[] mActionBtn;
	private List<AddItemInfoByte> mAddItemInfo;
	private ViewGroup mAniPopupLayout;
	private int mBackupToolMode;
	private AlertDialog mBgPopup;
	private Button mBgSetBtn;
	private LinearLayout mBottomBtnLayout;
	private LinearLayout mBtnSubLayout;
	private Uri mCapturePicUri;
	private Button mClearBtn;
	private SkyPenColorPicker mColorPicker;
	private int mCropActivity;
	private int mCropMode;
	private TextView[] mCutBtn;
	private ViewGroup mCutMenuLayout;
	private int mDesignRate;
	private boolean mDragMode;
	private LinearLayout mEditBgLayout;
	private ViewGroup mEditFaceLayout;
	private ViewGroup mEditLayout;
	private ViewGroup mEditStickerLayout;
	private ViewGroup mEditSubLayout;
	private float mFontScale;
	private SkyPenGallery mIconFrameGaller;
	private ImageView mIconFrameImageView;
	private int mIconFrameIndex;
	private int mIconFrameSize_Height;
	private int mIconFrameSize_Width;
	private TextView[] mImgBtn;
	private ViewGroup mImgMenuLayout;
	private String mIntentAction;
	private boolean mKeyLock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private int mLayoutViewCnt;
	private String mLocale;
	private ViewGroup mMainLayout;
	private Uri mMainUri;
	private CropPen mMemoCropPen;
	private DrawPen mMemoPen;
	private List<Bitmap> mMenuBgBitmap;
	private ViewGroup mMenuLayout;
	private ImageButton[] mNaviBtn;
	private ImageView mOrgImageView;
	private ViewGroup mPenSetViewLayout;
	private String mPhoneNumber;
	private ImageButton mPickerActiveBtn;
	private UserSampleView mPointSampleView;
	private float mPrevPosX;
	private float mPrevPosY;
	private SkyPenPreviewImage mPreviewImage;
	private ProgressDialog mProgressDialogRun;
	private UserSampleView mSampleView;
	private ScaleGestureDetector mScaleDetector;
	private AnimationSet mSettingAniSet;
	private ViewGroup mSettingLayout;
	private ScrollView mSettingScrollView;
	private TextView mSettingThickView;
	private TextView mSettingTitleView;
	private Switch mShakeSwitch;
	private TextView[] mShapeBtn;
	private ViewGroup mShapeMenuLayout;
	private Dialog mSharePopup;
	private SkyPenColorSpoid mSpoid;
	private ImageButton mSpoidBtn;
	private ImageButton[] mSubBtn;
	private Uri mTempUri;
	private Toast mToast;
	private ViewGroup mToolBarLayout;
	private int mToolBarOriginalWidth;
	private int mTransModeColor;
	private LinearLayout mViewOption;
	private PowerManager.WakeLock mWakelock;
	private TextView mZoomInfo;
	private AddImage template;
	private boolean mClearLock = false;
	private boolean mShapeMode = false;
	private boolean mBubbleSelected = false;
	private boolean mBgSpoidMode = false;
	private int mBubbleMode = -1;
	private boolean isBgChanged = false;
	private Bitmap mPenBitmap = null;
	private Bitmap mTakeBmp = null;
	private Bitmap mBgBitmap = null;
	private Bitmap mOrgBitmap = null;
	private Dialog mDialog = null;
	private AppColorTable[] mColorSetTable = new AppColorTable[AppColorTable.mMemoColorTable.length];
	private SettingSeekBar mPenSizeSeekbar = new SettingSeekBar();
	private SettingSeekBar mTransSeekbar = new SettingSeekBar();
	private AniPopup mSettingPopup = new AniPopup();
	private List<AddItemParent> mAddItems = new ArrayList<>();
	private float mTransX = 0.0f;
	private float mTransY = 0.0f;
	private float mTransXOffset = 0.0f;
	private float mZoom = 1.0f;
	private float mTempZoom = 1.0f;
	private float mMinZoom = 1.0f;
	private float mFlotingPopupX = 0.0f;
	private float mFlotingPopupY = 0.0f;
	private float mFlotingStartX = 0.0f;
	private float mFlotingStartY = 0.0f;
	private int mHoverCnt = 0;
	private float mHoverPrevX = 0.0f;
	private int mSelectTemplet = -1;
	private boolean mSetTransMode = false;
	private boolean mToolBarOpen = true;
	private boolean isItemClicked = false;
	private boolean isImageMode = false;
	private boolean mSave = false;
	
	/**
	 * Recycles bitmaps, dismisses dialogs and drops view references. Afterwards mSettingPopup,
	 * mPenSizeSeekbar and mActionBtn are null, so callAniPopup and aniSelectmodeCall must not run
	 * again.
	 */
	private void clearResource(){		
	    if(mMemoPen != null){
    	    mMemoPen.clearBitmap();
    	    mMemoPen = null;
        }
    
	    if(mMemoCropPen != null){
    	    mMemoCropPen.clearBitmap();
    	    mMemoCropPen = null;
        }
    
    	// A recycled bitmap cannot be drawn again, so each field is nulled right after its
    	// recycle.
    	if(mPenBitmap != null) {
    	    mPenBitmap.recycle();
    	    mPenBitmap = null;
    	}

    	if(mTakeBmp != null) {
    	    mTakeBmp.recycle();
    	    mTakeBmp = null;
    	}

    	if(mPointSampleView != null){
    	    mPointSampleView.clearBitmap();
    	}

    	if(mSampleView != null){
    	    mSampleView.clearBitmap();
    	}
    	
   		if(mBgBitmap != null){
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
   		
   		if(mOrgBitmap != null){
   			mOrgBitmap.recycle();
   			mOrgBitmap = null;
    	}
   		
   		// Dismissing here keeps the dialog windows from outliving the activity.
   		if(mSharePopup != null) {
           	mSharePopup.dismiss();
           	mSharePopup = null;
        }
        
        if(mBgPopup != null){
    		mBgPopup.dismiss();
    		mBgPopup = null;
    	}
    	
        if(mProgressDialogRun != null){
    	    mProgressDialogRun.dismiss();
    	    mProgressDialogRun = null;
    	}
        
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        
		mMainLayout = null;
        mEditLayout = null;
        mEditFaceLayout = null;
        mEditBgLayout = null;		
		
		if(mEditSubLayout != null){
			// Recycled before removeAllViews so the recursive walk still reaches the child views.
			RecycleUtils.recursiveRecycle(mEditSubLayout);
			mEditSubLayout.removeAllViews();
			mEditSubLayout= null;
		}
        
		if(mAddItems != null) {
		    // Null entries are skipped; each item releases its own resources before the list is
		    // dropped.
		    for(int i = 0; i < mAddItems.size(); i++) {
		        if(mAddItems.get(i) != null) mAddItems.get(i).clearResource();
            }
		    mAddItems = null;
        }
		
		if(mAddItemInfo != null){
			mAddItemInfo.clear();
			mAddItemInfo = null;
		}
		
        mSettingLayout = null;
        mPenSetViewLayout = null;
        mMenuLayout = null;
        mShapeMenuLayout = null;
        mCutMenuLayout = null;
        mImgMenuLayout = null;
        mBtnSubLayout = null;       
        mToolBarLayout = null;
        mEditStickerLayout = null;
        mBottomBtnLayout = null;
        mViewOption = null;     
        mPreviewImage = null;
        mZoomInfo = null;
        mOrgImageView = null;
        mAniPopupLayout = null;
        mSettingScrollView = null;
        mSettingTitleView = null;
        mSettingThickView = null;
        mIconFrameImageView = null;
        mClearBtn = null;
        mBgSetBtn = null;
        
        mShakeSwitch = null;
        kindBtn = null;   
        mActionBtn = null;       
        mSpoidBtn = null;
        mPickerActiveBtn = null;
        mNaviBtn = null;
        mSubBtn = null;
        mShapeBtn = null;
        mCutBtn = null;      
        mImgBtn = null;

        mKeyLock = false;
        mClearLock = false;
    	mShapeMode = false;
    	mBubbleSelected = false;
    	mBgSpoidMode = false;
    	isBgChanged = false;
    	isItemClicked = false; 
    	mSetTransMode = false;
    	mToolBarOpen = true;
    	isItemClicked = false;
    	isImageMode = false;
    	mSave = false;
    	
    	// Numeric state goes back to 0 here.
    	mBubbleMode = 0;
        mCropMode = 0;
        mLayoutViewCnt = 0;
        mFontScale = 0;
        mIconFrameIndex = 0;
        mIconFrameSize_Width = 0;
        mIconFrameSize_Height = 0;
        mCropActivity = 0;
        
        mTransX = 0;
        mTransY = 0;
        mTransXOffset = 0;
        mPrevPosX = 0;
        mPrevPosY = 0;
        mFlotingPopupX = 0;
        mFlotingPopupY = 0;
        mFlotingStartX = 0;
        mFlotingStartY = 0;
        mHoverCnt = 0;
        mHoverPrevX = 0;
        desWidth = 0;
        desHeight = 0;
        mDesignRate = 0;
        mToolBarOriginalWidth = 0;
        mTransModeColor = 0;
    
        mPhoneNumber = null;
        mColorSetTable = null;
        
        mPenSizeSeekbar = null;        
        mTransSeekbar = null;
        
        mColorPicker = null;
        mSpoid = null;
        mSettingPopup = null;
        
        template = null;       
        mMenuBgBitmap = null;
        mIconFrameGaller = null;   
        
        mSettingAniSet = null;      
        mToast = null;      
        mLocale = null;
        
        mTempUri = null;
        mMainUri = null;
        mCapturePicUri = null;
        mScaleDetector = null;
        mKeyguardLock = null;
		mWakelock = null;

		// Zoom returns to 1.0 and mSelectTemplet to -1, the same values as the field initializers.
		mZoom = 1.0f;
        mTempZoom = 1.0f;
        mMinZoom = 1.0f;
        mSelectTemplet = -1;
        // Only a request; the runtime may ignore it.
        System.gc();
	}
	
	private void penModeSelect(int type) {
	    
	}

    //나머지 팝업 제거
    private void aniSelectmodeCall(AnimationSet aniSet, AniPopup targetView, int nPopupType, boolean bState) {
        // Does nothing while aniSet is non-null. Both callers pass mSettingAniSet, so a popup
        // opens or closes only while that field is null. Popup state 0 means closed; any other
        // value is the type the popup was opened with.
        if(aniSet != null){
            return;
        }
        mSettingPopup.mPointLayout.setVisibility(View.GONE);
        if(bState){
            // Opening works only from the closed state, which is why callAniPopup closes any open
            // popup before it asks for a new one.
            if(targetView.getPopupState() == 0) {
                targetView.setPopupState(nPopupType);
                AnimationSet aniSet1 = new AnimationSet(true);//애니메이션 셋팅
                aniSet1.setAnimationListener(new AnimationListener(nPopupType, mAniPopupLayout));
                aniSet1 = Util.openPopupAni(aniSet1);
                mAniPopupLayout.startAnimation(aniSet1);
                targetView.mViewLayout.setVisibility(View.VISIBLE);
                penModeSelect(SettingInfo.mPenKind);

                if(mMemoPen != null) {
                    // Keeps strokes off the page while a popup covers it.
                    mMemoPen.setDrawing(false);//펜그림 막음
                }
            }
        } else {
            // State 1 is hidden at once with no animation; any other open state takes the animated
            // close below. In both branches nPopupType becomes the new state, and callAniPopup
            // passes 0.
            if(targetView.getPopupState() == 1) {
                // Kind 6 is switched back to 0 here, so the pen-size save just below also runs for
                // it.
                if(mSettingPopup.getPopupKind() == 6 ) {
                    mSettingPopup.setPopupKind(0);
                    targetView.mViewLayout.setTranslationY( 0 );
                    targetView.mViewLayout.setTranslationX( 0 );

                    // Clears the stored popup offset along with the translation, so the popup
                    // opens at its layout position next time.
                    mFlotingPopupX = 0.0f;
                    mFlotingPopupY	= 0.0f;
                } else if(mSettingPopup.getPopupKind() == 1) {
                    targetView.mViewLayout.setTranslationY( 0 );
                    targetView.mViewLayout.setTranslationX( 0 );

                    mFlotingPopupX = 0.0f;
                    mFlotingPopupY	= 0.0f;
                }

                if(mSettingPopup.getPopupKind() == 0 || mSettingPopup.getPopupKind() == 2) {
                    // Pen size is the seek bar progress plus two density units, e.g. progress 10
                    // at density 2.0 gives 14.
                    int temp = (int)(mPenSizeSeekbar.mControlBar.getProgress() + 2*getResources().getDisplayMetrics().density);

                    if(SettingInfo.mPenKind == 0){
                        // Pen kind 0 ignores the seek bar. The density is cut to an int before
                        // multiplying, so density 1.5 gives 3 and density 2.0 gives 6.
                        temp = 3 * (int)getResources().getDisplayMetrics().density;
                    }

                    SettingInfo.setPenSetting(SettingInfo.mPenKind, 0, temp);

                    mMemoPen.setUpPen(SettingInfo.mPenKind);
                }

                targetView.setPopupState(nPopupType);	//현재 팝업의 상태를 기록
                mSettingPopup.mViewLayout.setVisibility(View.GONE);
                mSettingPopup.mPointLayout.setVisibility(View.GONE);
                targetView.mViewLayout.setVisibility(View.GONE);
                targetView.mPointLayout.setVisibility(View.GONE);

                // Drawing was turned off when the popup opened; it comes back only outside drag
                // mode.
                if(mMemoPen != null && mDragMode == false) {
                    mMemoPen.setDrawing(true);	//펜그림 허용
                }
            } else if (targetView.getPopupState() != 0) {
                if(mSettingPopup.getPopupKind() == 6 ) {
                    mSettingPopup.setPopupKind(0);
                    targetView.mViewLayout.setTranslationY( 0 );
                    targetView.mViewLayout.setTranslationX( 0 );
                } else if(mSettingPopup.getPopupKind() == 1) {
                    targetView.mViewLayout.setTranslationY( 0 );
                    targetView.mViewLayout.setTranslationX( 0 );
                } else if(mSettingPopup.getPopupKind() == 7 ||
                        mSettingPopup.getPopupKind() == 4) {
                    // Leaving the cut, image or shape menu ends image mode.
                    isImageMode = false;
                } else if(mSettingPopup.getPopupKind() == 3) {
                    isImageMode = false;
                }

                targetView.mViewLayout.setTranslationY( 0 );
                targetView.mViewLayout.setTranslationX( 0 );

                mSettingPopup.mViewLayout.setVisibility(View.GONE);
                targetView.setPopupState(nPopupType);

                AnimationSet aniSet1 = new AnimationSet(true);//애니메이션 셋팅
                aniSet1 = Util.closePopupAni(aniSet1);
                if(aniSet1 != null) {
                    aniSet1.setAnimationListener(new AnimationListener(nPopupType, mAniPopupLayout));
                    mAniPopupLayout.startAnimation(aniSet1);
                }
                targetView.mViewLayout.setVisibility(View.GONE);
            }
        }
    }
	
    private void callAniPopup(int type) {
	    
    	int tempbtn, tempbtnwidth ,tempbtnheight;
		
        // 서브팝업 떠있을경우
		if(mSettingPopup.getPopupState() != 0 ) {
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
		}
	
		// Every width and margin below is counted in action-button widths, with the view-option
		// bar height as the top margin.
		tempbtnwidth = mActionBtn[0].getWidth(); 
		tempbtnheight = mViewOption.getHeight();
		tempbtn = mToolBarOriginalWidth;

		// widen the popup by the hidden toolbar buttons
		if(mToolBarLayout.getVisibility() != View.VISIBLE){
			// Eight button widths, e.g. 480 px more for 60 px buttons.
			tempbtn += tempbtnwidth*8;
		}

		// The icon and design actions add one and two more button widths.
		if(mIntentAction != null){
			if(mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON")) {
				tempbtn += tempbtnwidth;
			} else if(mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")) {
				tempbtn += tempbtnwidth*2;
			} 
		}

		mSettingPopup.mViewLayout.setBackgroundResource(R.drawable.popup_bg);
		mSettingPopup.mViewLayout.setPadding(
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding),
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding_top),
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding),
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding) );

		// A view can have only one parent, so whatever layout was added last time is detached
		// first; adding a layout that is still attached would throw.
		mSettingPopup.mViewLayout.removeAllViews();
		switch(type) {
		case 1:
			mSettingPopup.mViewLayout.addView(mSettingLayout);
			changeSettingValue();

			switch(mSettingPopup.getPopupKind()) {
			case 0:
				mSettingPopup.setLayoutWidth(tempbtn);
				mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0 );
				// The pointer sits a third of a button past the left edge of its button. For 90 px
				// buttons case 1 puts it at 3*90+30 = 300 px.
				mSettingPopup.setPointLayoutMargin(tempbtnwidth/3, tempbtnheight, 0, 0 );
				break;
			case 1:
				mSettingPopup.setLayoutWidth(tempbtn);
				mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0);
				mSettingPopup.setPointLayoutMargin(tempbtnwidth*3+tempbtnwidth/3, tempbtnheight, 0, 0 );
				break;
			case 2:
				mSettingPopup.setLayoutWidth(tempbtn);
				mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0);    
				if(mToolBarOpen == false){
					mSettingPopup.setPointLayoutMargin(tempbtnwidth/3, tempbtnheight, 0, 0 );
				} else {
					// With the toolbar open the pointer moves two buttons to the right.
					mSettingPopup.setPointLayoutMargin(tempbtnwidth*2+tempbtnwidth/3, tempbtnheight, 0, 0 );
				}
				break;
			case 6:
				mSettingPopup.setLayoutWidth(tempbtn);
				mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0);
				break;
			}
			break;
			
		case 2:
			mSettingPopup.mViewLayout.addView(mCutMenuLayout);
			
			// Width and margins change only when the popup kind already matches this menu;
			// otherwise the ones set last time stay.
			if(mSettingPopup.getPopupKind() == 4) {
				mSettingPopup.setLayoutWidth(tempbtnwidth*4);
				mSettingPopup.setLayoutMargin(tempbtnwidth*5, tempbtnheight, 0, 0 );
				mSettingPopup.setPointLayoutMargin(tempbtnwidth*5+tempbtnwidth/3, tempbtnheight, 0, 0 );
				mSettingPopup.setPopupKind(4);
			}
			break;
			
		case 3:
			mSettingPopup.mViewLayout.addView(mShapeMenuLayout);
			
			if(mSettingPopup.getPopupKind() == 3) {
				// currentMode backup
				mBackupToolMode = 1;
				
				// The shape menu is four buttons wide and moves one button right while the toolbar
				// is open.
				mSettingPopup.setLayoutWidth(tempbtnwidth*4);
				if(mToolBarOpen == false){
					mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0 );
					mSettingPopup.setPointLayoutMargin(tempbtnwidth/3, tempbtnheight, 0, 0 );
				} else{
					mSettingPopup.setLayoutMargin(tempbtnwidth, tempbtnheight, 0, 0 );
					mSettingPopup.setPointLayoutMargin(tempbtnwidth/3+tempbtnwidth, tempbtnheight, 0, 0 );
				}
				
				mSettingPopup.setPopupKind(3);
			}
			break;			
		case 4:
			mSettingPopup.mViewLayout.addView(mImgMenuLayout);
			
			if(mSettingPopup.getPopupKind() == 7) {
				mSettingPopup.setLayoutWidth(tempbtnwidth*4);
				mSettingPopup.setLayoutMargin(tempbtnwidth*4, tempbtnheight, 0, 0 );
				mSettingPopup.setPointLayoutMargin(tempbtnwidth*4+tempbtnwidth/3, tempbtnheight, 0, 0 );
				mSettingPopup.setPopupKind(7);
			}
			break;
		}
		// Opens with type as the new state, so the state records which menu is showing.
		aniSelectmodeCall(mSettingAniSet, mSettingPopup, type, true);
	}
}
