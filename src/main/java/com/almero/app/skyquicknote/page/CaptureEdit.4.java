package com.almero.app.skyquicknote.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.R;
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
import com.almero.app.skyquicknote.page.customview.AddImage;
import com.almero.app.skyquicknote.page.customview.CropPen;
import com.almero.app.skyquicknote.page.customview.DrawPen;
import com.almero.app.skyquicknote.page.customview.SkyPenColorPicker;
import com.almero.app.skyquicknote.page.customview.SkyPenGallery;
import com.almero.app.skyquicknote.page.customview.UserSampleView;

/** 
 * CaptureEdit
 * Make the Draw or Add bitmap image and icon, design the viewlayout(for favorite contents or template contents)
 */
public class CaptureEdit extends Activity implements View.OnClickListener, SensorEventListener, ColorSpoidListener, ColorPickerListener
																			   , CropPenListener, DrawPenListener,  View.OnHoverListener, AddImageListener {
	// Layout
	private ViewGroup	mEditFaceLayout;				// Face layout
	private ViewGroup	mSettingLayout;					// setting pen popup layout
	private ViewGroup	mPenSetViewLayout;				// Setting popup thickness view
	private SkyPenGallery 	mIconFrameGaller;			// Iconframe gallery view
	private ImageView mIconFrameImageView;				// Iconframe image view
	// Edit pen
	private DrawPen mMemoPen;
	private CropPen mMemoCropPen;
	// ColorPicker
	private AppColorTable[] mColorSetTable = new AppColorTable[AppColorTable.mMemoColorTable.length];		// Color info using top view
	// Setting bar
	private SettingSeekBar mPenSizeSeekbar = new SettingSeekBar();		// Seekbar pensize
	private SettingSeekBar mTransSeekbar = new SettingSeekBar();		// Seekbar transsize
	// popup
	private AniPopup mSettingPopup= new AniPopup();						// popup animation control
	private SkyPenColorPicker mColorPicker;								// Color picker view 
	private UserSampleView mSampleView;
	private UserSampleView mPointSampleView;
	private Switch mShakeSwitch;
	// Setting popup
	private TextView mSettingTitleView;			// Setting popup title
	private TextView mSettingThickView;			// Setting popup thickness view
	private int mIconFrameSize_Width;			// Width size iconframe
	private int mIconFrameSize_Height;			// Height size iconframe
	private int mEditWidth;						// Width image size
	private int mEditHeight;					// Height image size
	private int mToolBarOriginalWidth;			// Width toptoolbar
	private ImageButton mSpoidBtn;
	private int mIconFrameIndex;
	private boolean mDragMode;					// Brush sampleview drag mode
	// Design image parameter
	private boolean mSetTransMode = false;		// Brush settransmode 
	private float mZoom = 1; 
	private int desWidth;						// Design image width size
	private int desHeight;						// Design image height size
	// Intent info
	private String mIntentAction;				// Intent action string
	private ImageButton[] mActionBtn;			// Action viewbutton array
	private Bitmap mOrgBitmap = null;			// Original bitmap image
	private int mCropMode;						// Define croppen mode
	private void initFrameGallery(){
		// The icon frame gallery is set up only for the EDIT_ICON action. It hides action button 7
		// and starts at frame 0.
		if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON")){
			findViewById(R.id.IconFrameGalleryLayout).setVisibility(View.VISIBLE);
			mActionBtn[7].setVisibility(View.GONE);
			mIconFrameIndex = 0;

			mIconFrameGaller = (SkyPenGallery) findViewById(R.id.IconFrameGallery);
			mIconFrameGaller.setVisibility(View.VISIBLE);
			mIconFrameGaller.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int idx, long id)
				{
					// This clears the selection on every child the gallery currently holds, so
					// only the tapped item stays highlighted.
					for(int i = 0; i < parent.getChildCount(); i++)
						parent.getChildAt(i).setSelected(false);
					v.setSelected(true);

					mIconFrameIndex = idx;
					// idx comes from the gallery, whose count is mIconFrameThemeRes.length, so it
					// is always a valid index into that array.
					mIconFrameImageView.setBackgroundResource(CaptureConst.mIconFrameThemeRes[mIconFrameIndex]);
				}
			});

			mIconFrameGaller.setAdapter(new SpinnerAdapter(){

				
				public void registerDataSetObserver(DataSetObserver arg0) {}
				public void unregisterDataSetObserver(DataSetObserver observer) {}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {return null;}
				// getView indexes mIconFrameThumbRes by the same positions, so the thumbnail array
				// must be at least as long as the theme array.
				public int getCount() {return CaptureConst.mIconFrameThemeRes.length;}
				public Object getItem(int position) {return null;}
				public long getItemId(int position) {return 0;}
				public int getItemViewType(int position) {return 0;}
				public View getView(int position, View convertView, ViewGroup parent){
					// Recycled item views are reused. A new one is inflated only when none is
					// passed in.
					if (convertView == null)
						convertView = LayoutInflater.from(CaptureEdit.this).inflate(R.layout.iconframe_grid_item, null);

					ImageView image = (ImageView) convertView.findViewById(R.id.ImageItem);
					image.setImageResource(CaptureConst.mIconFrameThumbRes[position]);

					// This marks the item for the frame that is currently chosen.
					if(position == mIconFrameIndex)
						convertView.setSelected(true);
					return convertView;
				}
				public int getViewTypeCount() {return 0;}
				public boolean hasStableIds() {return false;}
				public boolean isEmpty() {return false;}});

			// This must run after mIconFrameIndex is reset above, because initIconFrame reads it
			// to pick the starting frame background.
			initIconFrame();

			findViewById(R.id.GuideIconMaking).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Inflates the frame layer at the full edit size and adds it on top of mEditFaceLayout. The
	 * inner frame image is sized by the intent action.
	 */
	private void initIconFrame(){
		View view = (View) LayoutInflater.from(this).inflate(R.layout.iconframe_layout, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mEditWidth, mEditHeight);
		view.setLayoutParams(params);
		mSetTransMode = true;
		if(mIntentAction != null)
		{
			// EDIT_DESIGN uses the design image size. For any other action, or a null action, the
			// previous frame sizes are kept, which start at 0.
			if(mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN"))
			{
				mIconFrameSize_Width = (int)desWidth;		// Width size iconframe
				mIconFrameSize_Height = (int)desHeight;		// Height size iconframe
			} else if (mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON")){
				// EDIT_ICON uses a square frame at 90% of the edit width, e.g. mEditWidth 720
				// gives 648 x 648. The height is also taken from the width.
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
		// The guide fades out over 200 ms and is set GONE only when the fade ends. It does nothing
		// if the guide is already hidden.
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
		// Every slot of mColorSetTable must be filled before this runs. The array is only sized at
		// construction.
		for(int Index = 0; Index < mColorSetTable.length; Index++)
			mColorSetTable[Index].mColorLayout.setActivated(false);
	}
	/**
	 * Works out the popup type, resizes the color picker, resets every section of the setting
	 * popup to its default, and then hides what the type does not use.
	 */
	private void changeSettingValue(){
		int Type;				// Define popup type (0: brush, 1: background, 2: eraser, 6: color picker)
		// When popup type is color background then the type is not changed.
		if(mSettingPopup.getPopupKind() == 1 || mSettingPopup.getPopupKind() == 6){
			if(mSettingPopup.getPopupKind() == 1)
				Type = 1;
			else
				Type = 6;
		} else {
			if(SettingInfo.mPenKind != 5){
				Type = 0;
				
				// The action button focus moves only when mCropMode is 0.
				if(mCropMode == 0)
					setFocusActionBtn(R.id.ImgBtn_Draw);
			} else {
				Type = 2;
				
				if(mCropMode == 0)
					setFocusActionBtn(R.id.ImgBtn_Eraser);
			}
		}
		// A width of 0 skips the picker resize. Otherwise EDIT_ICON adds one button width and
		// EDIT_DESIGN adds two, e.g. 600 + 80 gives 680 or 760.
		int toolbarWidth = mToolBarOriginalWidth;
		
		if (toolbarWidth != 0) {
			if(mIntentAction != null)
			{
				int btnWidth = mActionBtn[0].getWidth();
					if(mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON"))
						toolbarWidth += btnWidth;
					else if(mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN"))
						toolbarWidth += (btnWidth * 2);
			}
			initColorPicker(toolbarWidth);
		}
		// The popup kind is stored only after the type is settled and the picker is resized.
		mSettingPopup.setPopupKind(Type);
		int normalPadding = Util.getPxFromDip(this, 5);
		// All sections are first made visible and the default paddings and backgrounds are
		// restored. Each case below relies on this baseline and only hides or overrides parts of
		// it.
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
		mColorPicker.setVisibility(View.GONE);

		// Pen kinds 4 and 5 have no transparency setting.
		if (SettingInfo.mPenKind == 5
				|| SettingInfo.mPenKind == 4) {
			Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
		} else {
			Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.VISIBLE);
		}

		// Setting setting seekerbar padding
		mPenSizeSeekbar.mControlBar.setPadding(
				mPenSizeSeekbar.mControlBar.getPaddingLeft(), 0,
				mPenSizeSeekbar.mControlBar.getPaddingRight(), 0);

		switch(Type) {
			case 0: {
				mSampleView.setVisibility(View.VISIBLE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				
				mSettingTitleView.setText(R.string.kind_brush);
				setBtnEnable(mSpoidBtn, !mDragMode);
				int penSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
				// Converts the stored pixel size to dp, e.g. 30 px at density 3 gives 10. This
				// value is then used as the height of the thickness preview.
				int size = (int)(penSize / getResources().getDisplayMetrics().density);		// Thickness size
				int TransSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 3);
				
				// Pen kind 0 shows neither the size nor the transparency controls.
				if (SettingInfo.mPenKind == 0) {
					Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
					Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.GONE);
					Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				} else {
					Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.VISIBLE);
					
					// The seekbar is offset by 2 dp so that progress 0 means the 2 dp minimum,
					// e.g. at density 2 a pen size of 20 gives progress 16 and the max becomes
					// mPenMaxSize - 4.
					mPenSizeSeekbar.mControlBar.setProgress((int)(penSize-2.0f*getResources().getDisplayMetrics().density));
					mPenSizeSeekbar.mControlBar.setMax((int)(SettingInfo.mPenMaxSize-2.0f*getResources().getDisplayMetrics().density));
					// A transparency of 1..255 maps to seekbar progress 0..254.
					mTransSeekbar.mControlBar.setProgress(TransSize-1);
					mTransSeekbar.mControlBar.setMax(254);
				}
				
				mPenSizeSeekbar.mControlBar.setVisibility(View.VISIBLE);

				int Index = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);		// Color layout index
				int ColorType = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 2);

				changeSampleViewColor(ColorType, Index);
				resetColorTable();
				// The draw button found in mToolActionId and action button 0 both take the icon of
				// the current pen kind.
				mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setImageResource(CaptureConst.mActionPenKindImageRes[SettingInfo.mPenKind]);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);		// resizing pen size view
				mPenSetViewLayout.setLayoutParams(params);
				mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);
				mActionBtn[0].setImageResource(CaptureConst.mActionPenKindImageRes[SettingInfo.mPenKind]);
				break;
			}
			// The eraser popup shows only size, point sample and button rows. Its shake switch
			// reflects the stored shake-clear setting.
			case 2: {
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.VISIBLE);

				int penSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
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
			// The background popup shows only the color rows and the background buttons. The color
			// layout gets no bottom padding.
			case 1: {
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
			// The color picker popup drops the outer margins and uses a transparent background. It
			// also hides the point layout, the sample views and the default color title.
			case 6: {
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
	 * Replaces mMemoPen with a new pen at the edit size for the current pen kind. The undo button
	 * is synced to the new pen's undo state.
	 */
	private DrawPen getNewMemoPen(){
		mMemoPen = new DrawPen(this, mEditWidth , mEditHeight ,SettingInfo.mPenKind);
		mMemoPen.setFocusable(false);
		mMemoPen.setListener(this);
		setVisibleUndoBtn(mMemoPen.getUndoSize(),mMemoPen.getUndoIndex());
		return mMemoPen;
	}
	/**
	 * Replaces mMemoCropPen with a new crop pen that shows mOrgBitmap at the edit size.
	 */
	private CropPen getNewMemoCropPen(){
		mMemoCropPen = new CropPen(this, mEditWidth , mEditHeight);
		mMemoCropPen.setFocusable(false);
		mMemoCropPen.setImageBitmap(mOrgBitmap);
		return mMemoCropPen;
	}
	/**
	 * The added image is placed on an edit-sized area and starts at the current screen zoom.
	 */
	private AddImage getNewImage(int width, int height, float degree, boolean editmode, int attr, int trans){
		AddImage addImageInfo = new AddImage(this,  mEditWidth , mEditHeight, width, height, degree, editmode, attr, trans);
		addImageInfo.setListener(this);
		addImageInfo.setFocusable(false);

		addImageInfo.setScreenZoomRate(mZoom);
		return addImageInfo;
	}

}
