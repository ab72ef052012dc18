package com.almero.app.skyquicknote.page;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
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
import com.almero.app.skyquicknote.page.customview.UserSampleView;

/**
 * Screen for editing a captured image with a drawing pen, a crop pen and a pen settings panel
 * covering kind, size, alpha and color.
 */
public class CaptureEdit extends Activity implements View.OnClickListener, SensorEventListener,
											ColorSpoidListener, ColorPickerListener,
											CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener {

	private ScrollView mSettingScrollView;
	private ViewGroup mSettingLayout;
	private ViewGroup mEditSubLayout;

	//Crop
	private CropPen mMemoCropPen;


	private LinearLayout mEditBgLayout;
	private int mEditWidth = 0;
	private int mEditHeight = 0;

	private UserSampleView mSampleView;
	private UserSampleView mPointSampleView;
	private SkyPenColorPicker mColorPicker;

	private ImageButton[] mActionBtn;
	private ImageButton[] mSubBtn;
	private ImageView[] kindBtn;

	private ImageButton mSpoidBtn;
	private ImageButton mPickerActiveBtn;

	private ViewGroup mPenSetViewLayout;

	private LinearLayout mViewOption;

	private String mIntentAction;

	private boolean mShapeMode = false;
	private boolean mBubbleSelected = false;

	private Bitmap mBgBitmap = null;
	private Bitmap mOrgBitmap = null;

	private AppColorTable mColorSetTable[] = new AppColorTable[AppColorTable.mMemoColorTable.length];

	private SettingSeekBar mPenSizeSeekbar = new SettingSeekBar();
	private SettingSeekBar mTransSeekbar = new SettingSeekBar();

	private boolean mSetTransMode = false;
	private int mTransModeColor;

	private int mBackupPenMode;

	private Button mClearBtn;
	private Button mBgSetBtn;
	private Button mOriginBgSetBtn;
	private int mCropMode;
	private DrawPen mMemoPen;

	private Switch mShakeSwitch;


	/**
	 * Rebuilds the crop overlay for the given crop mode over a fresh snapshot of the edit layout.
	 */
	private void initCropPenView(int cropMode){
		mEditSubLayout.removeView(mMemoCropPen);
		mCropMode = cropMode;

		initEditView();

		// A screenshot shorter than the screen gets a white background behind it
		if (mEditBgLayout.isShown()) {
			// When this branch is taken, mBgBitmap must be non-null.
			if (CaptureFeature.USE_EDIT_CAPTURE_LAYOUT
				&& mIntentAction != null
				&& mIntentAction.contentEquals("com.almero.intent.action.SCREENSHOT_COMPLETE")
				&& mBgBitmap.getHeight() < Util.getScreenHeight(this))
				mEditSubLayout.setBackgroundColor(Color.WHITE);
		}

		if(!mSetTransMode)
			mEditSubLayout.setBackgroundColor(mTransModeColor);

		// The snapshot must be taken after the background color is applied and before it is reset
		// to transparent. That way the saved original includes the fill, while the live layout
		// stays see-through under the crop pen.
		mOrgBitmap = Util.getLayoutBitmap(mEditSubLayout, mEditWidth, mEditHeight);
		mEditSubLayout.setBackgroundColor(getResources().getColor(R.color.transparent_color));

		// The previous crop pen's bitmap is cleared before it is replaced, so two overlays never
		// hold bitmaps at once.
		if (mMemoCropPen != null){
			mMemoCropPen.clearBitmap();
			mMemoCropPen = null;
		}

		mMemoCropPen = getNewMemoCropPen();
		mMemoCropPen.setUpCrop(cropMode);
		mEditSubLayout.addView(mMemoCropPen);

		// Shape drawing is turned off while cropping.
		if (mMemoPen != null)
			mMemoPen.setDrawShape(false, 5);

		// These buttons are disabled during crop, but Save stays enabled so the crop result can be
		// stored.
		setBtnEnable(mActionBtn[2], false);
		setBtnEnable(mActionBtn[3], false);
		setBtnEnable(mSubBtn[0], false);

		setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
	}

	/**
	 * Crop mode 0 means the normal pen. The drawing pen is created only once and reused, so its
	 * undo history survives switching back from crop.
	 */
	private void initPenView(){
		mCropMode = 0;
		if (mEditSubLayout != null){
			mEditSubLayout.removeView(mMemoCropPen);
			if (mSubBtn != null){
				setBtnEnable(mSubBtn[0], true);

				if (mMemoPen == null){
					mMemoPen = getNewMemoPen();
					mEditSubLayout.addView(mMemoPen);
				}

				setVisibleUndoBtn(mMemoPen.getUndoSize(), mMemoPen.getUndoIndex());
				mActionBtn[7].setImageResource(R.drawable.btn_cut);
			}
		}
	}
	
	private void initPenKind() {
		kindBtn[1] = (ImageView) mSettingLayout.findViewById(R.id.ImageView1);
		kindBtn[1].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only slots 0..4 are assigned in this method, so the loop skips nulls before
				// clearing the highlight.
				for(int cnt = 0; cnt < 6; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}
				// The chosen kind is recorded before the mode changes.
				mBackupPenMode = 1;
				changePenMode(1);

				kindBtn[1].setActivated(true);
				changeSettingValue();
			}
		});

		kindBtn[2] = (ImageView)mSettingLayout.findViewById(R.id.ImageView2);
		kindBtn[2].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < 6; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}

				mBackupPenMode = 2;
				changePenMode(2);

				kindBtn[2].setActivated(true);
				changeSettingValue();
			}
		});

		kindBtn[3] = (ImageView)mSettingLayout.findViewById(R.id.ImageView3);
		kindBtn[3].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < 6; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}

				mBackupPenMode = 3;
				changePenMode(3);

				kindBtn[3].setActivated(true);
				changeSettingValue();
			}
		});

		kindBtn[4] = (ImageView)mSettingLayout.findViewById(R.id.ImageView4);
		kindBtn[4].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < 6; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}

				mBackupPenMode = 4;
				changePenMode(4);

				kindBtn[4].setActivated(true);
				changeSettingValue();
			}
		});

		kindBtn[0] = (ImageView)mSettingLayout.findViewById(R.id.ImageView10);
		kindBtn[0].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(int cnt = 0; cnt < 6; cnt++)	{
					if(kindBtn[cnt] != null) kindBtn[cnt].setActivated(false);
				}

				mBackupPenMode = 0;
				changePenMode(0);

				kindBtn[0].setActivated(true);
				changeSettingValue();
			}
		});

		// Kind 5 has no image in the action pen-kind table and is shown through the point sample
		// view. For this reason it is excluded before indexing by mPenKind.
		if(SettingInfo.mPenKind != 5) {
			mActionBtn[0].setImageResource(CaptureConst.mActionPenKindImageRes[SettingInfo.mPenKind]);
		}


		if(SettingInfo.mPenKind != 5) {
			// In shape mode with a bubble selected, the bubble button is highlighted instead of
			// the pen button and pen kind.
			if(mShapeMode){
				if (mBubbleSelected) {
					mActionBtn[4].setActivated(true);
				}else{
					mActionBtn[4].setActivated(false);
					mActionBtn[0].setActivated(true);
					kindBtn[SettingInfo.mPenKind].setActivated(true);
				}
			}else{
				mActionBtn[0].setActivated(true);
				kindBtn[SettingInfo.mPenKind].setActivated(true);
			}
		}

		// These are the same bindings that initPage makes, so either method leaves the buttons
		// wired.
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

		mShakeSwitch = (Switch) mSettingLayout.findViewById(R.id.ShakeCheckSwitch);
		mShakeSwitch.setVisibility(View.GONE);
		mShakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				mShakeSwitch.setChecked(check);

			}});
	}

	private void initColorTable() {
		// The sample view takes six ninths of the display width. For example, 1080 / 9 = 120, and
		// 120 * 6 = 720.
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
	    mPointSampleView = new UserSampleView(this, width, width, 5);
	    ViewGroup pointLayout = (ViewGroup)mSettingLayout.findViewById(R.id.PointAddLayout);
	    pointLayout.addView(mPointSampleView);
	    mPointSampleView.drawSampleView();

	    int margin = Util.getPxFromDip(this, 1);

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

    	// These are the setting slots read and written in this class: 0 is size in px, 1 is color
    	// index, 2 is color type and 3 is alpha. A type of 0 means the color comes from the
    	// palette, so its index selects the slot to highlight.
    	int colorType = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 2);
    	int colorIndex = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);

    	if(colorType == 0)	{
	    	mColorSetTable[colorIndex].mColorLayout.setActivated(true);
    	}

	    mPenSetViewLayout = (ViewGroup)mViewOption.findViewById(R.id.PenSetViewLayout);
		if(SettingInfo.mPenKind != 5)	{
			// Setting slot 0 holds the stroke size in pixels. Dividing by density gives the
			// preview bar height used below.
			int StrokeWidth = (int)(SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0)
																	/ getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			StrokeWidth
			);
			mPenSetViewLayout.setLayoutParams(params);
			changeSampleViewColor(colorType, colorIndex);

			mPenSetViewLayout.invalidate();
		}

	    mSpoidBtn = (ImageButton)mSettingLayout.findViewById(R.id.ImgBtn_ColorSpoid);
	    mSpoidBtn.setOnClickListener(this);
	}

	private void initColorPicker(int width) {
		// The picker is built only on the first call. Later calls ignore width.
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
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mSettingScrollView != null) mSettingScrollView.requestDisallowInterceptTouchEvent(true);
					// Returning false lets the picker still receive and handle the touch.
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
		// Progress is stored without the 2dp minimum, so the bar's maximum is the max size minus
		// that minimum. With density 2.0 and a max size of 40, the bar runs 0..36 and progress 0
		// saves 4px.
		mPenSizeSeekbar.mControlBar.setMax((int)(SettingInfo.mPenMaxSize - getResources().getDisplayMetrics().density*2));
		mPenSizeSeekbar.mControlBar.incrementProgressBy(1);

		mPenSizeSeekbar.mControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This converts progress back to dp for the preview bar height. With density 2.0,
				// progress 36 gives (36 + 4) / 2 = 20.
				int StrokeWidth = (int)((progress + getResources().getDisplayMetrics().density*2)
																		/getResources().getDisplayMetrics().density);

				SettingInfo.setPenSetting(SettingInfo.mPenKind,
										0,
										(int)(progress + getResources().getDisplayMetrics().density*2));

				if(SettingInfo.mPenKind != 5) {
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
				// The value is saved again on release, and only then pushed to the drawing pen.
				// While dragging, only the sample views are redrawn.
				SettingInfo.setPenSetting(SettingInfo.mPenKind,
						0,
						(int)(seekBar.getProgress() + getResources().getDisplayMetrics().density*2));

				if(mMemoPen != null) mMemoPen.setUpPen(SettingInfo.mPenKind);
			}
		});


		// Transparency progress maps to an alpha of 1..255
		mTransSeekbar.mControlBar = (SeekBar) mSettingLayout.findViewById(R.id.TransSeekBar);
		// Max 254 plus the +1 offset in the listener covers the full alpha range.
		mTransSeekbar.mControlBar.setMax(254);
		mTransSeekbar.mControlBar.incrementProgressBy(1);

		mTransSeekbar.mControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
				// The +1 keeps alpha in 1..255 so a stroke never becomes fully invisible. Progress
				// 0 stores 1, and progress 254 stores 255.
				int progress = seekBar.getProgress()+1;
				SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, progress);

				if(SettingInfo.mPenKind != 5) {
					mSampleView.setUpPen(SettingInfo.mPenKind, false);
					mSampleView.drawSampleView();

					if((SettingInfo.mPenKind == 2 || SettingInfo.mPenKind == 3
							|| SettingInfo.mPenKind == 1)){
						// This converts alpha 1..255 to a view alpha of about 0..1. For example,
						// 255 / 2.55 * 0.01 = 1.0 and 128 gives about 0.50. Only kinds 1, 2 and 3
						// show translucency in the sample.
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
				SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, progress);

				if(mMemoPen != null) mMemoPen.setUpPen(SettingInfo.mPenKind);
			}
		});
	}

	private void initDesignFrame() {

		// The design-edit action hides action buttons 6 and 7 and loads the icon frame instead.
		if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")){
			mActionBtn[7].setVisibility(View.GONE);
			mActionBtn[6].setVisibility(View.GONE);

			initIconFrame();
		}
	}
}
