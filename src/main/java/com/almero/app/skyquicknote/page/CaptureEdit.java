/*
 * An Android activity for image editing. It loads a background image or a blank canvas, lets the
 * user draw over it with a pen view, add pictures and stickers, crop, recolor the background,
 * pinch-zoom and pan, and then saves a PNG that it registers in the media store and returns to the
 * caller. initIntentAction, run from onCreate, chooses the background from the intent action.
 * onAttachedToWindow builds the toolbar, the setting popup and the pen once the layout exists.
 * onClick, dispatchTouchEvent and the popup helpers move a tool state kept in shared fields.
 * wayToSave and saveFile write the result, and EditHandler ends the activity from posted messages.
 */
package com.almero.app.skyquicknote.page;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.MediaStore.Images;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.adapter.SimpleAdapter;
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
import com.almero.app.skyquicknote.page.customview.CaptureDialog;
import com.almero.app.skyquicknote.page.customview.CropPen;
import com.almero.app.skyquicknote.page.customview.DrawPen;
import com.almero.app.skyquicknote.page.customview.SkyPenColorPicker;
import com.almero.app.skyquicknote.page.customview.SkyPenColorSpoid;
import com.almero.app.skyquicknote.page.customview.SkyPenGallery;
import com.almero.app.skyquicknote.page.customview.SkyPenPreviewImage;
import com.almero.app.skyquicknote.page.customview.UserSampleView;
import com.almero.test.DevicePolicyTouch;
import com.almero.test.OemFlags;
import com.almero.test.RearWindow;
import com.almero.test.Sky_ctrl_drv;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is itself the listener for clicks, sensors and hover, and for the callbacks of the
 * color spoid, color picker, crop pen, draw pen and added images. Those views therefore call
 * straight into the public methods near the end of the class, such as setSpoidColor,
 * setVisibleUndoBtn and addItemClickCheck, and each callback reads and changes the same fields
 * that onClick uses.
 */
public class CaptureEdit extends Activity implements View.OnClickListener, SensorEventListener,ColorSpoidListener, 
									ColorPickerListener, CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener {
    
	private String TAG = CaptureConst.TAG;

    /**
     * One-shot request to re-center the canvas. dispatchTouchEvent sets it during a move when the
     * zoomed content fits the layout, and on the same drag or multi-touch move it calls
     * setZoomInit and clears it again.
     */
    boolean setPosition = false;

    // activity
    private Handler mHandler;
    private SensorManager mSensorManager;
    private Menu mMenu;

	//  Intent info
	private String mIntentAction;
	private String mIntentType;
	/**
	 * Size of the design frame, set only for ACTION_EDIT_DESIGN. It is the requested width and
	 * height multiplied by the integer rate stored in mDesignRate, so dividing by that rate in
	 * saveFile gives back the requested pixel size.
	 */
	private int desWidth;
	private int desHeight;
	private boolean isScreenLock;
	/**
	 * File-name prefix. For ACTION_EDIT_CALL_DRAW it is the PhoneNumber extra, and saveFile then
	 * uses it followed by "_" as the title.
	 */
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
	/**
	 * Base width of the settings popup. onAttachedToWindow reduces it by one button width for icon
	 * editing and by two for design editing. callAniPopup and changeSettingValue add the same
	 * widths back, measured from the draw button.
	 */
	private int mToolBarOriginalWidth;
	/**
	 * Whether the full toolbar is showing. toolbarClose and toolbarOpen keep it in step, and
	 * callAniPopup reads it to place the popup pointer under the correct button.
	 */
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
    /**
     * mBgBitmap is the background shown in mOrgImageView. mOrgBitmap is the snapshot of the edit
     * layer that initCropPenView hands to the crop pen. mTakeBmp is the last image added to the
     * canvas. clearResource recycles all of them.
     */
    private Bitmap mPenBitmap = null;
    private Bitmap mTakeBmp = null;
    private Bitmap mBgBitmap = null;
    private Bitmap mOrgBitmap = null;

    /**
     * While true, both the pen and the crop pen stop drawing, the spoid button is disabled, and
     * one-finger moves in dispatchTouchEvent pan the zoomed canvas instead.
     */
    private boolean mDragMode;
    /**
     * Blocks repeated shake-to-clear. onSensorChanged sets it, and the CLEAR_UNLOCK message clears
     * it after CLEAR_UNLOCK_TIME_OUT.
     */
    private boolean mClearLock = false;

    private Uri mCapturePicUri;
    private Uri mTempUri;
    private Uri mMainUri;

    /**
     * The list order of mAddItems is also the drawing order. addItemClickCheck moves a tapped item
     * to the end of this list and re-adds its view so it is drawn on top.
     */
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

    /**
     * The non-eraser pen kind to return to after the eraser. Each kind button stores its kind
     * here. Several paths replace an ERASER value with PEN before restoring it, so the restored
     * tool is a drawing pen.
     */
    private int mBackupPenMode;
    /**
     * PEN or SHAPE. setToolBarToolMode and changePenMode read it to decide whether closing a popup
     * returns to freehand drawing or to the selected shape.
     */
    private int mBackupToolMode;

    /**
     * One entry per memo color, each holding the color button and the frame around it that
     * highlights the current choice. The last entry is the button that opens the extended color
     * picker, not a color.
     */
    private AppColorTable[] mColorSetTable = new AppColorTable[AppColorTable.mMemoColorTable.length];

    private SettingSeekBar mPenSizeSeekbar = new SettingSeekBar();
    private SettingSeekBar mTransSeekbar = new SettingSeekBar();

    private AniPopup mSettingPopup = new AniPopup();
    private AnimationSet mSettingAniSet;
    private PowerManager.WakeLock mWakelock;	
    
    private Switch mShakeSwitch;
    /**
     * Set when the spoid is opened from the background popup. setColor then applies the picked
     * color to the background instead of the pen, and resets the flag.
     */
    private boolean mBgSpoidMode = false;
    /**
     * The last solid background color. Before a capture it is painted onto mEditSubLayout when the
     * background image is hidden and transparent mode is off, because the capture covers only that
     * layer.
     */
    private int mTransModeColor;

	private boolean	mShapeMode = false;
	private boolean mBubbleSelected = false;
	/**
	 * The selected shape type. -1 means no shape has been chosen yet, and in that case the bubble
	 * button only toggles the shape menu.
	 */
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
    /**
     * mZoom is the committed scale. mTempZoom is the scale during a pinch, and 0 means
     * onScaleBegin has run but no scale step yet. mMinZoom is the lower bound, which setZoomInit
     * sets to 1. mTransX and mTransY are the translation applied to mEditSubLayout. The offsets
     * are the clamp edges and are 0 after setZoomInit.
     */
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

    /**
     * The number of wide hover strokes counted so far. onHover increments it, and the HOVER_END
     * message resets it after HOVER_END_TIME_OUT.
     */
    private int mHoverCnt = 0;	
    private float mHoverPrevX = 0;

    /**
     * The touch object that was active before setTouchDevice switched to pen mode. Switching pen
     * mode off writes this value back.
     */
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
	/**
	 * The child count of mMainLayout after setup. Any extra child is the spoid overlay, which
	 * closeSpoidMode removes at this index and backKey detects.
	 */
	private int mLayoutViewCnt;
	private int mSelectTemplet = -1;
	private boolean mSetTransMode = false;
	private boolean isImageMode = false;
	
	private Intent backupIntent = null;
	private float mPrevPosX;
	private float mPrevPosY;
	/**
	 * While true, dispatchTouchEvent and onKeyUp consume every event without acting on it.
	 */
	private boolean mSave = false;
	/**
	 * The canvas size used for the pen bitmaps, captures and crop limits. onCreate reads it from
	 * the saved settings, and onAttachedToWindow replaces it with the screen size.
	 */
	private int mEditHeight;
	private int mEditWidth;

	// pinch zoom: keeps the scale between mMinZoom and 8x and pulls the canvas back inside the layout
	private ScaleGestureDetector.OnScaleGestureListener ScaleCesture = new ScaleGestureDetector.OnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Records whether a translation was changed and must be applied. setZoomData writes
			// the translation only when this is true.
			boolean trans = false;
			float naviBarH;
			// When the navigation bar can be hidden, the usable height includes the portrait
			// navigation bar, so the canvas may extend under it.
			if (CaptureFeature.USE_HIDE_NAVIBAR) {
				naviBarH = Util.getPxFromDip(CaptureEdit.this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT));
			} else {
				naviBarH = 0;
			}
			float layoutW = mMainLayout.getWidth();
			float layoutH = mMainLayout.getHeight() + naviBarH;

			// The first onScale after onScaleBegin finds 0 here and uses mZoom instead, so ws and
			// hs are the size before this step rather than 0.
			if (Float.compare(mTempZoom, 0.0f) == 0) {
				mTempZoom = mZoom;
			}
			float ws = mEditWidth * mTempZoom;
			float hs = mEditHeight * mTempZoom;

			// onScale returns false, so the detector keeps measuring from the span at the start of
			// the gesture. The factor is therefore applied to the committed mZoom, not compounded
			// on mTempZoom. For example, mZoom 2 with factor 1.5 gives 3, factor 5 gives 10
			// clamped to 8, and factor 0.3 gives 0.6 clamped to mMinZoom.
			mTempZoom = mZoom * detector.getScaleFactor();
			if (mTempZoom < mMinZoom) {
				mTempZoom = mMinZoom;
			} else if (mTempZoom > 8.0f) {
				mTempZoom = 8.0f;
			}
			float wd = mEditWidth * mTempZoom;
			float hd = mEditHeight * mTempZoom;

			// Reads the current translation from the view matrix. Scaling about the view's center
			// moves the left and top edges by half the change in size. For example, width 1000
			// going from ws 1000 to wd 1500 moves l left by 250, and shrinking moves it right.
			float[] mTmpFloats = new float[9];
			Matrix matrix = mEditSubLayout.getMatrix();
			matrix.getValues(mTmpFloats);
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

			// If the new left edge would sit right of the allowed edge, mTransX is pulled back by
			// the gap. Otherwise, when the content is at least as wide as the layout but its right
			// edge (l + wd) would fall short of layoutW, it is pushed right. For example, layoutW
			// 1000, wd 1500 and l -600 give a right edge of 900, so the shift is 100.
			if (l > mTransXOffset) {
				mTransX -= (l - mTransXOffset);
				trans = true;
			} else if (layoutW <= wd && Math.abs(l - layoutW) > wd) {
				mTransX += Math.abs(l - layoutW + wd);
				trans = true;
			}
			// The same clamp for the vertical axis, using the layout height plus any navigation
			// bar height.
			if (t > mTransYOffset) {
				mTransY -= (t - mTransYOffset);
				trans = true;
			} else if (layoutH <= hd && Math.abs(t - layoutH) > hd) {
				mTransY += Math.abs(t - layoutH + hd);
				trans = true;
			}

			setZoomData(trans);
			// The label shows the zoom relative to mMinZoom. For example, 1.5 / 1 × 100 shows
			// "150%".
			mZoomInfo.setText((int) (mTempZoom / mMinZoom * 100.0f) + "%");
			// Cancels the pending hide so the label stays visible while the fingers are moving.
			// onScaleEnd schedules the hide again.
			mHandler.removeMessages(CaptureConst.ZOOMRATE_VIEW_HANDLER_MSG);
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// 0 marks that no onScale has happened yet. If the gesture ends while it is still 0,
			// onScaleEnd keeps mZoom unchanged.
			mTempZoom = 0.0f;
			mZoomInfo.setVisibility(View.VISIBLE);
			mZoomInfo.setText((int) (mZoom / mMinZoom * 100.0f) + "%");
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Commits the pinch scale, or restores mTempZoom from mZoom when no step happened. It
			// then hides the percentage label after ZOOMRATE_VIEW_TIME_OUT.
			if (Float.compare(mTempZoom, 0.0f) == 0) {
				mTempZoom = mZoom;
			} else {
				mZoom = mTempZoom;
			}
			mHandler.sendEmptyMessageDelayed(CaptureConst.ZOOMRATE_VIEW_HANDLER_MSG, CaptureConst.ZOOMRATE_VIEW_TIME_OUT);
		}
	};



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The framework requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.capture_edit);

        // One Toast instance is shared by every Util.callToast call in this class. clearResource
        // and onDestroy drop it.
        mToast = Toast.makeText(CaptureEdit.this, R.string.saved, Toast.LENGTH_SHORT);
        
        mOrgImageView = (ImageView) findViewById(R.id.OrgImageView);

		Window window = getWindow();
		if (window != null) {
    		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// The receiver finishes the activity, after releasing bitmaps and views, only when the
		// activity was opened with MEMO_CALL_ACTION. It is registered for a custom action and
		// unregistered in onDestroy.
		mBr = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context,  Intent intent)
			{
				if (mIntentAction != null && mIntentAction.contentEquals(CaptureConst.MEMO_CALL_ACTION)) {
					CaptureEdit.this.clearResource();
					CaptureEdit.this.finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter("OUTOFMEMORYISSUETEST");
		registerReceiver(mBr, filter);
    	
        // initIntentAction assigns a blank window-sized bitmap to mBgBitmap before any of its
        // branches, so the rotation check below has a bitmap to measure even when a branch has
        // already called finish().
        initIntentAction(getIntent());
        
    	// If the saved canvas size is missing (either side ≤ 0), the screen size is saved. The
    	// local size array is not read again, and onAttachedToWindow replaces mEditWidth and
    	// mEditHeight with the screen size anyway.
    	int[] size = SettingInfo.getCanvasSize(this);
    	
		if (size[0] <= 0 || size[1] <= 0) {
			SettingInfo.setCanvasSize(this, Util.getScreenWidth(CaptureEdit.this), Util.getScreenHeight(CaptureEdit.this));
		}
		mEditWidth = size[0];
		mEditHeight = size[1];
		// rotate a landscape background that is wider than the display
		if(mBgBitmap.getWidth() > mBgBitmap.getHeight()){
			// A landscape background wider than the display is turned 90 degrees so that it fits
			// the portrait canvas.
			if(window != null && window.getWindowManager().getDefaultDisplay().getWidth() < mBgBitmap.getWidth())
				mBgBitmap = getRotateBitmap(mBgBitmap);
		}

        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        // Loads the saved pen settings into the SettingInfo statics before mPenKind is read as the
        // backup kind.
        SettingInfo.load_dat(CaptureEdit.this);
        
        mBackupPenMode = SettingInfo.mPenKind;

        // The model feature flags must be set before initImgBtn, which reads USE_HIDE_NAVIBAR.
        CaptureFeature.setModelFeature();
        
        initImgBtn();

        // The detector is created once per instance. clearResource and onDestroy set it to null.
        if(mScaleDetector == null)
			mScaleDetector = new ScaleGestureDetector(this, ScaleCesture);
        
        // Icon and design editing show a checkered transparent backdrop in place of the background
        // bitmap. Every other action shows the bitmap chosen by initIntentAction.
        if (mIntentAction != null) {
	        if (mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_ICON)
		        	|| mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)) {
	        	mOrgImageView.setBackgroundResource(R.drawable.trans_bg);
	        } else {
	        	mOrgImageView.setImageBitmap(mBgBitmap);
	        }
        }

    	if (mHandler == null) {
    		mHandler = new EditHandler();
    	}

        System.gc();

		setRearCallback();
    }
    
    /**
     * Reads the action, type and extras of the launching intent, and leaves mBgBitmap either as a
     * blank canvas or as the decoded image. finish() only schedules the end of the activity, so
     * the method keeps running after a rejection and later checks still execute.
     */
    private void initIntentAction( Intent intent ) {
    	mIntentAction = intent.getAction();
    	String type = intent.getType();
    	mIntentType = type;

		// The system font scale and language are stored so that onConfigurationChanged can tell
		// when either has changed and dismiss its dialogs.
		Configuration mConfig = Resources.getSystem().getConfiguration();
		mFontScale = mConfig.fontScale;
		mLocale = mConfig.locale.getLanguage();

		// The default background is a blank ARGB canvas the size of the raw window. Only
		// MEMO_CALL_ACTION replaces it with a decoded image.
		mBgBitmap = Bitmap.createBitmap(  Util.getWindowRawWidth(this), Util.getWindowRawHeight(this), Bitmap.Config.ARGB_8888 );

        if ( type != null && type.indexOf("image/") < 0 && type.indexOf("*/") < 0 ) {
            // intent type이 image/*가 아닌 경우
            Util.callToast( mToast, R.string.unable_image_type );
            finish();
        } else {
            type = "image/*";
        }

        // Only call drawing supplies a phone number. Every other action uses the fixed image head
        // constant.
        if(mIntentAction != null && mIntentAction.contentEquals( CaptureConst.ACTION_EDIT_CALL_DRAW) ) {
            mPhoneNumber = intent.getStringExtra("PhoneNumber");
        } else {
            mPhoneNumber = CaptureConst.MEMO_IMAGE_HEAD_CALL;
        }
        
        // In case Design Image Edit, Get Width & Height
        if(mIntentAction != null && mIntentAction.contentEquals( CaptureConst.ACTION_EDIT_DESIGN) ) {
        	// The design size is scaled by an integer rate that fits the screen width, and by a
        	// height-based rate if the result is too tall. For example, a 1080×1920 screen with
        	// width 200 and height 400 gives rate 5 and 1000×2000, which is too tall, so the rate
        	// becomes 1920/400 = 4 and the size 800×1600. The width and height extras must be
        	// positive.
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

        // A screen capture arrives as a content URI and is decoded at full size. A missing file
        // reports a storage shortage when the card is full and a non-image otherwise. Both
        // failures finish the activity.
        if (mIntentAction != null && mIntentAction.contentEquals( CaptureConst.MEMO_CALL_ACTION)) {
            if(type != null && type.equals("image/*")) {
                Uri file_uri = intent.getData();

                try {
                    mBgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), file_uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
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
        } else if (mIntentAction != null && mIntentAction.contentEquals( CaptureConst.ACTION_EDIT_GALLERY)) {
            // A gallery edit starts from a blank canvas and keeps the URI. onAttachedToWindow
            // later sends it through the gallery crop activity, and the CROP_BG result becomes the
            // background.
            if(type != null && !type.equals("image/*")) {
                Util.callToast( mToast, R.string.unable_image_type );
                finish();
            } else if(type != null && type.equals("image/*")) {
                Uri file_uri = intent.getData();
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
        } else if ( mIntentAction != null && (mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_MESSAGE)
        		|| mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_EMAIL)
        		|| mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_ICON)
        		|| mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)
        		|| mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_CALL_DRAW) 
        		|| mIntentAction.contentEquals(Intent.ACTION_GET_CONTENT))) {
        	// Message, email, icon, design, call-draw and GET_CONTENT edits all start from a blank
        	// canvas.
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

	
	
	
	/**
	 * Asks the system gallery's crop activity to crop the image at path to the display's aspect
	 * ratio, writing the output to Util.getCropUri. The result comes back with request code
	 * backType. A path that does not decode as an image, or a failure to launch, is reported with
	 * a toast. Only the undecodable case finishes the activity.
	 */
	private void gotoGalleryCrop(int backType, Uri path) {
		if (!checkImageFile(path)) {
			Util.callToast(mToast, R.string.not_image);
			
			finish();
			return;
		}
		
		String bitForm;
		
		// The crop output format follows the original MIME type: JPEG for jpeg or jpg, and PNG for
		// everything else, including a missing type.
		if (mIntentType != null &&
			(mIntentType.contentEquals("image/jpeg") || mIntentType.contentEquals("image/jpg"))) {
			bitForm = Bitmap.CompressFormat.JPEG.toString();
		} else {
			bitForm = Bitmap.CompressFormat.PNG.toString();
		}
		
		Window win = getWindow();
		if (win != null) {
			int width = win.getWindowManager().getDefaultDisplay().getWidth();
			int height = win.getWindowManager().getDefaultDisplay().getHeight(); 
	
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(path, mIntentType);
				intent.putExtra("crop", "true");
				// The aspect extras are the raw display width and height in pixels. The crop tool
				// reduces them to a ratio, so 1080×1920 asks for a 9:16 crop.
				intent.putExtra("aspectX", width);
				intent.putExtra("aspectY", height);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("scale", true);
				intent.setPackage("com.android.gallery3d");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getCropUri());
				intent.putExtra("outputFormat", bitForm);
				// The exception handler catches launch failures, for example when the gallery
				// package is absent, shows a generic error and leaves the activity open.
				startActivityForResult(intent, backType);
			} catch (Exception e) {
				Util.callToast(mToast, R.string.error);
			}
		}
	}
	
	/**
	 * Reports whether path points to a decodable image. A content URI is resolved to a file path
	 * through the DATA column, a file URI uses its path directly, and a picasa-style gallery
	 * provider URI is accepted without decoding.
	 */
	public boolean checkImageFile(Uri path) {
		boolean bResult = false;
	      
		if (path == null || path.toString() == null || path.getPath() == null) {
		    return false;
		}
	
		String Token = path.toString();
	      
		String filepath = path.getPath();
	     
		if (Token.indexOf("content://") >= 0) {
	       
		    if (Token.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0) {
		        return true;
		    }
	    
		    Cursor c = getContentResolver().query(path, null, null, null, null);      
		    if (c == null) {
		        return false;
		    }
		    try {
		        // An empty cursor or a provider without a DATA column means no local file can be
		        // checked, so the URI is rejected. The finally block closes the cursor on every
		        // path.
		        if (!c.moveToNext() || c.getColumnIndex(MediaStore.MediaColumns.DATA) < 0) {
		            return false;
		        }
		        filepath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
		    } finally {
		        c.close();
		    }
		}
	     
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding at 1/128 of each side keeps the check cheap. For example, a 4000×3000 photo
		// becomes about 31×23. Any non-null result counts as a valid image.
		options.inSampleSize = 128;
		Bitmap bit = BitmapFactory.decodeFile(filepath, options);
		
		if (bit != null) {
		    bResult = true;
		}
	      
		return bResult;
	}
	
	/**
	 * Deletes the file behind mCapturePicUri, if it exists, and forgets the URI. The CROP_BG
	 * result calls it before handling the crop.
	 */
	private void clearCaptureUri() {
		if (mCapturePicUri != null) {
			File file = new File(mCapturePicUri.getPath());
			if (file.exists()) {
				file.delete();
			}
	    
			mCapturePicUri = null;
		}
	}
	
	/**
	 * Rotates the bitmap 90 degrees about its center. createBitmap with the matrix returns a
	 * bitmap with width and height swapped. If memory runs out, it shows a toast and returns the
	 * input bitmap unchanged.
	 */
	private Bitmap getRotateBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			int degree = 90;
			matrix.postRotate(degree, (((float) bitmap.getWidth()) / 2), (((float) bitmap.getHeight()) / 2));
			try {
				Bitmap rotB = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap can return the same object when nothing changes, so the reference
				// is replaced only when a new bitmap was made.
				if (!bitmap.equals(rotB)) {
					bitmap = rotB;
				}
			} catch (OutOfMemoryError e) {
				Util.callToast(mToast, R.string.storageshortage);
			}
		}
		return bitmap;
	}
	
	/**
	 * Binds the navigation-area buttons to this activity and sizes kindBtn, which initPenKind
	 * fills later. The hide-navigation button appears only when the device has a navigation bar
	 * and the feature is on. The back button starts hidden, and showHideNavi shows it while the
	 * bar is hidden.
	 */
	private void initImgBtn() {
		mNaviBtn = new ImageButton[CaptureConst.mEditActionId.length];
		kindBtn = new ImageView[CaptureConst.PenKind.length];

		for (int Index = 0; Index < CaptureConst.mEditActionId.length; Index++) {
			mNaviBtn[Index] = setImageBtn(mNaviBtn[Index], CaptureConst.mEditActionId[Index]);
		}
		
		if (Util.hasNavigationBar()) {
			if (CaptureFeature.USE_HIDE_NAVIBAR) {
				findViewById(R.id.ImgBtn_NaviHide).setVisibility(View.VISIBLE);
				setMarginNaviBtn();
			} else {
				findViewById(R.id.ImgBtn_NaviHide).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.ImgBtn_NaviHide).setVisibility(View.GONE);
		}
		
		findViewById(R.id.ImgBtn_NaviBack).setVisibility(View.GONE);
	}
	
	/**
	 * The Btn parameter is only a slot that gets overwritten. Callers must store the returned
	 * view, as the init loops do.
	 */
	private TextView setTextBtn(ViewGroup view, TextView Btn, int BtnId) {
		Btn = (TextView)view.findViewById(BtnId);
		Btn.setOnClickListener(this);
		
		return Btn;
	}
	
	private ImageButton setActImageBtn(View view, ImageButton imgBtn, int imgId) {
		imgBtn = (ImageButton)view.findViewById(imgId);
		imgBtn.setOnClickListener(this);
		
		return imgBtn;
	}
	
	private ImageButton setImageBtn(ImageButton imgBtn, int imgId) {
		imgBtn = (ImageButton)findViewById(imgId);
		
		imgBtn.setOnClickListener(this);
		return imgBtn;
	}
	
	/**
	 * Highlights or clears the draw button together with its small arrow, so the two always show
	 * the same state.
	 */
	private void setDrawBtnActive(boolean enable) {
		mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setActivated(enable);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setActivated(enable);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Runs the setup only once, on the first attach. clearResource and onDestroy set
		// mMainLayout back to null, and most handlers also check it to tell whether setup has
		// happened.
		if (mMainLayout == null) {
			mMainLayout = (ViewGroup)findViewById(R.id.EditMainLayout);
			mEditLayout = (ViewGroup)findViewById(R.id.EditLayout);
			mEditSubLayout = (ViewGroup)findViewById(R.id.EditSubLayout);
			mAniPopupLayout = (ViewGroup)findViewById(R.id.AniPopupView);
			mSettingPopup.mViewLayout = (ViewGroup)findViewById(R.id.MenuItemView);
			mSettingPopup.mPointLayout = (ViewGroup)findViewById(R.id.MenuItemPointView);
			mEditBgLayout = (LinearLayout)findViewById(R.id.EditBgLayout);
			mToolBarLayout = (ViewGroup)findViewById(R.id.ToolBarLayout);
			mBtnSubLayout = (LinearLayout)findViewById(R.id.BtnSubLayout);
			mEditFaceLayout = (ViewGroup)findViewById(R.id.EditFaceLayout);
			mPreviewImage = (SkyPenPreviewImage)findViewById(R.id.PreViewImage);
			mZoomInfo = (TextView)findViewById(R.id.ZoomInfo);
			final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mEditSubLayout.getLayoutParams());
			params.setMargins(Util.getDipFromPx(this, (mToolBarLayout.getWidth() / 9) * 8), 0, 0, 0);
			// From here on the canvas is the full screen size. Both the pen bitmaps and the
			// captures in saveFile use these values.
			mEditWidth = Util.getScreenWidth(this);
			mEditHeight = Util.getScreenHeight(this);

			mToolBarOriginalWidth = CaptureFeature.TOOLBAR_WIDTH;
			
			mEditSubLayout.getLayoutParams().width = mEditWidth;
			mEditSubLayout.getLayoutParams().height = mEditHeight;
			// Copies the main layout's layout parameters, which may be MATCH_PARENT constants
			// rather than pixel counts, onto the edit layout.
			mEditLayout.getLayoutParams().width = mMainLayout.getLayoutParams().width;
			mEditLayout.getLayoutParams().height = mMainLayout.getLayoutParams().height;
			
			mPreviewImage.setAllwaysShow();
			mMainLayout.setOnHoverListener(this);
			
			mEditLayout.setBackgroundColor(this.getResources().getColor(R.color.white_bg));
			
			// setZoomInit needs mEditSubLayout and mPreviewImage, which were found just above, and
			// must run before the toolbar and pen views are added.
			setZoomInit();
	
			// The order matters. The toolbar creates mActionBtn, mSubBtn and mViewOption. The
			// popup layout creates mSettingLayout, which initPage, initPenKind, initSeekbar and
			// initColorTable use. initPenView then needs the buttons to set undo state. The frame
			// and design steps hide buttons that exist only after all of this.
			initToolBarLayout();
			initAniPopupLayout();
			initPage();
			initPenKind();
			initSeekbar();
			initColorTable();
			initPenView();
			initFrameGallery();
			initDesignFrame();

			// The count taken here lets closeSpoidMode and backKey treat any later child, namely
			// the spoid overlay, as removable.
			mLayoutViewCnt = mMainLayout.getChildCount();
			mKeyLock = false;
			
			showHideNavi(false);

			// Icon editing hides one toolbar button and design editing hides two, so the base
			// popup width shrinks by the same number of button widths.
			if (mIntentAction != null &&
				mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_ICON)) {
				mToolBarOriginalWidth = CaptureFeature.TOOLBAR_WIDTH - CaptureFeature.TOOLBAR_BTN;
				mEditBgLayout.setBackgroundResource(R.drawable.trans_bg);
			} else if (mIntentAction != null &&
					   mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)) {
				mToolBarOriginalWidth = CaptureFeature.TOOLBAR_WIDTH - (CaptureFeature.TOOLBAR_BTN * 2);
				mEditBgLayout.setBackgroundResource(R.drawable.trans_bg);
			} else {
				mEditBgLayout.setBackgroundColor(0xffffffff);
			}

			// The gallery crop starts only after the views exist, because the CROP_BG result
			// writes into mOrgImageView.
			if (mIntentAction != null &&
				mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_GALLERY) &&
				mMainUri != null) {
				gotoGalleryCrop(CallActivity.CROP_BG, mMainUri);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Inflates the toolbar into mToolBarLayout, binds every action and sub button to this
	 * activity, and sizes the buttons. It starts in pen mode with the draw button active.
	 */
	private void initToolBarLayout() {
		mViewOption = (LinearLayout)View.inflate(this, R.layout.tool_bar, null);
		
		int screenWidth = 0;
		Window win = getWindow();
		if (win != null) {
			screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
		}
		mToolBarLayout.addView(mViewOption, 0);
		mMenuLayout = (ViewGroup)mViewOption.findViewById(R.id.MenuLayout);
		mActionBtn = new ImageButton[CaptureConst.mToolActionId.length];
		
		int Index = 0;
		for (Index = 0; Index < CaptureConst.mToolActionId.length; Index++) {
			mActionBtn[Index] = setActImageBtn(mViewOption, mActionBtn[Index], CaptureConst.mToolActionId[Index]);
		}
		
		mSubBtn = new ImageButton[CaptureConst.mSubActionId.length];
		
		for (Index = 0; Index < CaptureConst.mSubActionId.length; Index++) {
			mSubBtn[Index] = setImageBtn(mSubBtn[Index], CaptureConst.mSubActionId[Index]);
		}

		// Every action button except the last is given the toolbar's layout-param width. The last
		// one keeps its own width, which the pen strip below is measured against.
		for (Index = 0; Index < CaptureConst.mToolActionId.length -1; Index++) {
			mActionBtn[Index].getLayoutParams().width = mToolBarLayout.getLayoutParams().width;
		}
			
		// The pen preview strip gets a tenth of the width left after the last button. For example,
		// (1080 − 80) / 10 = 100.
		mViewOption.findViewById(R.id.PenViewLayout).getLayoutParams().width = (screenWidth - mActionBtn[CaptureConst.mToolActionId.length-1].getLayoutParams().width)/10;
		
		setActionBtn();
		setDrawBtnActive(true);
		mSetTransMode = true;
	}
	
	/**
	 * Shows the main tool buttons. Save stays disabled until there is something to save: a stroke,
	 * an item, a crop or a background change. The gap spacer is shown only by toolbarClose.
	 */
	private void setActionBtn() {
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Eraser)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Bubble)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BG)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Image)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_CutCurve)].setVisibility(View.VISIBLE);
		
		 setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], false);
		 
		findViewById(R.id.ToolGapLayout).setVisibility(View.GONE);
	}

	/**
	 * Inflates the pen settings panel and the shape, cut and picture submenus. Their buttons all
	 * report to onClick, which passes them to checkAniPopupTouch while the popup is visible.
	 * onConfigurationChanged calls this again so that the new resources take effect.
	 */
	private void initAniPopupLayout() {
		mSettingLayout = (ViewGroup)View.inflate(this, R.layout.pen_setting, null);
		mSettingScrollView = (ScrollView)mSettingLayout.findViewById(R.id.SettingScrollView);
		mSettingTitleView = (TextView)mSettingLayout.findViewById(R.id.TitleTextView);
		mSettingThickView = (TextView)mSettingLayout.findViewById(R.id.thickTextView);
		// The row heights come from integer resources in dp and are converted to pixels, so the
		// panel keeps its proportions on every density.
		mSettingLayout.findViewById(R.id.KindLayout).getLayoutParams().height = Util.getPxFromDip(this, this.getResources().getInteger(R.integer.PEN_KIND_HEIGHT));	
		mSettingLayout.findViewById(R.id.BrushAddLayout).getLayoutParams().height = Util.getPxFromDip(this, this.getResources().getInteger(R.integer.PEN_SAMPLEVIEW_HEIGHT));	
		mSettingLayout.findViewById(R.id.ColorTableLayout).getLayoutParams().height = Util.getPxFromDip(this, this.getResources().getInteger(R.integer.COLOR_TABLE_HEIGHT));	
		
		
		mShapeMenuLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_img, null);
		mShapeBtn = new TextView[CaptureConst.mShapeItemId.length];
		
		int Index = 0;
		for (Index = 0; Index < CaptureConst.mShapeItemId.length; Index++) {
			mShapeBtn[Index] = setTextBtn(mShapeMenuLayout, mShapeBtn[Index], CaptureConst.mShapeItemId[Index]);
		}
		mShapeBtn[Util.findBtn(CaptureConst.mShapeItemId, R.id.ImgBtn_Bubble)].setActivated(false);
		
		mCutMenuLayout = (ViewGroup)View.inflate(this, R.layout.cutpopup_img, null);
		mCutBtn = new TextView[CaptureConst.mCutItemId.length];
		
		for (Index = 0; Index < CaptureConst.mCutItemId.length; Index++) {
			mCutBtn[Index] = setTextBtn(mCutMenuLayout, mCutBtn[Index], CaptureConst.mCutItemId[Index]);
		}
		mCutBtn[Util.findBtn(CaptureConst.mCutItemId, R.id.ImgBtn_CutCurve)].setActivated(false);
		
		mImgMenuLayout = (ViewGroup)View.inflate(this, R.layout.picpopup_img, null);
		mImgBtn = new TextView[CaptureConst.mImageItemId.length];
		
		for (Index = 0; Index < CaptureConst.mImageItemId.length; Index++) {
			mImgBtn[Index] = setTextBtn(mImgMenuLayout, mImgBtn[Index], CaptureConst.mImageItemId[Index]);
		}
		mImgBtn[Util.findBtn(CaptureConst.mImageItemId, R.id.ImgBtn_Image)].setActivated(false);
		
		// Lets the floating popup (kind 6) be dragged inside the main layout
		mSettingPopup.mViewLayout.setOnTouchListener(new View.OnTouchListener() {
			// While the popup is floating, drags move it. Each event applies only the change since
			// the previous one, and each axis moves only while the whole popup stays inside
			// mMainLayout. For example, a 300 px wide popup in a 1080 px layout can move to x =
			// 780 but not to x = 800.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.FLOTING_DRAW) {
					float offsetX;
					float offsetY;
					float posX;
					float posY;
		
					float eventX = event.getRawX();
					float eventY = event.getRawY();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						mFlotingStartX = eventX;
						mFlotingStartY = eventY;
						break;
					
					case MotionEvent.ACTION_MOVE:
						offsetX = eventX - mFlotingStartX;
						offsetY = eventY - mFlotingStartY;
		
						posX = mFlotingPopupX + offsetX;
						posY = mFlotingPopupY + offsetY;
						
						// The start point is reset after every move, so the next event adds only
						// its own change.
						mFlotingStartX = eventX;
						mFlotingStartY = eventY;
		
						if ((posX >= 0) &&
							((posX + mSettingPopup.mViewLayout.getWidth()) <= mMainLayout.getWidth())) {
							mSettingPopup.mViewLayout.setTranslationX(posX);
							mFlotingPopupX = posX;
						}
		
						if ((posY >= 0) &&
							((posY + mSettingPopup.mViewLayout.getHeight()) <= mMainLayout.getHeight())) {
							mSettingPopup.mViewLayout.setTranslationY(posY);
							mFlotingPopupY = posY;
						}			
						break;
						
					default :
						break;
					}
					// Returns true so a floating popup consumes the drag. Any other popup kind
					// returns false so its buttons still receive clicks.
					return true;
				}
				return false;
			}
			
		});
	}


	/**
	 * Switches to crop mode. It snapshots everything now visible on the edit layer into mOrgBitmap
	 * and places a fresh CropPen over it. The pen stays but stops drawing shapes, undo and redo
	 * are disabled, and save becomes available for the selected region.
	 */
	private void initCropPenView(int cropMode){
		// The old crop pen is removed first so that it is not captured in the new snapshot.
		mEditSubLayout.removeView(mMemoCropPen);
		mCropMode = cropMode;

		initEditView();

		// A screenshot shorter than the screen gets a white background behind it
		if (mEditBgLayout.isShown()) {
			// For memo captures shorter than the screen, the layer is painted white. A hidden
			// background outside transparent mode gets the solid background color, so the snapshot
			// matches what the user sees.
			if (CaptureFeature.USE_EDIT_CAPTURE_LAYOUT
				&& mIntentAction != null
				&& mIntentAction.contentEquals(CaptureConst.MEMO_CALL_ACTION)
				&& mBgBitmap.getHeight() < Util.getScreenHeight(this))
				mEditSubLayout.setBackgroundColor(Color.WHITE);
		} else if(!mSetTransMode)
			mEditSubLayout.setBackgroundColor(mTransModeColor);

		// The snapshot covers the background, strokes and items. The layer's background is then
		// reset to transparent so that the temporary color does not stay on screen.
		mOrgBitmap = Util.getLayoutBitmap(mEditSubLayout, mEditWidth, mEditHeight);
		mEditSubLayout.setBackgroundColor(getResources().getColor(R.color.transparent_color));

		// The previous crop pen's bitmap is released before a new one is created.
		if (mMemoCropPen != null){
			mMemoCropPen.clearBitmap();
			mMemoCropPen = null;
		}

		mMemoCropPen = getNewMemoCropPen();
		mMemoCropPen.setUpCrop(cropMode);
		mEditSubLayout.addView(mMemoCropPen);

		if (mMemoPen != null)
			mMemoPen.setDrawShape(false, 5);

		// Undo and redo act on the draw pen, so both are disabled in crop mode. Save is enabled
		// because saveFile with a non-NONE crop mode writes the cropped region.
		setBtnEnable(mActionBtn[CaptureConst.ActionBtn.UNDO], false);
		setBtnEnable(mActionBtn[CaptureConst.ActionBtn.REDO], false);
		setBtnEnable(mSubBtn[CaptureConst.SubBtn.HIDEBG], false);

		setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
	}

	/**
	 * Leaves crop mode and makes sure a draw pen exists. The pen is created only when none exists,
	 * so its strokes and undo history survive crop and popup changes. The null checks make this a
	 * no-op until onAttachedToWindow has created the layouts and buttons.
	 */
	private void initPenView(){
		mCropMode = CaptureConst.CropMode.NONE;
		if (mEditSubLayout != null){
			mEditSubLayout.removeView(mMemoCropPen);
			if (mSubBtn != null){
				setBtnEnable(mSubBtn[CaptureConst.SubBtn.HIDEBG], true);

				if (mMemoPen == null){
					mMemoPen = getNewMemoPen();
					mEditSubLayout.addView(mMemoPen);
				}

				// The undo, redo and save buttons are refreshed from the pen's history size and
				// position, for example when returning from a crop.
				setVisibleUndoBtn(mMemoPen.getUndoSize(), mMemoPen.getUndoIndex());
				mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setImageResource(R.drawable.btn_cut);
			}
		}
	}
	
	/**
	 * Binds the five pen-kind buttons. Each listener clears all highlights, stores its kind as the
	 * backup so that leaving the eraser returns to it, switches the pen, highlights itself and
	 * refreshes the popup controls. It then sets the initial toolbar icon and highlights from
	 * SettingInfo.mPenKind.
	 */
	private void initPenKind() {
		kindBtn[CaptureConst.PenKind.PEN] = (ImageView) mSettingLayout.findViewById(R.id.ImageView1);
		kindBtn[CaptureConst.PenKind.PEN].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < CaptureConst.PenKind.length; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}
				mBackupPenMode = CaptureConst.PenKind.PEN;
				changePenMode(CaptureConst.PenKind.PEN);

				kindBtn[CaptureConst.PenKind.PEN].setActivated(true);
				changeSettingValue();
			}
		});

		kindBtn[CaptureConst.PenKind.CHALK] = (ImageView)mSettingLayout.findViewById(R.id.ImageView2);
		kindBtn[CaptureConst.PenKind.CHALK].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < CaptureConst.PenKind.length; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}

				mBackupPenMode = CaptureConst.PenKind.CHALK;
				changePenMode(CaptureConst.PenKind.CHALK);

				kindBtn[CaptureConst.PenKind.CHALK].setActivated(true);
				changeSettingValue();
			}
		});

		kindBtn[CaptureConst.PenKind.LIGHT] = (ImageView)mSettingLayout.findViewById(R.id.ImageView3);
		kindBtn[CaptureConst.PenKind.LIGHT].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < CaptureConst.PenKind.length; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}

				mBackupPenMode = CaptureConst.PenKind.LIGHT;
				changePenMode(CaptureConst.PenKind.LIGHT);

				kindBtn[CaptureConst.PenKind.LIGHT].setActivated(true);
				changeSettingValue();
			}
		});

		kindBtn[CaptureConst.PenKind.BRUSH] = (ImageView)mSettingLayout.findViewById(R.id.ImageView4);
		kindBtn[CaptureConst.PenKind.BRUSH].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < CaptureConst.PenKind.length; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}

				mBackupPenMode = CaptureConst.PenKind.BRUSH;
				changePenMode(CaptureConst.PenKind.BRUSH);

				kindBtn[CaptureConst.PenKind.BRUSH].setActivated(true);
				changeSettingValue();
			}
		});

		kindBtn[CaptureConst.PenKind.PENCIL] = (ImageView)mSettingLayout.findViewById(R.id.ImageView10);
		kindBtn[CaptureConst.PenKind.PENCIL].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < CaptureConst.PenKind.length; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}

				mBackupPenMode = CaptureConst.PenKind.PENCIL;
				changePenMode(CaptureConst.PenKind.PENCIL);

				kindBtn[CaptureConst.PenKind.PENCIL].setActivated(true);
				changeSettingValue();
			}
		});

		// The draw button's icon shows the current kind. The eraser has its own button, so it does
		// not change this icon.
		if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER) {
			mActionBtn[CaptureConst.ActionBtn.DRAW].setImageResource(CaptureConst.mActionPenKindImageRes[SettingInfo.mPenKind]);
		}


		// In shape mode a chosen shape lights the bubble button. Otherwise the draw button and the
		// current kind are lit.
		if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER) {
			if(mShapeMode){
				if (mBubbleSelected) {
					mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(true);
				}else{
					mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
					mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(true);
					kindBtn[SettingInfo.mPenKind].setActivated(true);
				}
			}else{
				mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(true);
				kindBtn[SettingInfo.mPenKind].setActivated(true);
			}
		}

		// The same buttons are bound again in initPage. Either way their clicks go to onClick and
		// then settingModeonTouch.
		mClearBtn = (Button)mSettingLayout.findViewById(R.id.ClearBtn);
		mClearBtn.setOnClickListener(this);

		mSettingLayout.findViewById(R.id.ImgBtn_AniPopupClose).setOnClickListener(this);
		mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setOnClickListener(this);
		mPickerActiveBtn = (ImageButton) mSettingLayout.findViewById(R.id.ImgBtn_ColorPicker);
		mPickerActiveBtn.setOnClickListener(this);
		mBgSetBtn = (Button)mSettingLayout.findViewById(R.id.BgSetBtn);
		mBgSetBtn.setOnClickListener(this);
		mOriginBgSetBtn = (Button)mSettingLayout.findViewById(R.id.OrignBgSetBtn);
		mOriginBgSetBtn.setOnClickListener(this);

		// The shake switch is hidden but still saves its state. changeSettingValue syncs it from
		// SettingInfo for the eraser popup.
		mShakeSwitch = (Switch) mSettingLayout.findViewById(R.id.ShakeCheckSwitch);
		mShakeSwitch.setVisibility(View.GONE);
		mShakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				SettingInfo.setShakeClear(check);

			}});
	}

	/**
	 * Builds the brush and eraser sample views and the color table, highlights the stored table
	 * color, and sizes and colors the pen strip in the toolbar.
	 */
	private void initColorTable() {
		// The brush sample is six ninths of the display width. For example, a 1080 px display
		// gives 120 × 6 = 720.
		int curWidth = getWindowManager().getDefaultDisplay().getWidth()/9;
		int cwidth = curWidth * 6;

		mSampleView = new UserSampleView(this,
				cwidth,
				Util.getPxFromDip(this, getResources().getInteger(R.integer.PEN_SAMPLEVIEW_HEIGHT)),
				SettingInfo.mPenKind);

		ViewGroup brushAddLayout = (ViewGroup)mSettingLayout.findViewById(R.id.BrushAddLayout);
	    brushAddLayout.addView(mSampleView);
	    mSampleView.drawSampleView();

	    int width = Util.getPxFromDip(this, getResources().getInteger(R.integer.POINT_SAMPLEVIEW_HEIGHT));
	    // The eraser sample is a square whose side comes from a dp resource and is drawn with the
	    // ERASER kind.
	    mPointSampleView = new UserSampleView(this, width, width, CaptureConst.PenKind.ERASER);
	    ViewGroup pointLayout = (ViewGroup)mSettingLayout.findViewById(R.id.PointAddLayout);
	    pointLayout.addView(mPointSampleView);
	    mPointSampleView.drawSampleView();

	    int margin = Util.getPxFromDip(this, 1);

	    // Each color button is bound by id, painted with its table color, given a 1 dp margin and
	    // routed to onClick. Its surrounding frame is what setActivated highlights.
	    for(int Index = 0; Index < mColorSetTable.length; Index++) {
	    	mColorSetTable[Index] = new AppColorTable();
	    	mColorSetTable[Index].mSetColorView = (ImageButton)mSettingLayout.findViewById(CaptureConst.mMemoSetBtnId[Index]);

			mColorSetTable[Index].mSetColorView.setFocusable(false);
	    	mColorSetTable[Index].mSetColorView.setBackgroundColor(AppColorTable.mMemoColorTable[Index]);
	    	((ViewGroup.MarginLayoutParams)mColorSetTable[Index].mSetColorView.getLayoutParams()).setMargins(margin, margin, margin, margin);

	    	mColorSetTable[Index].mSetColorView.setOnClickListener(this);
	    	mColorSetTable[Index].mColorLayout = (ViewGroup)mSettingLayout.findViewById(CaptureConst.mMemoBGViewId[Index]);
	    	mColorSetTable[Index].mColorLayout.setActivated(false);
	    }

	    // The last slot opens the extended color picker
	    mColorSetTable[mColorSetTable.length-1].mSetColorView.setBackgroundResource(R.drawable.btn_color_extend);

    	// With the TABLE color type, COLOR holds an index into mMemoColorTable. With PICKER, it
    	// holds the ARGB value itself.
    	int colorType = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.COLOR_TYPE);
    	int colorIndex = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.COLOR);

    	if(colorType == CaptureConst.PenColorType.TABLE)	{
	    	mColorSetTable[colorIndex].mColorLayout.setActivated(true);
    	}

	    mPenSetViewLayout = (ViewGroup)mViewOption.findViewById(R.id.PenSetViewLayout);
		if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER)	{
			// The strip height is the stored pixel size divided by density, which gives dp used as
			// pixels. For example, 12 px at density 3 gives a 4 px strip.
			int StrokeWidth = (int)(SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.SIZE)
																	/ getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			StrokeWidth
			);
			mPenSetViewLayout.setLayoutParams(params);
			// changeSampleViewColor also stores the resolved ARGB value with the PICKER type, so a
			// table choice loaded here is saved back as a picker color.
			changeSampleViewColor(colorType, colorIndex);

			mPenSetViewLayout.invalidate();
		}

	    mSpoidBtn = (ImageButton)mSettingLayout.findViewById(R.id.ImgBtn_ColorSpoid);
	    mSpoidBtn.setOnClickListener(this);
	}

	/**
	 * Creates the extended color picker once, hidden, inside the settings panel. It needs a width,
	 * so it is built from changeSettingValue, and onConfigurationChanged clears it so it is
	 * rebuilt at the new width.
	 */
	private void initColorPicker(int width) {
		if(mColorPicker == null) {
			mColorPicker = new SkyPenColorPicker(this, width,
												Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_HEIGHT)),
												Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_LR_SPACE)),
												Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_BR_HEIGHT)),
												Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_V_SPACE)));
			mColorPicker.setListener(this);

			ViewGroup colorLayout = (ViewGroup)mSettingLayout.findViewById(R.id.ColorPickerLayout);
			colorLayout.addView(mColorPicker);
			mColorPicker.setVisibility(View.GONE);

			// Keep the settings scroll view from stealing drags on the picker
			mColorPicker.mColorMainPicker.setOnTouchListener(new View.OnTouchListener(){
				// Stops the settings scroll view from intercepting drags on the picker. Returning
				// false still lets the picker handle the touch.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mSettingScrollView != null) mSettingScrollView.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			mColorPicker.mColorPickerBrightness.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mSettingScrollView != null) mSettingScrollView.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

		}
	}

	private void initPage() {
		mClearBtn = (Button)mSettingLayout.findViewById(R.id.ClearBtn);
		mClearBtn.setOnClickListener(this);

		mBgSetBtn = (Button)mSettingLayout.findViewById(R.id.BgSetBtn);
		mBgSetBtn.setOnClickListener(this);
		mOriginBgSetBtn = (Button)mSettingLayout.findViewById(R.id.OrignBgSetBtn);
		mOriginBgSetBtn.setOnClickListener(this);
	}

	private void initSeekbar() {
		// Pen size progress is offset by a minimum of 2dp
		mPenSizeSeekbar.mControlBar = (SeekBar) mSettingLayout.findViewById(R.id.PenSizeSeekBar);
		// The bar measures size above a 2 dp minimum. At density 3 with a maximum of 60 px, the
		// range is 0–54, and progress 10 stores 16 px and draws a 5 px strip.
		mPenSizeSeekbar.mControlBar.setMax((int)(SettingInfo.mPenMaxSize - getResources().getDisplayMetrics().density*2));
		mPenSizeSeekbar.mControlBar.incrementProgressBy(1);

		mPenSizeSeekbar.mControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int StrokeWidth = (int)((progress + getResources().getDisplayMetrics().density*2)
																		/getResources().getDisplayMetrics().density);

				// The size is stored on every step so the sample views follow the thumb. The
				// drawing pen itself is reconfigured only in onStopTrackingTouch.
				SettingInfo.setPenSetting(SettingInfo.mPenKind,
										CaptureConst.PenInfo.SIZE,
										(int)(progress + getResources().getDisplayMetrics().density*2));

				if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER) {
					mSampleView.setUpPen(SettingInfo.mPenKind, false);
					mSampleView.drawSampleView();

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						StrokeWidth
					);
					mPenSetViewLayout.setLayoutParams(params);
				}	else	{
					mPointSampleView.setUpPen(SettingInfo.mPenKind, false);
					mPointSampleView.drawSampleView();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SettingInfo.setPenSetting(SettingInfo.mPenKind,
						CaptureConst.PenInfo.SIZE,
						(int)(seekBar.getProgress() + getResources().getDisplayMetrics().density*2));

				if(mMemoPen != null) mMemoPen.setUpPen(SettingInfo.mPenKind);
			}
		});


		// Transparency progress maps to an alpha of 1..255
		mTransSeekbar.mControlBar = (SeekBar) mSettingLayout.findViewById(R.id.TransSeekBar);
		mTransSeekbar.mControlBar.setMax(CaptureConst.TRANS_MAX_SIZE);
		mTransSeekbar.mControlBar.incrementProgressBy(1);

		// Transparency is stored as progress + 1, so the stored value is at least 1.
		// changeSettingValue sets the bar back to the stored value − 1.
		mTransSeekbar.mControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
				int progress = seekBar.getProgress()+1;
				SettingInfo.setPenSetting(SettingInfo.mPenKind, CaptureConst.PenInfo.TRANS, progress);

				if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER) {
					mSampleView.setUpPen(SettingInfo.mPenKind, false);
					mSampleView.drawSampleView();

					if((SettingInfo.mPenKind == CaptureConst.PenKind.CHALK || SettingInfo.mPenKind == CaptureConst.PenKind.LIGHT
							|| SettingInfo.mPenKind == CaptureConst.PenKind.PEN)){
						// The sample's view alpha follows transparency only for chalk, light and
						// pen. For example, 128 gives 128 / 2.55 × 0.01 ≈ 0.50. Other kinds draw
						// fully opaque.
						mSampleView.setAlpha( (float)((progress / 2.55)*0.01) );
					}	else	{
						mSampleView.setAlpha(1);
					}

				}	else	{
					mPointSampleView.setUpPen(SettingInfo.mPenKind, false);
					mPointSampleView.drawSampleView();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress()+1;
				SettingInfo.setPenSetting(SettingInfo.mPenKind, CaptureConst.PenInfo.TRANS, progress);

				if(mMemoPen != null) mMemoPen.setUpPen(SettingInfo.mPenKind);
			}
		});
	}

	/**
	 * Design editing has no cut or picture tools and always shows the frame overlay.
	 */
	private void initDesignFrame() {

		if(mIntentAction != null && mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)){
			mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setVisibility(View.GONE);
			mActionBtn[CaptureConst.ActionBtn.IMAGE].setVisibility(View.GONE);

			initIconFrame();
		}
	}
	/**
	 * For icon editing, shows the gallery of frame themes, hides the cut tool, and adds the frame
	 * overlay starting with theme 0.
	 */
	private void initFrameGallery(){
		if(mIntentAction != null && mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_ICON)){
			findViewById(R.id.IconFrameGalleryLayout).setVisibility(View.VISIBLE);
			mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setVisibility(View.GONE);
			mIconFrameIndex = 0;

			mIconFrameGaller = (SkyPenGallery) findViewById(R.id.IconFrameGallery);
			mIconFrameGaller.setVisibility(View.VISIBLE);
			// Only the tapped thumbnail stays selected, and the overlay switches to the matching
			// theme.
			mIconFrameGaller.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int idx, long id)
				{
					for(int i = 0; i < parent.getChildCount(); i++)
						parent.getChildAt(i).setSelected(false);
					v.setSelected(true);

					mIconFrameIndex = idx;
					mIconFrameImageView.setBackgroundResource(CaptureConst.mIconFrameThemeRes[mIconFrameIndex]);
				}
			});

			// A minimal adapter. The count comes from the theme table, item views are reused
			// through convertView, and the selected state comes from mIconFrameIndex. getItem
			// returns null and every id is 0, so the position is the only key.
			mIconFrameGaller.setAdapter(new SpinnerAdapter(){

				
				public void registerDataSetObserver(DataSetObserver arg0) {}
				public void unregisterDataSetObserver(DataSetObserver observer) {}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {return null;}
				public int getCount() {return CaptureConst.mIconFrameThemeRes.length;}
				public Object getItem(int position) {return null;}
				public long getItemId(int position) {return 0;}
				public int getItemViewType(int position) {return 0;}
				public View getView(int position, View convertView, ViewGroup parent){
					if (convertView == null)
						convertView = LayoutInflater.from(CaptureEdit.this).inflate(R.layout.iconframe_grid_item, null);

					ImageView image = (ImageView) convertView.findViewById(R.id.ImageItem);
					image.setImageResource(CaptureConst.mIconFrameThumbRes[position]);

					if(position == mIconFrameIndex)
						convertView.setSelected(true);
					return convertView;
				}
				public int getViewTypeCount() {return 0;}
				public boolean hasStableIds() {return false;}
				public boolean isEmpty() {return false;}});

			initIconFrame();

			findViewById(R.id.GuideIconMaking).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Adds a canvas-sized overlay holding the frame image to the face layout. For design, the
	 * frame is desWidth × desHeight. For icons, it is a square 90% of the canvas width, for
	 * example 972 × 972 on a 1080 px canvas. saveIcon and saveFile cut the output from where this
	 * frame sits on screen.
	 */
	private void initIconFrame(){
		View view = LayoutInflater.from(this).inflate(R.layout.iconframe_layout, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mEditWidth, mEditHeight);
		view.setLayoutParams(params);
		// Transparent mode is set so that a capture does not paint a solid background behind the
		// frame.
		mSetTransMode = true;
		if(mIntentAction != null)
		{
			if(mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_DESIGN))
			{
				mIconFrameSize_Width = desWidth;		// Width size iconframe
				mIconFrameSize_Height = desHeight;		// Height size iconframe
			} else if (mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_ICON)){
				mIconFrameSize_Width = (int) (mEditWidth * 0.9);		// Width size iconframe
				mIconFrameSize_Height = (int) (mEditWidth * 0.9);		// Height size iconframe
			}
		}

		mIconFrameImageView = (ImageView) view.findViewById(R.id.IconFrameImage);
		mIconFrameImageView.setBackgroundResource(CaptureConst.mIconFrameThemeRes[mIconFrameIndex]);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mIconFrameSize_Width, mIconFrameSize_Height);
		mIconFrameImageView.setLayoutParams(params2);
		
		mEditFaceLayout.addView(view);
	}
	private void checkGuideGone(){
		// Fades the guide out over 200 ms and then removes it from the layout. onClick and every
		// touch-down call this, and it acts only while the guide is visible.
		if(findViewById(R.id.GuideIconMaking).getVisibility() == View.VISIBLE){
			findViewById(R.id.GuideIconMaking).animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter()
			{
			    public void onAnimationEnd(Animator animation)
			    {
			    	findViewById(R.id.GuideIconMaking).setVisibility(View.GONE);
			    }
			});
		}
	}
	/**
	 * resetColorTable
	 * Reset activate flag on color table
	 */
	@Override
	public void resetColorTable(){
		// Called before a new entry is highlighted, so at most one color frame is lit.
		for(int Index = 0; Index < mColorSetTable.length; Index++)
			mColorSetTable[Index].mColorLayout.setActivated(false);
	}
	/**
	 * Sets up the shared settings panel for the current popup kind. It first restores every row to
	 * visible with 5 dp padding, then hides rows per kind and loads the seekbars from SettingInfo.
	 * It also creates the color picker on first use.
	 */
	private void changeSettingValue(){
		int Type;				// Define popup type (0: brush, 1: background, 2: eraser, 6: color picker)
		// When popup type is color background then the type is not changed.
		if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.BGSET || mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.FLOTING_DRAW){
			// Background and floating popups keep their kind. Any other popup follows the pen,
			// using the eraser setup only for the eraser.
			if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.BGSET)
				Type = CaptureConst.AniPopupKind.BGSET;
			else
				Type = CaptureConst.AniPopupKind.FLOTING_DRAW;
		} else {
			if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER){
				Type = CaptureConst.AniPopupKind.DRAW;
				
				// In crop mode the draw and eraser highlights are left alone, so the crop tool
				// stays lit.
				if(mCropMode == CaptureConst.CropMode.NONE)
					setFocusActionBtn(R.id.ImgBtn_Draw);
			} else {
				Type = CaptureConst.AniPopupKind.ERASER;
				
				if(mCropMode == CaptureConst.CropMode.NONE)
					setFocusActionBtn(R.id.ImgBtn_Eraser);
			}
		}
		// The picker is as wide as the popup. For icon and design edits, the hidden buttons'
		// widths are added back, for example one 90 px button for an icon edit. The picker is
		// built only once, so the first call fixes its width.
		int toolbarWidth = mToolBarOriginalWidth;
		
		if (toolbarWidth != 0) {
			if(mIntentAction != null)
			{
				int btnWidth = mActionBtn[CaptureConst.ActionBtn.DRAW].getWidth();
					if(mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_ICON))
						toolbarWidth += btnWidth;
					else if(mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_DESIGN))
						toolbarWidth += (btnWidth * 2);
			}
			initColorPicker(toolbarWidth);
		}
		mSettingPopup.setPopupKind(Type);
		// 5 dp of padding is applied to the panel margins and the color block. The background and
		// floating cases change it afterwards.
		int normalPadding = Util.getPxFromDip(this, 5);
		Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.PenKindLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.BrushSampleLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout_BG, View.GONE);
		
		mSpoidBtn.setVisibility(View.VISIBLE);
		mSettingTitleView.setVisibility(View.VISIBLE);
		mSettingThickView.setVisibility(View.VISIBLE);
		mSettingLayout.findViewById(R.id.ImageColorView08).setVisibility(View.VISIBLE);
		mSampleView.setVisibility(View.VISIBLE);
		mSettingLayout.findViewById(R.id.color_default_title).setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) (mSettingLayout.findViewById(R.id.settingbox_Layout)).getLayoutParams();
		parm.setMargins(normalPadding, normalPadding, normalPadding, normalPadding);
		mSettingLayout.findViewById(R.id.ColorLayout).setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
		mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.bush_progress_bg);
		mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);
		if (mColorPicker != null)
			mColorPicker.setVisibility(View.GONE);

		// Eraser and brush have no transparency setting, so that row is hidden for them.
		if (SettingInfo.mPenKind == CaptureConst.PenKind.ERASER
				|| SettingInfo.mPenKind == CaptureConst.PenKind.BRUSH) {
			Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
		} else {
			Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.VISIBLE);
		}

		// Setting setting seekerbar padding
		mPenSizeSeekbar.mControlBar.setPadding(
				mPenSizeSeekbar.mControlBar.getPaddingLeft(), 0,
				mPenSizeSeekbar.mControlBar.getPaddingRight(), 0);

		switch(Type) {
			case CaptureConst.AniPopupKind.DRAW: {
				mSampleView.setVisibility(View.VISIBLE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				
				mSettingTitleView.setText(R.string.kind_brush);
				// The spoid is disabled while drag mode is on.
				setBtnEnable(mSpoidBtn, !mDragMode);
				// The size bar runs from a 2 dp minimum. At density 2, a stored size of 10 px
				// gives progress 6. size, the stored size in dp, becomes the height of the toolbar
				// pen strip.
				int penSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.SIZE);
				int size = (int)(penSize / getResources().getDisplayMetrics().density);		// Thickness size
				int TransSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.TRANS);
				
				// The pencil has no adjustable size or transparency. aniSelectmodeCall fixes its
				// size at 3 × density when the popup closes.
				if (SettingInfo.mPenKind == CaptureConst.PenKind.PENCIL) {
					Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
					Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.GONE);
					Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				} else {
					Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.VISIBLE);
					
					mPenSizeSeekbar.mControlBar.setProgress((int)(penSize-2.0f*getResources().getDisplayMetrics().density));
					mPenSizeSeekbar.mControlBar.setMax((int)(SettingInfo.mPenMaxSize-2.0f*getResources().getDisplayMetrics().density));
					mTransSeekbar.mControlBar.setProgress(TransSize-1);
					mTransSeekbar.mControlBar.setMax(CaptureConst.TRANS_MAX_SIZE);
				}
				
				mPenSizeSeekbar.mControlBar.setVisibility(View.VISIBLE);

				int Index = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.COLOR);		// Color layout index
				int ColorType = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.COLOR_TYPE);

				changeSampleViewColor(ColorType, Index);
				// The highlight is cleared after the sample update. The picker path stores colors
				// as PICKER, so no table frame stays lit here.
				resetColorTable();
				mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setImageResource(CaptureConst.mActionPenKindImageRes[SettingInfo.mPenKind]);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);		// resizing pen size view
				mPenSetViewLayout.setLayoutParams(params);
				mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);
				mActionBtn[CaptureConst.ActionBtn.DRAW].setImageResource(CaptureConst.mActionPenKindImageRes[SettingInfo.mPenKind]);
				break;
			}
			// The eraser panel shows only the size bar, the eraser sample and the clear and
			// background buttons. The shake switch is synced from the stored setting.
			case CaptureConst.AniPopupKind.ERASER: {
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.VISIBLE);

				int penSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.SIZE);
				mPenSizeSeekbar.mControlBar.setProgress((int)(penSize-2.0f*getResources().getDisplayMetrics().density));
				mPenSizeSeekbar.mControlBar.setMax((int)(SettingInfo.mPenMaxSize-2.0f*getResources().getDisplayMetrics().density));
				
				mSettingThickView.setVisibility(View.GONE);
				mSettingTitleView.setText(R.string.thick);
				mSampleView.setVisibility(View.VISIBLE);
				mPointSampleView.setVisibility(View.VISIBLE);
				mPenSizeSeekbar.mControlBar.setVisibility(View.VISIBLE);
				mShakeSwitch.setChecked(SettingInfo.getShakeClear());
				break;
			}
			// The background panel shows only the color table and the background buttons. Picking
			// a color in this mode colors the canvas, as handled in settingModeonTouch and
			// changeSampleViewColor.
			case CaptureConst.AniPopupKind.BGSET: {
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.VISIBLE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushSampleLayout, View.GONE);

				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout_BG, View.VISIBLE);
				
				mSettingLayout.findViewById(R.id.ColorLayout).setPadding(normalPadding, normalPadding, normalPadding, 0);
				mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.bush_progress_bg);
				
				mSettingTitleView.setText(R.string.color_bg);
				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.ImageColorView08).setVisibility(View.VISIBLE);
				mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.color_default_title).setVisibility(View.VISIBLE);
				break;
			}
			// The floating panel is a compact color-only panel with no margins and a transparent
			// backing, and its pointer arrow is hidden.
			case CaptureConst.AniPopupKind.FLOTING_DRAW: {
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushSampleLayout, View.GONE);
				LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) (mSettingLayout.findViewById(R.id.settingbox_Layout)).getLayoutParams();
				parms.setMargins(0, 0, 0, 0);
				int colorPickerPadding = Util.getPxFromDip(this, 5);
				mSettingLayout.findViewById(R.id.ColorLayout).setPadding(colorPickerPadding, 0, colorPickerPadding, colorPickerPadding);
				mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.transparent_bg);
				
				mSettingTitleView.setText(R.string.color_default);
				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.ImageColorView08).setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);
				mSettingPopup.mPointLayout.setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.color_default_title).setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}
	}
	

	/**
	 * Creates a canvas-sized pen with the current kind and also assigns it to mMemoPen. This
	 * activity is its listener, which is how setVisibleUndoBtn is called as the history changes.
	 */
	private DrawPen getNewMemoPen(){
		mMemoPen = new DrawPen(this, mEditWidth , mEditHeight ,SettingInfo.mPenKind);
		mMemoPen.setFocusable(false);
		mMemoPen.setListener(this);
		setVisibleUndoBtn(mMemoPen.getUndoSize(),mMemoPen.getUndoIndex());
		return mMemoPen;
	}
	/**
	 * The crop pen displays mOrgBitmap, so initCropPenView must take the snapshot before calling
	 * this.
	 */
	private CropPen getNewMemoCropPen(){
		mMemoCropPen = new CropPen(this, mEditWidth , mEditHeight);
		mMemoCropPen.setFocusable(false);
		mMemoCropPen.setImageBitmap(mOrgBitmap);
		return mMemoCropPen;
	}
	/**
	 * Creates an added-image view over the whole canvas, with this activity as its listener. It is
	 * given the committed zoom at creation, and getScreenZoomRate answers later queries.
	 */
	private AddImage getNewImage(int width, int height, float degree, boolean editmode, int attr, int trans){
		AddImage addImageInfo = new AddImage(this,  mEditWidth , mEditHeight, width, height, degree, editmode, attr, trans);
		addImageInfo.setListener(this);
		addImageInfo.setFocusable(false);

		addImageInfo.setScreenZoomRate(mZoom);
		return addImageInfo;
	}

	/**
	 * Switches the pen to the given kind and updates the toolbar highlight. The xfermode and mask
	 * filter are cleared first so that eraser or brush effects do not carry over. In PEN tool
	 * mode, the draw button lights only for a non-eraser kind when no other tool is active. In
	 * SHAPE mode, shape drawing is re-enabled with mBubbleMode. With no pen, nothing changes,
	 * including SettingInfo.mPenKind.
	 */
	private void changePenMode(int mPenModeSetting) {
		if (mMemoPen != null) {
			mMemoPen.setPaintXfermode(null);
			mMemoPen.setPaintMaskFilter(null);

			if (mBackupToolMode == CaptureConst.ToolMode.PEN) {
				// pen kind 5 is the eraser
				if (mPenModeSetting != CaptureConst.PenKind.ERASER) {
					if (!mActionBtn[CaptureConst.ActionBtn.BUBBLE].isActivated()
							&& !mActionBtn[CaptureConst.ActionBtn.BGSET].isActivated()
							&& !mActionBtn[CaptureConst.ActionBtn.IMAGE].isActivated()
							&& !mActionBtn[CaptureConst.ActionBtn.CUTCURVE].isActivated()) {
						mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(true);
						setDrawBtnActive(true);
					} else {
						setDrawBtnActive(false);
					}
				} else {
					mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(false);
					setDrawBtnActive(false);
				}
			} else {
				mMemoPen.setDrawShape(true, mBubbleMode);
			}// end if - else

			// The kind is stored globally before setUpPen, which reads the settings for this kind
			// from SettingInfo.
			SettingInfo.mPenKind = mPenModeSetting;
			mMemoPen.setUpPen(SettingInfo.mPenKind);
		} // end if
	}

	/**
	 * 배경화면 설정 버튼
	 */
	private void setTransBackground() {
		// The checkered backdrop replaces the image. Transparent mode makes wayToSave and saveFile
		// skip painting a solid color, so the saved PNG keeps its transparency.
		mEditLayout.setBackgroundResource(R.drawable.trans_bg);
		mEditBgLayout.setVisibility(View.GONE);

		mSetTransMode = true;

	}

	/**
	 * Shows the background image again and leaves transparent mode. A memo capture shorter than
	 * the screen gets white behind it, matching initCropPenView and wayToSave.
	 */
	private void setOriginalBackground() {
		mEditBgLayout.setVisibility(View.VISIBLE);
		mSetTransMode = false;
		if (CaptureFeature.USE_EDIT_CAPTURE_LAYOUT) {
			if (mIntentAction != null
					&& mIntentAction
							.contentEquals(CaptureConst.MEMO_CALL_ACTION)) {
				if (mBgBitmap.getHeight() < Util.getScreenHeight(this)) {
					mEditLayout.setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	/**
	 * Capture Edit Layout 초기화
	 */
	private void clearUserEdit() {
		// The pen is destroyed and rebuilt by initPenView, which empties the stroke and undo
		// history.
		if (mMemoPen != null) {
			mEditSubLayout.removeView(mMemoPen);
			mMemoPen.clearBitmap();
			mMemoPen = null;
		}
		initPenView();

		// A main layout with more than one child may hold the spoid overlay. closeSpoidMode
		// compares against mLayoutViewCnt itself.
		if (mMainLayout.getChildCount() > 1) {
			closeSpoidMode();
		}

		// Every added image or sticker is removed from the canvas and asked to release its
		// resources, and the list is emptied.
		if (mAddItems != null) {
			for (int i = 0; i < mAddItems.size(); i++) {
				if (mAddItems.get(i) != null) {
					mEditSubLayout.removeView(mAddItems.get(i));
					mAddItems.get(i).clearResource();
				}
			}

			mAddItems.clear();
		}
		Util.callToast(mToast, R.string.clear_all);

		setFocusActionBtn(R.id.ImgBtn_Draw);
		if (mDragMode) {
			mDragMode = false;
			mSubBtn[Util.findBtn(CaptureConst.mSubActionId,
					R.id.ImgBtn_Drag)].setActivated(false);

			setBtnEnable(mSpoidBtn, !mDragMode);
		}

		// With the toolbar collapsed, only the draw button and its strip stay visible, matching
		// the pen tool chosen below.
		if (!mToolBarOpen) {
			if (mActionBtn[CaptureConst.ActionBtn.DRAW].isActivated()) {
				mActionBtn[Util.findBtn(CaptureConst.mToolActionId,
						R.id.ImgBtn_Draw)].setVisibility(View.VISIBLE);
				mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw)
						.setVisibility(View.VISIBLE);

				mViewOption.findViewById(R.id.PenViewLayout)
						.setVisibility(View.VISIBLE);
			}

			mActionBtn[Util.findBtn(CaptureConst.mToolActionId,
					R.id.ImgBtn_Eraser)].setVisibility(View.GONE);
			findViewById(R.id.ToolGapLayout)
					.setVisibility(View.GONE);
		}

		// The eraser is never the restored pen here, so the cleared canvas always comes back to a
		// drawing tool.
		if (mBackupPenMode == CaptureConst.PenKind.ERASER) {
			mBackupPenMode = CaptureConst.PenKind.PEN;
		}

		changePenMode(mBackupPenMode);

	}

	/**
	 * Routes a click to the handler for the popup currently open: the settings panel, the shape
	 * and cut menus (which share imgModeonTouch), or the picture menu. A true result tells onClick
	 * that the click was consumed.
	 */
	private boolean checkAniPopupTouch(View view) {
		boolean isSelected = false;
		int popupMode = mSettingPopup.getPopupState();
		switch (popupMode) {
		case CaptureConst.AniPopupState.ANI_SET_SELECT_ON:
			isSelected = settingModeonTouch(view);
			break;
		case CaptureConst.AniPopupState.ANI_CUT_ITEM_ON:
			isSelected = imgModeonTouch(view);
			break;
		case CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON:
			isSelected = imgModeonTouch(view);
			break;
		case CaptureConst.AniPopupState.ANI_IMG_SELECT_ON:
			isSelected = addModeonTouch(view);
			break;
		default:
			break;
		}

		return isSelected;
	}

	/**
	 * Handles clicks inside the settings panel. The color loop stops before the last slot, which
	 * is the picker button handled below. In the background popup a color fills the canvas and
	 * enables save. Otherwise it becomes the pen's TABLE color by index.
	 */
	private boolean settingModeonTouch(View view) {
		boolean isSelected = false;
		int colorIndex = 0;
		for (colorIndex = 0; colorIndex < mColorSetTable.length - 1; colorIndex++) {
			if (view.equals(mColorSetTable[colorIndex].mSetColorView)) {
				isSelected = true;
				if (mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.BGSET) {
					this.resetColorTable();
					mColorSetTable[colorIndex].mColorLayout.setActivated(true);
					mEditLayout
							.setBackgroundColor(AppColorTable.mMemoColorTable[colorIndex]);
					mEditBgLayout.setVisibility(View.GONE);
					mSetTransMode = false;
					mTransModeColor = AppColorTable.mMemoColorTable[colorIndex];
					isBgChanged = true;
					setBtnEnable(
							mSubBtn[Util.findBtn(
									CaptureConst.mSubActionId, R.id.ImgBtn_Save)],
							true);

				} else {
					int penMode = SettingInfo.mPenKind;

					this.resetColorTable();
					mColorSetTable[colorIndex].mColorLayout.setActivated(true);
					int type = CaptureConst.PenColorType.TABLE;
					SettingInfo.setPenSetting(penMode, CaptureConst.PenInfo.COLOR, colorIndex);
					SettingInfo.setPenSetting(penMode, CaptureConst.PenInfo.COLOR_TYPE, type);
					mMemoPen.setUpPen(penMode);
					changeSampleViewColor(type, colorIndex);
				}
				break;
			}
		}
		if (!isSelected) {
			switch (view.getId()) {
			// Closing restores the active tool before the popup hides, so the toolbar highlights
			// match the pen.
			case R.id.ImgBtn_AniPopupClose:
				isSelected = true;
				setToolBarToolMode();
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				break;
			// The spoid overlay is added as an extra child of the main layout, over the canvas.
			// mBgSpoidMode remembers whether the picked color is meant for the background, and the
			// result comes back through setSpoidColor.
			case R.id.ImgBtn_ColorSpoid:
				isSelected = true;
				if (mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.BGSET)
					mBgSpoidMode = true;
				else
					mBgSpoidMode = false;
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				mSpoid = new SkyPenColorSpoid(CaptureEdit.this,
						mEditLayout);
				mSpoid.setListener(this);

				mMainLayout.addView(mSpoid);
				mSpoid.invalidate();
				break;
			// The floating panel is 5/9 of the shorter screen side. For example, on 1080 × 1920 it
			// is 120 × 5 = 600 px.
			case R.id.ImgBtn_AniPopupFloting: {
				isSelected = true;
				if (mMemoPen != null) {
					mMemoPen.setDrawing(true);
				}
				mSettingPopup
						.setPopupKind(CaptureConst.AniPopupKind.FLOTING_DRAW);

				changeSettingValue();
				int screenW = 0;
				if (Util.getScreenWidth(this) > Util.getScreenHeight(this)) {
					screenW = Util.getScreenHeight(this) / 9;
				} else {
					screenW = Util.getScreenWidth(this) / 9;
				}
				mSettingPopup.setLayoutWidth(screenW * 5);
				break;
			}
			// The picker is toggled and the last table slot is highlighted while it is shown. A
			// picker not yet created leaves the click consumed with no other effect.
			case R.id.ImgBtn_ColorPicker:
				isSelected = true;
				this.resetColorTable();
				if (mColorPicker == null)
					break;
				if (mColorPicker.getVisibility() == View.GONE) {
					mColorPicker.setVisibility(View.VISIBLE);
					mColorSetTable[mColorSetTable.length - 1].mColorLayout
							.setActivated(true);
				} else if (mColorPicker.getVisibility() == View.VISIBLE) {
					mColorPicker.setVisibility(View.GONE);
					mColorSetTable[mColorSetTable.length - 1].mColorLayout
							.setActivated(false);
				}
				break;
			case R.id.ClearBtn:
				isSelected = true;
				clearUserEdit();
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				break;
			case R.id.BgSetBtn:
				isSelected = true;
				setTransBackground();
				setToolBarToolMode();
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				break;
			case R.id.OrignBgSetBtn:
				isSelected = true;
				setOriginalBackground();
				setToolBarToolMode();
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				break;

			default:
				break;
			}
		}

		return isSelected;
	}

	/**
	 * Handles clicks in the shape and cut menus. A shape restores the backup pen kind, stores the
	 * shape type, closes the menu, shows the shape's icon and enables shape drawing. A cut option
	 * leaves drag mode, stops pen drawing and starts a crop. An unknown view returns false so that
	 * onClick handles it.
	 */
	private boolean imgModeonTouch(View view) {
		boolean isSelected = true;
		
		if (mMemoPen != null) {
			mMemoPen.setDrawing(true);
		}
		
		// The current pen is applied again before the click is examined, so the toolbar highlight
		// reflects the active kind.
		changePenMode(SettingInfo.mPenKind);
		
		switch (view.getId()) {
		case R.id.Btn_Cricle:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = CaptureConst.ShapeType.CROP_MODE_CIRCLE;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[CaptureConst.ActionBtn.BUBBLE].setImageResource(R.drawable.btn_bubble_circle_sel);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_Rect:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = CaptureConst.ShapeType.CROP_MODE_RECT;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[CaptureConst.ActionBtn.BUBBLE].setImageResource(R.drawable.btn_bubble_rect_sel);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_Line:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = CaptureConst.ShapeType.CROP_MODE_LINE;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[CaptureConst.ActionBtn.BUBBLE].setImageResource(R.drawable.btn_bubble_line_sel);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_Triangle:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = CaptureConst.ShapeType.CROP_MODE_TRIANGLE;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[CaptureConst.ActionBtn.BUBBLE].setImageResource(R.drawable.btn_img_sticker);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_Star:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = CaptureConst.ShapeType.CROP_MODE_STAR;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[CaptureConst.ActionBtn.BUBBLE].setImageResource(R.drawable.btn_img_pic);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_PopCutCur:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if (mDragMode)
				onClick(findViewById(R.id.ImgBtn_Drag));
			if (mMemoPen != null) {
				mMemoPen.setDrawing(false);
			}
			initCropPenView(CaptureConst.CropMode.CURVE);
			mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(false);
			mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(false);
			mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
			mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setImageResource(R.drawable.btn_cut_curve_sel);
			break;
		case R.id.Btn_PopCutSq:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if (mDragMode)
				onClick(findViewById(R.id.ImgBtn_Drag));
			if (mMemoPen != null) {
				mMemoPen.setDrawing(false);
			}
			initCropPenView(CaptureConst.CropMode.SQUARE);
			mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(false);
			mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(false);
			mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);

			mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setImageResource(R.drawable.btn_cut_sq_sel);
			break;
		default:
			return false;
		}

		// After any handled option, drag mode is turned off and the spoid is enabled again.
		if (mDragMode) {
			mDragMode = false;
			mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Drag)].setActivated(false);
			setBtnEnable(mSpoidBtn, true);
		}

		return isSelected;

	}

	/**
	 * Handles the picture menu. Picture opens the image picker and Sticker opens the sticker
	 * screen, and both close the popup first. Without a pen nothing is handled and false is
	 * returned.
	 */
	private boolean addModeonTouch(View view) {
		boolean isSelected = false;
		if (mMemoPen != null) {
			mMemoPen.setDrawing(true);
			switch (view.getId()) {
			case R.id.Btn_Picture:
				isSelected = true;

				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				gotoCameraAlbum(CallActivity.TEMPLET_PIC);
				break;
			case R.id.Btn_Sticker:
				isSelected = true;

				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				gotoSticker();
				break;

			default:
				return false;
			}

			if (mDragMode) {
				mDragMode = false;
				mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Drag)].setActivated(false);
				setBtnEnable(mSpoidBtn, true);
			}
		}
		return isSelected;
	}

	public void gotoCameraAlbum(int activityType) {

		// The request type is stored and also used as the request code, so onActivityResult
		// receives TEMPLET_PIC and then sends the picked image to CaptureCrop.
		mCropActivity = activityType;
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

			startActivityForResult(intent, activityType);

		} catch (Exception e) {
			Util.callToast(mToast, R.string.not_excute_app);
		}

	}

	/**
	 * Opens CaptureCrop on the image, and its result arrives under backType. A null URI does
	 * nothing.
	 */
	public void gotoCropImage(int backType, Uri data) {
		if (data != null) {
			Intent newintent = new Intent(this,
					CaptureCrop.class);

			newintent.setDataAndType(data, "image/*");
			startActivityForResult(newintent, backType);
		}
	}

	public void gotoSticker() {
		startActivityForResult(
				new Intent(this,
						CaptureSticker.class), CallActivity.CLIP_SKIN);
	}

	/**
	 * Decodes an image URI and scales it to the canvas size. Three provider URI patterns are read
	 * through a stream. Other content URIs are resolved to a file path through the _data column.
	 * An empty cursor returns null, and any exception shows a toast and returns null.
	 */
	public Bitmap resizeTempletBitmap(Uri data) {
		Bitmap retBitmap = null;
		Bitmap tempBitmap = null;

		if (data != null && data.toString() != null && data.getPath() != null) {

			String stringUri = data.toString();
			String fName = data.getPath();

			try {
				if (stringUri.indexOf("content://") >= 0) {
					if( stringUri.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0){
						InputStream picInputStream = getContentResolver().openInputStream(data);
						tempBitmap = BitmapFactory.decodeStream(picInputStream);
						picInputStream.close();
					}else if(stringUri.indexOf("//gmail-ls/") >= 0 && stringUri.indexOf("@gmail.com/messages/") >= 0
							  && stringUri.indexOf("/attachments") >= 0  && stringUri.indexOf("/BEST/false") >= 0){
						InputStream picInputStream = getContentResolver().openInputStream(data);
						tempBitmap = BitmapFactory.decodeStream(picInputStream);
						picInputStream.close();
					}else if(stringUri.indexOf("//com.google.android.apps.photos.content/") >= 0){
						InputStream picInputStream = getContentResolver().openInputStream(data);
						tempBitmap = BitmapFactory.decodeStream(picInputStream);
						picInputStream.close();
					}else{
						Cursor cursor = getContentResolver().query(data, null, null, null, null);
		
						if (cursor.getCount() == 0) {
							cursor.close();
							return null;
						} else {
							cursor.moveToNext();
							try {
								fName = cursor.getString(cursor.getColumnIndex("_data"));
							} finally {
								cursor.close();
							}
		
							// A _data value that is itself a content URI is replaced by the URI
							// path after its "/image/" prefix.
							if (fName.indexOf("content://") >= 0) {
								fName = data.getPath();
								fName = fName.substring("/image/".length());
							}
						}
					}
				}

				int nWidth = Util.getScreenWidth(this);
				int nHeight = Util.getScreenHeight(this);
				if (nWidth > 0 && nHeight > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The screen size picks a sample size, but it is set back to 1 before the file
					// decode, so the file is read at full size and only the final resize shrinks
					// it.
					if ((nWidth < 640) && (nHeight < 640)) {
						options.inSampleSize = 1;
					} else {
						if ((nWidth < CaptureConst.IMAGE_MAX_PIXEL) && (nHeight < CaptureConst.IMAGE_MAX_PIXEL)) {
							options.inSampleSize = 2;
						} else {
							options.inSampleSize = 4;
						}
					}

					if (null == tempBitmap) {
						options.inSampleSize = 1;
						tempBitmap = BitmapFactory.decodeFile(fName, options);
					}

					// The result is a new bitmap of canvas size, and the decoded source is
					// recycled.
					retBitmap = Util.bitmapResize(tempBitmap, mEditWidth, mEditHeight);
					tempBitmap.recycle();
					tempBitmap = null;
				}
			} catch (Exception e) {
				Util.callToast(mToast, R.string.not_image);
				retBitmap = null;
			}
		}

		return retBitmap;
	}

	// 액션 버튼의 선택 상태를 설정한다.
	private void setFocusActionBtn(int resId) {

		// Only the button whose id matches resId is lit. An id that is not in the table clears
		// every button.
		for (int i = 0; i < CaptureConst.mToolActionId.length; i++) {
			if (CaptureConst.mToolActionId[i] == resId)
				mActionBtn[i].setActivated(true);
			else {
				mActionBtn[i].setActivated(false);
			}
		}
	}
	
	/**
	 * Returns the toolbar to the active drawing tool after a popup or item edit. It ends edit mode
	 * on every added item, then restores the shape tool, the pen or the eraser, setting the popup
	 * kind and button highlights to match. Without a pen it does nothing.
	 */
	private void setToolBarToolMode() {
		if (mMemoPen != null) {
			mMemoPen.setDrawing(true);
			if(mAddItems != null){
				for( int i = 0; i < mAddItems.size(); i++) {
					setItemEditMode(i, false);
					isImageMode = false;
				
				}
			}
			
			
			// SHAPE mode relights the bubble button and restores the backup pen kind for drawing
			// the shape.
			if (mBackupToolMode == CaptureConst.ToolMode.SHAPE) {
				
				mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
				mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
				mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
				mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.SHAPE);
				mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(true);
				mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(false);
				setDrawBtnActive(false);
				changePenMode(mBackupPenMode);

			} else {
				if (SettingInfo.mPenKind != CaptureConst.PenKind.ERASER) {
					
					mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
					mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
					mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.DRAW);
					mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
					mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(true);
					mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
					setDrawBtnActive(true);
					changePenMode(mBackupPenMode);
				} else {
					
					mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
					mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
					mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.ERASER);
					mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(true);
					mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
					mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
					changePenMode(SettingInfo.mPenKind);

				}
			
			}
		}
	}

    @Override
    public void onClick(View v)
    {
        // Clicks are ignored until the layout exists and while mKeyLock is set.
        if((mMainLayout != null) && (!mKeyLock))
        {
            boolean isAllShown = false;
            // Any click dismisses the first-run guide and removes a spoid overlay left on screen.
            checkGuideGone();
            closeSpoidMode();

            // a touch handled by the visible setting popup is not dispatched to the buttons
            if(mSettingPopup.mViewLayout.getVisibility() == View.VISIBLE && checkAniPopupTouch(v) == true)
            {
                return;
            }

            // pen kind 5 is the eraser, 1 the default pen
            switch(v.getId())
            {
                case R.id.ImgBtn_Draw:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    // Drag mode is left by calling onClick again with the drag button, which
                    // toggles it off and re-enables drawing.
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }
                    mBackupToolMode = CaptureConst.ToolMode.PEN;
                    // From crop mode, Draw rebuilds the pen view and returns to the backup pen
                    // kind, replacing the eraser with PEN.
                    if(mCropMode != CaptureConst.CropMode.NONE)
                    {
                        initPenView();
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

                        setFocusActionBtn(R.id.ImgBtn_Draw);

                        if(mBackupPenMode == CaptureConst.PenKind.ERASER) mBackupPenMode = CaptureConst.PenKind.PEN;
                        changePenMode(mBackupPenMode);
                    }
                    else
                    {
                        mBubbleSelected = false;
                        // Leaving shape mode or image-edit mode goes back to freehand drawing with
                        // the backup kind.
                        if(mShapeMode)
                        {
                            mShapeMode = false;
                            if (mMemoPen != null)
                            {
                                mMemoPen.setDrawShape(false, 0);
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                setFocusActionBtn(R.id.ImgBtn_Draw);

                                if(mBackupPenMode == CaptureConst.PenKind.ERASER) mBackupPenMode = CaptureConst.PenKind.PEN;
                                changePenMode(mBackupPenMode);
                            }
                        }
                        else if(isImageMode)
                        {
                            if (mMemoPen != null)
                            {
                                mMemoPen.setDrawShape(false, 0);
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                setFocusActionBtn(R.id.ImgBtn_Draw);

                                if(mBackupPenMode == CaptureConst.PenKind.ERASER) mBackupPenMode = CaptureConst.PenKind.PEN;
                                changePenMode(mBackupPenMode);
                                if(mAddItems != null)
                                {
                                    for(int i=0;i<mAddItems.size();i++)
                                    {
                                        setItemEditMode(i,false);
                                        isImageMode = false;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // From the eraser, Draw switches back to the pen. If the pen is
                            // already active, a tap toggles the pen settings popup.
                            if(SettingInfo.mPenKind == CaptureConst.PenKind.ERASER)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                setFocusActionBtn(R.id.ImgBtn_Draw);

                                if(mBackupPenMode == CaptureConst.PenKind.ERASER) mBackupPenMode = CaptureConst.PenKind.PEN;
                                changePenMode(mBackupPenMode);
                            }
                            else
                            {
                                changePenMode(SettingInfo.mPenKind);

                                mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.DRAW);
                                changeSettingValue();

                                // Popup states: closed opens the settings panel, the settings
                                // panel closes, the picture menu closes, and any other open menu
                                // is closed and replaced by the settings panel.
                                if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_POPUP_COLSE)
                                {
                                    callAniPopup(CaptureConst.AniPopupState.ANI_SET_SELECT_ON);
                                }
                                else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SET_SELECT_ON)
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                }
                                else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_IMG_SELECT_ON)
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                }
                                else
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                    callAniPopup(CaptureConst.AniPopupState.ANI_SET_SELECT_ON);
                                }
                            }
                        }
                    }
                    break;
                // The eraser mirrors Draw. Before switching, the current non-eraser kind is saved
                // as the backup so that Draw can restore it. A tap while the eraser is active
                // toggles its settings popup.
                case R.id.ImgBtn_Eraser:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }

                    mBubbleSelected = false;

                    mBackupToolMode = CaptureConst.ToolMode.PEN;
                    if(mCropMode != CaptureConst.CropMode.NONE)
                    {
                        initPenView();
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

                        setFocusActionBtn(R.id.ImgBtn_Eraser);

                        if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER)
                        {
                            mBackupPenMode = SettingInfo.mPenKind;
                            changePenMode(CaptureConst.PenKind.ERASER);
                        }
                    }
                    else
                    {
                        if(mShapeMode)
                        {
                            mShapeMode = false;
                            if (mMemoPen != null)
                            {
                                mMemoPen.setDrawShape(false, 0);
                            }
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            setFocusActionBtn(R.id.ImgBtn_Eraser);

                            if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER)
                            {
                                mBackupPenMode = SettingInfo.mPenKind;
                                changePenMode(CaptureConst.PenKind.ERASER);
                            }
                        }
                        else if(isImageMode)
                        {
                            if (mMemoPen != null)
                            {
                                mMemoPen.setDrawShape(false, 0);
                            }
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            setFocusActionBtn(R.id.ImgBtn_Eraser);

                            if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER)
                            {
                                mBackupPenMode = SettingInfo.mPenKind;
                                changePenMode(CaptureConst.PenKind.ERASER);
                            }
                            if(mAddItems != null)
                            {
                                for(int i=0;i<mAddItems.size();i++)
                                {
                                    setItemEditMode(i,false);
                                    isImageMode = false;
                                }
                            }
                        }
                        else
                        {
                            if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                mBackupPenMode = SettingInfo.mPenKind;
                                setFocusActionBtn(R.id.ImgBtn_Eraser);
                                changePenMode(CaptureConst.PenKind.ERASER);
                                changeSettingValue();
                            }
                            else
                            {
                                changePenMode(CaptureConst.PenKind.ERASER);

                                setToolBarToolMode();

                                if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_POPUP_COLSE)
                                {
                                    callAniPopup(CaptureConst.AniPopupState.ANI_SET_SELECT_ON);
                                }
                                else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SET_SELECT_ON)
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                }
                                else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_IMG_SELECT_ON)
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                }
                                else
                                {
                                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                    callAniPopup(CaptureConst.AniPopupState.ANI_SET_SELECT_ON);
                                }
                            }
                        }
                    }
                    break;
                case R.id.ImgBtn_CutCurve:
                    // A second tap on an active cut tool tears down the crop view and returns to
                    // the pen before the cut menu is toggled.
                    if(mActionBtn[CaptureConst.ActionBtn.CUTCURVE].isActivated())
                    {
                        initPenView();
                    }
                    mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(true);
                    setDrawBtnActive(false);
                    mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
                    mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.CUT);

                    if(isImageMode && mAddItems != null)
                    {
                        for(int i=0;i<mAddItems.size();i++)
                        {
                            setItemEditMode(i,false);
                            isImageMode = false;
                        }
                    }

                    // The cut menu opens from the closed state or from another menu. If the cut
                    // menu is already open, it closes and the pen tool returns.
                    if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_POPUP_COLSE)
                    {
                        callAniPopup(CaptureConst.AniPopupState.ANI_CUT_ITEM_ON);
                    }
                    else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_CUT_ITEM_ON)
                    {
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                        setToolBarToolMode();
                    }
                    else
                    {
                        callAniPopup(CaptureConst.AniPopupState.ANI_CUT_ITEM_ON);
                    }
                    break;
                // Drag mode stops both pens from drawing and disables the spoid, so one-finger
                // moves pan the canvas instead.
                case R.id.ImgBtn_Drag:
                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                    mDragMode = !mDragMode;
                    v.setActivated(mDragMode);
                    setBtnEnable(mSpoidBtn, !mDragMode);
                    if(mMemoCropPen != null) mMemoCropPen.setDrawing(!mDragMode);
                    if(mMemoPen != null) mMemoPen.setDrawing(!mDragMode);
                    break;
                case R.id.ImgBtn_BtnHide:
                    // With no shape chosen, collapsing the toolbar first returns to the pen tool.
                    // The animation uses the current width of the menu layout.
                    if(mBubbleMode == -1)
                    {
                        if (mMemoPen != null) mMemoPen.setDrawing(true);
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                        mBackupToolMode = CaptureConst.ToolMode.PEN;
                        setToolBarToolMode();
                    }
                    else
                    {
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                    }

                    AnimationSet aniset = new AnimationSet(true);
                    int width = mMenuLayout.getWidth();
                    if (!mToolBarOpen)
                    {
                        aniset = Util.toolBarShowAni(aniset, width);
                        toolbarOpen();
                        mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
                    }
                    else
                    {
                        aniset = Util.toolBarCloseAni(aniset, width);
                        toolbarClose();
                        mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_open);
                    }
                    mViewOption.startAnimation(aniset);
                    break;
                case R.id.ImgBtn_HideBG:
                    // The original image is GONE, not just invisible, while hidden, and the HideBG
                    // sub button stays activated for as long as it is hidden.
                    if(mOrgImageView.getVisibility() == View.VISIBLE)
                    {
                        mOrgImageView.setVisibility(View.GONE);
                        mSubBtn[CaptureConst.SubBtn.HIDEBG].setActivated(true);
                    }
                    else
                    {
                        mOrgImageView.setVisibility(View.VISIBLE);
                        mSubBtn[CaptureConst.SubBtn.HIDEBG].setActivated(false);
                    }
                    break;
                case R.id.ImgBtn_NaviBack:
                    backKey();
                    break;
                // checkHideNavi is true while the bar can be hidden and is showing, so the tap
                // hides it. Otherwise it is shown.
                case R.id.ImgBtn_NaviHide:
                    if(checkHideNavi())
                    {
                        showHideNavi(false);
                    }
                    else
                    {
                        showHideNavi(true);
                    }
                    break;
                case R.id.ImgBtn_Save:
                    wayToSave();
                    break;
                case R.id.ImgBtn_CutSq:
                    if(mDragMode) onClick(findViewById(R.id.ImgBtn_Drag));
                    if (mMemoPen != null) mMemoPen.setDrawing(false);
                    initCropPenView(CaptureConst.CropMode.SQUARE);
                    mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.CUTSQ].setActivated(true);
                    break;
                case R.id.ImgBtn_Undo:
                    // Undo and redo act only on the pen, never on the crop view. Any open popup
                    // closes, and outside shape mode the toolbar shows the pen or eraser as
                    // active.
                    if(mCropMode == CaptureConst.CropMode.NONE)
                    {
                        if (mMemoPen != null)
                        {
                            if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SET_SELECT_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_CUT_ITEM_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_IMG_SELECT_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }

                            mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
                            mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
                            mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
                            if(!mShapeMode)
                            {
                                if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER) mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(true);
                                else mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(true);
                                mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
                                mBubbleSelected = false;
                                mMemoPen.setDrawShape(false, 5);
                            }
                            // After the step, setVisibleUndoBtn sets undo, redo and save from the
                            // pen's history size and position.
                            mMemoPen.drawUndo();
                            setVisibleUndoBtn(mMemoPen.getUndoSize(), mMemoPen.getUndoIndex());
                        }
                    }
                    break;
                case R.id.ImgBtn_Redo:
                    if(mCropMode == CaptureConst.CropMode.NONE)
                    {
                        if (mMemoPen != null)
                        {
                            if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SET_SELECT_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_CUT_ITEM_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_IMG_SELECT_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }

                            mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
                            mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
                            mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
                            if(!mShapeMode)
                            {
                                if(SettingInfo.mPenKind != CaptureConst.PenKind.ERASER) mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(true);
                                else mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(true);
                                mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
                                mBubbleSelected = false;
                                mMemoPen.setDrawShape(false, 5);
                            }
                            mMemoPen.drawRedo();
                            setVisibleUndoBtn(mMemoPen.getUndoSize(), mMemoPen.getUndoIndex());
                        }
                    }
                    break;
                // A JPEG send intent is used only to list share targets. shareTo then saves the
                // edit and sends it as a PNG media store URI.
                case R.id.ImgBtn_Share:
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    onCreateChooseMemu(intent);
                    break;
                case R.id.ImgBtn_Set:
                    callSetBgPopup();
                    break;
                // Bubble has three behaviors. With no shape chosen yet, it toggles the shape menu.
                // On the first tap with a shape chosen, it resumes drawing that shape directly. On
                // a tap while it is already active (isAllShown), it toggles the menu to pick
                // another shape.
                case R.id.ImgBtn_Bubble:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }
                    if(mActionBtn[CaptureConst.ActionBtn.CUTCURVE].isActivated())
                    {
                        initPenView();
                    }

                    if(isImageMode && mAddItems != null)
                    {
                        for(int i=0;i<mAddItems.size();i++)
                        {
                            setItemEditMode(i,false);
                            isImageMode = false;
                        }
                    }

                    if(mActionBtn[CaptureConst.ActionBtn.BUBBLE].isActivated()) {
                        isAllShown = true;
                    }
                    else
                    {
                        setFocusActionBtn(R.id.ImgBtn_Bubble);
                        mShapeMode = true;
                    }

                    setDrawBtnActive(false);
                    mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.SHAPE);

                    if(mBubbleMode == -1)
                    {
                        if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_POPUP_COLSE)
                        {
                            callAniPopup(CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON);
                        }
                        else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON)
                        {
                            setToolBarToolMode();
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

                        }
                        else
                        {
                            callAniPopup(CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON);
                        }
                    }
                    else
                    {
                        mBackupToolMode = CaptureConst.ToolMode.SHAPE;
                        if(!isAllShown)
                        {
                            mBubbleSelected = true;
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            mMemoPen.setDrawShape(true, mBubbleMode);
                            changePenMode(mBackupPenMode);
                        }
                        else
                        {
                            if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON)
                            {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            }
                            else
                            {
                                callAniPopup(CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON);
                            }
                        }
                    }
                    break;
                // Background shows only the BG button as active, ends item editing, and toggles
                // the background popup. If a different settings kind is open, it is swapped for
                // the background kind.
                case R.id.ImgBtn_BG:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }
                    if(mActionBtn[CaptureConst.ActionBtn.CUTCURVE].isActivated())
                    {
                        initPenView();
                    }
                    mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
                    setDrawBtnActive(false);
                    mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(true);
                    if(isImageMode)
                    {
                        if (mMemoPen != null)
                        {
                            mMemoPen.setDrawShape(false, 0);
                        }
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                        if(mAddItems != null)
                        {
                            for(int i=0;i<mAddItems.size();i++)
                            {
                                setItemEditMode(i,false);
                            }
                        }
                        isImageMode = false;
                    }
                    if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_POPUP_COLSE)
                    {
                        mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.BGSET);
                        callAniPopup(CaptureConst.AniPopupState.ANI_SET_SELECT_ON);
                    }
                    else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_SET_SELECT_ON)
                    {
                        if(mSettingPopup.getPopupKind() != CaptureConst.AniPopupKind.BGSET)
                        {
                            mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.BGSET);
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            callAniPopup(CaptureConst.AniPopupState.ANI_SET_SELECT_ON);
                        }
                        else
                        {
                            mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.BGSET);
                            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                            setToolBarToolMode();
                        }
                    }
                    else
                    {
                        mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.BGSET);
                        callAniPopup(CaptureConst.AniPopupState.ANI_SET_SELECT_ON);
                    }
                    break;
                // The picture menu is toggled. isImageMode is set before the menu opens so that
                // the closing paths know to end item editing.
                case R.id.ImgBtn_Image:
                    if (mMemoPen != null) mMemoPen.setDrawing(true);
                    if(mDragMode)
                    {
                        onClick(findViewById(R.id.ImgBtn_Drag));
                    }
                    if(mActionBtn[CaptureConst.ActionBtn.CUTCURVE].isActivated())
                    {
                        initPenView();
                    }
                    isImageMode = true;
                    mActionBtn[CaptureConst.ActionBtn.DRAW].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
                    setDrawBtnActive(false);
                    mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
                    mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(true);
                    mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
                    mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.IMAGE);
                    if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_POPUP_COLSE)
                    {
                        callAniPopup(CaptureConst.AniPopupState.ANI_IMG_SELECT_ON);
                    }
                    else if(mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_IMG_SELECT_ON)
                    {
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                        setToolBarToolMode();
                    }
                    else
                    {
                        callAniPopup(CaptureConst.AniPopupState.ANI_IMG_SELECT_ON);
                    }

                    break;
            }
        }
    }

	/**
	 * Keeps at most one item in edit mode. The currently edited item is released before the tapped
	 * item is activated.
	 */
	public void addImageClick(RelativeLayout item) {
		int selectedIndex = getNowItemIndex();
		if(selectedIndex != -1) {
			setItemEditMode(selectedIndex, false);
		}
		for(int i=0; i<mAddItems.size(); i++) {
			if(mAddItems.get(i)!=null) {
				if(mAddItems.get(i).equals(item)) {
					setItemEditMode(i, true);
					isItemClicked = true;
				}
			}
		}
	}
	/**
	 * Hides every tool button, then shows only the active one. Draw keeps its arrow and pen strip.
	 * Bubble or eraser appear with the gap spacer.
	 */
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
		
		if(mActionBtn[CaptureConst.ActionBtn.DRAW].isActivated()){
			mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setVisibility(View.VISIBLE);
			mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setVisibility(View.VISIBLE);
			mViewOption.findViewById(R.id.PenViewLayout).setVisibility(View.VISIBLE);
		}else if(mActionBtn[CaptureConst.ActionBtn.BUBBLE].isActivated()){
			mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Bubble)].setVisibility(View.VISIBLE);
			findViewById(R.id.ToolGapLayout).setVisibility(View.VISIBLE);
		}else if(mActionBtn[CaptureConst.ActionBtn.ERASER].isActivated()){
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
			 // The buttons that initDesignFrame and initFrameGallery removed stay hidden when the
			 // toolbar reopens.
			 if (mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)) {
				 mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_CutCurve)].setVisibility(View.GONE);
				 mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Image)].setVisibility(View.GONE);
			 }else if(mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_ICON)){	 
				 mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_CutCurve)].setVisibility(View.GONE);
			 }
		}
		mToolBarOpen = true;
	}

	// true while the navigation bar can be hidden and is currently shown
	private boolean checkHideNavi() {
		 Window window = getWindow();
		 // On builds newer than ICE_CREAM_SANDWICH_MR1 the state comes from the window attributes
		 // through OemFlags, and a null window counts as shown. Older builds compare the system UI
		 // visibility instead.
		 return (!Util.hasNavigationBar()?false:(CaptureFeature.USE_HIDE_NAVIBAR ? ((Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		                 ? (window == null || ( OemFlags.get(window.getAttributes()) & 0x10 ) == 0 )
		                 : (mMainLayout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) ) 
				: false));
	}
	
	/**
	 * Shows or hides the navigation bar when the feature is on and the device has one. The
	 * on-screen back button is shown only while the bar is hidden, and the hide button's highlight
	 * follows the same state. The changed attributes take effect through setAttributes.
	 */
	private void showHideNavi(boolean isShow) {
		if(CaptureFeature.USE_HIDE_NAVIBAR && Util.hasNavigationBar()) {
			Window window = getWindow();
			
			if ( window != null ) {
		         WindowManager.LayoutParams wp = window.getAttributes();
		         // 0x10: OEM flag that hides the navigation bar
		         if (isShow) {
		             if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		                 OemFlags.set(wp, ( OemFlags.get(wp) & ~0x10 ));
		             mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		             mNaviBtn[Util.findBtn(CaptureConst.mEditActionId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
		             mNaviBtn[Util.findBtn(CaptureConst.mEditActionId, R.id.ImgBtn_NaviHide)].setActivated(false);
		         } else {
		             if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
		                 OemFlags.set(wp, ( OemFlags.get(wp) | 0x10 ));
		                 mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		             } else {
		                 // Builds up to ICE_CREAM_SANDWICH_MR1 use a CaptureConst visibility flag
		                 // instead of the window attribute bit.
		                 mMainLayout.setSystemUiVisibility(CaptureConst.VIEW_SYSTEM_UI_FLAG_ENABLE_TOUCH_HIDE_NAVIGATION);
		             }
		             mNaviBtn[Util.findBtn(CaptureConst.mEditActionId, R.id.ImgBtn_NaviBack)].setVisibility(View.VISIBLE);
		             mNaviBtn[Util.findBtn(CaptureConst.mEditActionId, R.id.ImgBtn_NaviHide)].setActivated(true);
		         }
		         window.setAttributes(wp);
			} 
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// All touches are consumed while mSave is set. Before the layout exists, the default
		// dispatch is used.
		if (mSave) {
			return true;
		}

		if(mMainLayout == null) {
			return super.dispatchTouchEvent(ev);
		}
		if(ev.getPointerCount() > 1){
			// For a real pinch, as judged by isMultiZoom, the crop pen stroke is reset, item
			// editing ends, the detector is fed, and a preview thumbnail of the canvas with its
			// current transform is shown. Gallery edits capture at display size instead.
			// Exceptions are printed and ignored.
			if(isMultiZoom(ev)){
				try {
					if(mMemoCropPen != null) {
						mMemoCropPen.resetDrawing();
					}
					
					if(mAddItems != null && !mAddItems.isEmpty()){
						for(int i=0; i<mAddItems.size(); i++) {
							setItemEditMode(i, false);
						}
					}
					
					mScaleDetector.onTouchEvent(ev);
					
					
					Bitmap bm = Util.getLayoutBitmap(mEditLayout, mEditWidth, mEditHeight);
					Window win = getWindow();
					if(win != null){
						int height = win.getWindowManager().getDefaultDisplay().getHeight();
						int width = win.getWindowManager().getDefaultDisplay().getWidth();
						if(mIntentAction != null) {
							if(mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_GALLERY)){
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
		// The action is compared unmasked, so secondary-pointer down and up actions fall to the
		// default case.
		final int eventaction =ev.getAction(); 

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN: // 화면을 터치함(손가락이 닿음)
			mPrevPosX = ev.getX();
			mPrevPosY = ev.getY();
			checkGuideGone();
			// A touch-down outside an open popup either keeps it open, when the touch is on the
			// toolbar strip above it, or closes it and restores the tool that matches the popup
			// kind. Returning true keeps that touch away from the canvas.
			if(mSettingPopup.getPopupState() != CaptureConst.AniPopupState.ANI_POPUP_COLSE) {
				int view_x = mSettingPopup.mViewLayout.getLeft();
				int view_y = mSettingPopup.mViewLayout.getTop();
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
						if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.SHAPE){
							if(mBubbleMode == -1){
								mBubbleSelected = false;
								mBackupToolMode = CaptureConst.ToolMode.PEN;
							}
							if(mMemoPen != null)  {
								mMemoPen.setDrawing(true);
							}
						}
					}else{
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0 ,false);
						if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.SHAPE){
							if(mBubbleMode == -1){
								mBubbleSelected = false;
								mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
								mBackupToolMode = CaptureConst.ToolMode.PEN;
								setToolBarToolMode();
							}
							if(mMemoPen != null){
								mMemoPen.setDrawing(true);
							}
						} else if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.CUT) {
							mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
							setToolBarToolMode();
						} else 	if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.BGSET) {
							mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
							setToolBarToolMode();
						} else 	if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.IMAGE){
							mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
							mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
							mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
							mActionBtn[CaptureConst.ActionBtn.BGSET].setActivated(false);
							isImageMode = false;
							setToolBarToolMode();
						}
						return true;
					}
				}
			}
			break;
		// On lift the preview hides and every item leaves edit mode. In drag mode the pens stay
		// disabled, because a child view may have switched them on again.
		case MotionEvent.ACTION_UP: // 누르고 있던 손가락을 떼었음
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
			// Panning needs drag mode or a real pinch, and a closed popup. The scaled size uses
			// mTempZoom. In landscape, the hidden navigation bar's width is added to the room the
			// content must overflow.
			if(mDragMode || (ev.getPointerCount() != 1 && isMultiZoom(ev)) ) {
				if((mSettingPopup.getPopupState() == CaptureConst.AniPopupState.ANI_POPUP_COLSE)) {
					float compWidth = mEditWidth;
					float compHeight = mEditHeight;
					int orientation = getWindowManager().getDefaultDisplay().getOrientation();
				   	float addW = 0;
				   	if(CaptureFeature.USE_HIDE_NAVIBAR) {
		        		if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
		        			addW = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
		        		}
		        	}

					compWidth *= mTempZoom;
					compHeight *= mTempZoom;

					final float movingX = ev.getX() - mPrevPosX;
					final float movingY = ev.getY() - mPrevPosY;

					float[] mTmpFloats = new float[9];
					Matrix mTmpMatrix = mEditSubLayout.getMatrix();
					mTmpMatrix.getValues(mTmpFloats);
					
					float transX = mTmpFloats[Matrix.MTRANS_X]; 
					float transY = mTmpFloats[Matrix.MTRANS_Y];
					
					if(compWidth > mMainLayout.getWidth() + addW) {

						// Moving right is allowed only while the content is shifted left. If the
						// move would pass the left edge, the shift is undone instead. For example,
						// with matrix x at -50 and a move of 80, mTransX -= -50 aligns the edge at
						// 0.
						if(movingX > 0){
							if(Float.compare(transX, 0) != 0){
								if(ev.getX()-mPrevPosX+transX < 0){
									changed = true;
									mTransX += movingX;
									mPrevPosX = ev.getX();
								}else{
									changed = true;
									mTransX -= transX;
									mPrevPosX = ev.getX();
								}
							}
						}else{
							// Moving left is allowed while the shifted amount stays under the
							// horizontal overflow. For example, scaled width 1620 in a 1080 layout
							// overflows by 540, so from -520 a 30 px move is refused.
							if (Math.abs(transX - (mPrevPosX - ev.getX())) < compWidth - (mMainLayout.getWidth() + addW)) {
								changed = true;
								mTransX += movingX;
								mPrevPosX = ev.getX();
							}
						}
					} else {
						// If the content fits the layout in both directions, the next drag or
						// pinch move re-centers it through setZoomInit.
						if (compHeight <= mMainLayout.getHeight()) {
								setPosition = true;
						}
					}
					// The vertical pan is measured against the raw window height, with the same
					// edge rules as the horizontal one.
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
								mTransY -= mPrevPosY - ev.getY();
								mPrevPosY = ev.getY();
							}
						}
					} 
							
					// Back at exactly the background size during a pinch, the view is re-centered.
					if ((Float.compare(compWidth, mBgBitmap.getWidth()) == 0) && (Float.compare(compHeight, mBgBitmap.getHeight()) == 0) && (ev.getPointerCount() != 1)) {
						setPosition = true;
					}
				}
			}
			if(mDragMode || (ev.getPointerCount() != 1)) {
				if(setPosition) {
					setZoomInit();
					setPosition = false;
				}
			}
			// A changed translation is applied and the event is consumed, so the canvas does not
			// also draw.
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
		// Keys are consumed while saving or before setup. A back press cancelled by the system is
		// ignored, and any other back press goes to backKey, which always consumes it.
		if(mSave || mMainLayout == null) return true;
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			if((event.getFlags()&KeyEvent.FLAG_CANCELED)==KeyEvent.FLAG_CANCELED){
				break;
			}
			return backKey();
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * The back key checks in order and acts on the first that applies. It ends item editing,
	 * closes an open popup, removes the spoid overlay, asks about saving when undo, redo or save
	 * is enabled, and finishes directly only when there are no items and the background is
	 * unchanged. Otherwise it asks about saving. It always returns true.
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
		if(mSettingPopup.getPopupState() != CaptureConst.AniPopupState.ANI_POPUP_COLSE/*is OPEN*/) {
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
			// A null item list means clearResource has already run, so the key is consumed without
			// closing the activity.
			if(mAddItems == null )return true;//pass not need popup call 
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
	
	/**
	 * Releases the bitmaps, dialogs and views, and resets every mode flag and position. Afterwards
	 * mMainLayout is null, so onClick, dispatchTouchEvent and onSensorChanged do nothing. The
	 * receiver calls it before finish(), and onDestroy calls it too.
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
        
        CaptureDialog.hideDialog();
        
		mMainLayout = null;
        mEditLayout = null;
        mEditFaceLayout = null;
        mEditBgLayout = null;		
		
		// The edit layer's child views are recycled recursively before they are detached.
		if(mEditSubLayout != null){
			RecycleUtils.recursiveRecycle(mEditSubLayout);
			mEditSubLayout.removeAllViews();
			mEditSubLayout= null;
		}
        
		if(mAddItems != null) {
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
    	
    	mBubbleMode = 0;
        mCropMode = CaptureConst.CropMode.NONE;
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

		mZoom = 1.0f;
        mTempZoom = 1.0f;
        mMinZoom = 1.0f;
        mSelectTemplet = -1;
        System.gc();
	}
	
	private void penModeSelect(int type) {
	    
	}

    //나머지 팝업 제거
    private void aniSelectmodeCall(AnimationSet aniSet, AniPopup targetView, int nPopupType, boolean bState) {
        // Nothing happens while aniSet is non-null. Every caller passes mSettingAniSet, which
        // AnimationListener clears when an animation ends.
        if(aniSet != null){
            return;
        }
        mSettingPopup.mPointLayout.setVisibility(View.GONE);
        // Opening works only from the closed state. The new state is recorded, the open animation
        // plays on mAniPopupLayout, and pen drawing stops so that taps on the popup do not draw.
        if(bState){
            if(targetView.getPopupState() == CaptureConst.AniPopupState.ANI_POPUP_COLSE) {
                targetView.setPopupState(nPopupType);
                AnimationSet aniSet1 = new AnimationSet(true);//애니메이션 셋팅
                aniSet1.setAnimationListener(new AnimationListener(nPopupType, mAniPopupLayout));
                aniSet1 = Util.openPopupAni(aniSet1);
                mAniPopupLayout.startAnimation(aniSet1);
                targetView.mViewLayout.setVisibility(View.VISIBLE);
                penModeSelect(SettingInfo.mPenKind);

                if(mMemoPen != null) {
                    mMemoPen.setDrawing(false);//펜그림 막음
                }
            }
        } else {
            // Closing the settings panel puts a floating or background popup back at offset 0. For
            // the pen and eraser it stores the seekbar size plus 2 dp, or a fixed 3 × density for
            // the pencil, for example 9 px at density 3, then reconfigures the pen.
            if(targetView.getPopupState() == CaptureConst.AniPopupState.ANI_SET_SELECT_ON) {
                if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.FLOTING_DRAW ) {
                    mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.DRAW);
                    targetView.mViewLayout.setTranslationY( 0 );
                    targetView.mViewLayout.setTranslationX( 0 );

                    mFlotingPopupX = 0.0f;
                    mFlotingPopupY	= 0.0f;
                } else if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.BGSET) {
                    targetView.mViewLayout.setTranslationY( 0 );
                    targetView.mViewLayout.setTranslationX( 0 );

                    mFlotingPopupX = 0.0f;
                    mFlotingPopupY	= 0.0f;
                }

                if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.DRAW || mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.ERASER) {
                    int penSize = (int)(mPenSizeSeekbar.mControlBar.getProgress() + 2*getResources().getDisplayMetrics().density);

                    if(SettingInfo.mPenKind == CaptureConst.PenKind.PENCIL){
                        penSize = 3 * (int)getResources().getDisplayMetrics().density;
                    }

                    SettingInfo.setPenSetting(SettingInfo.mPenKind, CaptureConst.PenInfo.SIZE, penSize);

                    if(mMemoPen != null) mMemoPen.setUpPen(SettingInfo.mPenKind);
                }

                // Callers close with nPopupType 0, which is stored as the new state. Pen drawing
                // is allowed again unless drag mode is on.
                targetView.setPopupState(nPopupType);	//현재 팝업의 상태를 기록
                mSettingPopup.mViewLayout.setVisibility(View.GONE);
                mSettingPopup.mPointLayout.setVisibility(View.GONE);
                targetView.mViewLayout.setVisibility(View.GONE);
                targetView.mPointLayout.setVisibility(View.GONE);

                if(mMemoPen != null && mDragMode == false) {
                    mMemoPen.setDrawing(true);	//펜그림 허용
                }
            } else if (targetView.getPopupState() != CaptureConst.AniPopupState.ANI_POPUP_COLSE) {
                // Closing any other open menu clears its offsets and image mode and plays the
                // close animation. AnimationListener finishes hiding the popup when it ends.
                if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.FLOTING_DRAW ) {
                    mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.DRAW);
                    targetView.mViewLayout.setTranslationY( 0 );
                    targetView.mViewLayout.setTranslationX( 0 );
                } else if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.BGSET) {
                    targetView.mViewLayout.setTranslationY( 0 );
                    targetView.mViewLayout.setTranslationX( 0 );
                } else if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.IMAGE ||
                        mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.CUT) {
                    isImageMode = false;
                } else if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.SHAPE) {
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
	
    /**
     * Opens the popup for type. Any open popup is closed first. The contents are rebuilt, the
     * width and margins are set so the panel and its pointer sit under the button that opened it,
     * and the popup is then animated open with type as its state.
     */
    private void callAniPopup(int type) {
	    
    	int popupWidth, tempbtnwidth ,tempbtnheight;
		
        // 서브팝업 떠있을경우
		if(mSettingPopup.getPopupState() != CaptureConst.AniPopupState.ANI_POPUP_COLSE ) {
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
		}
	
		// Popup geometry is measured in multiples of the draw button's width, and the top margin
		// equals the toolbar height, so the popup sits just below the toolbar.
		tempbtnwidth = mActionBtn[CaptureConst.ActionBtn.DRAW].getWidth(); 
		tempbtnheight = mViewOption.getHeight();
		popupWidth = mToolBarOriginalWidth;

		// widen the popup by the hidden toolbar buttons
		if(mToolBarLayout.getVisibility() != View.VISIBLE){
			// When the toolbar is hidden, the panel also covers the space of eight buttons.
			popupWidth += tempbtnwidth*8;
		}

		if(mIntentAction != null){
			if(mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_ICON)) {
				popupWidth += tempbtnwidth;
			} else if(mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)) {
				popupWidth += tempbtnwidth*2;
			} 
		}

		mSettingPopup.mViewLayout.setBackgroundResource(R.drawable.popup_bg);
		mSettingPopup.mViewLayout.setPadding(
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding),
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding_top),
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding),
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding) );

		mSettingPopup.mViewLayout.removeAllViews();
		switch(type) {
		// The settings panel is filled for the current kind before it is sized. The pointer offset
		// is the button index times the width plus a third. For example, with a 90 px button,
		// BGSET puts it at 90 × 3 + 30 = 300.
		case CaptureConst.AniPopupState.ANI_SET_SELECT_ON:
			mSettingPopup.mViewLayout.addView(mSettingLayout);
			changeSettingValue();

			switch(mSettingPopup.getPopupKind()) {
			case CaptureConst.AniPopupKind.DRAW:
				mSettingPopup.setLayoutWidth(popupWidth);
				mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0 );
				mSettingPopup.setPointLayoutMargin(tempbtnwidth/3, tempbtnheight, 0, 0 );
				break;
			case CaptureConst.AniPopupKind.BGSET:
				mSettingPopup.setLayoutWidth(popupWidth);
				mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0);
				mSettingPopup.setPointLayoutMargin(tempbtnwidth*3+tempbtnwidth/3, tempbtnheight, 0, 0 );
				break;
			// The eraser's pointer moves to the first slot when the toolbar is collapsed, because
			// the eraser button is then the only one shown.
			case CaptureConst.AniPopupKind.ERASER:
				mSettingPopup.setLayoutWidth(popupWidth);
				mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0);    
				if(mToolBarOpen == false){
					mSettingPopup.setPointLayoutMargin(tempbtnwidth/3, tempbtnheight, 0, 0 );
				} else {
					mSettingPopup.setPointLayoutMargin(tempbtnwidth*2+tempbtnwidth/3, tempbtnheight, 0, 0 );
				}
				break;
			case CaptureConst.AniPopupKind.FLOTING_DRAW:
				mSettingPopup.setLayoutWidth(popupWidth);
				mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0);
				break;
			}
			break;
			
		// The cut menu is four buttons wide and starts at the fifth button. For example, 90 px
		// buttons give a 360 px menu at x = 450.
		case CaptureConst.AniPopupState.ANI_CUT_ITEM_ON:
			mSettingPopup.mViewLayout.addView(mCutMenuLayout);
			
			if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.CUT) {
				mSettingPopup.setLayoutWidth(tempbtnwidth*4);
				mSettingPopup.setLayoutMargin(tempbtnwidth*5, tempbtnheight, 0, 0 );
				mSettingPopup.setPointLayoutMargin(tempbtnwidth*5+tempbtnwidth/3, tempbtnheight, 0, 0 );
				mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.CUT);
			}
			break;
			
		case CaptureConst.AniPopupState.ANI_SHAPE_ITEM_ON:
			mSettingPopup.mViewLayout.addView(mShapeMenuLayout);
			
			// The shape menu sets the tool mode to SHAPE as it opens, so closing it returns to
			// shape drawing. Its position depends on whether the toolbar is collapsed.
			if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.SHAPE) {
				// currentMode backup
				mBackupToolMode = CaptureConst.ToolMode.SHAPE;
				
				mSettingPopup.setLayoutWidth(tempbtnwidth*4);
				if(mToolBarOpen == false){
					mSettingPopup.setLayoutMargin(0, tempbtnheight, 0, 0 );
					mSettingPopup.setPointLayoutMargin(tempbtnwidth/3, tempbtnheight, 0, 0 );
				} else{
					mSettingPopup.setLayoutMargin(tempbtnwidth, tempbtnheight, 0, 0 );
					mSettingPopup.setPointLayoutMargin(tempbtnwidth/3+tempbtnwidth, tempbtnheight, 0, 0 );
				}
				
				mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.SHAPE);
			}
			break;			
		case CaptureConst.AniPopupState.ANI_IMG_SELECT_ON:
			mSettingPopup.mViewLayout.addView(mImgMenuLayout);
			
			if(mSettingPopup.getPopupKind() == CaptureConst.AniPopupKind.IMAGE) {
				mSettingPopup.setLayoutWidth(tempbtnwidth*4);
				mSettingPopup.setLayoutMargin(tempbtnwidth*4, tempbtnheight, 0, 0 );
				mSettingPopup.setPointLayoutMargin(tempbtnwidth*4+tempbtnwidth/3, tempbtnheight, 0, 0 );
				mSettingPopup.setPopupKind(CaptureConst.AniPopupKind.IMAGE);
			}
			break;
		}
		aniSelectmodeCall(mSettingAniSet, mSettingPopup, type, true);
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Registers the accelerometer for shake-to-clear and the orientation sensor. onSensorChanged
     * reads only the accelerometer, and onPause unregisters both.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(
                this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);

        // With pen mode on, the touch controller switches to pen mode through DevicePolicyTouch,
        // or through setTouchMode when no DevicePolicyManager service is returned.
        if (CaptureFeature.USE_PEN_MODE) {
            if (mDPM == null) {
                mDPM = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
            if (mDPM != null) {
                DevicePolicyTouch.setTouchMode(0, CaptureConst.TOUCH_MODE_PEN);
            } else {
                setTouchMode(CaptureConst.TOUCH_MODE_PEN);
            }
        }

        //restore pen setting
        if(mMainLayout != null){
            // On return to the editor, keys are unlocked, the pen is brought to the foreground,
            // and the tool is reset to the pen with the popup settings for its kind. The eraser
            // and shape mode are not kept across a pause.
            mKeyLock = false;

            if (mMemoPen != null) mMemoPen.setForeground(true);

            for (int Index = 0; Index < CaptureConst.PenKind.length; Index++) {
                if (kindBtn[Index] != null) {
                    kindBtn[Index].setActivated(false);
                }
            }
            mBackupToolMode = CaptureConst.ToolMode.PEN;
            setToolBarToolMode();

            if (!isImageMode) {
                if(SettingInfo.mPenKind == CaptureConst.PenKind.ERASER){
                    SettingInfo.mPenKind = mBackupPenMode;
                }
                if (mShapeMode) {
                    mShapeMode = false;
                    if(mMemoPen != null)
                        mMemoPen.setDrawShape(false, 5);
                }

                changePenMode(SettingInfo.mPenKind);
                changeSettingValue();
            }

            isImageMode = false;

            // A collapsed toolbar is reopened and its toggle icon is reset to "close".
            if(!mToolBarOpen){
                toolbarOpen();
                mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
            }
        }
        System.gc();
    }

    /**
     * Dismisses the dialogs, closes the popup and switches pen touch mode off. It ends any stroke
     * in progress and saves the pen settings with the eraser replaced by the backup kind, so a
     * restart begins with a drawing pen. The sensors are unregistered before the superclass call.
     */
    @Override
    protected void onPause() {
        if (mSharePopup != null) {
            mSharePopup.dismiss();
            mSharePopup = null;
        }

        if (mSelectPopup != null && mSelectPopup.isShowing()) {
            mSelectPopup.dismiss();
            mSelectPopup = null;
        }

        if (mSettingPopup != null && mSettingPopup.getPopupState() != CaptureConst.AniPopupState.ANI_POPUP_COLSE)
            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

        if (CaptureFeature.USE_PEN_MODE) {
            if (mDPM == null) {
                mDPM = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
            if (mDPM != null) {
                DevicePolicyTouch.setTouchMode(0, CaptureConst.TOUCH_MODE_OFF);
            } else {
                setTouchMode(CaptureConst.TOUCH_MODE_OFF);
            }
        }

        if (mMemoPen != null) {
            // Finishes the current stroke so that the pen is not left in a touching state while
            // paused.
            mMemoPen.touchActionUp(false);
            mMemoPen.setForeground(false);
            if(!isImageMode) {
                if (SettingInfo.mPenKind == CaptureConst.PenKind.ERASER)
                    SettingInfo.mPenKind = mBackupPenMode;
            }
            SettingInfo.save_dat(this);
        }

        mSensorManager.unregisterListener(this);

        super.onPause();
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Drops view and helper references, unregisters the receiver registered in onCreate, saves the
     * pen settings with the eraser replaced by the backup kind, then releases resources and
     * recursively recycles the decor view.
     */
    @Override
    protected void onDestroy() {
        mMainLayout = null;
        mEditLayout = null;
        mEditSubLayout = null;
        mSettingLayout = null;
        mPenSetViewLayout = null;
        mMenuLayout = null;
        mEditFaceLayout = null;
        mBtnSubLayout = null;
        mToolBarLayout = null;
        mCutMenuLayout = null;
        mImgMenuLayout = null;
        mBottomBtnLayout = null;
        mOrgImageView = null;
        mClearBtn = null;
        mShakeSwitch = null;
        kindBtn = null;
        mShapeBtn = null;
        mCutBtn = null;
        mImgBtn = null;
        mSpoidBtn = null;
        mPickerActiveBtn = null;

        mAniPopupLayout = null;

        mSettingScrollView = null;
        mSettingTitleView = null;
        mSettingThickView = null;

        mPenBitmap = null;
        mTakeBmp = null;
        mBgBitmap = null;
        mOrgBitmap = null;

        mSettingAniSet = null;

        if (mToast != null) {
            mToast = null;
        }

        if (mSharePopup != null) {
            mSharePopup = null;
        }

        if (mSelectPopup != null && mSelectPopup.isShowing()) {
            mSelectPopup.dismiss();
            mSelectPopup = null;
        }

        mProgressDialogRun = null;

        mSensorManager = null;
        mHandler = null;

        mSampleView = null;
        mPointSampleView = null;

        mMemoPen = null;
        mMemoCropPen = null;

        mPenSizeSeekbar = null;
        mTransSeekbar = null;

        mSettingPopup = null;

        mColorPicker = null;

        mSpoid = null;

        mScaleDetector = null;

        mTransX = 0;
        mTransY = 0;
        mTransXOffset = 0;
        mTransYOffset = 0;
        mZoom = 1;
        mTempZoom = 1;
        mMinZoom = 1;
        mPrevPosX = 0;
        mPrevPosY = 0;

        mFlotingPopupX = 0;
        mFlotingPopupY = 0;
        mFlotingStartX = 0;
        mFlotingStartY = 0;
        mHoverCnt = 0;
        mHoverPrevX = 0;

        mKeyguardLock = null;
        mWakelock = null;

        this.unregisterReceiver(mBr);

        if(SettingInfo.mPenKind == CaptureConst.PenKind.ERASER){
            SettingInfo.mPenKind = mBackupPenMode;
        }
        SettingInfo.save_dat(this);

        clearResource();

        Window mWindow = getWindow();
        if(mWindow != null)
            RecycleUtils.recursiveRecycle(mWindow.getDecorView());

        System.gc();
        super.onDestroy();
    }

    /**
     * Handles a configuration change in place. It applies and closes the spoid, dismisses the
     * dialogs when the font scale or language changed, closes the popup, and resets the cut and
     * shape state. It then rebuilds the popup layouts and color picker from the new resources. The
     * pen and its strokes are kept, because initPenView reuses the existing pen.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (mMainLayout != null) {
            // A color the spoid has already picked is applied before the overlay is removed.
            if(mSpoid != null)
                setColor(mSpoid.getColor());

            closeSpoidMode();
            if (Float.compare(config.fontScale, mFontScale) != 0 || !config.locale.getLanguage().equals(mLocale)) {
                if (mSharePopup != null && mSharePopup.isShowing())
                    mSharePopup.dismiss();

                if (mSelectPopup != null && mSelectPopup.isShowing())
                    mSelectPopup.dismiss();
            }

            if (mSettingPopup.getPopupState() != CaptureConst.AniPopupState.ANI_POPUP_COLSE)
                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
            // Reload Pen Source(Restore Pen Setting)
            if (mMemoCropPen != null) mMemoCropPen.setDrawing(!mDragMode);
            if (mMemoPen != null) mMemoPen.setDrawing(!mDragMode);
            // The cut buttons are cleared, but crop mode itself ends only through initPenView
            // below.
            if (mActionBtn[CaptureConst.ActionBtn.CUTCURVE].isActivated() || mActionBtn[CaptureConst.ActionBtn.CUTSQ].isActivated()) {
                mActionBtn[CaptureConst.ActionBtn.CUTCURVE].setActivated(false);
                mActionBtn[CaptureConst.ActionBtn.CUTSQ].setActivated(false);
            }
            if (SettingInfo.mPenKind == CaptureConst.PenKind.ERASER) {
                mActionBtn[CaptureConst.ActionBtn.ERASER].setActivated(true);
            } else {
                mBackupPenMode = SettingInfo.mPenKind;
                if (kindBtn[SettingInfo.mPenKind] != null) {
                    kindBtn[SettingInfo.mPenKind].setActivated(true);
                }

                if (mShapeMode) {
                    mShapeMode = false;
                    mActionBtn[CaptureConst.ActionBtn.BUBBLE].setActivated(false);
                    if (mMemoPen != null)
                        mMemoPen.setDrawShape(false, 5);
                }
            }

            // The new font scale and language are stored so that the next change is compared
            // against them.
            mFontScale = config.fontScale;
            mLocale = config.locale.getLanguage();

            //restore AniPopupLayout
            if (mColorPicker != null) {
                mColorPicker.clearRes();
                mColorPicker = null;
            }

            initAniPopupLayout();
            initPage();
            initPenKind();
            initSeekbar();
            initColorTable();
            initPenView();
            initEditView();

            // Set penSetViewLayout margin.
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(mPenSetViewLayout.getLayoutParams());
            marginParams.setMargins(Util.getPxFromDip(this,5),0,0,0);

            // A stroke still in progress is finished with the new layout.
            if (mMemoPen != null && mMemoPen.getTouchMode()) {
                mMemoPen.touchActionUp(true);
            }

            setMarginNaviBtn();
        }
    }

    /**
     * Sets the touch mode through the device policy service. If no service is registered, or the
     * call throws RemoteException, it uses the touch driver directly.
     */
    private void setTouchMode(int mode) {
        IBinder b;
        b = ServiceManager.getService(Context.DEVICE_POLICY_SERVICE);
        IDevicePolicyManager dpm = IDevicePolicyManager.Stub.asInterface(b);
        if (dpm != null) {
            IBinder binder = new Binder();
            try {
                DevicePolicyTouch.setTouchMode(0, mode, binder);
            } catch (RemoteException e) {
                setTouchDevice(mode);
            }
        } else {
            setTouchDevice(mode);
        }
    }

    /**
     * Switches the touch object through the driver. Pen mode first stores the current object in
     * mTouch_status, and any other mode writes that stored object back. Turning pen mode off
     * therefore restores whatever was active before.
     */
    private void setTouchDevice(int mode) {
        if (mSkyCtrlDrv == null)
            mSkyCtrlDrv = new Sky_ctrl_drv();

        if (mSkyCtrlDrv != null) {
            if (mode == CaptureConst.TOUCH_MODE_PEN) {
                mTouch_status = mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(CaptureConst.TOUCH_IOCTL_MULTI_TSP_OBJECT_GET, 0);
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(CaptureConst.TOUCH_IOCTL_MULTI_TSP_OBJECT_SEL, CaptureConst.TOUCH_MODE_PEN);
            } else {
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(CaptureConst.TOUCH_IOCTL_MULTI_TSP_OBJECT_SEL, mTouch_status);
            }
        }
    }

    private void setMarginNaviBtn() {
        LinearLayout mNaviLayout = (LinearLayout) findViewById(R.id.NaviLayout);

        Configuration mConFig = getResources().getConfiguration();
        // Portrait adds 4 dp of right padding to the navigation buttons. Landscape removes it.
        if (mConFig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNaviLayout.setPadding(0, 0, 0, 0);
        } else if (mConFig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mNaviLayout.setPadding(0, 0, Util.getPxFromDip(this,4), 0);
        }
    }

    /**
     * Applies the canvas size to the edit layer again. It runs only after setup, when mMainLayout
     * exists.
     */
    private void initEditView() {
        if(mMainLayout != null){
            mEditSubLayout.getLayoutParams().width = mEditWidth;
            mEditSubLayout.getLayoutParams().height = mEditHeight;
        }
    }

    /**
     * Applies a color from the table (by index) or a raw ARGB value. For the pen, it is stored as
     * a PICKER color, so a table index is converted to its ARGB value, and the sample and toolbar
     * strip are redrawn. The pen itself is reconfigured by the callers. In the background popup,
     * it fills the canvas and enables save.
     */
    public void changeSampleViewColor(int target, int color) {
        int mColorPickerValue = color;

        if (target == CaptureConst.PenColorType.TABLE) {
            mColorPickerValue = AppColorTable.mMemoColorTable[color];
        } else {
            mColorPickerValue = color;
        }

        mSettingLayout.invalidate();

        if (mSettingPopup.getPopupKind() != CaptureConst.AniPopupKind.BGSET) {

            // A background spoid in progress leaves the pen settings untouched here. setColor
            // applies the final color to the background.
            if(mBgSpoidMode == false){
                SettingInfo.setPenSetting(SettingInfo.mPenKind,
                        CaptureConst.PenInfo.COLOR, mColorPickerValue);
                SettingInfo.setPenSetting(SettingInfo.mPenKind,
                        CaptureConst.PenInfo.COLOR_TYPE, CaptureConst.PenColorType.PICKER);

                mSampleView.setUpPen(SettingInfo.mPenKind, false);
                mSampleView.drawSampleView();

                if (SettingInfo.mPenKind != CaptureConst.PenKind.ERASER)
                    mPenSetViewLayout.setBackgroundColor(mColorPickerValue);        // Current Pen Setting.
            }
        } else {
            mEditLayout.setBackgroundColor(mColorPickerValue);
            mEditBgLayout.setVisibility(View.GONE);
            mSetTransMode = false;

            mTransModeColor = mColorPickerValue;
            isBgChanged = true;
            setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
        }
    }

    public void setSampleColor(int color) {
        changeSampleViewColor(CaptureConst.PenColorType.PICKER, color);
    }

    /**
     * Applies a final picked color and removes any spoid overlay. A pen color is stored as PICKER
     * and applied to the pen unless the background popup is showing. A background spoid color
     * fills the canvas and enables save. mBgSpoidMode is cleared afterwards.
     */
    public void setColor(int color) {
        resetColorTable();
        closeSpoidMode();

        for(int Index = 0 ; Index < mColorSetTable.length ; Index++) {
            mColorSetTable[Index].mColorLayout.setActivated(false);
        }

        if (mBgSpoidMode == false) {
           if (mSettingPopup.getPopupKind() != CaptureConst.AniPopupKind.BGSET) {
               SettingInfo.setPenSetting(SettingInfo.mPenKind, CaptureConst.PenInfo.COLOR, color);
               SettingInfo.setPenSetting(SettingInfo.mPenKind, CaptureConst.PenInfo.COLOR_TYPE, CaptureConst.PenColorType.PICKER);
               mMemoPen.setUpPen(SettingInfo.mPenKind);
           }
        } else {
            mEditLayout.setBackgroundColor(color);
            mEditBgLayout.setVisibility(View.GONE);
            mSetTransMode = false;
            mTransModeColor = color;
            isBgChanged = true;
            setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
        }
        mBgSpoidMode = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mMainLayout != null) {
            int type = event.sensor.getType();

            if (type == Sensor.TYPE_ACCELEROMETER) {
                // When shake-to-clear is on, a sideways acceleration above 20 m/s² clears the edit
                // and closes the popup. mClearLock ignores further shakes until the unlock message
                // arrives.
                if (SettingInfo.getShakeClear()) {
                    float x = event.values[0];

                    // Shake to clear the user's edit
                    if (Math.abs(x) > 20 && !mClearLock) {
                        mClearLock = true;
                        clearUserEdit();
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(CaptureConst.CLEAR_UNLOCK_HANDLER_MSG, CaptureConst.CLEAR_UNLOCK_TIME_OUT);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Picks how to save from mIntentAction. Message, email and GET_CONTENT save in a posted task
	 * and post 6 on success or 5 on failure. EDIT_ICON and EDIT_DESIGN save on the calling thread
	 * and finish with the result. Any other action saves in a posted task and posts 4 on success
	 * or 5 on failure. The tasks run on the UI thread, after the progress dialog shows, because
	 * saving draws and changes views.
	 */
	private void wayToSave() {
		CaptureDialog.showDialog(this);
		// Items leave edit mode before capture, so the saved image shows them as placed.
		if (isImageMode && mAddItems != null) {
			for (int i = 0; i < mAddItems.size(); i++) {
				setItemEditMode(i, false);
				isImageMode = false;
			}
		}
		if (mIntentAction != null
				&& (mIntentAction
						.contentEquals(CaptureConst.ACTION_EDIT_MESSAGE)
						|| mIntentAction
								.contentEquals(Intent.ACTION_GET_CONTENT) || mIntentAction
							.contentEquals(CaptureConst.ACTION_EDIT_EMAIL))) {
			// The capture covers only the edit layer, so a solid background color has to be
			// painted onto it first.
			if (!mEditBgLayout.isShown() && !mSetTransMode)
				mEditSubLayout.setBackgroundColor(mTransModeColor);
			Thread threadSave = new Thread() {
				public void run() {
					try {
						if (saveFile(mCropMode) != null) {
							mHandler.sendEmptyMessage(CaptureConst.SAVE_ADD_HANDLER_MSG);
						} else {
							mKeyLock = false;
							mHandler.sendEmptyMessage(CaptureConst.SAVE_FAIL_HANDLER_MSG);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(CaptureConst.SAVE_FAIL_HANDLER_MSG);
					}
				}
			};
			mHandler.post(threadSave);
		} else if (mIntentAction != null
				&& mIntentAction
						.contentEquals(CaptureConst.ACTION_EDIT_ICON)) {
			if (!mEditBgLayout.isShown() && !mSetTransMode)
				mEditSubLayout.setBackgroundColor(mTransModeColor);
			// An icon edit returns a masked icon bitmap in the "data" extra. The result is set and
			// the activity finishes only when the mask resource decodes.
			final Intent sendIntent = new Intent();
			final Bitmap mask = BitmapFactory.decodeResource(getResources(),
					CaptureConst.mIconFrameMaskRes[mIconFrameIndex]);
			Bitmap iconBit;
			final int mIconSizeWidth = Util.getPxFromDip(this, CaptureConst.ICON_SIZE);
			final int mIconSizeHeight = Util.getPxFromDip(this, CaptureConst.ICON_SIZE);
			iconBit = saveIcon();

			if (mask != null) {
				Bitmap crop = Util.cropMasking(this, iconBit, mask,
						mIconSizeWidth, mIconSizeHeight, PorterDuff.Mode.DST_OUT);
				sendIntent.putExtra("data", crop);
				setResult(RESULT_OK, sendIntent);
				CaptureDialog.hideDialog();
				finish();
			}
		} else if (mIntentAction != null && mIntentAction
						.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)) {
			if (!mEditBgLayout.isShown() && !mSetTransMode)
				mEditSubLayout.setBackgroundColor(mTransModeColor);
			// A design edit returns the media store URI recorded by saveFile through sendFileUri.
			if (saveFile(mCropMode) != null) {
				Intent sendIntent = new Intent();
				sendIntent.putExtra("data", getFileUri());

				setResult(RESULT_OK, sendIntent);

				CaptureDialog.hideDialog();
				finish();
			}
		} else {
            // In the default case, a hidden background outside transparent mode is painted with
            // the solid color. A short memo capture gets white behind it.
            if (!mEditBgLayout.isShown()) {
            	if (!mSetTransMode)
            		mEditSubLayout.setBackgroundColor(mTransModeColor);
			}else{
				if (mEditBgLayout.isShown()
						&& CaptureFeature.USE_EDIT_CAPTURE_LAYOUT
		                && mIntentAction != null
		                && mIntentAction
						.contentEquals(CaptureConst.MEMO_CALL_ACTION)
						&& mBgBitmap.getHeight() < Util.getScreenHeight(this)) {
					mEditSubLayout.setBackgroundColor(Color.WHITE);
				} 
            }
			Thread threadSave = new Thread() {
				public void run() {
					try {
						if (saveFile(mCropMode) != null)
							mHandler.sendEmptyMessage(CaptureConst.SAVE_OK_HANDLER_MSG);
						else {
							mKeyLock = false;
							mHandler.sendEmptyMessage(CaptureConst.SAVE_FAIL_HANDLER_MSG);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(CaptureConst.SAVE_FAIL_HANDLER_MSG);
					}
				}
			};
			mHandler.post(threadSave);
		}
	}

	/**
	 * Captures the edit layer, scales it by the view's current zoom, and cuts out the area under
	 * the frame overlay. For example, a canvas at screen y 100 with the frame at (54, 400) cuts
	 * from (54, 300). The cut is masked to the icon size. If the mask cannot be decoded, it shows
	 * a toast and returns the unscaled layer capture.
	 */
	private Bitmap saveIcon() {
		Bitmap bitmap, saveBit = null;
		float[] mTmpFloats = new float[9];
		// The checkered backdrop replaces any background image, so only the drawing and items end
		// up in the icon.
		mEditLayout.setBackgroundResource(R.drawable.trans_bg);
		mEditBgLayout.setVisibility(View.GONE);
		bitmap = Util.getLayoutBitmap(mEditSubLayout, mEditWidth, mEditHeight);
		Matrix matrix = mEditSubLayout.getMatrix();
		matrix.getValues(mTmpFloats);
		Bitmap resize = Util.bitmapResize(bitmap, (int) (mEditWidth * mTmpFloats[Matrix.MSCALE_X]), 
				(int) (mEditHeight * mTmpFloats[Matrix.MSCALE_Y]));

		int[] locCanvas = new int[2];
		mEditSubLayout.getLocationOnScreen(locCanvas);

		int[] locIcon = new int[2];
		mIconFrameImageView.getLocationOnScreen(locIcon);

		int cutX = 0;
		int cutY = 0;
		// Frame offsets that would be negative are clamped to 0. The cut is the frame's width and
		// height, so the frame must lie inside the scaled capture.
		cutX = (locIcon[0] - locCanvas[0] > 0) ? locIcon[0] - locCanvas[0] : 0 ;
		cutY = (locIcon[1] - locCanvas[1] > 0) ? locIcon[1] - locCanvas[1] : 0 ;
		saveBit = Bitmap.createBitmap(resize, cutX, cutY,mIconFrameSize_Width,mIconFrameSize_Height);
		if(resize != null && !resize.equals(saveBit)){
			resize.recycle();
		}
		final Bitmap mask = BitmapFactory.decodeResource(getResources(),CaptureConst.mIconFrameMaskRes[mIconFrameIndex]);
		if (mask != null) {
			int mIconSizeWidth = Util.getPxFromDip(this, CaptureConst.ICON_SIZE);
			int mIconSizeHeight = Util.getPxFromDip(this, CaptureConst.ICON_SIZE);
			// For a design edit the mask size is desWidth divided by the design rate on both
			// sides. For example, 1000 / 5 gives 200 × 200.
			if (mIntentAction
					.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)) {
				mIconSizeWidth = desWidth / getDesingRate();
				mIconSizeHeight = desWidth / getDesingRate();
			}
			bitmap = Util.cropMasking(this, saveBit, mask, mIconSizeWidth, mIconSizeHeight,PorterDuff.Mode.DST_OUT);

		} else {
			int msg = R.string.file_savefail;

			if (msg != -1) {

				Util.callToast(mToast, msg);
			}
		}
		return bitmap;
	}

	/**
	 * Returns null when storage is short, the crop is rejected or writing fails. Otherwise it
	 * returns the path even when capture failed; in that case only the toast differs. cropMode 0
	 * saves the whole edit layout, and any other value saves the crop pen's region.
	 */
	private String saveFile(int cropMode) {
		Bitmap bitmap = null;
		File file;
		int msg = -1;
		String filePath = null, date, fileTitle;
		String tempPath = CaptureConst.SAVE_PATH;
		String tempTitle = CaptureConst.MEMO_IMAGE_HEAD;
		float[] mTmpFloats = new float[9];

		// A call drawing is saved under the call folder with the phone number as its prefix.
		if (mIntentAction != null
				&& mIntentAction
						.contentEquals(CaptureConst.ACTION_EDIT_CALL_DRAW)) {
			tempTitle = mPhoneNumber + "_";
			tempPath = CaptureConst.SAVE_PATH_CALL;
		}

		file = new File(tempPath);

		// Only the last folder level is created, so the parent folder must already exist.
		if (!file.isDirectory()) {
			file.mkdir();
		}

		if (Util.checkEmptySdcardSpace()) {

			Util.callToast(mToast, R.string.storageshortage);

			return filePath;

		} else {
			// The file name is the prefix, the formatted current time and the PNG tail, all in the
			// chosen folder.
			date = DateFormat.format(CaptureConst.MEMO_IMAGE_TIME,
					System.currentTimeMillis()).toString();
			fileTitle = tempTitle + date;
			filePath = tempPath + "/" + fileTitle;

			if (cropMode == CaptureConst.CropMode.NONE) {
				// Call-draw and default saves are the same. When the background is hidden,
				// transparent mode swaps in the checkered backdrop before the edit layer is
				// captured at canvas size.
				if (mIntentAction != null
						&& mIntentAction
								.contentEquals(CaptureConst.ACTION_EDIT_CALL_DRAW)) {
					if (mEditBgLayout.isShown()) {
						bitmap = Util.getLayoutBitmap(mEditSubLayout,
								mEditWidth, mEditHeight);
						filePath += CaptureConst.MEMO_IMAGE_TAIL_PNG;
						saveBitmap(filePath, bitmap,
								Bitmap.CompressFormat.PNG);
					} else {
						if (mSetTransMode) {
							mEditLayout.setBackgroundResource(R.drawable.trans_bg);
							mEditBgLayout.setVisibility(View.GONE);
						}

						bitmap = Util.getLayoutBitmap(mEditSubLayout,
								mEditWidth, mEditHeight);
						filePath += CaptureConst.MEMO_IMAGE_TAIL_PNG;
						saveBitmap(filePath, bitmap,
								Bitmap.CompressFormat.PNG);
					}
				} else if (mIntentAction != null
						&& mIntentAction
								.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)) {
					// A design save cuts the frame area exactly as saveIcon does and masks it to
					// desWidth × desHeight divided by the rate. For example, 1000 × 1500 at rate 5
					// gives 200 × 300. Without a mask no file is written, so the existence check
					// below reports a failure.
					mEditLayout.setBackgroundResource(R.drawable.trans_bg);
					mEditBgLayout.setVisibility(View.GONE);
					
					int mIconSizeWidth = desWidth / getDesingRate();
					int mIconSizeHeight = desHeight / getDesingRate();
					
					bitmap = Util.getLayoutBitmap(mEditSubLayout, mEditWidth,
							mEditHeight);
					Bitmap saveBit = null;
					Matrix matrix = mEditSubLayout.getMatrix();
					matrix.getValues(mTmpFloats);
					Bitmap resize = Util.bitmapResize(bitmap, (int) (mEditWidth * mTmpFloats[Matrix.MSCALE_X]),
							(int) (mEditHeight * mTmpFloats[Matrix.MSCALE_Y]));
					int[] locCanvas = new int[2];
					mEditSubLayout.getLocationOnScreen(locCanvas);

					int[] locIcon = new int[2];
					mIconFrameImageView.getLocationOnScreen(locIcon);

					int cutX = 0;
					int cutY = 0;
					cutX = (locIcon[0] - locCanvas[0] > 0) ? locIcon[0] - locCanvas[0] : 0 ;
					cutY = (locIcon[1] - locCanvas[1] > 0) ? locIcon[1] - locCanvas[1] : 0 ;
					saveBit = Bitmap.createBitmap(resize, cutX, cutY,mIconFrameSize_Width,mIconFrameSize_Height);
					if(resize != null && !resize.equals(saveBit)){
						resize.recycle();
					}
					Bitmap mask = BitmapFactory.decodeResource(getResources(),
							CaptureConst.mIconFrameMaskRes[mIconFrameIndex]);
					if (mask != null) {
						Bitmap iconBit;
						if (mIntentAction
								.contentEquals(CaptureConst.ACTION_EDIT_DESIGN)) {
							int mIconSizeW = desWidth / getDesingRate();
							int mIconSizeH = desHeight / getDesingRate();
							iconBit = Util.cropMasking(this, saveBit, mask, mIconSizeW,
									mIconSizeH, PorterDuff.Mode.DST_OUT);
						} else {
							iconBit = Util.cropMasking(this, saveBit, mask, mIconSizeWidth,
									mIconSizeHeight, PorterDuff.Mode.DST_OUT);
						}
						filePath += CaptureConst.MEMO_IMAGE_TAIL_PNG;
						saveBitmap(filePath, iconBit, Bitmap.CompressFormat.PNG);
					}
				} else {
					if (mEditBgLayout.isShown()) {
						bitmap = Util.getLayoutBitmap(mEditSubLayout,mEditWidth, mEditHeight);
						filePath += CaptureConst.MEMO_IMAGE_TAIL_PNG;
						saveBitmap(filePath, bitmap, Bitmap.CompressFormat.PNG);

					} else {
						if (mSetTransMode) {
							mEditLayout
									.setBackgroundResource(R.drawable.trans_bg);
							mEditBgLayout.setVisibility(View.GONE);
						}

						bitmap = Util.getLayoutBitmap(mEditSubLayout,
								mEditWidth, mEditHeight);
						filePath += CaptureConst.MEMO_IMAGE_TAIL_PNG;
						saveBitmap(filePath, bitmap,
								Bitmap.CompressFormat.PNG);
					}
				}
			} else {
				// A crop is rejected when either side is no longer than the crop pen's minimum, or
				// when the selection is still the untouched default, which starts at the far
				// canvas corner and ends at the origin.
				if (Math.abs(mMemoCropPen.mCut_Start_X
						- mMemoCropPen.mCut_End_X) <= mMemoCropPen.mMinPx
						|| Math.abs(mMemoCropPen.mCut_Start_Y
								- mMemoCropPen.mCut_End_Y) <= mMemoCropPen.mMinPx
						|| (Float.compare(mMemoCropPen.mCut_Start_X, mEditWidth) == 0
								&& Float.compare(mMemoCropPen.mCut_Start_Y,
										mEditHeight) == 0
								&& Float.compare(mMemoCropPen.mCut_End_X, 0) == 0 && Float
									.compare(mMemoCropPen.mCut_End_Y, 0) == 0)) {

					Util.callToast(mToast, R.string.crop_min_fail);

					return null;
				}
				// The region is cut from the crop pen's bitmap starting at the start point with
				// the absolute size. An out-of-range region throws, and then a toast appears and
				// the crop view is rebuilt.
				try {
					bitmap = Bitmap.createBitmap(
							mMemoCropPen.getBitmapDat(),
							(int) mMemoCropPen.mCut_Start_X,
							(int) mMemoCropPen.mCut_Start_Y,
							(int) (Math.abs(mMemoCropPen.mCut_Start_X
									- mMemoCropPen.mCut_End_X)),
							(int) (Math.abs(mMemoCropPen.mCut_Start_Y
									- mMemoCropPen.mCut_End_Y)));
					filePath += CaptureConst.MEMO_IMAGE_TAIL_PNG;
					saveBitmap(filePath, bitmap, Bitmap.CompressFormat.PNG);
				} catch (Exception e) {

					Util.callToast(mToast, R.string.crop_area_fail);
					initCropPenView(cropMode);
					return null;
				}
			}
			// After a successful write the file is registered in the media store. DATE_TAKEN is in
			// milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds, hence the division
			// by 1000.
			if (bitmap != null) {
				File f = new File(filePath);
				if (f.exists() && filePath != null) {

					long currTime = System.currentTimeMillis();
					String fileName = filePath.substring(filePath
							.lastIndexOf("/") + 1);

					ContentValues values = new ContentValues();
					values.put(Images.Media.TITLE, fileName);
					values.put(Images.Media.DISPLAY_NAME, fileName);
					values.put(Images.Media.DESCRIPTION, "");
					values.put(Images.Media.DATE_TAKEN, currTime);
					values.put(Images.Media.DATE_ADDED, currTime / 1000);
					values.put(Images.Media.DATE_MODIFIED, currTime / 1000);
					values.put(Images.Media.MIME_TYPE, "image/png");
					values.put(Images.Media.ORIENTATION, 0);
					values.put(Images.Media.SIZE, f.length());
					Uri result = getContentResolver().insert(
							Images.Media.EXTERNAL_CONTENT_URI, values);
					// The host's media store takes no _data on insert, so the row is pointed at
					// the file afterwards.
					values.clear();
					values.put(Images.Media.DATA, filePath);
					getContentResolver().update(result, values, null, null);
					// The new row's URI is kept for design and share results, and the path is set
					// as the activity result under DRAWING_PATH.
					sendFileUri(result);
					if (mIntentAction != null
							&& mIntentAction
									.contentEquals(CaptureConst.ACTION_EDIT_CALL_DRAW)) {
						msg = R.string.file_save_call;
					} else {
						msg = R.string.file_save_draw;
						
					}
					bitmap.recycle();
					sendFilePath(filePath);
				} else {
					// A file that does not exist after the write means compression or writing
					// failed, and null is returned.
					msg = R.string.file_savefail;
					filePath = null;
				}

			} else {

				msg = R.string.file_savefail;
			}
			if (msg != -1) {

				Util.callToast(mToast, msg);
			}

			return filePath;
		}
	}

	/**
	 * Writes the bitmap to filePath in the given format at quality 100, which PNG ignores because
	 * it is lossless. The file is made readable and writable by everyone. A null path or bitmap
	 * does nothing.
	 */
	private void saveBitmap(String filePath, Bitmap bitmap,
			Bitmap.CompressFormat pngFormat) {

		if (filePath != null && bitmap != null) {
			File f = new File(filePath);
			FileOutputStream out = null;
			try {
				f.createNewFile();
				f.setReadable(true, false);
				f.setWritable(true, false);
				f.setExecutable(true, false);
				out = new FileOutputStream(f);
				// A failed compression is turned into an IOException so that the same handler
				// deletes the partial file.
				if (!bitmap.compress(pngFormat, 100, out))
					throw new IOException("compress failed");
				out.flush();
				// Syncs to disk so the later f.length() in saveFile reports the written size.
				// On an error the file is deleted, and the caller detects failure through
				// f.exists().
				out.getFD().sync();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				f.delete();
			} catch (IOException e) {
				e.printStackTrace();
				f.delete();
			}
			// The stream is closed even after a failed write.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets an OK result carrying the saved path under DRAWING_PATH. A later setResult in wayToSave
	 * or EditHandler replaces it.
	 */
	private void sendFilePath(String fPath) {
		Intent intent = new Intent();
		intent.putExtra("DRAWING_PATH", fPath);
		setResult(RESULT_OK, intent);
	}

	private void sendFileUri(Uri uri) {
		mTempUri = uri;
	}

	private Uri getFileUri() {
		return mTempUri;
	}

	private void setDesignRate(int rate) {
		mDesignRate = rate;
	}

	private int getDesingRate() {
		return mDesignRate;
	}

	/**
	 * A disabled button is drawn at alpha 50 out of 255, and an enabled one fully opaque. A null
	 * button is ignored.
	 */
	private void setBtnEnable(ImageButton btn, boolean enable) {
		if (btn == null) {
			return;
		}
		btn.setEnabled(enable);
		if (enable) {
			btn.setAlpha(255);
		} else {
			btn.setAlpha(50);
		}
	}

	/**
	 * If the share dialog is showing, a tap only dismisses it. Otherwise it offers wallpaper or
	 * contact photo, and each choice saves the edit first and passes the saved path on. A failed
	 * save passes null, which both targets ignore.
	 */
	public void callSetBgPopup() {
		if (mSelectPopup != null)
			if (mSelectPopup.isShowing())
				mSelectPopup.dismiss();
		if (mSharePopup != null && mSharePopup.isShowing()) {
			mSharePopup.dismiss();
		} else {
			if (mSelectPopup != null)
				mSelectPopup = null;
			if (mSharePopup != null)
				mSharePopup = null;
			CharSequence[] str;

			str = new String[] { getString(R.string.bgset),getString(R.string.contact) };
			mSelectPopup = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.setting))
			.setItems(str, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0)
						setWallPaper(saveFile(mCropMode));
					else if (which == 1)
						setContactIcon(saveFile(mCropMode));

				}
			}).show();
		}
	}

	/**
	 * Opens the gallery's attach-data activity with the saved file as a file URI. A missing
	 * activity is only logged.
	 */
	private void setWallPaper(String filePath) {
		if (filePath == null)
			return;
		try {
			ComponentName component = new ComponentName("com.android.gallery3d",
			CaptureConst.BACKGROUND_URI);
			Intent intent = new Intent();
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_ATTACH_DATA);
			intent.setType("image/*");
			intent.setData(Uri.parse("file://" + filePath));
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}

	private void setContactIcon(String filePath) {
		if (filePath == null)
			return;
		try {
			// Sends the saved file to the contacts app to attach as a photo. Fullscreen is
			// suspended while the contacts screen runs, and the REQUEST_CONTACT result restores
			// it.
			ComponentName comp = new ComponentName("com.android.contacts", CaptureConst.PBOOK_URI);
			Intent intent = new Intent();
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_ATTACH_DATA);
			intent.putExtra("mimeType", "image/*");
			intent.setData(Uri.parse("file://" + filePath));
			
			Window window = getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
			startActivityForResult(intent, CallActivity.REQUEST_CONTACT);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}
	
	/**
	 * Handles the results of the activities started here: contacts, the image picker, the sticker
	 * screen, CaptureCrop and the gallery crop. Each request code is matched against CallActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case CallActivity.REQUEST_CONTACT: {
				Window window = getWindow();
				if (window != null) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
				break;
			}
			case CallActivity.TEMPLET_PIC:
				// A cancelled picker clears the picture tool and returns to drawing. A picked
				// image goes to CaptureCrop, whose result arrives as CROP_TEMPLET.
				if (resultCode == Activity.RESULT_CANCELED) {
					mActionBtn[CaptureConst.ActionBtn.IMAGE].setActivated(false);
					setToolBarToolMode();
					break;
				} else if (resultCode == Activity.RESULT_OK) {
					if (intent != null) {
						Uri contentUri = intent.getData();
						gotoCropImage(CallActivity.CROP_TEMPLET, contentUri );	
					}
				}
				break;
				
			case CallActivity.CLIP_SKIN:
				if (resultCode == Activity.RESULT_CANCELED) {
					
				} else if (resultCode == Activity.RESULT_OK) {
					if (mSettingPopup.getPopupState() != CaptureConst.AniPopupState.ANI_POPUP_COLSE ) {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					}
					try {
						// The sticker result is an index into CaptureSticker's clipart table. -1
						// means none was chosen.
						int resId =  intent.getIntExtra(CaptureConst.CLIPART_RESPOND, -1);
						if (resId != -1) {
							Bitmap Clipbitmap = BitmapFactory.decodeResource(getResources(), CaptureSticker.mClipartImg[resId]);
							addImageToCanvas(Clipbitmap, CaptureConst.ItemTag.CLIP);
						}					
					} catch (Exception e) {
						Util.callToast(mToast, R.string.not_image);
						e.printStackTrace();
					}
				}
				break;
				
			case CallActivity.CROP_TEMPLET:  {
				// A cancelled CaptureCrop reopens the image picker so the user can choose again.
				if (resultCode == Activity.RESULT_CANCELED) {
					if (requestCode == CallActivity.CROP_TEMPLET) {
						gotoCameraAlbum(CallActivity.TEMPLET_PIC);
					}
					break;
				} else if (resultCode == Activity.RESULT_OK) {
					Uri mCropUri = intent.getData();
					try {
						Bitmap bit = MediaStore.Images.Media.getBitmap(getContentResolver(), mCropUri);
						// A cropped image larger than the canvas on either side is scaled to the
						// canvas. A smaller one is added at its own size.
						if (bit.getWidth() > mEditWidth || bit.getHeight() > mEditHeight) {
							Bitmap temp = Util.bitmapResize(bit, mEditWidth, mEditHeight);
							addImageToCanvas(temp, CaptureConst.ItemTag.NORMAL);
						} else {
							addImageToCanvas(bit, CaptureConst.ItemTag.NORMAL);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case CallActivity.CROP_BG:
			{
				clearCaptureUri();
				
				// A cancelled gallery crop finishes the activity, because a gallery edit has no
				// background without it.
				if (resultCode == Activity.RESULT_CANCELED) {
					if (requestCode == CallActivity.CROP_BG) {
						finish();
					}
					break;
				} else if (resultCode == Activity.RESULT_OK) {
					try {
						// The crop output is read from the fixed crop file, scaled to the canvas,
						// shown as the background, and the file is deleted afterwards.
						String FilePath = Util.cropFilePath();
						File cropFile = new File(FilePath);
						if (cropFile.exists()) {
							mBgBitmap = BitmapFactory.decodeFile(FilePath);
							mBgBitmap = Util.bitmapResize(mBgBitmap, mEditWidth, mEditHeight);
							if (mBgBitmap != null) {
								mOrgImageView.setImageBitmap(mBgBitmap);
								System.gc();
							} else {
								Util.callToast(mToast, R.string.not_image);
							}
							cropFile.delete();
						} else {
							Util.callToast(mToast, R.string.not_image);
						}
				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
		}
	}

	/**
	 * Adds a bitmap to the canvas as a movable item, on top of all others and in edit mode.
	 * Stickers are fixed at 130 dp square. Pictures keep their size. The item is centered on
	 * screen and raised by 23 dp. For example, a 1080 × 1920 screen with a 400 × 300 picture at
	 * density 3 starts it at (340, 741).
	 */
	private void addImageToCanvas(Bitmap bitmap, int tag) {
		AddImage img = null;
		mTakeBmp = Util.setTransBitmap(this, bitmap);
		
		int margin_6 = Util.getPxFromDip(this, 23);
		int margin_10 = Util.getPxFromDip(this, 10);
		int margin_20 = Util.getPxFromDip(this, 20);

		
		if (mTakeBmp == null) {
			Util.callToast(mToast, R.string.not_image);
		} else {
			int bmpWidth, bmpHeight;
			if (tag == CaptureConst.ItemTag.CLIP) {
				bmpWidth = Util.getPxFromDip(this, 130);
				bmpHeight = Util.getPxFromDip(this, 130);
			} else {			
				bmpWidth = mTakeBmp.getWidth();
				bmpHeight = mTakeBmp.getHeight();
			}
			// 0xFE is passed as the item's transparency value, and the rotation starts at 0.
			img = getNewImage(bmpWidth, bmpHeight, 0f, true, 0, 0xFE);

			Window win = getWindow();
			if (win != null) {
				int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
				int screenHeight = win.getWindowManager().getDefaultDisplay().getHeight();
				
				int x = (int) ((screenWidth / 2 - (bmpWidth / 2)*mMinZoom)); 
				int y = (int) ((((screenHeight / 2) - (bmpHeight / 2) *mMinZoom)- (Util.getPxFromDip(this, 23) * mMinZoom))); 
				img.setStartPos(x, y);
				img.setImgAdd(mTakeBmp, false);
				// The item is added last to both the list and the layer, so it is drawn on top.
				// Saving becomes possible.
				mAddItems.add(img);
				setItemEditMode(mAddItems.size() - 1, true);
				mEditSubLayout.addView(img);

				setToolBarToolMode();
				setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
			}
		}
	}

	@Override
	public void setSpoidColor(int color) {
		// A picked color of 0 falls back to the pen's stored color instead. A hidden menu layout
		// is shown again with its animation.
		if (mSpoid.getColor() != 0) {
			setColor(color);
		} else {
			setColor(SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, CaptureConst.PenInfo.COLOR));
		}

		if (mMenuLayout.getVisibility() == View.GONE) {
			AnimationSet aniset = new AnimationSet(true);
			Util.toolBarShowAni(aniset, mMenuLayout.getWidth());
			mMenuLayout.setVisibility(View.VISIBLE);
			mViewOption.startAnimation(aniset);
		}
	}
	@Override
	public void setSpoidSampleColor(int color) {
		changeSampleViewColor(CaptureConst.PenColorType.PICKER, color);

	}
	@Override
	public void setPickerColor(int color) {
		setColor(color);

	}
	@Override
	public void setPickerSampleColor(int color) {
		changeSampleViewColor(CaptureConst.PenColorType.PICKER, color);
	}
	
	/**
	 * The spoid overlay is always the first child after the base layout, so it is removed at index
	 * mLayoutViewCnt and its resources are released.
	 */
	private void closeSpoidMode() {
		if (mMainLayout.getChildCount() > mLayoutViewCnt) {
			mMainLayout.removeViewAt(mLayoutViewCnt);
			if (mSpoid != null) {
				mSpoid.clearRes();
				mSpoid = null;
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mKeyLock ? super.onOptionsItemSelected(item) : super
				.onOptionsItemSelected(item);
	}	
	public void showChangeBgPopup() {		
	}
	
	/**
	 * Applies mTempZoom to the edit layer. The translation is applied only when trans is true, so
	 * a plain scale keeps the current position.
	 */
	public void setZoomData(boolean trans) {
		if (mEditSubLayout != null) {
			mEditSubLayout.setScaleX(mTempZoom);
			mEditSubLayout.setScaleY(mTempZoom);
			
			if (trans) {
				mEditSubLayout.setTranslationX(mTransX);
				mEditSubLayout.setTranslationY(mTransY);
			}
		}
	}
	
	public void setTransData() {
		
		mEditSubLayout.setTranslationX(mTransX);
		mEditSubLayout.setTranslationY(mTransY);
	}
	
	/**
	 * Resets to 1× zoom and centered content. For a memo capture shorter than the screen, the
	 * background is shifted down by half the gap. For example, a 1600 px image on a 1920 px screen
	 * moves down 160. Gallery edits size the face layout to the screen instead of the canvas.
	 */
	public void setZoomInit() {
		Window win = getWindow();
		if (win != null) {
			int screenHeight = win.getWindowManager().getDefaultDisplay().getHeight(); 
			int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth(); 
			float canvasWidth = mEditWidth;
			float canvasHeight = mEditHeight;
			float tempY = 0;
			
			// The preview thumbnail needs the display size to map the canvas transform.
			mPreviewImage.setViewData(screenWidth, screenHeight);	
			
			mMinZoom = 1f;

			if (mBgBitmap.getHeight() < screenHeight) {
				tempY = (screenHeight - mBgBitmap.getHeight()) / 2;
			}

			View view = findViewById(R.id.EditFaceLayout);
			if (mIntentAction != null && mIntentAction.contentEquals(CaptureConst.ACTION_EDIT_GALLERY) ) {
				mEditSubLayout.getLayoutParams().width = mEditWidth;
				mEditSubLayout.getLayoutParams().height = mEditHeight;

				view.getLayoutParams().width = screenWidth;
				view.getLayoutParams().height = screenHeight;
			} else {
				
				mEditSubLayout.getLayoutParams().width = mEditWidth;
				mEditSubLayout.getLayoutParams().height = mEditHeight;
			
				view.getLayoutParams().width = (int) (mMinZoom * canvasWidth);
				view.getLayoutParams().height = (int) (mMinZoom * canvasHeight);

				// Screenshots shorter than the screen are centred vertically
				if (CaptureFeature.USE_EDIT_CAPTURE_LAYOUT) {
					if (mIntentAction != null && mIntentAction.contentEquals(CaptureConst.MEMO_CALL_ACTION) 
							&& mBgBitmap.getHeight() * mMinZoom < screenHeight) {
						mEditBgLayout.setTranslationY(tempY);
					}
				}
			}
		
			// The zoom and translations return to their initial values. mTransYOffset is not reset
			// here.
			mZoom = mMinZoom;
			mTempZoom = mMinZoom;
			mTransXOffset = 0;
			mTransY = 0;
			mTransX =0;

			setZoomData(true);
		}
	}
	/**
	 * Returns the zoom to 1× and every translation and edge offset to 0, then applies them.
	 */
	public void setZoomReset() {
		mZoom = 1f;
		mTempZoom = 1f;
		mTransX = mTransY = 0f;
		mTransXOffset = mTransYOffset = 0;
		setZoomData(true);
	}
	
	/**
	 * Lists the activities that accept the send intent. One target is shared to directly. Several
	 * targets are sorted by label, one specific package is dropped, and the rest are shown in a
	 * dialog with 30 dp icons. Nothing happens while a share dialog already exists, or when no
	 * target exists.
	 */
	private void onCreateChooseMemu(final Intent intent) {
		if (mSharePopup == null) {
			if (mSelectPopup != null && mSelectPopup.isShowing()) {
				mSelectPopup.dismiss();
			}
			
			PackageManager mPm = getPackageManager();
			// The copy with the launcher category is what shareTo sends. The query uses the
			// original intent.
			final Intent resolvedIntent = new Intent(intent);
		    resolvedIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    final List<ResolveInfo> list = mPm.queryIntentActivities(intent, 0);
		    if (list.size() > 0) {
				if (list.size() > 1) {
					ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(mPm);
					Collections.sort(list, rComparator);
					
					for (int i = 0; i < list.size(); i++) {
						ResolveInfo info = list.get(i);
						if (info.activityInfo.packageName.equals("com.almero.app.smartbeam")) {
							list.remove(i);
							break;
						}
					}
					
					CharSequence[] items = new CharSequence[list.size()];
					Drawable[] itemsIcon = new Drawable[list.size()];
					
					for (int i = 0; i < list.size(); i++) {
						ResolveInfo info = list.get(i);
						items[i] = info.loadLabel(mPm).subSequence(0, info.loadLabel(mPm).length());
						itemsIcon[i] = info.loadIcon(mPm);
						itemsIcon[i].setBounds(0, 0, Util.getPxFromDip(this, 30), Util.getPxFromDip(this, 30));
					}
					
					SimpleAdapter adapter = new SimpleAdapter(this, itemsIcon, items);
					mSharePopup = new AlertDialog.Builder(CaptureEdit.this)
					.setTitle(getString(R.string.sendtitle))
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							shareTo(resolvedIntent, list.get(which));
						}
					}).create();
					// Clearing the field on dismiss lets the next Share tap build a new dialog.
					mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mSharePopup = null;
						}
					});
					mSharePopup.show();
					
					
				} else {
					shareTo(resolvedIntent, list.get(0));
				}
		    }
		}
	}

	/**
	 * Saves the edit, waits 500 ms on the calling thread, then looks up the media store row for
	 * the saved path and sends its content URI as a PNG stream to the chosen component.
	 */
	private void shareTo(Intent resolvedIntent, ResolveInfo info) {
		String filePath = saveFile(mCropMode);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		
		Uri fileUri = Uri.parse("file://" + filePath);
		filePath = fileUri.getPath();

		// The media store is queried by its _data column, which saveFile filled in after insert.
		Cursor imageFile = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { String.valueOf(filePath) }, null);
		
		
		if (imageFile != null) {
			if (imageFile.getCount() > 0) {
				imageFile.moveToNext();
				int imageId = imageFile.getInt(0);
				imageFile.close();

				Uri uri = ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						imageId);
				
				resolvedIntent.setType("image/png");
				resolvedIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startResolvedActivity(resolvedIntent, info);
			}
			imageFile.close();
		}
	}

	private void startResolvedActivity(Intent intent, ResolveInfo info) {
		ActivityInfo ai = info.activityInfo;
		intent.setComponent(new ComponentName(
				ai.applicationInfo.packageName, ai.name));
		startActivity(intent);
	}
	
	
	// Repeated wide horizontal hover strokes toggle between the eraser and the pen
	@Override
	public boolean onHover(View view, MotionEvent event) {
		// Hover is ignored in crop mode.
		if (mCropMode != CaptureConst.CropMode.NONE) { 
			return false;
		}
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_HOVER_MOVE: {
				// A stroke counts when the hover x moves more than HOVER_CHECK_WIDTH between
				// events. The first counted stroke starts the timer that resets the count.
				if (Math.abs(mHoverPrevX - event.getX()) > CaptureConst.HOVER_CHECK_WIDTH) {
					if (mHoverCnt > CaptureConst.HOVER_MAX_CNT) {
						mHandler.sendEmptyMessage(CaptureConst.HOVER_END_HANDLER_MSG);
						mHoverPrevX = event.getX();
						return false;
					}
					
					if (mHoverCnt == 0) {
						mHandler.sendEmptyMessageDelayed(CaptureConst.HOVER_END_HANDLER_MSG, CaptureConst.HOVER_END_TIME_OUT);
					}
					
					mHoverCnt++;
					// Reaching HOVER_MAX_CNT strokes swaps between eraser and pen, refreshes the
					// popup and restarts counting. Counts above the maximum send the end message
					// at once instead.
					if (mHoverCnt >= CaptureConst.HOVER_MAX_CNT) {
						if (SettingInfo.mPenKind != CaptureConst.PenKind.ERASER) {
							setFocusActionBtn(R.id.ImgBtn_Eraser);
							changePenMode(CaptureConst.PenKind.ERASER);
						} else {
							setFocusActionBtn(R.id.ImgBtn_Draw);
							if (mBackupPenMode == CaptureConst.PenKind.ERASER) {
								mBackupPenMode = CaptureConst.PenKind.PEN;
							}
							changePenMode(mBackupPenMode);
						}
						changeSettingValue();
						mHoverCnt = 0;
					}
				}
				mHoverPrevX = event.getX();
			} return true;
			case MotionEvent.ACTION_HOVER_ENTER: {
				
				
			}
			break;
			case MotionEvent.ACTION_HOVER_EXIT: {
				
			}
			break;
		}
		return false;
	}
	
	/**
	 * Schedules the toolbar to reappear after ICON_VIEW_TIME_OUT, or hides the toolbar and sub
	 * buttons at once. Each call cancels any earlier pending reappear.
	 */
	@Override
	public void setBtnVisible(boolean set) {
		if (set) {
			if (mHandler != null) {
				mHandler.removeMessages(CaptureConst.ICON_VIEW_HANDLER_MSG);
				mHandler.sendEmptyMessageDelayed(CaptureConst.ICON_VIEW_HANDLER_MSG, CaptureConst.ICON_VIEW_TIME_OUT);
			}
		} else {
			if (mHandler != null) 
				mHandler.removeMessages(CaptureConst.ICON_VIEW_HANDLER_MSG);
			mToolBarLayout.setVisibility(View.INVISIBLE);
			mBtnSubLayout.setVisibility(View.GONE);
		}
	}
  /**
   * A subclass with no changes of its own. It runs the same editor under another class name.
   */
  public static class CaptureEditForTablet extends CaptureEdit {}
  
  private interface ActionType 
  {
    int MEMO_CALL_ACTION      = 0x00,
        ACTION_EDIT_ICON      = 0x01, 
        ACTION_EDIT_DESIGN    = 0x02,
        ACTION_EDIT_CALL_DRAW = 0x03, 
        ACTION_EDIT_MESSAGE   = 0x04,
        ACTION_EDIT_EMAIL     = 0x05,
        ACTION_EDIT_GALLERY   = 0x06; 
  }
  
  /**
   * Request codes passed to startActivityForResult and matched in onActivityResult. Each value
   * differs, so every result reaches its own case.
   */
  private interface CallActivity
  {
    int REQUEST_CONTACT = 0, 
        TEMPLET_PIC     = 1,
        CLIP_SKIN       = 2, 
        CROP_TEMPLET    = 3,
        BACK_PIC        = 4,
        CROP_BG         = 5; 
  }
  
  /**
   * Maps the pen's history size and position to the button states. With an empty history, save,
   * undo and redo are all off. At the end of the history, undo and save are on and redo is off. At
   * position 0, only redo is on. In between, both are on. For example, with size 3, position 1
   * enables both undo and redo.
   */
  @Override
  public void setVisibleUndoBtn (int maxCnt, int undoCnt) 
  {
    if(maxCnt == 0)
    {
      setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], false);
      
      setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)], false);
      setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)], false);
    }
    else
    {
      if(maxCnt == undoCnt)
      {
        setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
        
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)], true);
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)], false);
      }
      else if (undoCnt == 0)
      {
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)], false);
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)], true);
      }
      else
      {
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)], true);
        setBtnEnable(mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)], true);
      }
    }
  }
  
  /**
   * Asks whether to save before leaving. Yes saves through wayToSave, Close keeps editing, and No
   * finishes without saving. It does nothing while another dialog of this activity is showing.
   */
  public void callSetCancelPopup()
  {
    if ((mSelectPopup != null && mSelectPopup.isShowing()) || (mSharePopup != null && mSharePopup.isShowing()))
    {
      return;
    }
    
    if (mSelectPopup != null)
    {
      mSelectPopup.dismiss();
      mSelectPopup = null;
    }
    
    if (mSharePopup != null)
    {
      mSharePopup.dismiss();
      mSharePopup = null;
    }
    AlertDialog.Builder popup = new AlertDialog.Builder(this);

    popup.setMessage(R.string.cancel_save)
         .setCancelable(true)
         .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which)
           {
             dialog.cancel();
             wayToSave();
           }
         })
         .setNeutralButton(R.string.close, new DialogInterface.OnClickListener()
         {
           @Override
           public void onClick(DialogInterface dialog, int which)
           {
             dialog.cancel();
           }
         })
         .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
         {
           @Override
           public void onClick(DialogInterface dialog, int which)
           {
             dialog.cancel();
             finish();
           }
         });
    
    mSelectPopup = popup.create();
    mSelectPopup.setTitle(R.string.edit_cancel);
    // Any dismissal leaves drag mode and shows the collapsed menu layout again.
    mSelectPopup.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        if(mDragMode)
        {
          mDragMode = false;
          mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Drag)].setActivated(false);
          
          if (mMenuLayout.getVisibility() == View.GONE)
          {
            AnimationSet aniset = new AnimationSet(true);
            aniset = Util.toolBarShowAni(aniset, mMenuLayout.getWidth());

            mMenuLayout.setVisibility(View.VISIBLE);
            mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
            mViewOption.startAnimation(aniset);

          }
        }
 
      }
    });
    mSelectPopup.show();
  }

  /**
   * With palm-touch mode on, any pointer whose touch-major size is outside 2–15 counts as a palm
   * rather than a finger. The gesture is then not a zoom, and a scale already in progress is
   * cancelled. Without that mode every multi-touch counts as a zoom.
   */
  private boolean isMultiZoom(MotionEvent event)
  {
    boolean isZoom = true;
    
    if (CaptureFeature.USE_PALM_TOUCH_MODE == true)
    {
      for (int i = 0; i < event.getPointerCount(); i++)
      {
        if (event.getToolMajor(i) < 2 || event.getToolMajor(i) > 15)
        {
          isZoom = false;
          
          if(mScaleDetector != null)
          {
            if(mScaleDetector.isInProgress() == true)
            {
              // The detector receives a cancel copy of the event so that it ends the scale without
              // using the palm's movement.
              MotionEvent event_cancel = event.copy();
              event_cancel.setAction(MotionEvent.ACTION_CANCEL);
              mScaleDetector.onTouchEvent(event_cancel);
            }
          }
          
          break;
        }
      }
    }

    return isZoom;
  }
  
  /**
   * Returns the index of the first item in edit mode, or -1 when there is none.
   */
  private int getNowItemIndex()
  {
    if(mAddItems != null && !mAddItems.isEmpty())
    {
      for(int i = 0; i < mAddItems.size(); i++)
      {
         if(mAddItems.get(i).getEditMode()) return i;
      }
    }
    
    return -1;
  }
  
  /**
   * Puts one item into or out of edit mode. Pen drawing is switched off while an item is edited
   * and on again afterwards. An index of -1 or an empty list is ignored. The layer is laid out
   * again so the item's look updates.
   */
  private void setItemEditMode(int index, boolean set)
  {
    if(index == -1) return;
    if(mAddItems == null || mAddItems.isEmpty()) return;
    if(mAddItems.get(index) == null) return;
    
    if(set)
    {
      mAddItems.get(index).activateEditMode(true);
      mMemoPen.setDrawing(false);
    }
    else
    {
      mAddItems.get(index).activateEditMode(false);
      mMemoPen.setDrawing(true);
    }
    
    mEditSubLayout.requestLayout();
  }
  
  public void setRearCallback()
  {
    // With rear touch enabled, a drag on the back panel pans the zoomed canvas. Coordinates are
    // scaled up four times and clamped with the same edge rules as dispatchTouchEvent. The other
    // callbacks return false or do nothing.
    if(CaptureFeature.USE_REARBACK)
    {
      Window window = getWindow();
      if(window != null)
        {
          RearWindow.setRearCallback(window, new RearWindow.RearCallback()
          {
            @Override
            public boolean onScratchEvent(MotionEvent e1, MotionEvent e2)
            {
              return false;
            }
            
            @Override
            public boolean onRearTouchEvent(MotionEvent event)
            {
              boolean isMoved = false;
              
              // At the minimum zoom there is nothing to pan, so rear touches are not handled.
              if (Float.compare(mZoom, mMinZoom) == 0)
              {
                return false;
              }
              
              // 후면 터치 좌표는 4배로 환산해서 사용
              switch (event.getAction())
              {
              case MotionEvent.ACTION_DOWN:
                mPrevPosX = event.getX() * 4f;
                mPrevPosY = event.getY() * 4f;
                break;

              case MotionEvent.ACTION_MOVE:
                float nowViewX, nowViewY;

                float layout_width = mEditWidth;
                float layout_height = mEditHeight;
                float navi_padding_w = 0f;
                float navi_padding_h = 0f;
                
                // The hidden navigation bar adds its height in portrait and its width in landscape
                // to the room the content must overflow.
                if (CaptureFeature.USE_HIDE_NAVIBAR == true)
                {
                  int orientation = getWindowManager().getDefaultDisplay().getOrientation();
                  if(orientation != Surface.ROTATION_90 && orientation != Surface.ROTATION_270)    
                    navi_padding_h = Util.getPxFromDip(CaptureEdit.this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT));
                  else
                    navi_padding_w = Util.getPxFromDip(CaptureEdit.this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));                    
                }

                float movedX = layout_width * mTempZoom;
                float movedY = layout_height * mTempZoom;

                float[] mTmpFloats = new float[9];
                Matrix mMatrix = mEditSubLayout.getMatrix();
                mMatrix.getValues(mTmpFloats);

                nowViewX = mTmpFloats[Matrix.MTRANS_X];
                nowViewY = mTmpFloats[Matrix.MTRANS_Y];

                float dx = event.getX() * 4f;
                float dy = event.getY() * 4f;
                
                if (movedX > mEditLayout.getWidth()+ navi_padding_w )
                {
                  if(dx - mPrevPosX > 0)
                  {
                    if (Float.compare(nowViewX, 0) != 0)
                    {
                      if((dx - mPrevPosX) + nowViewX < 0)
                      {
                        isMoved = true;
                        mTransX += (dx - mPrevPosX);
                        mPrevPosX = dx;
                      }
                      else
                      {
                        isMoved = true;
                        mTransX -= nowViewX;
                        mPrevPosX = dx;
                      }
                    }
                  }
                  else
                  {
                    // overflow is how far the zoomed content reaches past the main layout. With
                    // width 1000, zoom 1.5 and no padding it is 1500 - 1000 = 500. From nowViewX
                    // -480, a 30 px move left gives |−510| ≥ 500 and is rejected.
                    float overflow = movedX - (mMainLayout.getWidth() + navi_padding_w);
                    if (Math.abs(nowViewX - (mPrevPosX - dx)) < overflow)
                    {
                      isMoved = true;
                      mTransX += (dx - mPrevPosX);
                      mPrevPosX = dx;
                    }
                  }
                }
                
                if(movedY > mMainLayout.getHeight() + navi_padding_h) 
                {
                  // Moving down is allowed only while the content is shifted up, and overshooting
                  // snaps the top edge to 0. Moving up is limited so that the bottom edge stays on
                  // screen.
                  if(dy - mPrevPosY > 0)
                  {
                    if(nowViewY < 0)
                    {
                      if((dy - mPrevPosY) + nowViewY < 0)
                      {
                        isMoved = true;
                        mTransY += (dy - mPrevPosY);
                        mPrevPosY = dy;
                      }
                      else
                      {
                        isMoved = true;
                        mTransY -= nowViewY;
                        mPrevPosY = dy;
                      }
                    }
                  }
                  else
                  {
                    if( Math.abs(nowViewY - (mPrevPosY - dy)) + (mMainLayout.getHeight() + navi_padding_h) < movedY)
                    {
                      isMoved = true;
                      mTransY -= (mPrevPosY - dy);
                      mPrevPosY = dy;
                    }
                  }
                }
                   
                if (isMoved == true )
                {
                  setTransData(); 
                }
                break;
              }

              return true;
            }
            
            @Override
            public boolean onTouchUp(MotionEvent e1)
            {
              return false;
            }
            
            @Override
            public boolean onTouchDown(MotionEvent e1)
            {
              return false;
            }
            
            @Override
            public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityY)
            {
              return false;
            }
            
            @Override
            public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX)
            {
              return false;
            }
            
            @Override
            public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX)
            {
              return false;
            }
            
            @Override
            public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityY)
            {
              return false;
            }
            
            @Override
            public boolean onDoubleTap(MotionEvent e1)
            {
              return false;
            }
            
            @Override
            public void onLongPressWithGyroscope(MotionEvent e1)
            {
             
            }
            @Override
            public void onLongPress(MotionEvent e1)
            {
              
            }
          });
        }
      }
  }
  
  @Override
  public void imgTempletSelect(RelativeLayout img)
  {
  }
  /**
   * Makes the tapped item the edited one and moves it to the top. Only the item just before it in
   * the list leaves edit mode. Unless it is already last, the item moves to the end of the list
   * and is re-added to the layer, so it is drawn on top.
   */
  @Override
  public void addItemClickCheck(RelativeLayout item,boolean clicked)
  {
    if(mAddItems == null || mAddItems.isEmpty())
    {
      return;
    }
      
    for(int i = 0; i < mAddItems.size(); i++)
    {
      if(mAddItems.get(i).equals(item))
      {
        isItemClicked = clicked;
        
        setItemEditMode(i, true); // 해당 아이템 에딧모드 설정
        
        // 바로 앞 아이템의 에딧모드 해제
        setItemEditMode(i-1, false); 
         
        if(i != mAddItems.size()-1) // 맨뒤에 있는 아이템이 아니라면
        {
            AddItemParent temp = mAddItems.get(i);
            
            mAddItems.remove(i);
            mAddItems.add(mAddItems.size(), temp);
          
            mEditSubLayout.removeView(temp);
            mEditSubLayout.addView(temp);  
        }
     }
   }
 }
  
  @Override
  public void addItemTouch(RelativeLayout item)
  {
  }
  
  /**
   * Removes the deleted item from the layer and the list. When the last item goes, save is
   * disabled.
   */
  @Override
  public void addItemDelete(RelativeLayout item , int index)
  {
    for(int i = 0; i < mAddItems.size(); i ++)
    {
      if(mAddItems.get(i).equals(item))
      {
        mEditSubLayout.removeView(mAddItems.get(i));
        mAddItems.remove(i);
        
        if (mAddItems.size() == 0)
        {
          setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], false);
        }

        break;
      }
    }
  }

  @Override
  public void addItemLongClick(RelativeLayout item , int index, int x, int y)
  {
  
  }
  
  /**
   * Returns true when an item other than the given one is in edit mode. Only the first item in
   * edit mode is examined.
   */
  @Override
  public boolean getEditModeState(RelativeLayout item)
  {
    if(mAddItems == null || mAddItems.isEmpty())
    {
      return false;
    }
      
    for(int i = 0; i < mAddItems.size(); i++)
    {
      if(mAddItems.get(i).getEditMode() == true)
      {
        if(mAddItems.get(i).equals(item))
        {
          return false;
        }

        return true;
      }
    }
                    
    return false;
  }

  @Override
  public boolean getOtherItemLongClicked()
  {
    return false;
  }
  
  /**
   * Added images read the committed zoom, not the live value during a pinch.
   */
  @Override
  public float getScreenZoomRate()
  {
    return mZoom;
  }
  
  @Override
  public void callToast(int msg_id)
  {
   
  }

  @Override
  public boolean getLongclickState()
  {
    return false;
  }

  /**
   * Finishes a popup animation. It clears the animation and mSettingAniSet so that
   * aniSelectmodeCall accepts calls again. It hides the popup after a close, refreshes the
   * settings panel after an open, and repositions the pointer arrow.
   */
  class AnimationListener implements Animation.AnimationListener
  {
    final int   aniState;
    View        nowAniView;
    private AnimationListener (int aniState_ ,View view_)
    {
      aniState = aniState_ ;
      nowAniView = view_;
    }
    
    @Override
    public void onAnimationStart (Animation animation){
    }
    
    @Override
    public void onAnimationRepeat (Animation animation)
    {
    }
    
    @Override
    public void onAnimationEnd (Animation animation)
    {
      nowAniView.clearAnimation();
      mSettingAniSet = null;
      
      switch (aniState)
      {
      case CaptureConst.AniPopupState.ANI_POPUP_COLSE: // 팝업 종료 애니메이션
          mSettingPopup.mViewLayout.setVisibility(View.GONE);
        break;
      case CaptureConst.AniPopupState.ANI_SET_SELECT_ON: // 팝업 변경 애니메이션
        resetColorTable();
        changeSettingValue();
        break;
      default:
        break;
      }
      
      mSettingPopup.setPointView();
    }
  }
  
  /**
   * The handler is created on the main thread in onCreate, so every message, including the save
   * tasks posted by wayToSave, runs on the UI thread.
   */
  private class EditHandler extends Handler        
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case CaptureConst.ICON_VIEW_HANDLER_MSG: // 컬러 스포이드 종료
        // The toolbar comes back after the delay set by setBtnVisible, with the sub buttons kept
        // hidden.
        mToolBarLayout.setVisibility(View.VISIBLE);
        mBtnSubLayout.setVisibility(View.GONE);
        break;
        
      case CaptureConst.CLEAR_UNLOCK_HANDLER_MSG: // 잠금 해제
        mClearLock = false;
        break;
        
      case CaptureConst.HOVER_END_HANDLER_MSG: // 호버 카운트 초기화
        mHoverCnt = 0;
        // Pending copies of this message are removed so that the count resets only once.
        mHandler.removeMessages(CaptureConst.HOVER_END_HANDLER_MSG);
        break;
        
      case CaptureConst.SAVE_OK_HANDLER_MSG: // 저장 후 종료
      {
        CaptureDialog.hideDialog();
        finish();
        break;
      }
      
      case CaptureConst.SAVE_DESIGN_HANDLER_MSG: // 디자인 공유 결과 반환
      {
        // The design result carries the saved media URI in the "data" extra.
        Intent sendDgn = new Intent();
        sendDgn.putExtra("data", getFileUri());
        setResult(RESULT_OK, sendDgn);
        
        CaptureDialog.hideDialog();
        finish();
        break;
      }
      case CaptureConst.SAVE_FAIL_HANDLER_MSG: // 공유 다이얼로그 닫기
        // After a failed save only the progress dialog is hidden, and the user stays in the
        // editor.
        CaptureDialog.hideDialog();
        break;
      case CaptureConst.SAVE_ADD_HANDLER_MSG: // 공유 결과 반환
      {
        // The message, email and GET_CONTENT result carries the saved URI as the intent data
        // rather than as an extra.
        Intent sendIntent = new Intent();
        sendIntent.setData(getFileUri());
        setResult(RESULT_OK, sendIntent);
        
        CaptureDialog.hideDialog();
        finish();
        break;
      }
      
      case CaptureConst.ZOOMRATE_VIEW_HANDLER_MSG: // 줌 정보 숨기기
        if(mZoomInfo != null) 
          mZoomInfo.setVisibility(View.GONE);
        
        break;
        
      default:
        break;
      }
    }
  };
}
