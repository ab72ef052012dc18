package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AniPopup;
import com.almero.app.skyquicknote.component.AppColorTable;
import com.almero.app.skyquicknote.component.listener.AddImageListener;
import com.almero.app.skyquicknote.component.listener.ColorPickerListener;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;
import com.almero.app.skyquicknote.component.listener.CropPenListener;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;
import com.almero.app.skyquicknote.page.customview.AddItemParent;
import com.almero.app.skyquicknote.page.customview.DrawPen;
import com.almero.app.skyquicknote.page.customview.SkyPenColorPicker;
import com.almero.app.skyquicknote.page.customview.SkyPenColorSpoid;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for editing a capture. It covers drawing, shape, crop, color and background tools plus
 * added pictures and stickers, all driven from the tool bar and the animated setting popup.
 */
public class CaptureEdit extends Activity implements View.OnClickListener,
		SensorEventListener, ColorSpoidListener, ColorPickerListener,
		CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener {

	// layout components
	private ViewGroup mMainLayout;
	private ViewGroup mEditLayout, mEditSubLayout;
	private LinearLayout mEditBgLayout;
	private LinearLayout mViewOption;
	private ImageButton[] mActionBtn;
	private ImageButton[] mSubBtn;
	private ImageButton mSpoidBtn;

	private DrawPen mMemoPen;

	// custom components
	private SkyPenColorPicker mColorPicker;
	private SkyPenColorSpoid mSpoid;

	// animation components
	private AnimationSet mSettingAniSet;

	// instance
	private boolean mBubbleSelected = false;
	private boolean mBgSpoidMode = false;
	private int mBackupPenMode;

	private int mBackupToolMode;
	/**
	 * Stays -1 until a shape is chosen. imgModeonTouch sets 0 circle, 1 rect, 2 line, 3 triangle
	 * and 4 star.
	 */
	private int mBubbleMode = -1;

	// bg set
	private boolean isBgChanged = false;
	private Bitmap mBgBitmap = null;
	private int mEditWidth;
	private int mEditHeight;

	// intent filter
	private String mIntentAction;

	/**
	 * One entry per memo color. The last slot is the custom color picker rather than a fixed
	 * color.
	 */
	private AppColorTable[] mColorSetTable = new AppColorTable[AppColorTable.mMemoColorTable.length];

	// instance
	private AniPopup mSettingPopup = new AniPopup();
	/**
	 * Each item is placed in mEditSubLayout, so it must be removed from there and have its
	 * resources cleared together.
	 */
	private List<AddItemParent> mAddItems = new ArrayList<AddItemParent>();
	private boolean mSetTransMode = false;
	private boolean mDragMode;
	private boolean mToolBarOpen = true;

	private Toast mToast;
	private int mCropActivity;
	
	private int mTransModeColor;
	private boolean isImageMode = false;

	private void changePenMode(int mPenModeSetting) {
		if (mMemoPen != null) {
			// Clear any xfermode and mask filter left by the previous pen kind before setUpPen
			// applies the new one.
			mMemoPen.setPaintXfermode(null);
			mMemoPen.setPaintMaskFilter(null);

			if (mBackupToolMode == 0) {
				// pen kind 5 is the eraser
				if (mPenModeSetting != 5) {
					// The draw button takes focus again only when none of the tool buttons 4 to 7
					// is active.
					if (!mActionBtn[4].isActivated()
							&& !mActionBtn[5].isActivated()
							&& !mActionBtn[6].isActivated()
							&& !mActionBtn[7].isActivated()) {
						mActionBtn[0].setActivated(true);
						setDrawBtnActive(true);
					} else {
						setDrawBtnActive(false);
					}
				} else {
					mActionBtn[0].setActivated(false);
					setDrawBtnActive(false);
				}
			} else {
				// In shape tool mode, keep drawing the last chosen shape.
				mMemoPen.setDrawShape(true, mBubbleMode);
			}// end if - else

			SettingInfo.mPenKind = mPenModeSetting;
			mMemoPen.setUpPen(SettingInfo.mPenKind);
		} // end if
	}

	/**
	 * 배경화면 설정 버튼
	 */
	private void setTransBackground() {
		mEditLayout.setBackgroundResource(R.drawable.trans_bg);
		mEditBgLayout.setVisibility(View.GONE);

		mSetTransMode = true;

	}

	private void setOriginalBackground() {
		mEditBgLayout.setVisibility(View.VISIBLE);
		mSetTransMode = false;
		if (CaptureFeature.USE_EDIT_CAPTURE_LAYOUT) {
			if (mIntentAction != null
					&& mIntentAction
							.contentEquals("com.almero.intent.action.SCREENSHOT_COMPLETE")) {
				// For screenshot intents, a capture shorter than the screen gets a white fill
				// below it. mBgBitmap must be set on this path.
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
		if (mMemoPen != null) {
			// Drop the old pen view so that initPenView builds a fresh, empty one.
			mEditSubLayout.removeView(mMemoPen);
			mMemoPen.clearBitmap();
			mMemoPen = null;
		}
		initPenView();

		// The spoid view is added to mMainLayout as an extra child, so more than one child means
		// it is still open.
		if (mMainLayout.getChildCount() > 1) {
			closeSpoidMode();
		}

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

		if (!mToolBarOpen) {
			if (mActionBtn[0].isActivated()) {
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

		// Clearing never leaves the eraser selected; the pen falls back to kind 1.
		if (mBackupPenMode == 5) {
			mBackupPenMode = 1;
		}

		// Must come after initPenView, because changePenMode does nothing while mMemoPen is null.
		changePenMode(mBackupPenMode);

	}

	private boolean checkAniPopupTouch(View view) {
		boolean isSelected = false;
		int popupMode = mSettingPopup.getPopupState();
		switch (popupMode) {
		// States 2 and 3 share one handler.
		case 1:
			isSelected = settingModeonTouch(view);
			break;
		case 2:
			isSelected = imgModeonTouch(view);
			break;
		case 3:
			isSelected = imgModeonTouch(view);
			break;
		case 4:
			isSelected = addModeonTouch(view);
			break;
		default:
			break;
		}

		return isSelected;
	}

	private boolean settingModeonTouch(View view) {
		boolean isSelected = false;
		int colorIndex = 0;
		// Stops one short, because the last entry is the custom picker slot handled by
		// ImgBtn_ColorPicker.
		for (colorIndex = 0; colorIndex < mColorSetTable.length - 1; colorIndex++) {
			if (view.equals(mColorSetTable[colorIndex].mSetColorView)) {
				isSelected = true;
				// Popup kind 1 colors the background; any other kind colors the current pen.
				if (mSettingPopup.getPopupKind() == 1) {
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
					int type = 0;
					SettingInfo.setPenSetting(penMode, 1, colorIndex);
					SettingInfo.setPenSetting(penMode, 2, type);
					mMemoPen.setUpPen(penMode);
					changeSampleViewColor(type, colorIndex);
				}
				break;
			}
		}
		if (!isSelected) {
			switch (view.getId()) {
			case R.id.ImgBtn_AniPopupClose:
				isSelected = true;
				setToolBarToolMode();
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				break;
			case R.id.ImgBtn_ColorSpoid:
				isSelected = true;
				// The popup closes right after this, so the flag decides later whether the picked
				// color goes to the background or to the pen.
				if (mSettingPopup.getPopupKind() == 1)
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
			case R.id.ImgBtn_AniPopupFloting: {
				isSelected = true;
				if (mMemoPen != null) {
					mMemoPen.setDrawing(true);
				}
				mSettingPopup
						.setPopupKind(6);

				changeSettingValue();
				int screenW = 0;
				// The width is 5/9 of the shorter screen side. For example, 1080x1920 gives 1080 /
				// 9 = 120, so the width is 600.
				if (Util.getScreenWidth(this) > Util.getScreenHeight(this)) {
					screenW = Util.getScreenHeight(this) / 9;
				} else {
					screenW = Util.getScreenWidth(this) / 9;
				}
				mSettingPopup.setLayoutWidth(screenW * 5);
				break;
			}
			case R.id.ImgBtn_ColorPicker:
				isSelected = true;
				this.resetColorTable();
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

	private boolean imgModeonTouch(View view) {
		boolean isSelected = true;
		
		if (mMemoPen != null) {
			mMemoPen.setDrawing(true);
		}
		
		// This runs for every view, including ones that none of the cases below handle.
		changePenMode(SettingInfo.mPenKind);
		
		switch (view.getId()) {
		case R.id.Btn_Cricle:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = 0;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[4].setImageResource(R.drawable.btn_bubble_circle_sel);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_Rect:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = 1;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[4].setImageResource(R.drawable.btn_bubble_rect_sel);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_Line:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = 2;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[4].setImageResource(R.drawable.btn_bubble_line_sel);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_Triangle:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = 3;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[4].setImageResource(R.drawable.btn_img_sticker);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_Star:
			changePenMode(mBackupPenMode);
			mBubbleSelected = true;
			mBubbleMode = 4;

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			mActionBtn[4].setImageResource(R.drawable.btn_img_pic);
			mMemoPen.setDrawShape(true, mBubbleMode);
			break;
		case R.id.Btn_PopCutCur:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			// Turn drag mode off through its own button before cropping starts.
			if (mDragMode)
				onClick(findViewById(R.id.ImgBtn_Drag));
			if (mMemoPen != null) {
				mMemoPen.setDrawing(false);
			}
			initCropPenView(1);
			mActionBtn[0].setActivated(false);
			mActionBtn[1].setActivated(false);
			mActionBtn[4].setActivated(false);
			mActionBtn[7].setImageResource(R.drawable.btn_cut_curve_sel);
			break;
		case R.id.Btn_PopCutSq:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if (mDragMode)
				onClick(findViewById(R.id.ImgBtn_Drag));
			if (mMemoPen != null) {
				mMemoPen.setDrawing(false);
			}
			initCropPenView(2);
			mActionBtn[0].setActivated(false);
			mActionBtn[1].setActivated(false);
			mActionBtn[4].setActivated(false);

			mActionBtn[7].setImageResource(R.drawable.btn_cut_sq_sel);
			break;
		default:
			// Views that aren't handled return here, so drag mode keeps its current state.
			return false;
		}

		if (mDragMode)
			mDragMode = false;

		return isSelected;

	}

	private boolean addModeonTouch(View view) {
		boolean isSelected = false;
		// Without a pen view nothing is handled, and false is returned.
		if (mMemoPen != null) {
			mMemoPen.setDrawing(true);
			switch (view.getId()) {
			case R.id.Btn_Picture:
				isSelected = true;

				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				gotoCameraAlbum(1);
				break;
			case R.id.Btn_Sticker:
				isSelected = true;

				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				gotoSticker();
				break;

			default:
				return false;
			}

			if (mDragMode)
				mDragMode = false;
		}
		return isSelected;
	}

	public void gotoCameraAlbum(int activityType) {

		// This value is kept to match the result to its request. Album requests use code 1 and
		// stickers use code 2.
		mCropActivity = activityType;
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

			startActivityForResult(intent, activityType);

		} catch (Exception e) {
			// This is also reached when no app can answer GET_CONTENT.
			Util.callToast(mToast, R.string.not_excute_app);
		}

	}

	public void gotoCropImage(int backType, Uri data) {
		// A null Uri starts nothing.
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
						CaptureSticker.class), 2);
	}

	public Bitmap resizeTempletBitmap(Uri data) {
		Bitmap retBitmap = null;
		Bitmap tempBitmap = null;

		// Returns null for a null Uri, an empty query result, a non-positive screen size, or any
		// failure while reading or decoding.
		if (data != null && data.toString() != null && data.getPath() != null) {

			String stringUri = data.toString();
			String fName = data.getPath();

			try {
				// These three providers are read as streams. Any other content Uri is resolved to
				// a file path through its "_data" column.
				if (stringUri.indexOf("content://") >= 0) {
					if( stringUri.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0){
						InputStream picInputStream = getContentResolver().openInputStream(data);
						tempBitmap = BitmapFactory.decodeStream(picInputStream);
					}else if(stringUri.indexOf("//gmail-ls/") >= 0 && stringUri.indexOf("@gmail.com/messages/") >= 0
							  && stringUri.indexOf("/attachments") >= 0  && stringUri.indexOf("/BEST/false") >= 0){
						InputStream picInputStream = getContentResolver().openInputStream(data);
						tempBitmap = BitmapFactory.decodeStream(picInputStream);
					}else if(stringUri.indexOf("//com.google.android.apps.photos.content/") >= 0){
						InputStream picInputStream = getContentResolver().openInputStream(data);
						tempBitmap = BitmapFactory.decodeStream(picInputStream);
					}else{
						Cursor cursor = getContentResolver().query(data, null, null, null, null);
		
						if (cursor.getCount() == 0) {
							cursor.close();
							return null;
						} else {
							cursor.moveToNext();
							fName = cursor.getString(cursor.getColumnIndex("_data"));
							cursor.close();
		
							// If the stored path is itself a content Uri, fall back to the Uri
							// path with the 7-character "/image/" prefix cut off.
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
					BitmapFactory.Options cnt = new BitmapFactory.Options();
					if ((nWidth < 640) && (nHeight < 640)) {
						cnt.inSampleSize = 1;
					} else {
						if ((nWidth < 1281) && (nHeight < 1281)) {
							cnt.inSampleSize = 2;
						} else {
							cnt.inSampleSize = 4;
						}
					}

					if (null == tempBitmap) {
						cnt.inSampleSize = 1;
						tempBitmap = BitmapFactory.decodeFile(fName, cnt);
					}

					// The result is always scaled to the edit area size, and the decoded source is
					// recycled right after.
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

		for (int i = 0; i < CaptureConst.mToolActionId.length; i++) {
			// mActionBtn follows the same order as CaptureConst.mToolActionId, so only the
			// matching button ends up active.
			if (CaptureConst.mToolActionId[i] == resId)
				mActionBtn[i].setActivated(true);
			else {
				mActionBtn[i].setActivated(false);
			}
		}
	}
	
	/**
	 * Returns the tool bar to the current tool after a popup closes. Added items leave edit mode
	 * first. Tool mode 1 restores the shape button, the eraser keeps the eraser button, and
	 * anything else restores the draw button with the backed-up pen. Nothing happens without a pen
	 * view.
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
			
			
			if (mBackupToolMode == 1) {
				
				mActionBtn[5].setActivated(false);
				mActionBtn[6].setActivated(false);
				mActionBtn[7].setActivated(false);
				mSettingPopup.setPopupKind(3);
				mActionBtn[4].setActivated(true);
				mActionBtn[0].setActivated(false);
				setDrawBtnActive(false);
				changePenMode(mBackupPenMode);

			} else {
				if (SettingInfo.mPenKind != 5) {
					
					mActionBtn[5].setActivated(false);
					mActionBtn[6].setActivated(false);
					mSettingPopup.setPopupKind(0);
					mActionBtn[7].setActivated(false);
					mActionBtn[0].setActivated(true);
					mActionBtn[4].setActivated(false);
					setDrawBtnActive(true);
					changePenMode(mBackupPenMode);
				} else {
					
					mActionBtn[5].setActivated(false);
					mActionBtn[6].setActivated(false);
					mSettingPopup.setPopupKind(2);
					mActionBtn[1].setActivated(true);
					mActionBtn[7].setActivated(false);
					mActionBtn[4].setActivated(false);
					changePenMode(SettingInfo.mPenKind);

				}
			
			}
		}
	}
}
