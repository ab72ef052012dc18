package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.RecycleUtils;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AniPopup;
import com.almero.app.skyquicknote.component.AppColorTable;
import com.almero.app.skyquicknote.component.SettingSeekBar;
import com.almero.app.skyquicknote.component.listener.AddImageListener;
import com.almero.app.skyquicknote.component.listener.ColorPickerListener;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;
import com.almero.app.skyquicknote.component.listener.CropPenListener;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;
import com.almero.app.skyquicknote.page.customview.CropPen;
import com.almero.app.skyquicknote.page.customview.DrawPen;
import com.almero.app.skyquicknote.page.customview.SkyPenColorPicker;
import com.almero.app.skyquicknote.page.customview.SkyPenColorSpoid;
import com.almero.app.skyquicknote.page.customview.UserSampleView;
import com.almero.test.Sky_ctrl_drv;

public class CaptureEdit extends Activity
        implements View.OnClickListener, SensorEventListener, ColorSpoidListener,
        ColorPickerListener, CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener{

    private ViewGroup mMainLayout;
    private ViewGroup mEditLayout;
    private ViewGroup mEditSubLayout;
    private ViewGroup mSettingLayout;
    private ViewGroup mPenSetViewLayout;
    private ViewGroup mMenuLayout;
    private ViewGroup mEditFaceLayout;
    private ViewGroup mToolBarLayout;
    private ViewGroup mCutMenuLayout;
    private ViewGroup mImgMenuLayout;
    private LinearLayout mBottomBtnLayout;
    private LinearLayout mEditBgLayout;

    private ImageView mOrgImageView;

    private Button mClearBtn;
    private Switch mShakeSwitch;

    private ImageButton[] mSubBtn;
    private ImageView[] kindBtn;
    private TextView[] mShapeBtn;
    private TextView[] mCutBtn;
    private ImageButton[] mActionBtn;
    private TextView[] mImgBtn;

    private ImageButton mSpoidBtn;
    private ImageButton mPickerActiveBtn;

    private ViewGroup mAniPopupLayout;

    private ScrollView mSettingScrollView;
    private TextView mSettingTitleView;
    private TextView mSettingThickView;

    private Bitmap mPenBitmap;
    private Bitmap mTakeBmp;
    private Bitmap mBgBitmap;
    private Bitmap mOrgBitmap;

    private AnimationSet mSettingAniSet;

    private Toast mToast;

    private Dialog mSharePopup;
    private PowerManager.WakeLock mWakelock;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    private AlertDialog mSelectPopup;
    private ProgressDialog mProgressDialogRun;
    private SensorManager mSensorManager;
    private Handler mHandler;
    private BroadcastReceiver mBr;

    private UserSampleView mSampleView;
    private UserSampleView mPointSampleView;
    private DrawPen mMemoPen;
    private CropPen mMemoCropPen;
    private SettingSeekBar mPenSizeSeekbar = new SettingSeekBar();
    private SettingSeekBar mTransSeekbar = new SettingSeekBar();
    private AniPopup mSettingPopup = new AniPopup();
    private SkyPenColorPicker mColorPicker;
    private SkyPenColorSpoid mSpoid;

    private Sky_ctrl_drv mSkyCtrlDrv;

    private boolean mClearLock = false;
    private boolean mDragMode;
    private boolean mKeyLock;

    private DevicePolicyManager mDPM;
    private int mTouch_status = 0;
    private LinearLayout mBtnSubLayout;

    // Pen Status
    private boolean mShapeMode = false;
    private boolean mBgSpoidMode = false;
    private boolean isBgChanged = false;
    private boolean mSetTransMode = false;
    private int mTransModeColor;
    private int mBackupToolMode;
    private int mBackupPenMode;

    private int mEditWidth;
    private int mEditHeight;
    private String mLocale;
    private float mFontScale;

    private AppColorTable[] mColorSetTable = new AppColorTable[AppColorTable.mMemoColorTable.length];

    //for transform
    private float mTransX = 0;      // Matrix X Position.
    private float mTransY = 0;      // Matrix Y Position.
    private float mTransXOffset = 0;// Offset Matrix X Position for zoom.
    private float mTransYOffset = 0;// Offset Matrix Y Position for zoom.
    private float mZoom = 1;        // Current Memo Zoom.
    private float mTempZoom = 1;    // Backup Memo Zoom.
    private float mMinZoom = 1;     // Min Zoom.
    private float mPrevPosX;        // Last Touch Event X Position.
    private float mPrevPosY;        // Last Touch Event Y Position.
    private ScaleGestureDetector mScaleDetector;

    // Floating Popup.
    private float mFlotingPopupX = 0; // Last Position X of Floating Popup.
    private float mFlotingPopupY = 0; // Last Position Y of Floating Popup.
    private float mFlotingStartX = 0; // Last Touch Event X Position in the Floating Popup.
    private float mFlotingStartY = 0; // Last Touch Event Y Position in the Floating Popup.
    private int mHoverCnt = 0;
    private float mHoverPrevX = 0;
    private boolean mToolBarOpen = true;

    private boolean isImageMode = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so sensor events only arrive while the
        // activity is in the foreground.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(
                this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);

        // Mode 2 is set here, and onPause sets -1, so the touch mode only lasts while this screen
        // is in the foreground. If the DevicePolicyManager service is missing, the binder path or
        // the driver is tried instead.
        if (CaptureFeature.USE_PEN_MODE) {
            if (mDPM == null) {
                mDPM = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
            if (mDPM != null) {
                mDPM.setTouchMode(0, 2);
            } else {
                setTouchMode(2);
            }
        }

        //restore pen setting
        if(mMainLayout != null){
            mKeyLock = false;

            if (mMemoPen != null) mMemoPen.setForeground(true);

            // Assumes kindBtn holds at least six entries. Null slots are skipped.
            for (int Index = 0; Index < 6; Index++) {
                if (kindBtn[Index] != null) {
                    kindBtn[Index].setActivated(false);
                }
            }
            mBackupToolMode = 0;
            setToolBarToolMode();

            // Pen kind 5 is not kept across a resume. It is swapped back to mBackupPenMode, and
            // shape drawing is turned off, unless the pause came from image mode.
            if (!isImageMode) {
                if(SettingInfo.mPenKind == 5){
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

            if(!mToolBarOpen){
                toolbarOpen();
                mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
            }
        }
        System.gc();
    }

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

        if (mSettingPopup != null && mSettingPopup.getPopupState() != 0)
            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

        // Undoes the mode-2 touch setting from onResume before the activity leaves the foreground.
        if (CaptureFeature.USE_PEN_MODE) {
            if (mDPM == null) {
                mDPM = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
            if (mDPM != null) {
                mDPM.setTouchMode(0, -1);
            } else {
                setTouchMode(-1);
            }
        }

        if (mMemoPen != null) {
            mMemoPen.touchActionUp(false);
            mMemoPen.setForeground(false);
            // Kind 5 is replaced by mBackupPenMode before save_dat, so it is not written by this
            // path unless image mode is active.
            if(!isImageMode) {
                if (SettingInfo.mPenKind == 5)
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

        // Expects mBr to be registered by now. Unregistering a receiver that was never registered
        // throws.
        this.unregisterReceiver(mBr);

        // The same swap as in onPause, so the saved pen kind is not 5 when the activity ends.
        if(SettingInfo.mPenKind == 5){
            SettingInfo.mPenKind = mBackupPenMode;
        }
        SettingInfo.save_dat(this);

        // Settings are saved above before resources are released and the view tree is recycled.
        clearResource();

        Window mWindow = getWindow();
        if(mWindow != null)
            RecycleUtils.recursiveRecycle(mWindow.getDecorView());

        System.gc();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (mMainLayout != null) {
            if(mSpoid != null)
                setColor(mSpoid.getColor());

            closeSpoidMode();
            // Popups are dismissed only when font scale or language changed, since their text was
            // built for the old configuration. Other changes keep them open.
            if (Float.compare(config.fontScale, mFontScale) != 0 || !config.locale.getLanguage().equals(mLocale)) {
                if (mSharePopup != null && mSharePopup.isShowing())
                    mSharePopup.dismiss();

                if (mSelectPopup != null && mSelectPopup.isShowing())
                    mSelectPopup.dismiss();
            }

            if (mSettingPopup.getPopupState() != 0)
                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
            // Reload Pen Source(Restore Pen Setting)
            if (mMemoCropPen != null) mMemoCropPen.setDrawing(!mDragMode);
            if (mMemoPen != null) mMemoPen.setDrawing(!mDragMode);
            if (mActionBtn[7].isActivated() || mActionBtn[8].isActivated()) {
                mActionBtn[7].setActivated(false);
                mActionBtn[8].setActivated(false);
            }
            // In kind 5 the action button at index 1 shows as active. For any other kind, that
            // kind becomes mBackupPenMode and shape mode is cancelled.
            if (SettingInfo.mPenKind == 5) {
                mActionBtn[1].setActivated(true);
            } else {
                mBackupPenMode = SettingInfo.mPenKind;
                if (kindBtn[SettingInfo.mPenKind] != null) {
                    kindBtn[SettingInfo.mPenKind].setActivated(true);
                }

                if (mShapeMode) {
                    mShapeMode = false;
                    mActionBtn[4].setActivated(false);
                    if (mMemoPen != null)
                        mMemoPen.setDrawShape(false, 5);
                }
            }

            // Stored after the comparison above, so the next change is compared with this
            // configuration.
            mFontScale = config.fontScale;
            mLocale = config.locale.getLanguage();

            //restore AniPopupLayout
            if (mColorPicker != null) {
                mColorPicker.clearRes();
                mColorPicker = null;
            }

            // Rebuilds the views for the new configuration. The call order is kept as written.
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

            // Ends any stroke still in progress when the configuration changed.
            if (mMemoPen != null && mMemoPen.getTouchMode()) {
                mMemoPen.touchActionUp(true);
            }

            setMarginNaviBtn();
        }
    }

    /**
     * Asks the device policy service directly, with a new Binder as the token. If the service is
     * not found or the call throws RemoteException, it falls back to setTouchDevice with the same
     * mode.
     */
    private void setTouchMode(int mode) {
        IBinder b;
        b = ServiceManager.getService(Context.DEVICE_POLICY_SERVICE);
        IDevicePolicyManager dpm = IDevicePolicyManager.Stub.asInterface(b);
        if (dpm != null) {
            IBinder binder = new Binder();
            try {
                dpm.setTouchMode(0, mode, binder);
            } catch (RemoteException e) {
                setTouchDevice(mode);
            }
        } else {
            setTouchDevice(mode);
        }
    }

    /**
     * Switches touch mode through the native driver. Mode 2 first keeps the value returned by
     * command 6004 in mTouch_status, then writes 2 with command 6001. Any other mode writes the
     * kept value back with 6001. A restore before any mode-2 call writes the initial 0.
     */
    private void setTouchDevice(int mode) {
        if (mSkyCtrlDrv == null)
            mSkyCtrlDrv = new Sky_ctrl_drv();

        if (mSkyCtrlDrv != null) {
            if (mode == 2) {
                mTouch_status = mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(6004, 0);
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(6001, 2);
            } else {
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(6001, mTouch_status);
            }
        }
    }

    private void setMarginNaviBtn() {
        LinearLayout mNaviLayout = (LinearLayout) findViewById(R.id.NaviLayout);

        // Only landscape and portrait change the padding. Any other orientation keeps the previous
        // padding.
        Configuration mConFig = getResources().getConfiguration();
        if (mConFig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNaviLayout.setPadding(0, 0, 0, 0);
        } else if (mConFig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mNaviLayout.setPadding(0, 0, Util.getPxFromDip(this,4), 0);
        }
    }

    private void initEditView() {
        if(mMainLayout != null){
            mEditSubLayout.getLayoutParams().width = (int) mEditWidth;
            mEditSubLayout.getLayoutParams().height = (int) mEditHeight;
        }
    }

    public void changeSampleViewColor(int target, int color) {
        int mColorPickerValue = color;

        // When target is 0, color is an index into AppColorTable.mMemoColorTable. Otherwise it is
        // already a color value.
        if (target == 0) {
            mColorPickerValue = AppColorTable.mMemoColorTable[color];
        } else {
            mColorPickerValue = color;
        }

        mSettingLayout.invalidate();

        // Popup kind 1 applies the color to the edit background. Any other kind sets the current
        // pen's color, and setting 2 becomes 1.
        if (mSettingPopup.getPopupKind() != 1) {

            if(mBgSpoidMode == false){
                SettingInfo.setPenSetting(SettingInfo.mPenKind,
                        1, mColorPickerValue);
                SettingInfo.setPenSetting(SettingInfo.mPenKind,
                        2, 1);

                mSampleView.setUpPen(SettingInfo.mPenKind, false);
                mSampleView.drawSampleView();

                if (SettingInfo.mPenKind != 5)
                    mPenSetViewLayout.setBackgroundColor(mColorPickerValue);        // Current Pen Setting.
            }
        } else {
            mEditLayout.setBackgroundColor(mColorPickerValue);
            mEditBgLayout.setVisibility(View.GONE);
            mSetTransMode = false;

            // A new background color marks the page as changed and enables Save.
            mTransModeColor = mColorPickerValue;
            isBgChanged = true;
            setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
        }
    }

    public void setSampleColor(int color) {
        changeSampleViewColor(1, color);
    }

    /**
     * Called with a picked color. It clears the highlight on every table entry first, so no preset
     * looks selected.
     */
    public void setColor(int color) {
        resetColorTable();
        closeSpoidMode();

        for(int Index = 0 ; Index < mColorSetTable.length ; Index++) {
            mColorSetTable[Index].mColorLayout.setActivated(false);
        }

        if (mBgSpoidMode == false) {
           if (mSettingPopup.getPopupKind() != 1) {
               SettingInfo.setPenSetting(SettingInfo.mPenKind, 1, color);
               SettingInfo.setPenSetting(SettingInfo.mPenKind, 2, 1);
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
        // Background spoid mode lasts for one pick only. The next color goes to the pen again.
        mBgSpoidMode = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive before the page is built are ignored. Only accelerometer events are
        // handled, so orientation events have no effect here.
        if (mMainLayout != null) {
            int type = event.sensor.getType();

            if (type == Sensor.TYPE_ACCELEROMETER) {
                if (SettingInfo.getShakeClear()) {
                    float x = event.values[0];

                    // Shake to clear the user's edit
                    if (Math.abs(x) > 20 && !mClearLock) {
                        mClearLock = true;
                        clearUserEdit();
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(2, 500);
                        }
                    }
                }
            }
        }
    }
}
