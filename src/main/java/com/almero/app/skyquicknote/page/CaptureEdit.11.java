package com.almero.app.skyquicknote.page;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.CaptureFeature;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.adapter.SimpleAdapter;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AniPopup;
import com.almero.app.skyquicknote.component.listener.AddImageListener;
import com.almero.app.skyquicknote.component.listener.ColorPickerListener;
import com.almero.app.skyquicknote.component.listener.ColorSpoidListener;
import com.almero.app.skyquicknote.component.listener.CropPenListener;
import com.almero.app.skyquicknote.component.listener.DrawPenListener;
import com.almero.app.skyquicknote.page.customview.AddImage;
import com.almero.app.skyquicknote.page.customview.AddItemParent;
import com.almero.app.skyquicknote.page.customview.SkyPenColorSpoid;
import com.almero.app.skyquicknote.page.customview.SkyPenPreviewImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaptureEdit extends Activity implements View.OnClickListener, SensorEventListener,
ColorSpoidListener, ColorPickerListener, CropPenListener, DrawPenListener, View.OnHoverListener, AddImageListener{
	
	private AnimationSet mSettingAniSet; 
	private AlertDialog mSelectPopup;
	private Dialog mSharePopup;
	private int mBackupPenMode;
	
	private int mHoverCnt = 0;
	private float mHoverPrevX = 0f;

	private int mEditWidth;
	private int mEditHeight;
	private AddImage template;
	private String mIntentAction;
	private Bitmap mTakeBmp = null;
	private Handler mHandler;
	private Bitmap mBgBitmap = null;
	private ImageButton[] mActionBtn;
	private ImageButton[] mSubBtn;
	private boolean mKeyLock;
	private Toast mToast;
	private Dialog mDialog = null;
	private AniPopup mSettingPopup = new AniPopup();
	private Menu mMenu;

	private ViewGroup mToolBarLayout;
	private ViewGroup mMenuLayout;
	private LinearLayout mEditBgLayout;	
	private ViewGroup mEditSubLayout;
	private LinearLayout mBtnSubLayout;
	private ViewGroup mMainLayout;
	private ImageView mOrgImageView;
	private List<AddItemParent> mAddItems = new ArrayList<AddItemParent>();
	private int mCropMode;


	private float mTransX = 0f;
	private float mTransY = 0f;
	private float mTransXOffset = 0f;
	private float mTransYOffset = 0f;
	private float mZoom = 1.0f;
	private float mTempZoom = 1.0f;
	private float mMinZoom = 1.0f;
	private SkyPenColorSpoid mSpoid;
	private SkyPenPreviewImage mPreviewImage;
	private int mLayoutViewCnt;

	/**
	 * Opens the contacts attach-photo screen for the image at filePath. The window is forced out
	 * of fullscreen while that screen is up; request code 0 makes onActivityResult clear the flag
	 * again. If the contacts activity is missing, the exception is only logged and the flag stays
	 * set.
	 */
	private void setContactIcon(String filePath) {
		try {
			ComponentName comp = new ComponentName("com.android.contacts", "com.android.contacts.activities.AttachPhotoActivity");
			Intent intent = new Intent();
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_ATTACH_DATA);
			intent.putExtra("mimeType", "image/*");
			intent.setData(Uri.parse("file://" + filePath));
			
			Window window = getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 0: {
				Window window = getWindow();
				if (window != null) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
				break;
			}
			case 1:
				if (resultCode == Activity.RESULT_CANCELED) {
					// Cancelling the album pick deactivates the action button at index 6 and
					// returns the toolbar to tool mode.
					mActionBtn[6].setActivated(false);
					setToolBarToolMode();
					break;
				} else if (resultCode == Activity.RESULT_OK) {
					if (intent != null) {
						Uri contentUri = intent.getData();
						// A picked image always goes through the crop step first; its result comes
						// back as request code 3.
						gotoCropImage(3, contentUri );	
					}
				}
				break;
				
			case 2:
				if (resultCode == Activity.RESULT_CANCELED) {
					
				} else if (resultCode == Activity.RESULT_OK) {
					if (mSettingPopup.getPopupState() != 0 ) {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					}
					try {
						// CLIPART_SET is an index into CaptureSticker.mClipartImg, and -1 means
						// nothing was chosen. A bad index is caught below and shown as the
						// not-image toast.
						int resId =  intent.getIntExtra("CLIPART_SET", -1);
						if (resId != -1) {
							Bitmap Clipbitmap = BitmapFactory.decodeResource(getResources(), CaptureSticker.mClipartImg[resId]);
							addImageToCanvas(Clipbitmap, 1);
						}					
					} catch (Exception e) {
						Util.callToast(mToast, R.string.not_image);
						e.printStackTrace();
					}
				}
				break;
				
			case 3:  {
				if (resultCode == Activity.RESULT_CANCELED) {
					if (requestCode == 3) {
						// Cancelling the crop reopens the album so another image can be picked.
						gotoCameraAlbum(1);
					}
					break;
				} else if (resultCode == Activity.RESULT_OK) {
					Uri mCropUri = intent.getData();
					try {
						Bitmap bit = MediaStore.Images.Media.getBitmap(getContentResolver(), mCropUri);
						// Only images larger than the edit area in either dimension are resized.
						// Smaller ones are added at their own size.
						if (bit.getWidth() > mEditWidth || bit.getHeight() > mEditHeight) {
							Bitmap temp = Util.bitmapResize(bit, mEditWidth, mEditHeight);
							addImageToCanvas(temp, 0);
						} else {
							addImageToCanvas(bit, 0);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case 5:
			{
				// The capture URI is cleared before the result is checked, so it is released on
				// both cancel and OK.
				clearCaptureUri();
				
				if (resultCode == Activity.RESULT_CANCELED) {
					if (requestCode == 5) {
						// Cancelling the background crop closes the whole editor.
						finish();
					}
					break;
				} else if (resultCode == Activity.RESULT_OK) {
					try {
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
							// The temporary crop file is deleted once it has been decoded, even if
							// decoding failed.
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
	 * tag 1 is clipart, which is always placed as a 130 dp square; any other tag keeps the
	 * bitmap's own size.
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
			if (tag == 1) {
				bmpWidth = Util.getPxFromDip(this, 130);
				bmpHeight = Util.getPxFromDip(this, 130);
			} else {			
				bmpWidth = mTakeBmp.getWidth();
				bmpHeight = mTakeBmp.getHeight();
			}
			img = getNewImage(bmpWidth, bmpHeight, 0f, true, 0, 0xFE);

			Window win = getWindow();
			if (win != null) {
				int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
				int screenHeight = win.getWindowManager().getDefaultDisplay().getHeight();
				
				// Centres the item on the screen, scaled by mMinZoom. For example, with a screen
				// width of 720, a bitmap width of 300 and a zoom of 1, x = 360 - 150 = 210. y is
				// also raised by 23 dp. The halves use integer division.
				int x = (int) ((screenWidth / 2 - (bmpWidth / 2)*mMinZoom)); 
				int y = (int) ((((screenHeight / 2) - (bmpHeight / 2) *mMinZoom)- (Util.getPxFromDip(this, 23) * mMinZoom))); 
				img.setStartPos(x, y);
				img.setImgAdd(mTakeBmp, false);
				mAddItems.add(img);
				// The new item is the last in mAddItems, so index size - 1 is put into edit mode
				// before its view is added.
				setItemEditMode(mAddItems.size() - 1, true);
				mEditSubLayout.addView(img);

				setToolBarToolMode();
				setBtnEnable(mSubBtn[Util.findBtn(CaptureConst.mSubActionId, R.id.ImgBtn_Save)], true);
			}
		}
	}

	@Override
	public void setSpoidColor(int color) {
		// A spoid colour of 0 falls back to the pen colour stored in the settings for the current
		// pen kind.
		if (mSpoid.getColor() != 0) {
			setColor(color);
		} else {
			setColor(SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1));
		}

		if (mMenuLayout.getVisibility() == View.GONE) {
			AnimationSet aniset = new AnimationSet(true);
			Util.toolBarShowAni(aniset, mMenuLayout.getWidth());
			mMenuLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void setSpoidSampleColor(int color) {
		changeSampleViewColor(1, color);

	}
	@Override
	public void setPickerColor(int color) {
		setColor(color);

	}
	@Override
	public void setPickerSampleColor(int color) {
		changeSampleViewColor(1, color);
	}
	
	private void closeSpoidMode() {
		// Views at index mLayoutViewCnt and above belong to the spoid overlay. Nothing is removed
		// unless the layout has more children than that base count.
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
	 * Scale is always applied. Translation is applied only when trans is true, so a zoom gesture
	 * can keep the current offset.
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
	 * Requires mBgBitmap to be set. A background shorter than the screen gets a vertical offset of
	 * half the gap. For example, a screen height of 1280 and a bitmap height of 1000 give tempY =
	 * 140.
	 */
	public void setZoomInit() {
		Window win = getWindow();
		if (win != null) {
			int screenHeight = win.getWindowManager().getDefaultDisplay().getHeight(); 
			int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth(); 
			float canvasWidth = mEditWidth;
			float canvasHeight = mEditHeight;
			float tempY = 0;
			
			mPreviewImage.setViewData(screenWidth, screenHeight);	
			
			mMinZoom = 1f;

			if (mBgBitmap.getHeight() < screenHeight) {
				tempY = (screenHeight - mBgBitmap.getHeight()) / 2;
			}

			View view = findViewById(R.id.EditFaceLayout);
			// Images edited from the gallery get a face layout that fills the screen. Other images
			// get a face layout sized to the canvas at mMinZoom.
			if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skyquicknote.action.EDIT_GALLERY") ) {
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
					if (mIntentAction != null && mIntentAction.contentEquals("com.almero.intent.action.SCREENSHOT_COMPLETE") 
							&& mBgBitmap.getHeight() * mMinZoom < screenHeight) {
						mEditBgLayout.setTranslationY(tempY);
					}
				}
			}
		
			mZoom = mMinZoom;
			mTempZoom = mMinZoom;
			mTransXOffset = 0;
			mTransY = 0;
			mTransX =0;

			setZoomData(true);
		}
	}
	public void setZoomReset() {
		mZoom = 1f;
		mTempZoom = 1f;
		mTransX = mTransY = 0f;
		mTransXOffset = mTransYOffset = 0;
		setZoomData(true);
	}
	
	/**
	 * Does nothing while the share popup exists; mSharePopup is reset to null only by its dismiss
	 * listener. Matching targets are looked up with the original intent, not with the launcher
	 * category added.
	 */
	private void onCreateChooseMemu(final Intent intent) {
		if (mSharePopup == null) {
			if (mSelectPopup != null && mSelectPopup.isShowing()) {
				mSelectPopup.dismiss();
			}
			
			PackageManager mPm = getPackageManager();
			final Intent resolvedIntent = new Intent(intent);
		    resolvedIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    final List<ResolveInfo> list = mPm.queryIntentActivities(intent, 0);
		    if (list.size() > 0) {
				// With a single match, the target is started directly and no chooser is shown.
				if (list.size() > 1) {
					ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(mPm);
					Collections.sort(list, rComparator);
					
					for (int i = 0; i < list.size(); i++) {
						ResolveInfo info = list.get(i);
						// One package is dropped from the choices. Only its first match is
						// removed.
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
						// Icons are bounded to 30 dp so every row is the same height.
						itemsIcon[i].setBounds(0, 0, Util.getPxFromDip(this, 30), Util.getPxFromDip(this, 30));
					}
					
					SimpleAdapter adapter = new SimpleAdapter(this, itemsIcon, items);
					mSharePopup = new AlertDialog.Builder(CaptureEdit.this)
					.setTitle(getString(R.string.sendtitle))
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The file is saved only when a target is chosen. Its media store row
							// is then found by its _data path, so the stream is sent as a content
							// URI rather than a file URI.
							String filePath = saveFile(mCropMode);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
							
							Uri fileUri = Uri.parse("file://" + filePath);
							filePath = fileUri.getPath();

							Cursor imageFile = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { String.valueOf(filePath) }, null);
							
							
							if (imageFile != null) {
								if (imageFile.getCount() > 0) {
									imageFile.moveToNext();
									int columnIdx = imageFile.getInt(0);
									imageFile.close();

									Uri uri = ContentUris.withAppendedId(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											columnIdx);
									
									resolvedIntent.setType("image/png");
									resolvedIntent.putExtra(Intent.EXTRA_STREAM, uri);
									// which indexes the sorted and filtered list, which is in the
									// same order as the adapter's items.
									startResolvedActivity(resolvedIntent, list.get(which));
								}
								imageFile.close();
							}
						}
					}).create();
					mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mSharePopup = null;
						}
					});
					mSharePopup.show();
					
					
				} else {
					startResolvedActivity(resolvedIntent, list.get(0));
				}
		    }
		}
	}

	private void startResolvedActivity(Intent intent, ResolveInfo info) {
		ActivityInfo ai = info.activityInfo;
		intent.setComponent(new ComponentName(
				ai.applicationInfo.packageName, ai.name));
		startActivity(intent);
	}
	
	
	/**
	 * One non-cancelable progress dialog is reused until hideDialog drops it. The next call then
	 * builds a new one for the given context.
	 */
	public void showDialog(Context context) {
		if (mDialog == null) {
			mDialog = new Dialog(context, R.style.my_progress_dialog);
			ProgressBar pb = new ProgressBar(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mDialog.addContentView(pb, params);
			mDialog.setCancelable(false);
		}
		mDialog.show();
	}
	
	public void hideDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	// Repeated wide horizontal hover strokes toggle between the eraser and the pen
	@Override
	public boolean onHover(View view, MotionEvent event) {
		// Hover gestures are ignored in every crop mode except 0.
		if (mCropMode != 0) { 
			return false;
		}
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_HOVER_MOVE: {
				// Only horizontal hover moves of more than 300 px between events count as a
				// stroke.
				if (Math.abs(mHoverPrevX - event.getX()) > 300) {
					if (mHoverCnt > 4) {
						mHandler.sendEmptyMessage(3);
						mHoverPrevX = event.getX();
						return false;
					}
					
					if (mHoverCnt == 0) {
						// The first counted stroke schedules handler message 3 after 400 ms.
						mHandler.sendEmptyMessageDelayed(3, 400);
					}
					
					mHoverCnt++;
					// The fourth stroke toggles between the eraser (pen kind 5) and the backed-up
					// pen, then resets the count. A backed-up kind of 5 is replaced by 1 so that
					// the toggle cannot land on the eraser again.
					if (mHoverCnt >= 4) {
						if (SettingInfo.mPenKind != 5) {
							setFocusActionBtn(R.id.ImgBtn_Eraser);
							changePenMode(5);
						} else {
							setFocusActionBtn(R.id.ImgBtn_Draw);
							if (mBackupPenMode == 5) {
								mBackupPenMode = 1;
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
	
	@Override
	public void setBtnVisible(boolean set) {
		// Showing is delayed by 500 ms, and any pending show is cancelled first, so repeated calls
		// restart the delay. Hiding cancels a pending show and takes effect at once.
		if (set) {
			if (mHandler != null) {
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 500);
			}
		} else {
			if (mHandler != null) 
				mHandler.removeMessages(1);
			mToolBarLayout.setVisibility(View.INVISIBLE);
			mBtnSubLayout.setVisibility(View.GONE);
		}
	}
	

}
