package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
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
import com.almero.test.Sky_ctrl_drv;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen for a captured or shared image, with pen, crop, colour, image and zoom tools. The
 * intent action decides where the background comes from and what is shown under the canvas.
 */
public class CaptureEdit extends Activity implements View.OnClickListener, SensorEventListener,ColorSpoidListener, 
									ColorPickerListener, CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener {
    
	private String TAG = "Vcapture";

    boolean setPosition = false;

    // activity
    private Handler mHandler;
    private SensorManager mSensorManager;
    private Menu mMenu;

	//  Intent info
	private String mIntentAction;
	private String mIntentType;
	private int desWidth;
	private int desHeight;
	private boolean isScreenLock;
	private String mPhoneNumber;

    // layout
    private ViewGroup mMainLayout;
    private ViewGroup mEditLayout;
    private ViewGroup mEditSubLayout;
    private ViewGroup mAniPopupLayout;
    private ViewGroup mPenSetViewLayout;

    private ScrollView mSettingScrollView;
    private LinearLayout mEditBgLayout;
    private LinearLayout mBtnSubLayout;
    private LinearLayout mBottomBtnLayout;
    private LinearLayout mViewOption;

	// Edit menu
	private ViewGroup mMenuLayout;
	private ViewGroup mImgMenuLayout;
	private ViewGroup mShapeMenuLayout;
	private ViewGroup mCutMenuLayout;
	private ViewGroup mEditFaceLayout;
	private ViewGroup mEditStickerLayout;

	private ViewGroup mToolBarLayout;
	private int mToolBarOriginalWidth;
	private boolean mToolBarOpen = true; 
	private boolean isItemClicked = false;
    
    private SkyPenGallery mIconFrameGaller;
    private ImageView mIconFrameImageView;	
	private ImageButton[] mActionBtn;
    private ImageButton[] mNaviBtn;
    private ImageButton[] mSubBtn;
    private ImageView[] kindBtn;
    private TextView mSettingTitleView;
    private TextView mSettingThickView;
    private TextView mZoomInfo;
    private TextView[] mImgBtn;
	private TextView[] mShapeBtn;
	private TextView[] mCutBtn;
	private Button mClearBtn;
	private Button mBgSetBtn;
	private Button mOriginBgSetBtn;
    
    private ImageView mOrgImageView;
    private Bitmap mPenBitmap = null;
    private Bitmap mTakeBmp = null;
    private Bitmap mBgBitmap = null;
    private Bitmap mOrgBitmap = null;

    private boolean mDragMode;
    private boolean mClearLock = false;

    private Uri mCapturePicUri;
    private Uri mTempUri;
    private Uri mMainUri;

    private List<AddItemInfoByte> mAddItemInfo;

    // setting option
    private ViewGroup mSettingLayout;
    
    private UserSampleView mSampleView;
    private UserSampleView mPointSampleView;
    private ImageButton mSpoidBtn;
    private ImageButton mPickerActiveBtn;

    private AlertDialog mSelectPopup;
	private AlertDialog mBgPopup;
	private Dialog mSharePopup;

    private SkyPenColorSpoid mSpoid;

    private SkyPenColorPicker mColorPicker;
    private SkyPenPreviewImage mPreviewImage;
    private CropPen mMemoCropPen;

    private DrawPen mMemoPen;

    private int mBackupPenMode;
    private int mBackupToolMode;

    private Dialog mDialog = null;

    private AppColorTable[] mColorSetTable = new AppColorTable[AppColorTable.mMemoColorTable.length];

    private SettingSeekBar mPenSizeSeekbar = new SettingSeekBar();
    private SettingSeekBar mTransSeekbar = new SettingSeekBar();

    private AniPopup mSettingPopup = new AniPopup();
    private AnimationSet mSettingAniSet;
    private PowerManager.WakeLock mWakelock;	
    
    private Switch mShakeSwitch;
    private boolean mBgSpoidMode = false;
    private int mTransModeColor;

	private boolean	mShapeMode = false;
	private boolean mBubbleSelected = false;
	private int mBubbleMode = -1;

	private boolean isBgChanged = false;
    private int mDesignRate;

    private ProgressDialog mProgressDialogRun;
    private int mIconFrameIndex;
    private int mIconFrameSize_Width;
    private int mIconFrameSize_Height;

    // about add template
    private List<AddItemParent> mAddItems = new ArrayList<AddItemParent>();
    private AddImage template;

    // zoom 
    private ScaleGestureDetector mScaleDetector;
    private float mTransX = 0;
    private float mTransY = 0;
    private float mTransXOffset = 0;
    private float mTransYOffset = 0;
    private float mZoom = 1.0f;
    private float mTempZoom = 1.0f;
    private float mMinZoom = 1.0f;

    // about hoverbutton
    private float mFlotingPopupX = 0;
    private float mFlotingPopupY = 0;
    private float mFlotingStartX = 0;
    private float mFlotingStartY = 0;

    private int mHoverCnt = 0;	
    private float mHoverPrevX = 0;

    private int mTouch_status = 0;

    private List<Bitmap> mMenuBgBitmap = null;
    private DevicePolicyManager mDPM;

    private String mLocale;

    private Sky_ctrl_drv mSkyCtrlDrv;

    private boolean mKeyLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    private Toast mToast;

    private BroadcastReceiver mBr;
	private float mFontScale;
	private int mCropMode;
	private int mCropActivity;
	private int mLayoutViewCnt;
	private int mSelectTemplet = -1;
	private boolean mSetTransMode = false;
	private boolean isImageMode = false;
	
	private Intent backupIntent = null;
	private float mPrevPosX;
	private float mPrevPosY;
	private boolean mSave = false;
	private int mEditHeight;
	private int mEditWidth;

	// pinch zoom: keeps the scale between mMinZoom and 8x and pulls the canvas back inside the layout
	private ScaleGestureDetector.OnScaleGestureListener ScaleCesture = new ScaleGestureDetector.OnScaleGestureListener() {
		// Returning false keeps the detector accumulating from the start of the gesture, so
		// getScaleFactor() is relative to mZoom. mZoom itself only changes in onScaleEnd.
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			boolean trans = false;
			float naviBarH;
			// When the navigation bar is hidden, its height belongs to the usable area, so it is
			// added to the layout height.
			if (CaptureFeature.USE_HIDE_NAVIBAR) {
				naviBarH = Util.getPxFromDip(CaptureEdit.this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT));
			} else {
				naviBarH = 0;
			}
			float layoutW = mMainLayout.getWidth();
			float layoutH = mMainLayout.getHeight() + naviBarH;

			// A zero mTempZoom means this is the first step since onScaleBegin, so the previous
			// size is taken from the committed mZoom.
			if (Float.compare(mTempZoom, 0.0f) == 0) {
				mTempZoom = mZoom;
			}
			float ws = mEditWidth * mTempZoom;
			float hs = mEditHeight * mTempZoom;

			// The zoom is kept between mMinZoom and 8x.
			mTempZoom = mZoom * detector.getScaleFactor();
			if (mTempZoom < mMinZoom) {
				mTempZoom = mMinZoom;
			} else if (mTempZoom > 8.0f) {
				mTempZoom = 8.0f;
			}
			float wd = mEditWidth * mTempZoom;
			float hd = mEditHeight * mTempZoom;

			float[] mTmpFloats = new float[9];
			Matrix matrix = mEditSubLayout.getMatrix();
			matrix.getValues(mTmpFloats);
			// Shift the canvas by half of the size change so it grows or shrinks about its centre.
			// For example, a 720 px wide canvas going from 1.0 to 1.5 becomes 1080 px and l moves
			// 180 px left.
			float l = mTmpFloats[Matrix.MTRANS_X];
			float t = mTmpFloats[Matrix.MTRANS_Y];

			if (wd > ws) {
				l -= (wd - ws) / 2.0f;
			} else {
				l += (ws - wd) / 2.0f;
			}
			if (hd > hs) {
				t -= (hd - hs) / 2.0f;
			} else {
				t += (hs - hd) / 2.0f;
			}

			// If the left or top edge has moved past its offset, the canvas is pulled back.
			// Otherwise, if the canvas is at least as large as the layout but its far edge now
			// sits inside the layout, it is pushed out to close the gap.
			if (l > mTransXOffset) {
				mTransX -= (l - mTransXOffset);
				trans = true;
			} else if (layoutW <= wd && Math.abs(l - layoutW) > wd) {
				mTransX += Math.abs(l - layoutW + wd);
				trans = true;
			}
			if (t > mTransYOffset) {
				mTransY -= (t - mTransYOffset);
				trans = true;
			} else if (layoutH <= hd && Math.abs(t - layoutH) > hd) {
				mTransY += Math.abs(t - layoutH + hd);
				trans = true;
			}

			setZoomData(trans);
			// The percentage is relative to mMinZoom. A zoom of 1.0 with mMinZoom 0.5 shows
			// "200%".
			mZoomInfo.setText((int) (mTempZoom / mMinZoom * 100.0f) + "%");
			// Message 8 is cancelled while the pinch is in progress. onScaleEnd posts it again one
			// second after the gesture stops.
			mHandler.removeMessages(8);
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Zero marks "no scale step yet" for onScale and onScaleEnd.
			mTempZoom = 0.0f;
			mZoomInfo.setVisibility(View.VISIBLE);
			mZoomInfo.setText((int) (mZoom / mMinZoom * 100.0f) + "%");
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// If the gesture produced no onScale step, mZoom is kept and mTempZoom is restored
			// from it. Otherwise the last clamped zoom is committed.
			if (Float.compare(mTempZoom, 0.0f) == 0) {
				mTempZoom = mZoom;
			} else {
				mZoom = mTempZoom;
			}
			mHandler.sendEmptyMessageDelayed(8, 1000);
		}
	};



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.capture_edit);

        mToast = Toast.makeText(CaptureEdit.this, R.string.saved, Toast.LENGTH_SHORT);
        
        mOrgImageView = (ImageView) findViewById(R.id.OrgImageView);

		Window window = getWindow();
		if (window != null) {
    		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		mBr = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context,  Intent intent)
			{
				// The broadcast closes the editor only when it was opened from a finished
				// screenshot.
				if (mIntentAction != null && mIntentAction.contentEquals("com.almero.intent.action.SCREENSHOT_COMPLETE")) {
					CaptureEdit.this.clearResource();
					CaptureEdit.this.finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter("OUTOFMEMORYISSUETEST");
		registerReceiver(mBr, filter);
    	
        // This must run before the size and rotation checks below, because it creates mBgBitmap. A
        // failed load leaves the blank bitmap in place, so mBgBitmap is not null here.
        initIntentAction(getIntent());
        
    	int[] size = SettingInfo.getCanvasSize(this);
    	
		// A missing stored canvas size is replaced by the screen size in the settings, but
		// mEditWidth and mEditHeight are still taken from the array read above.
		if (size[0] <= 0 || size[1] <= 0) {
			SettingInfo.setCanvasSize(this, Util.getScreenWidth(CaptureEdit.this), Util.getScreenHeight(CaptureEdit.this));
		}
		mEditWidth = size[0];
		mEditHeight = size[1];
		// rotate a landscape background that is wider than the display
		if(mBgBitmap.getWidth() > mBgBitmap.getHeight()){
			// Only done when the display is narrower than the landscape image.
			if(window != null && window.getWindowManager().getDefaultDisplay().getWidth() < mBgBitmap.getWidth())
				mBgBitmap = getRotateBitmap(mBgBitmap);
		}

        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        SettingInfo.load_dat(CaptureEdit.this);
        
        // Read after load_dat so the backup holds the stored pen kind.
        mBackupPenMode = SettingInfo.mPenKind;

        CaptureFeature.setModelFeature();
        
        initImgBtn();

        if(mScaleDetector == null)
			mScaleDetector = new ScaleGestureDetector(this, ScaleCesture);
        
        // Icon and design edits show a transparent pattern instead of the background bitmap. With
        // no action, neither is set.
        if (mIntentAction != null) {
	        if (mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON")
		        	|| mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")) {
	        	mOrgImageView.setBackgroundResource(R.drawable.trans_bg);
	        } else {
	        	mOrgImageView.setImageBitmap(mBgBitmap);
	        }
        }

    	// The scale listener posts to mHandler, so it has to exist before any touch arrives.
    	if (mHandler == null) {
    		mHandler = new EditHandler();
    	}

        System.gc();

		setRearCallback();
    }
    
    private void initIntentAction( Intent intent ) {
    	mIntentAction = intent.getAction();
    	String type = intent.getType();
    	mIntentType = type;

		// This reads the system configuration, not this activity's own resources.
		Configuration mConfig = Resources.getSystem().getConfiguration();
		mFontScale = mConfig.fontScale;
		mLocale = mConfig.locale.getLanguage();

		// This is the default background, a blank canvas the size of the raw window. Most actions
		// below keep it.
		mBgBitmap = Bitmap.createBitmap(  Util.getWindowRawWidth(this), Util.getWindowRawHeight(this), Bitmap.Config.ARGB_8888 );

        if ( type != null && type.indexOf("image/") < 0 && type.indexOf("*/") < 0 ) {
            // intent type이 image/*가 아닌 경우
            Util.callToast( mToast, R.string.unable_image_type );
            finish();
        } else {
            type = "image/*";
        }

        if(mIntentAction != null && mIntentAction.contentEquals( "com.almero.app.skyquicknote.action.EDIT_CALL_DRAW") ) {
            mPhoneNumber = intent.getStringExtra("PhoneNumber");
        } else {
            // "CALL_" is used when no phone number comes with the intent.
            mPhoneNumber = "CALL_";
        }
        
        // In case Design Image Edit, Get Width & Height
        if(mIntentAction != null && mIntentAction.contentEquals( "com.almero.app.skyquicknote.action.EDIT_DESIGN") ) {
        	// The "width" and "height" extras must be non-zero, or the division throws
        	// ArithmeticException. The rate is an integer multiple: on a 1080x1920 screen, 360x720
        	// first gives rate 3 (1080x2160). That reaches the screen height, so it becomes
        	// 1920/720 = 2, giving 720x1440. A width larger than the screen gives rate 0.
        	int rate = Util.getScreenWidth(CaptureEdit.this) / intent.getIntExtra ( "width", 0 );
        	desWidth = intent.getIntExtra ( "width", 0 ) * rate;
        	desHeight = intent.getIntExtra ( "height", 0) * rate;
			if(desHeight >= Util.getScreenHeight(CaptureEdit.this)) {
				 rate = Util.getScreenHeight(CaptureEdit.this) / intent.getIntExtra ( "height" , 0);
				 desWidth = intent.getIntExtra ( "width", 0 ) * rate;
				 desHeight = intent.getIntExtra ( "height", 0) * rate;
			}
           setDesignRate(rate);
        } else {
        	desWidth = 0;
        	desHeight = 0;
        }

        // A screenshot replaces the blank background with the full image from the intent data.
        if (mIntentAction != null && mIntentAction.contentEquals( "com.almero.intent.action.SCREENSHOT_COMPLETE")) {
            if(type != null && type.equals("image/*")) {
                Uri file_uri = intent.getData();

                try {
                    mBgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), file_uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // When the file is not found, a full storage area is reported instead of a bad
                    // image.
                    if( Util.checkEmptySdcardSpace() ) {
                    	Util.callToast( mToast, R.string.storageshortage );
                    } else {
                    	Util.callToast( mToast, R.string.not_image );
                    }
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    Util.callToast( mToast, R.string.not_image );
                    finish();
                }
            } else {
            	if( Util.checkEmptySdcardSpace() ) {
            		Util.callToast( mToast, R.string.storageshortage );
                } else {
                	Util.callToast( mToast, R.string.not_image );
                }
                finish();
            }
        } else if (mIntentAction != null && mIntentAction.contentEquals( "com.almero.app.skyquicknote.action.EDIT_GALLERY")) {
            // Because the type was normalised above, this branch only runs after the type was
            // already rejected.
            if(type != null && !type.equals("image/*")) {
                Util.callToast( mToast, R.string.unable_image_type );
                finish();
            } else if(type != null && type.equals("image/*")) {
                Uri file_uri = intent.getData();
				// Only the uri is kept here; the background stays a blank bitmap.
				mBgBitmap = Bitmap.createBitmap(  Util.getWindowRawWidth(this), Util.getWindowRawHeight(this), Bitmap.Config.ARGB_8888 );
				mMainUri = file_uri;

            } else {
                if( Util.checkEmptySdcardSpace() ) {
                    Util.callToast( mToast, R.string.storageshortage );
                } else {
                    Util.callToast( mToast, R.string.not_image );
                }
                finish();
            }
        } else if ( mIntentAction != null && (mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_MESSAGE")
        		|| mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_EMAIL")
        		|| mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON")
        		|| mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")
        		|| mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_CALL_DRAW") 
        		|| mIntentAction.contentEquals(Intent.ACTION_GET_CONTENT))) {
        	// Message, email, icon, design, call-draw and GET_CONTENT actions all start from a
        	// blank canvas.
        	if(type != null && type.equals("image/*")) {
				mBgBitmap = Bitmap.createBitmap(  Util.getWindowRawWidth(this), Util.getWindowRawHeight(this), Bitmap.Config.ARGB_8888 );
            } else {
                if( Util.checkEmptySdcardSpace() ) {
                    Util.callToast( mToast, R.string.storageshortage );
                } else {
                    Util.callToast( mToast, R.string.not_image );
                }
                finish();
            }
        }
    }

	
	
}
