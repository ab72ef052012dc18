package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.almero.app.skyquicknote.page.customview.SkyPenPreviewImage;

import java.io.File;

public class CaptureEdit extends Activity implements
	View.OnClickListener, SensorEventListener, ColorSpoidListener,
	ColorPickerListener, CropPenListener,
	DrawPenListener, View.OnHoverListener , AddImageListener
{
	private SkyPenPreviewImage mPreviewImage;
	private TextView mZoomInfo;

	private LinearLayout mBtnSubLayout;
	
	private ImageButton[] mNaviBtn;
	private ImageView[] kindBtn;
	
	private ImageButton[] mSubBtn;
	
	private TextView[] mCutBtn;
	private TextView[] mShapeBtn;
	private TextView[] mImgBtn;

	private ViewGroup mMainLayout;
	private ViewGroup mEditLayout;
	private ViewGroup mEditSubLayout;
	private ViewGroup mAniPopupLayout;
	private ViewGroup mEditFaceLayout;
	private int mEditWidth;
	private int mEditHeight;

	private AniPopup mSettingPopup = new AniPopup();

	private int mLayoutViewCnt;
	private boolean mKeyLock;
	
	private String mIntentAction;
	private String mIntentType;
	private ViewGroup mToolBarLayout;
	private int mToolBarOriginalWidth;

	private Uri mMainUri;

	private Uri mCapturePicUri;

	private Toast mToast;

	private ViewGroup mSettingLayout;
	private ScrollView mSettingScrollView;
	private TextView mSettingTitleView;
	private TextView mSettingThickView;
	
	private ImageButton[] mActionBtn;

	private ViewGroup mMenuLayout;
	private LinearLayout mViewOption;
	private ViewGroup mShapeMenuLayout;
	private ViewGroup mCutMenuLayout;
	private ViewGroup mImgMenuLayout;
	
	private float mFlotingPopupX = 0.0f;
	private float mFlotingPopupY = 0.0f;
	private float mFlotingStartX = 0.0f;
	private float mFlotingStartY = 0.0f;
	private LinearLayout mEditBgLayout;
	
	private boolean                 mSetTransMode                      = false;
	
	private void gotoGalleryCrop(int backType, Uri path) {
		// Input that is not an image shows a toast and closes the activity.
		if (!checkImageFile(path)) {
			Util.callToast(mToast, R.string.not_image);
			
			finish();
			return;
		}
		
		String bitForm;
		
		// JPEG output is used only for image/jpeg or image/jpg. Any other type, including a null
		// one, gets PNG.
		if (mIntentType != null &&
			(mIntentType.contentEquals("image/jpeg") || mIntentType.contentEquals("image/jpg"))) {
			bitForm = Bitmap.CompressFormat.JPEG.toString();
		} else {
			bitForm = Bitmap.CompressFormat.PNG.toString();
		}
		
		Window win = getWindow();
		// Without a window nothing is launched and the activity stays open.
		if (win != null) {
			int width = win.getWindowManager().getDefaultDisplay().getWidth();
			int height = win.getWindowManager().getDefaultDisplay().getHeight(); 
	
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(path, mIntentType);
				intent.putExtra("crop", "true");
				// The crop aspect is set to the screen size, so a 1080x1920 display asks for a
				// 1080:1920 region.
				intent.putExtra("aspectX", width);
				intent.putExtra("aspectY", height);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("scale", true);
				// The intent is pinned to one package. If no activity handles it,
				// startActivityForResult throws, and the catch shows an error toast instead.
				intent.setPackage("com.android.gallery3d");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getCropUri());
				intent.putExtra("outputFormat", bitForm);
				startActivityForResult(intent, backType);
			} catch (Exception e) {
				Util.callToast(mToast, R.string.error);
			}
		}
	}
	
	public boolean checkImageFile(Uri path) {
		boolean bResult = false;
	      
		// A null URI, or one with no path, counts as not an image.
		if (path == null || path.toString() == null || path.getPath() == null) {
		    return false;
		}
	
		String Token = path.toString();
	      
		String filepath = path.getPath();
	     
		// Content URIs are resolved to a file path through the MediaStore DATA column before
		// decoding. Any other URI is decoded from its own path.
		if (Token.indexOf("content://") >= 0) {
	       
		    // URIs with this provider path are accepted without being decoded.
		    if (Token.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0) {
		        return true;
		    }
	    
		    Cursor c = getContentResolver().query(path, null, null, null, null);      
		    c.moveToNext();
		    filepath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
		    c.close();
		}
	     
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 128 decodes at 1/128 per side, so this only tests whether the file
		// decodes at all. A 4096x4096 image comes out as 32x32.
		options.inSampleSize = 128;
		Bitmap bit = BitmapFactory.decodeFile(filepath, options);
		
		if (bit != null) {
		    bResult = true;
		}
	      
		return bResult;
	}
	
	private void clearCaptureUri() {
		// Deletes the capture file and clears the field, so a second call does nothing.
		if (mCapturePicUri != null) {
			File file = new File(mCapturePicUri.getPath());
			if (file.exists()) {
				file.delete();
			}
	    
			mCapturePicUri = null;
		}
	}
	
	private Bitmap getRotateBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			int degree = 90;
			// Rotates 90 degrees about the centre, so width and height swap: 800x600 becomes
			// 600x800.
			matrix.postRotate(degree, (((float) bitmap.getWidth()) / 2), (((float) bitmap.getHeight()) / 2));
			try {
				Bitmap rotB = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The result replaces the input only when it is a different instance. On
				// OutOfMemoryError the unrotated input is returned.
				if (!bitmap.equals(rotB)) {
					bitmap = rotB;
				}
			} catch (OutOfMemoryError e) {
				Util.callToast(mToast, R.string.storageshortage);
			}
		}
		return bitmap;
	}
	
	private void initImgBtn() {
		mNaviBtn = new ImageButton[CaptureConst.mEditActionId.length];
		kindBtn = new ImageView[6];

		for (int Index = 0; Index < CaptureConst.mEditActionId.length; Index++) {
			mNaviBtn[Index] = setImageBtn(mNaviBtn[Index], CaptureConst.mEditActionId[Index]);
		}
		
		// The hide-navigation button is shown only when the device has a navigation bar and
		// USE_HIDE_NAVIBAR is set.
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
	 * The incoming Btn is overwritten by the lookup, so callers must store the returned view. The
	 * id must exist in view, or setOnClickListener throws.
	 */
	private TextView setTextBtn(ViewGroup view, TextView Btn, int BtnId) {
		Btn = (TextView)view.findViewById(BtnId);
		Btn.setOnClickListener(this);
		
		return Btn;
	}
	
	/**
	 * Same contract as setTextBtn, but the lookup is inside the given view.
	 */
	private ImageButton setActImageBtn(View view, ImageButton imgBtn, int imgId) {
		imgBtn = (ImageButton)view.findViewById(imgId);
		imgBtn.setOnClickListener(this);
		
		return imgBtn;
	}
	
	/**
	 * Same contract, but the lookup is in the activity's content view.
	 */
	private ImageButton setImageBtn(ImageButton imgBtn, int imgId) {
		imgBtn = (ImageButton)findViewById(imgId);
		
		imgBtn.setOnClickListener(this);
		return imgBtn;
	}
	
	private void setDrawBtnActive(boolean enable) {
		mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setActivated(enable);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setActivated(enable);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// onAttachedToWindow can run more than once. The null check limits view lookup and all
		// init calls to the first attach.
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
			mEditWidth = Util.getScreenWidth(this);
			mEditHeight = Util.getScreenHeight(this);

			mToolBarOriginalWidth = CaptureFeature.TOOLBAR_WIDTH;
			
			mEditSubLayout.getLayoutParams().width = mEditWidth;
			mEditSubLayout.getLayoutParams().height = mEditHeight;
			mEditLayout.getLayoutParams().width = mMainLayout.getLayoutParams().width;
			mEditLayout.getLayoutParams().height = mMainLayout.getLayoutParams().height;
			
			mPreviewImage.setAllwaysShow();
			mMainLayout.setOnHoverListener(this);
			
			mEditLayout.setBackgroundColor(this.getResources().getColor(R.color.white_bg));
			
			setZoomInit();
	
			initToolBarLayout();
			initAniPopupLayout();
			initPage();
			initPenKind();
			initSeekbar();
			initColorTable();
			initPenView();
			initFrameGallery();
			initDesignFrame();

			// The child count is taken after every init step, so views they added are counted.
			mLayoutViewCnt = mMainLayout.getChildCount();
			mKeyLock = false;
			
			showHideNavi(false);

			// EDIT_ICON narrows the toolbar by one button width and EDIT_DESIGN by two. Both use
			// the trans_bg background; every other action gets plain white.
			if (mIntentAction != null &&
				mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON")) {
				mToolBarOriginalWidth = CaptureFeature.TOOLBAR_WIDTH - CaptureFeature.TOOLBAR_BTN;
				mEditBgLayout.setBackgroundResource(R.drawable.trans_bg);
			} else if (mIntentAction != null &&
					   mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")) {
				mToolBarOriginalWidth = CaptureFeature.TOOLBAR_WIDTH - (CaptureFeature.TOOLBAR_BTN * 2);
				mEditBgLayout.setBackgroundResource(R.drawable.trans_bg);
			} else {
				mEditBgLayout.setBackgroundColor(0xffffffff);
			}

			// The gallery crop starts only after all init steps, using request code 5, and only
			// when a main URI is present.
			if (mIntentAction != null &&
				mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_GALLERY") &&
				mMainUri != null) {
				gotoGalleryCrop(5, mMainUri);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initToolBarLayout() {
		mViewOption = (LinearLayout)View.inflate(this, R.layout.tool_bar, null);
		
		int screenWidth = 0;
		Window win = getWindow();
		if (win != null) {
			screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
		}
		// Inserting at index 0 puts the toolbar ahead of any children the layout already holds.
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

		// Every tool button except the last is sized to the toolbar layout's width. The last one
		// keeps its own width, which the pen view calculation below depends on.
		for (Index = 0; Index < CaptureConst.mToolActionId.length -1; Index++) {
			mActionBtn[Index].getLayoutParams().width = mToolBarLayout.getLayoutParams().width;
		}
			
		// The pen view width is a tenth of the screen width less the last button's width, e.g.
		// (1080 - 80) / 10 = 100. When there is no window, screenWidth stays 0.
		mViewOption.findViewById(R.id.PenViewLayout).getLayoutParams().width = (screenWidth - mActionBtn[CaptureConst.mToolActionId.length-1].getLayoutParams().width)/10;
		
		setActionBtn();
		setDrawBtnActive(true);
		mSetTransMode = true;
	}
	
	private void setActionBtn() {
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Draw)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Eraser)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Undo)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Redo)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Bubble)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_BG)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_Image)].setVisibility(View.VISIBLE);
		mActionBtn[Util.findBtn(CaptureConst.mToolActionId, R.id.ImgBtn_CutCurve)].setVisibility(View.VISIBLE);
		
		 // Save starts disabled.
		 setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], false);
		 
		findViewById(R.id.ToolGapLayout).setVisibility(View.GONE);
	}

	private void initAniPopupLayout() {
		mSettingLayout = (ViewGroup)View.inflate(this, R.layout.pen_setting, null);
		mSettingScrollView = (ScrollView)mSettingLayout.findViewById(R.id.SettingScrollView);
		mSettingTitleView = (TextView)mSettingLayout.findViewById(R.id.TitleTextView);
		mSettingThickView = (TextView)mSettingLayout.findViewById(R.id.thickTextView);
		mSettingLayout.findViewById(R.id.KindLayout).getLayoutParams().height = Util.getPxFromDip(this, this.getResources().getInteger(R.integer.PEN_KIND_HEIGHT));	
		mSettingLayout.findViewById(R.id.BrushAddLayout).getLayoutParams().height = Util.getPxFromDip(this, this.getResources().getInteger(R.integer.PEN_SAMPLEVIEW_HEIGHT));	
		mSettingLayout.findViewById(R.id.ColorTableLayout).getLayoutParams().height = Util.getPxFromDip(this, this.getResources().getInteger(R.integer.COLOR_TABLE_HEIGHT));	
		
		
		mShapeMenuLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_img, null);
		mShapeBtn = new TextView[CaptureConst.mShapeItemId.length];
		
		int Index = 0;
		for (Index = 0; Index < CaptureConst.mShapeItemId.length; Index++) {
			mShapeBtn[Index] = setTextBtn(mShapeMenuLayout, mShapeBtn[Index], CaptureConst.mShapeItemId[Index]);
		}
		// Shape, cut and image menu entries start out not activated.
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
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Only popup kind 6 is dragged; for any other kind this returns false so the touch
				// goes on to the view's normal handling.
				if(mSettingPopup.getPopupKind() == 6) {
					float offsetX;
					float offsetY;
					float posX;
					float posY;
		
					// Raw screen coordinates are used because the popup itself moves under the
					// finger, and view-relative coordinates would shift with each translation.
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
						
						// The start point is reset on every move, so each offset is the step since
						// the previous event, not since ACTION_DOWN. Moves at x=100, 105, 112 give
						// offsets 5 then 7.
						mFlotingStartX = eventX;
						mFlotingStartY = eventY;
		
						// Each axis is bounded on its own. A step that would push the popup past
						// an edge of the main layout is dropped only on that axis. For example, a
						// 300-wide popup in a 1080-wide layout accepts posX from 0 to 780.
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
					return true;
				}
				return false;
			}
			
		});
	}

}
