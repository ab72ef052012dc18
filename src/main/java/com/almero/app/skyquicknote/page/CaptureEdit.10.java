package com.almero.app.skyquicknote.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.listener.AddImageListener;
import com.almero.app.skyquicknote.component.listener.ColorPickerListener;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;
import com.almero.app.skyquicknote.component.listener.CropPenListener;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;
import com.almero.app.skyquicknote.page.customview.AddItemParent;
import com.almero.app.skyquicknote.page.customview.CropPen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CaptureEdit extends Activity implements
		View.OnClickListener, SensorEventListener, ColorSpoidListener,
		ColorPickerListener, CropPenListener, DrawPenListener,
		View.OnHoverListener, AddImageListener {

	private int mEditWidth, mEditHeight, mDesignRate;
	private ViewGroup mEditLayout;
	private ViewGroup mEditSubLayout;
	private ImageView mIconFrameImageView;
	private LinearLayout mEditBgLayout;
	private Bitmap mBgBitmap = null;
	private AlertDialog mSelectPopup;
	private Dialog mSharePopup;
	private List<AddItemParent> mAddItems = new ArrayList<AddItemParent>();
	private boolean mKeyLock, mSetTransMode = false, isImageMode = false;
	private int mIconFrameIndex, mIconFrameSize_Height, mIconFrameSize_Width;
	private int mTransModeColor, mCropMode, desWidth, desHeight;
	private Handler mHandler;
	private Uri mTempUri;
	private CropPen mMemoCropPen;
	private String mPhoneNumber, mIntentAction;
	private Toast mToast;

	/**
	 * Picks how to save from mIntentAction. Message, email and GET_CONTENT save on a thread and
	 * post 6 on success or 5 on failure. EDIT_ICON and EDIT_DESIGN save on the calling thread and
	 * finish with the result. Any other action saves on a thread and posts 4 on success or 5 on
	 * failure.
	 */
	private void wayToSave() {
		showDialog(this);
		if (isImageMode && mAddItems != null) {
			for (int i = 0; i < mAddItems.size(); i++) {
				setItemEditMode(i, false);
				isImageMode = false;
			}
		}
		if (mIntentAction != null
				&& (mIntentAction
						.contentEquals("com.almero.app.skyquicknote.action.EDIT_MESSAGE")
						|| mIntentAction
								.contentEquals("android.intent.action.GET_CONTENT") || mIntentAction
							.contentEquals("com.almero.app.skyquicknote.action.EDIT_EMAIL"))) {
			// With the background hidden and no transparent mode, the layout is filled with
			// mTransModeColor so the capture does not come out transparent.
			if (!mEditBgLayout.isShown() && !mSetTransMode)
				mEditSubLayout.setBackgroundColor(mTransModeColor);
			Thread threadSave = new Thread() {
				public void run() {
					try {
						if (saveFile(mCropMode) != null) {
							mHandler.sendEmptyMessage(6);
						} else {
							// mKeyLock is cleared only when saveFile returns null.
							mKeyLock = false;
							mHandler.sendEmptyMessage(5);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(5);
					}
				}
			};
			threadSave.start();
		} else if (mIntentAction != null
				&& mIntentAction
						.contentEquals("com.almero.app.skyquicknote.action.EDIT_ICON")) {
			if (!mEditBgLayout.isShown() && !mSetTransMode)
				mEditSubLayout.setBackgroundColor(mTransModeColor);
			final Intent sendIntent = new Intent();
			final Bitmap mask = BitmapFactory.decodeResource(getResources(),
					CaptureConst.mIconFrameMaskRes[mIconFrameIndex]);
			Bitmap iconBit;
			final int mIconSizeWidth = Util.getPxFromDip(this, 48);
			final int mIconSizeHeight = Util.getPxFromDip(this, 48);
			iconBit = saveIcon();

			// The activity finishes only when the mask decodes. Otherwise it stays open.
			if (mask != null) {
				Bitmap crop = Util.cropMasking(this, iconBit, mask,
						mIconSizeWidth, mIconSizeHeight, PorterDuff.Mode.DST_OUT);
				sendIntent.putExtra("data", crop);
				setResult(RESULT_OK, sendIntent);
				hideDialog();
				finish();
			}
		} else if (mIntentAction != null && mIntentAction
						.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")) {
			if (!mEditBgLayout.isShown() && !mSetTransMode)
				mEditSubLayout.setBackgroundColor(mTransModeColor);
			if (saveFile(mCropMode) != null) {
				Intent sendIntent = new Intent();
				sendIntent.putExtra("data", getFileUri());

				setResult(RESULT_OK, sendIntent);

				hideDialog();
				finish();
			}
		} else {
            if (!mEditBgLayout.isShown()) {
            	if (!mSetTransMode)
            		mEditSubLayout.setBackgroundColor(mTransModeColor);
			}else{
				// A screenshot shorter than the screen gets a white fill behind it.
				if (mEditBgLayout.isShown()
						&& CaptureFeature.USE_EDIT_CAPTURE_LAYOUT
		                && mIntentAction != null
		                && mIntentAction
						.contentEquals("com.almero.intent.action.SCREENSHOT_COMPLETE")
						&& mBgBitmap.getHeight() < Util.getScreenHeight(this)) {
					mEditSubLayout.setBackgroundColor(Color.WHITE);
				} 
            }
			Thread threadSave = new Thread() {
				public void run() {
					try {
						if (saveFile(mCropMode) != null)
							mHandler.sendEmptyMessage(4);
						else {
							mKeyLock = false;
							mHandler.sendEmptyMessage(5);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(5);
					}
				}
			};
			threadSave.start();
		}
	}

	private Bitmap saveIcon() {
		Bitmap bitmap, saveBit = null;
		float[] mTmpFloats = new float[9];
		mEditLayout.setBackgroundResource(R.drawable.trans_bg);
		mEditBgLayout.setVisibility(View.GONE);
		bitmap = Util.getLayoutBitmap(mEditSubLayout, mEditWidth, mEditHeight);
		Matrix matrix = mEditSubLayout.getMatrix();
		matrix.getValues(mTmpFloats);
		// Scales the capture by the view's current scale so it matches on-screen pixel offsets.
		// For example, 720x1280 at scale 0.5 becomes 360x640.
		Bitmap resize = Util.bitmapResize(bitmap, (int) (mEditWidth * mTmpFloats[Matrix.MSCALE_X]), 
				(int) (mEditHeight * mTmpFloats[Matrix.MSCALE_Y]));

		int[] locCanvas = new int[2];
		mEditSubLayout.getLocationOnScreen(locCanvas);

		int[] locIcon = new int[2];
		mIconFrameImageView.getLocationOnScreen(locIcon);

		int cutX = 0;
		int cutY = 0;
		// The crop origin is the icon frame's screen position relative to the canvas, clamped at
		// 0. The frame size must fit inside the resized bitmap, or createBitmap throws.
		cutX = (locIcon[0] - locCanvas[0] > 0) ? locIcon[0] - locCanvas[0] : 0 ;
		cutY = (locIcon[1] - locCanvas[1] > 0) ? locIcon[1] - locCanvas[1] : 0 ;
		saveBit = Bitmap.createBitmap(resize, cutX, cutY,mIconFrameSize_Width,mIconFrameSize_Height);
		// createBitmap can hand back the source itself, so the source is recycled only when a
		// distinct bitmap came back.
		if(resize != null && !resize.equals(saveBit)){
			resize.recycle();
		}
		final Bitmap mask = BitmapFactory.decodeResource(getResources(),CaptureConst.mIconFrameMaskRes[mIconFrameIndex]);
		if (mask != null) {
			int mIconSizeWidth = Util.getPxFromDip(this, 48);
			int mIconSizeHeight = Util.getPxFromDip(this, 48);
			if (mIntentAction
					.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")) {
				// Integer division, e.g. 300 / 2 = 150. mDesignRate must be non-zero before an
				// EDIT_DESIGN save, since a zero rate throws ArithmeticException.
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
	 * Returns null only when storage is short or the crop is rejected. Otherwise it returns the
	 * path even when capture or writing failed; in that case only the toast differs. cropMode 0
	 * saves the whole edit layout, and any other value saves the crop pen's region.
	 */
	private String saveFile(int cropMode) {
		Bitmap bitmap = null;
		File file;
		int msg = -1;
		String filePath = null, date, fileTitle;
		String tempPath = CaptureConst.SAVE_PATH;
		String tempTitle = "Drawing_";
		float[] mTmpFloats = new float[9];

		if (mIntentAction != null
				&& mIntentAction
						.contentEquals("com.almero.app.skyquicknote.action.EDIT_CALL_DRAW")) {
			tempTitle = mPhoneNumber + "_";
			tempPath = CaptureConst.SAVE_PATH_CALL;
		}

		file = new File(tempPath);

		if (!file.isDirectory()) {
			file.mkdir();
		}

		if (Util.checkEmptySdcardSpace()) {

			Util.callToast(mToast, R.string.storageshortage);

			return filePath;

		} else {
			// Names the file with second resolution, e.g. "Drawing_" + yyyyMMdd_kkmmss + ".png".
			// Two saves in the same second get the same path, and the second overwrites the first.
			date = DateFormat.format("yyyyMMdd_kkmmss",
					System.currentTimeMillis()).toString();
			fileTitle = tempTitle + date;
			filePath = tempPath + "/" + fileTitle;

			if (cropMode == 0) {
				if (mIntentAction != null
						&& mIntentAction
								.contentEquals("com.almero.app.skyquicknote.action.EDIT_CALL_DRAW")) {
					if (mEditBgLayout.isShown()) {
						bitmap = Util.getLayoutBitmap(mEditSubLayout,
								mEditWidth, mEditHeight);
						filePath += ".png";
						saveBitmap(filePath, bitmap,
								Bitmap.CompressFormat.PNG);
					} else {
						if (mSetTransMode) {
							mEditLayout.setBackgroundResource(R.drawable.trans_bg);
							mEditBgLayout.setVisibility(View.GONE);
						}

						bitmap = Util.getLayoutBitmap(mEditSubLayout,
								mEditWidth, mEditHeight);
						filePath += ".png";
						saveBitmap(filePath, bitmap,
								Bitmap.CompressFormat.PNG);
					}
				} else if (mIntentAction != null
						&& mIntentAction
								.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")) {
					mEditLayout.setBackgroundResource(R.drawable.trans_bg);
					mEditBgLayout.setVisibility(View.GONE);
					
					// Same rule: desWidth and desHeight are divided by mDesignRate, so the rate
					// must be non-zero before this branch runs.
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
								.contentEquals("com.almero.app.skyquicknote.action.EDIT_DESIGN")) {
							int mIconSizeW = desWidth / getDesingRate();
							int mIconSizeH = desHeight / getDesingRate();
							iconBit = Util.cropMasking(this, saveBit, mask, mIconSizeW,
									mIconSizeH, PorterDuff.Mode.DST_OUT);
						} else {
							iconBit = Util.cropMasking(this, saveBit, mask, mIconSizeWidth,
									mIconSizeHeight, PorterDuff.Mode.DST_OUT);
						}
						filePath += ".png";
						saveBitmap(filePath, iconBit, Bitmap.CompressFormat.PNG);
					}
				} else {
					if (mEditBgLayout.isShown()) {
						bitmap = Util.getLayoutBitmap(mEditSubLayout,mEditWidth, mEditHeight);
						filePath += ".png";
						saveBitmap(filePath, bitmap, Bitmap.CompressFormat.PNG);

					} else {
						if (mSetTransMode) {
							mEditLayout
									.setBackgroundResource(R.drawable.trans_bg);
							mEditBgLayout.setVisibility(View.GONE);
						}

						bitmap = Util.getLayoutBitmap(mEditSubLayout,
								mEditWidth, mEditHeight);
						filePath += ".png";
						saveBitmap(filePath, bitmap,
								Bitmap.CompressFormat.PNG);
					}
				}
			} else {
				// A crop is refused when either side spans no more than mMinPx, or when the start
				// sits exactly at (mEditWidth, mEditHeight) while the end sits at (0, 0).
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
				try {
					// The origin is always the start point, and the size is the absolute
					// difference. If the start lies right of or below the end, the region can run
					// past the bitmap. createBitmap then throws, and the catch shows a toast and
					// resets the crop pen.
					bitmap = Bitmap.createBitmap(
							mMemoCropPen.getBitmapDat(),
							(int) mMemoCropPen.mCut_Start_X,
							(int) mMemoCropPen.mCut_Start_Y,
							(int) (Math.abs(mMemoCropPen.mCut_Start_X
									- mMemoCropPen.mCut_End_X)),
							(int) (Math.abs(mMemoCropPen.mCut_Start_Y
									- mMemoCropPen.mCut_End_Y)));
					filePath += ".png";
					saveBitmap(filePath, bitmap, Bitmap.CompressFormat.PNG);
				} catch (Exception e) {

					Util.callToast(mToast, R.string.crop_area_fail);
					initCropPenView(cropMode);
					return null;
				}
			}
			if (bitmap != null) {
				File f = new File(filePath);
				if (f.exists() && filePath != null) {

					long currTime = System.currentTimeMillis();
					String fileName = filePath.substring(filePath
							.lastIndexOf("/") + 1);

					ContentValues values = new ContentValues();
					values.put(Images.Media.DATA, filePath);
					values.put(Images.Media.TITLE, fileName);
					values.put(Images.Media.DISPLAY_NAME, fileName);
					values.put(Images.Media.DESCRIPTION, "");
					values.put(Images.Media.DATE_TAKEN, currTime);
					// DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in
					// seconds. For example, 1,700,000,000,123 ms becomes 1,700,000,000.
					values.put(Images.Media.DATE_ADDED, currTime / 1000);
					values.put(Images.Media.DATE_MODIFIED, currTime / 1000);
					values.put(Images.Media.MIME_TYPE, "image/png");
					values.put(Images.Media.ORIENTATION, 0);
					values.put(Images.Media.SIZE, f.length());
					Uri result = getContentResolver().insert(
							Images.Media.EXTERNAL_CONTENT_URI, values);
					// Kept so the EDIT_DESIGN branch of wayToSave can return this content Uri as
					// "data".
					sendFileUri(result);
					if (mIntentAction != null
							&& mIntentAction
									.contentEquals("com.almero.app.skyquicknote.action.EDIT_CALL_DRAW")) {
						msg = R.string.file_save_call;
					} else {
						msg = R.string.file_save_draw;
						
					}
					bitmap.recycle();
					// In EDIT_DESIGN, wayToSave calls setResult again afterwards, which replaces
					// this intent. Only "data" is returned there.
					sendFilePath(filePath);
				} else {
					msg = R.string.file_savefail;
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

	private void saveBitmap(String filePath, Bitmap bitmap,
			Bitmap.CompressFormat pngFormat) {

		if (filePath != null && bitmap != null) {
			File f = new File(filePath);
			FileOutputStream out = null;
			try {
				f.createNewFile();
				// The second argument false applies the permission to every user, not just the
				// owner.
				f.setReadable(true, false);
				f.setWritable(true, false);
				f.setExecutable(true, false);
				out = new FileOutputStream(f);
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(pngFormat, 100, out);
				out.flush();
				// Syncs to disk so the later f.length() in saveFile reports the written size.
				// Errors are only printed, and the caller detects failure through f.exists().
				out.getFD().sync();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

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

	private void setBtnEnable(ImageButton btn, boolean enable) {
		if (btn == null) {
			return;
		}
		btn.setEnabled(enable);
		if (enable) {
			btn.setAlpha(255);
		} else {
			// 50 out of 255 shows a disabled button at about 20% opacity.
			btn.setAlpha(50);
		}
	}

	public void callSetBgPopup() {
		if (mSelectPopup != null)
			if (mSelectPopup.isShowing())
				mSelectPopup.dismiss();
		// Acts as a toggle. An open share popup is only dismissed; otherwise the select popup is
		// rebuilt.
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
					// Index 0 is the background item and index 1 the contact item, and each choice
					// first saves a new file.
					if (which == 0)
						setWallPaper(saveFile(mCropMode));
					else if (which == 1)
						setContactIcon(saveFile(mCropMode));

				}
			}).show();
		}
	}

	private void setWallPaper(String filePath) {
		try {
			// Targets one specific gallery component. If it is absent, the exception is printed
			// and nothing else happens.
			ComponentName component = new ComponentName("com.android.gallery3d",
			"com.android.gallery3d.app.Wallpaper");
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

}
