/*
 * Crops an image handed in by an intent and returns the saved crop as the activity result.
 * onCreate decodes the intent's image, shrinking it when it exactly matches SettingInfo.mSize, and
 * builds the gesture detector and the main-thread handler. The first window focus then finds the
 * views and places a CropPen in curve mode, and the action bar buttons rebuild the pen in curve or
 * square mode. The done item runs saveFile on a worker thread, which writes a PNG to a fixed path
 * and posts a message to EditHandler; on success EditHandler returns mCropUri with RESULT_OK and
 * finishes. dispatchTouchEvent and the scale listener share the translation and zoom fields, which
 * are applied to mEditSubLayout.
 */
package com.almero.app.skyquicknote.page;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skyquicknote.CaptureConst;
import com.almero.app.skyquicknote.R;
import com.almero.app.skyquicknote.common.RecycleUtils;
import com.almero.app.skyquicknote.common.SettingInfo;
import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.page.customview.CaptureDialog;
import com.almero.app.skyquicknote.page.customview.CropPen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureCrop extends Activity {
	private ViewGroup mMainLayout;
	
	private CropPen mMemoCropPen;
	private ViewGroup mEditFaceLayout;

	private ViewGroup mEditLayout;
	private ViewGroup mEditSubLayout;
	
	private ImageButton mCropBt;
	private ImageButton mCropSpBt;
	private ImageView mOrgImageView;
	private TextView mTitle;
	
	/**
	 * Set from the loaded bitmap's size on first focus and left at 0 if it failed to load; they
	 * size each CropPen, and saveFile compares against them to spot a whole-image selection.
	 */
	private int mEditWidth;
	private int mEditHeight;
	
	private Uri mCropUri;
	
	private Bitmap mOrgBitmap = null;
	private Bitmap mBgBitmap = null;
	
	/**
	 * One of the CaptureConst.CropMode values; the save thread reads it when it calls saveFile.
	 */
	private int mCropMode;

	private Toast mToast;
	
	private ProgressDialog mDialog;
	private ProgressThread mThread;
	private Handler mHandler;
	private AsyncTask mAsyncTask;

	/**
	 * Running translation applied to mEditSubLayout; mPrevPosX/mPrevPosY hold the last touch point
	 * that a pan step used.
	 */
	private float mTransX = 0.0f;
	private float mTransY = 0.0f;
	private float mPrevPosX;
	private float mPrevPosY;
	private float mTransXOffset = 0.0f;
	private float mTransYOffset = 0.0f;

	/**
	 * mZoom is the zoom committed at the end of a pinch, and mTempZoom the live zoom during one. A
	 * mTempZoom of 0 marks a pinch that has begun but not scaled yet. mMinZoom is the lower clamp.
	 */
	private float mZoom = 1.0f;
	private float mTempZoom = 1.0f;
	private float mMinZoom = 1.0f;

	private Menu mMenu;

	private ScaleGestureDetector mScaleDetector;

	/**
	 * While true, the mode buttons and the home item are ignored, and ACTION_UP disables the done
	 * item.
	 */
	private boolean mSave = false;

	private boolean mLoading = false;

	private String TAG = CaptureConst.TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_crop);
		setTitle(getString(R.string.crop));
		mToast = Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        
		// Only an intent with a MIME type gets its data URI decoded; otherwise mBgBitmap stays
		// null.
		if(getIntent().getType() != null) {
			Uri file_uri = getIntent().getData();
	
			try {
				if(mBgBitmap != null)
				{
					mBgBitmap.recycle();
					mBgBitmap = null;
				}
				mBgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), file_uri);
				// A bitmap exactly the size in SettingInfo.mSize is scaled to 80% on each side.
				// For example, {1080, 1920} gives 864x1536. The source is recycled because the
				// scaled copy is a new bitmap.
				if(mBgBitmap != null && mBgBitmap.getWidth() == SettingInfo.mSize[0]
						&& mBgBitmap.getHeight() == SettingInfo.mSize[1])
				{
					Bitmap temp = Bitmap.createScaledBitmap(mBgBitmap, 
							(int)(SettingInfo.mSize[0] * 0.8),
							(int)(SettingInfo.mSize[1] * 0.8) , true);
					mBgBitmap.recycle();
					mBgBitmap = temp;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();

				// finish() does not end onCreate, so the lines below still run with mBgBitmap left
				// null.
				Util.callToast(mToast, R.string.not_image);
				finish();
			} catch (IOException e) {
				e.printStackTrace();

				Util.callToast(mToast, R.string.not_image);
				finish();
			}

			if(mBgBitmap == null) {
				Util.callToast(mToast, R.string.not_image);
				finish();
			}
		}

		if(mScaleDetector == null)
			mScaleDetector = new ScaleGestureDetector(CaptureCrop.this, ScaleCesture);

		// Built here on the UI thread, so messages the save thread sends are handled on the main
		// looper.
		if(mHandler == null)
			mHandler = new EditHandler();
		
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Views are measured once the window has focus. The null check on mMainLayout makes this
		// setup run only on the first focus change.
		if (mMainLayout == null) {
			mMainLayout = (ViewGroup) findViewById(R.id.mainlayout_edit);
			mEditLayout = (ViewGroup) findViewById(R.id.Edit_Layout);
			mEditSubLayout = (RelativeLayout) findViewById(R.id.EditSubLayout);

			if(mBgBitmap != null) {
				mEditWidth = mBgBitmap.getWidth();
				mEditHeight = mBgBitmap.getHeight();
			}
			
			mThread = new ProgressThread();

			initPage();	
			mCropMode = CaptureConst.CropMode.CURVE;
			initCropPenView(mCropMode);
		}
	}

	/**
	 * Installs the custom action bar with the title and the two mode buttons, drops any existing
	 * pen, and resets zoom and pan to scale 1 and offset 0.
	 */
	private void initPage() {
		getActionBar().setCustomView(R.layout.action_crop);
		getActionBar().setDisplayShowCustomEnabled(true);
		mTitle = (TextView)getActionBar().getCustomView().findViewById(R.id.crop_title);
		mCropBt = (ImageButton)getActionBar().getCustomView().findViewById(R.id.thumb_default_menu_id_crop_cut);
        mCropSpBt = (ImageButton)getActionBar().getCustomView().findViewById(R.id.thumb_default_menu_id_crop_sq);
		
		if(mMemoCropPen != null) {
			mEditSubLayout.removeView(mMemoCropPen);
			mMemoCropPen.clearBitmap();
			mMemoCropPen = null;
		}

		mCropBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mSave) {
					mCropMode = CaptureConst.CropMode.CURVE;
					initCropPenView(mCropMode);
				}
			}
		});

		mCropSpBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mSave) {
					mCropMode = CaptureConst.CropMode.SQUARE;
					initCropPenView(mCropMode);
				}
			}
		});
		setZoomReset();
	}

	private void initEditView(){
		if (mMainLayout == null) {
		}
	}
	
	/**
	 * Also stores the new pen in mMemoCropPen. The pen is sized to the edit dimensions and shows
	 * mBgBitmap.
	 */
	private CropPen getNewMemoCropPen() {
		mMemoCropPen = new CropPen(this, mEditWidth, mEditHeight);
		mMemoCropPen.setFocusable(false);
		mMemoCropPen.setImageBitmap(mBgBitmap);
		return mMemoCropPen;
	}

	/**
	 * Rebuilds the pen from scratch for cropMode: it removes the old view, marks the matching
	 * button as activated, frees the old pen's bitmap, adds a new pen filling mEditSubLayout, and
	 * only then calls setUpCrop.
	 */
	private void initCropPenView(int cropMode) {
		mEditSubLayout.removeView(mMemoCropPen);
		
		initEditView();
		
		if(cropMode == CaptureConst.CropMode.CURVE) {
			mCropBt.setActivated(true);
            mCropSpBt.setActivated(false);
		} else {
			mCropBt.setActivated(false);
            mCropSpBt.setActivated(true);
		}

		if(mMemoCropPen != null) {
			mMemoCropPen.clearBitmap();
			mMemoCropPen = null;
		}
		
		mMemoCropPen = getNewMemoCropPen();
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mEditSubLayout.addView(mMemoCropPen, parms);
		mMemoCropPen.setUpCrop(cropMode);
	}

	@Override
	protected void onDestroy() {
		// Releases the dialog, pen and bitmap before RecycleUtils walks the decor view.
		clearResource();
		
		Window window = getWindow();
		if(window != null) {
			RecycleUtils.recursiveRecycle(window.getDecorView());
		}
		
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void clearResource() {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if(mMemoCropPen != null) {
			mMemoCropPen.clearBitmap();
			mMemoCropPen = null;
		}
		if(mBgBitmap != null) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		mCropBt = null;
		mCropSpBt = null;
		
		mCropUri = null;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.memo_yn_menu, menu);
		// Kept so dispatchTouchEvent can disable the done item later.
		mMenu = menu;
		mMenu.findItem(R.id.action_done).setEnabled(true);

		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean b = false;
		switch (item.getItemId()){
		case android.R.id.home:
			if(!mSave) {
				setResult(RESULT_CANCELED);
                finish();
				b = true;
			}
			break;
		case R.id.action_done:
			// With no pen yet, the tap is consumed and nothing is saved.
			if(mMemoCropPen == null) {
				b = true;
			} else if(!mSave) {
				// Saving runs off the UI thread. The handler gets SAVE_OK_HANDLER_MSG when a path
				// comes back and SAVE_FAIL_HANDLER_MSG when the path is null or anything throws.
				final Thread threadSave = new Thread() {
					@Override
					public void run() {
						try
						{
							String path = saveFile(mCropMode);
							
							if(path != null) {
								mHandler.sendEmptyMessage(CaptureConst.SAVE_OK_HANDLER_MSG);
							} else {
								mHandler.sendEmptyMessage(CaptureConst.SAVE_FAIL_HANDLER_MSG);
							}
						}
						catch(Exception e)
						{
							mHandler.sendEmptyMessage(CaptureConst.SAVE_FAIL_HANDLER_MSG);
						}
					}
				};
				
				// The dialog is shown before the thread starts; EditHandler hides it for both
				// result messages.
				CaptureDialog.showDialog(this);				
				threadSave.start();
				
				b = true;
			}
			break;
		default:
			b = super.onMenuItemSelected(featureId, item);
			break;
		}

		return b;
	}

	/**
	 * Runs on the save thread. It returns the written path, or null when storage is short, the
	 * selection is too small, or the bitmap could not be cut or written.
	 */
	private String saveFile(int cropMode) {
		File f = new File(CaptureConst.SAVE_PATH);
		if(!f.isDirectory()) {
			// mkdir creates only the last directory level of SAVE_PATH.
			f.mkdir();
		}

		String path = null;
		
		if(Util.checkEmptySdcardSpace()) {
			Util.callToast(mToast, R.string.storageshortage);
			return path;
		}
		
		// The file name is fixed, so each save overwrites the previous crop.
		String fileTitle = CaptureConst.CROP_FILENAME;
		path = (CaptureConst.SAVE_PATH + "/" + fileTitle);

		if(cropMode == CaptureConst.CropMode.CURVE || cropMode == CaptureConst.CropMode.SQUARE ) {
			// A selection whose width or height is at most mMinPx is rejected. For example, with
			// mMinPx 20, start X 100 and end X 115 give 15, which is at most 20, so crop_min_fail
			// is shown.
			if(Math.abs(mMemoCropPen.mCut_Start_X - mMemoCropPen.mCut_End_X) <= mMemoCropPen.mMinPx ||
					Math.abs(mMemoCropPen.mCut_Start_Y - mMemoCropPen.mCut_End_Y) <= mMemoCropPen.mMinPx) {
				Util.callToast(mToast, R.string.crop_min_fail);
				return null;
			}

			Bitmap cropBit = null;
			// A start corner at (mEditWidth, mEditHeight) with the end at (0, 0) is treated as
			// selecting the whole image, so mBgBitmap is copied whole.
			if (Float.compare(mMemoCropPen.mCut_Start_X, mEditWidth) == 0 &&
					Float.compare(mMemoCropPen.mCut_Start_Y, mEditHeight) == 0 &&
					Float.compare(mMemoCropPen.mCut_End_X, 0.0f) == 0 &&
					Float.compare(mMemoCropPen.mCut_End_Y, 0.0f) == 0 ) {
				cropBit = Bitmap.createBitmap(mBgBitmap);
			
				//bitmap resize
				if (mEditWidth >= Util.getScreenWidth(this) ||
						mEditHeight >= Util.getScreenHeight(this)) {
					cropBit = Bitmap.createScaledBitmap(cropBit,
						Util.getScreenWidth(this) / 2,
						Util.getScreenHeight(this) / 2, true);
				}
				
				if(!saveBitmap(path, cropBit, CompressFormat.PNG))
					return null;
			} else {
				// Worked case: start (50, 80) and end (250, 300) cut a 200x220 region at (50, 80).
				// Start (250, 80) and end (50, 300) cut the same size at (250, 80).
				try {
					// The region starts at the start corner and its size is the absolute distance
					// between the corners. If the rectangle falls outside the bitmap, createBitmap
					// throws, and the catch shows crop_area_fail and rebuilds the pen on the UI
					// thread.
					cropBit = Bitmap.createBitmap(mMemoCropPen.getBitmapDat(), 
							(int)mMemoCropPen.mCut_Start_X, 
							(int)mMemoCropPen.mCut_Start_Y, 
							(int)Math.abs(mMemoCropPen.mCut_Start_X - mMemoCropPen.mCut_End_X),
							(int)Math.abs(mMemoCropPen.mCut_Start_Y - mMemoCropPen.mCut_End_Y));
					if(!saveBitmap(path, cropBit, CompressFormat.PNG))
						return null;
				} catch (Exception e) {
					Util.callToast(mToast, R.string.crop_area_fail);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initCropPenView(cropMode);
						}
					});
					mSave = false;
					return null;
				}
			}

			// mCropUri is assigned only when a file exists at path. EditHandler later sends it as
			// the result data.
			if(cropBit != null) {
				File file = new File(path);
				if(file.exists() && path != null) {
					if(!file.isDirectory()) {
						file.mkdirs();
					}
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.getStackTrace();
					}

					mCropUri = Uri.fromFile(file);
				}

			}
		}

		// Returns path; any mode other than CURVE or SQUARE returns it without writing a file.
		return path;
	}

	/** True when the bitmap was written and synced to path. */
	private boolean saveBitmap(String path, Bitmap bitmap, CompressFormat fmt) {
		if(path == null)
			return false;

		if(bitmap == null)
			return false;

		File f = new File(path);
		FileOutputStream fos = null;
		boolean written = false;

		try {
			f.createNewFile();
			fos = new FileOutputStream(f);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(fmt, 100, fos);
			fos.flush();
			// Syncing the descriptor pushes the bytes to storage before written becomes true.
			fos.getFD().sync();
			written = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The stream is closed on both success and failure; a failed close does not change the
		// result.
		if(fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return written;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchReturn = false;
		
		// Before the first focus sets up the views, every event goes to normal dispatch.
		if(mMainLayout == null) {
			dispatchReturn = super.dispatchTouchEvent(ev);
		} else {
			// With two or more pointers, the pen's stroke is reset and the event also feeds the
			// pinch detector.
			if(ev.getPointerCount() > 1) {
				try {
					if(mMemoCropPen != null)
						mMemoCropPen.resetDrawing();
					mScaleDetector.onTouchEvent(ev);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			boolean processed = false;

			switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPrevPosX = ev.getX();
				mPrevPosY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if(mSave) {
					mMenu.findItem(R.id.action_done).setEnabled(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning needs two or more pointers and works only on an axis where the zoomed
				// content, layout size times mTempZoom, is larger than the layout.
				if(ev.getPointerCount() > 1) {
					float w = mEditLayout.getWidth() * mTempZoom;
					float h = mEditLayout.getHeight() * mTempZoom;

					// check end point
					{
						// MTRANS_X and MTRANS_Y of the view's matrix give where its scaled
						// top-left corner currently sits relative to its position.
						float[] f = new float[9];
						Matrix m = mEditSubLayout.getMatrix();
						m.getValues(f);
						float x = f[Matrix.MTRANS_X];
						float y = f[Matrix.MTRANS_Y];

						if(w > mEditLayout.getWidth()) {
							// Moving right pans by the finger delta until the left edge would pass
							// 0, then shifts by -x so the edge lands on 0. For example, x = -30
							// and delta 50 give +20, so mTransX grows by 30.
							if(ev.getX() - mPrevPosX > 0) {
								if(Float.compare(x, 0.0f) != 0) {
									if(ev.getX() - mPrevPosX + x  < 0) {
										processed = true;
										mTransX += (ev.getX() - mPrevPosX);
										mPrevPosX = ev.getX();
									} else {
										processed = true;
										mTransX -= x;
										mPrevPosX = ev.getX();
									}
								}
							}else {
								// Moving left is allowed while the new offset stays inside the
								// overflow. For example, with width 1000 and zoom 1.5 the overflow
								// is 500; x = -400 with an 80 px move gives 480 < 500, so the pan
								// applies.
								if( Math.abs(x - (mPrevPosX - ev.getX())) < w - mEditLayout.getWidth()) {
									processed = true;
									mTransX += (ev.getX() - mPrevPosX);
									mPrevPosX = ev.getX();
								}
							}
						}

						if(h > mEditLayout.getHeight()) {
							if(ev.getY() - mPrevPosY > 0) {
								if(y < 0) {
									if(ev.getY() - mPrevPosY + y < 0) {
										processed = true;									
										mTransY += (ev.getY() - mPrevPosY);
										mPrevPosY = ev.getY();
									} else {
										processed = true;
										mTransY -= y;
										mPrevPosY = ev.getY();
									}
								}
							}else {
								if(Math.abs(y - (mPrevPosY - ev.getY())) + mEditLayout.getHeight() < h) {
									processed = true;
									mTransY -= (mPrevPosY - ev.getY());
									mPrevPosY = ev.getY();
								}

							}
						}
					}
				}

				// A consumed pan is not dispatched further, so the pen does not draw from it.
				if(processed) {
					setTransData();
					dispatchReturn = true;
				}
				break;
			}

			if(!processed) {
				dispatchReturn = super.dispatchTouchEvent(ev);
			}
		}
		
		return dispatchReturn;
	}

	/**
	 * The scale is always applied; the translation only when b is true, as when onScale has
	 * adjusted mTransX or mTransY.
	 */
	public void setZoomData(boolean b) {
		mEditSubLayout.setScaleX(mTempZoom);
		mEditSubLayout.setScaleY(mTempZoom);
		if(b) {
			mEditSubLayout.setTranslationX(mTransX);
			mEditSubLayout.setTranslationY(mTransY);
		}
	}

	public void setTransData() {
		mEditSubLayout.setTranslationX(mTransX);
		mEditSubLayout.setTranslationY(mTransY);
	}

	public void setZoomReset() {
		mMinZoom = 1.0f;
		mZoom = 1.0f;
		mTempZoom = 1.0f;
		mTransX = 0.0f;
		mTransY = 0.0f;
		setZoomData(true);
	}

	private OnScaleGestureListener ScaleCesture = new OnScaleGestureListener()
	{
		public boolean onScale(ScaleGestureDetector detector) {
			boolean b = false;

			float w = mEditLayout.getWidth();
			float h = mEditLayout.getHeight();

			// Replaces the 0 set by onScaleBegin with the committed zoom, so ws and hs are the
			// size before this step.
			if(Float.compare(mTempZoom , 0) == 0)
				mTempZoom = mZoom;

			float ws = w * mTempZoom;
			float hs = h * mTempZoom;

			// onScale returns false, so the detector keeps accumulating the factor from the
			// gesture start, and multiplying the committed mZoom gives the absolute zoom. For
			// example, mZoom 2 and factor 1.2 give 2.4, while factor 5 gives 10, which is clamped
			// to 8.
			mTempZoom = mZoom * detector.getScaleFactor();

			if(mTempZoom < mMinZoom)
				mTempZoom = mMinZoom;
			else if(mTempZoom > 8.0f)
				mTempZoom = 8.0f;


			float wd = w * mTempZoom;
			float hd = h * mTempZoom;

			float x = 0.0f;
			float y = 0.0f;

			float f[] = new float[9];

			Matrix m = mEditSubLayout.getMatrix();

			m.getValues(f);

			x = f[Matrix.MTRANS_X];
			y = f[Matrix.MTRANS_Y];

			// Assumes the view grows about its center, so the left edge moves by half the size
			// change. For example, w 1000, ws 1000 and wd 1200 move x by -100.
			if(wd >  ws) {
				x = x - (wd - ws) / 2;
			}else {
				x = x + (ws - wd) / 2;
			}

			if(hd >  hs) {
				y = y - (hd - hs) / 2;
			}else {
				y = y + (hs - hd) / 2;
			}

			// A left edge right of 0 would show a gap, so the translation pulls it back by x.
			// Otherwise, when the content is at least the layout width, the right edge is checked
			// and pulled back in the same way.
			if(x > 0) {
				mTransX -= x;
				b = true;
			}else if(w <= wd) {
				if(Math.abs(x - w) > wd) {
					mTransX += Math.abs(x - w + wd);
					b = true;
				}
			}

			if(y > 0) {
				mTransY -= y;
				b = true;
			}else if( h <= hd){
				if(Math.abs(y - h) > hd) {
					mTransY += Math.abs(y - h + hd);
					b = true;
				}
			}

			setZoomData(b);
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mTempZoom = 0.0f;
			return true;
		}

		// If no onScale ran, the sentinel is replaced by the old zoom; otherwise the live zoom
		// becomes the committed one.
		public void onScaleEnd(ScaleGestureDetector detector) {
			if(Float.compare(mTempZoom , 0) == 0)
				mTempZoom = mZoom;
			else
				mZoom = mTempZoom;
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = false;
		// Before the views are set up, every key-up is consumed.
		if(mMainLayout == null) {
			b = true;
		} else {
			switch(keyCode) {
			// Back cancels even while mSave is true, unlike the home item.
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED);
				finish();
				b = true;
				break;
			case KeyEvent.KEYCODE_MENU:
				b = false;
				break;
			default:
				b = super.onKeyUp(keyCode, event);
				break;
			}
		}

		return b;
	}

	/**
	 * This handler is created in onCreate, so it runs on the main thread. Only SAVE_OK_HANDLER_MSG
	 * sets RESULT_OK with mCropUri and finishes the activity; SAVE_FAIL_HANDLER_MSG just hides the
	 * dialog.
	 */
	private class EditHandler extends Handler {
		public void handleMessage(Message msg) {
			switch(msg.what) {

			case CaptureConst.SAVE_OK_HANDLER_MSG:
				Intent intent=new Intent();

				intent.setData(mCropUri);
				setResult(RESULT_OK, intent);
				
				CaptureDialog.hideDialog();
				finish();
				break;
			case CaptureConst.SAVE_FAIL_HANDLER_MSG:
				CaptureDialog.hideDialog();
				break;
			}
		}
	};

	/**
	 * Runs the same sequence as the done item's thread: saveFile, then a success or failure
	 * message to mHandler depending on the path.
	 */
	private class ProgressThread extends Thread
	{
		public void run() {
			try
			{
				String path = saveFile(mCropMode);

				if(path != null) {
					mHandler.sendEmptyMessage(CaptureConst.SAVE_OK_HANDLER_MSG);
				} else {
					mHandler.sendEmptyMessage(CaptureConst.SAVE_FAIL_HANDLER_MSG);
				}
			}
			catch(Exception e)
			{
				mHandler.sendEmptyMessage(CaptureConst.SAVE_FAIL_HANDLER_MSG);
			}
		}
	};

}
