/*
 * Robolectric tests, on a 360 by 640 dp portrait xxhdpi screen (1080 by 1920 px) with native
 * graphics. They cover the editor's crop tools, pictures and stickers added as movable items, and
 * the crop screen run on its own. Before each test the storage is given room and the save folder
 * is emptied, so a save leaves exactly one file to find. Saving and cropping finish later, behind
 * the busy dialog. The tests therefore poll the main looper with short sleeps until a dialog
 * hides, a toast appears or the activity finishes, and fail after about five seconds.
 */
package com.almero.app.skyquicknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.almero.app.skyquicknote.common.Util;
import com.almero.app.skyquicknote.component.AddItemInfoByte;
import com.almero.app.skyquicknote.page.CaptureCrop;
import com.almero.app.skyquicknote.page.CaptureEdit;
import com.almero.app.skyquicknote.page.CaptureSticker;
import com.almero.app.skyquicknote.page.customview.AddImage;
import com.almero.app.skyquicknote.page.customview.CropPen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Crop in the editor, pictures and stickers as items, and the crop screen on its own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi", shadows = Phone.RealPictures.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {

	@Before
	public void roomOnTheCard() {
		// Registers block totals, free blocks and available blocks for the external storage root,
		// so the save code finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// listFiles is null when the folder does not exist yet, and the loop's guard covers that
		// case.
		File[] old = new File(CaptureConst.SAVE_PATH).listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	@Test
	public void cropInTheEditorSavesOnlyTheSelection() throws Exception {
		CaptureEdit edit = Phone.blankEditor();
		Phone.tap(edit, R.id.ImgBtn_CutCurve);
		Phone.tap(edit, R.id.Btn_PopCutSq);
		// Crop mode 2 is the square cut and mode 1 the free shape, as the next test shows.
		assertEquals(2, cropPen(edit).getCropMode());
		assertTrue(edit.findViewById(R.id.ImgBtn_Save).isEnabled());

		// The drag from (300, 500) to (700, 800) in window px selects 400 by 300. That is the size
		// of the saved file, and the middle of the blank page is white.
		Phone.dragDrawn(edit, 300, 500, 700, 800);
		Phone.tap(edit, R.id.ImgBtn_Save);
		Bitmap saved = decode(awaitSaved());
		assertEquals(400, saved.getWidth());
		assertEquals(300, saved.getHeight());
		assertEquals(0xffffffff, saved.getPixel(200, 150));
	}

	@Test
	public void tooSmallAFreeShapeGivesCropMinFail() throws Exception {
		CaptureEdit edit = Phone.blankEditor();
		Phone.tap(edit, R.id.ImgBtn_CutCurve);
		Phone.tap(edit, R.id.Btn_PopCutCur);
		assertEquals(1, cropPen(edit).getCropMode());

		// A shape of only 10 by 5 px is too small: the save gives crop_min_fail and writes no
		// file.
		Phone.dragDrawn(edit, 500, 900, 510, 905);
		Phone.tap(edit, R.id.ImgBtn_Save);
		awaitToast(edit.getString(R.string.crop_min_fail));
		assertEquals(0, new File(CaptureConst.SAVE_PATH).list().length);
	}

	@Test
	public void pickedPictureGoesThroughCropOntoThePage() throws Exception {
		CaptureEdit edit = Phone.blankEditor();
		Phone.tap(edit, R.id.ImgBtn_Image);
		Phone.tap(edit, R.id.Btn_Picture);
		// The picture button asks for any image with request code 1. The pick's result then starts
		// the crop screen with code 3, and the sticker button uses code 2.
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(1, pick.requestCode);

		Uri picture = Phone.picture(400, 300, 0xff0000ff);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult cropping = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(CaptureCrop.class.getName(), cropping.intent.getComponent().getClassName());
		assertEquals(3, cropping.requestCode);

		CaptureCrop crop = openCrop(cropping.intent);
		shadowOf(crop).clickMenuItem(R.id.action_done);
		awaitFinish(crop);
		// The crop screen's own result is handed back to the editor, as the system does once it
		// finishes.
		shadowOf(edit).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		ShadowLooper.idleMainLooper();
		Bitmap shown = onlyItem(edit).getImgAdd();
		// The item's bitmap is the picture plus the gap getPxFromDip gives for 2, so it is 400 +
		// gap wide. The pixel near the picture's middle stays blue.
		int gap = Util.getPxFromDip(edit, 2);
		assertEquals(400 + gap, shown.getWidth());
		assertEquals(0xff0000ff, shown.getPixel(200, 150));
		assertTrue(edit.findViewById(R.id.ImgBtn_Save).isEnabled());
	}

	@Test
	public void noPickerAppGivesNotExcuteAppAndCancellingLeavesThePage() throws Exception {
		CaptureEdit edit = Phone.blankEditor();
		// The editor itself answers GET_CONTENT image/*; with it off, no app can pick a picture.
		ComponentName self = new ComponentName(edit, CaptureEdit.class);
		edit.getPackageManager().setComponentEnabledSetting(self, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		// With activity checks on, starting an intent that nothing answers fails. The tap
		// therefore shows not_excute_app and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Phone.tap(edit, R.id.ImgBtn_Image);
		Phone.tap(edit, R.id.Btn_Picture);
		assertEquals(edit.getString(R.string.not_excute_app), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivityForResult());

		// Re-enabled, the pick starts. A cancelled pick starts no crop, leaves the image button
		// off and Save disabled, and adds no item.
		edit.getPackageManager().setComponentEnabledSetting(self, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
		Phone.tap(edit, R.id.ImgBtn_Image);
		Phone.tap(edit, R.id.Btn_Picture);
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
		assertFalse(edit.findViewById(R.id.ImgBtn_Image).isActivated());
		assertFalse(edit.findViewById(R.id.ImgBtn_Save).isEnabled());
		assertEquals(0, items(edit));
	}

	@Test
	public void cropScreenSwitchesModesAndReturnsTheSelection() throws Exception {
		CaptureCrop crop = openCrop(new Intent().setDataAndType(Phone.picture(300, 200, 0xff00ff00), "image/*"));
		// Both mode buttons live in the action bar's custom view; the free shape is the mode when
		// the screen opens.
		View free = crop.getActionBar().getCustomView().findViewById(R.id.thumb_default_menu_id_crop_cut);
		View square = crop.getActionBar().getCustomView().findViewById(R.id.thumb_default_menu_id_crop_sq);
		// The pen holds the picture at its own 300 px width.
		assertEquals(300, cropPen(crop).getDrawable().getIntrinsicWidth());
		assertEquals(1, cropPen(crop).getCropMode());
		square.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, cropPen(crop).getCropMode());
		assertTrue(square.isActivated());
		assertFalse(free.isActivated());

		// The saved crop is 400 by 300, the size of the drag on screen, and its middle is green.
		Phone.dragDrawn(crop, 300, 800, 700, 1100);
		shadowOf(crop).clickMenuItem(R.id.action_done);
		awaitFinish(crop);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		File out = new File(shadowOf(crop).getResultIntent().getData().getPath());
		// The crop is written as Crop.png in the save folder, and its path comes back as the
		// result data.
		assertEquals(new File(CaptureConst.SAVE_PATH, "Crop.png"), out);
		Bitmap saved = decode(out);
		assertEquals(400, saved.getWidth());
		assertEquals(300, saved.getHeight());
		assertEquals(0xff00ff00, saved.getPixel(200, 150));
	}

	@Test
	public void cropScreenWithNothingSelectedReturnsTheWholePicture() throws Exception {
		CaptureCrop crop = openCrop(new Intent().setDataAndType(Phone.picture(300, 200, 0xff00ff00), "image/*"));
		// Done with no drag returns the whole picture at 300 by 200.
		shadowOf(crop).clickMenuItem(R.id.action_done);
		awaitFinish(crop);
		Bitmap saved = decode(new File(shadowOf(crop).getResultIntent().getData().getPath()));
		assertEquals(300, saved.getWidth());
		assertEquals(200, saved.getHeight());
	}

	@Test
	public void cropScreenOutsideThePictureSaysCropAreaFailAndGivesANewPen() throws Exception {
		CaptureCrop crop = openCrop(new Intent().setDataAndType(Phone.picture(300, 200, 0xff00ff00), "image/*"));
		CropPen old = cropPen(crop);
		Phone.dragDrawn(crop, 300, 800, 700, 1100);
		// Setting the end x 100 px past the bitmap's width pushes the selection off the picture.
		// Done then shows crop_area_fail, hides the dialog, keeps the screen open and puts a new
		// pen in place of the old one.
		old.mCut_End_X = old.getBitmapDat().getWidth() + 100;
		shadowOf(crop).clickMenuItem(R.id.action_done);
		awaitToast(crop.getString(R.string.crop_area_fail));
		awaitDialogHidden();
		assertFalse(crop.isFinishing());
		assertNotEquals(old, cropPen(crop));
		assertNotNull(cropPen(crop));
	}

	@Test
	public void cropScreenThatCannotWriteTheCropStaysOpen() throws Exception {
		// A folder where the crop goes: the write fails.
		new File(CaptureConst.SAVE_PATH, "Crop.png").mkdirs();
		CaptureCrop crop = openCrop(new Intent().setDataAndType(Phone.picture(300, 200, 0xff00ff00), "image/*"));
		// Once the failed write ends, the busy dialog is hidden and the screen is not finishing.
		shadowOf(crop).clickMenuItem(R.id.action_done);
		awaitDialogHidden();
		assertFalse(crop.isFinishing());
	}

	@Test
	public void cropScreenHomeAndBackCancel() throws Exception {
		Intent intent = new Intent().setDataAndType(Phone.picture(300, 200, 0xff00ff00), "image/*");
		CaptureCrop home = openCrop(intent);
		// Home and back both finish with RESULT_CANCELED and leave no Crop.png behind.
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(home.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode());

		CaptureCrop back = openCrop(intent);
		Phone.back(back);
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertFalse(new File(CaptureConst.SAVE_PATH, "Crop.png").exists());
	}

	@Test
	public void cropScreenOnSomethingNotAPictureSaysNotImageAndCloses() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		Files.write(text.toPath(), "not a picture".getBytes());
		CaptureCrop crop = Phone.start(CaptureCrop.class, new Intent().setDataAndType(Uri.fromFile(text), "image/*")).get();
		assertEquals(crop.getString(R.string.not_image), ShadowToast.getTextOfLatestToast());
		assertTrue(crop.isFinishing());
	}

	@Test
	public void pickedStickerComesOntoThePage() {
		CaptureEdit edit = Phone.blankEditor();
		Phone.tap(edit, R.id.ImgBtn_Image);
		Phone.tap(edit, R.id.Btn_Sticker);
		IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(2, asked.requestCode);

		ActivityController<CaptureSticker> picker = Phone.start(CaptureSticker.class, asked.intent);
		CaptureSticker sticker = picker.get();
		GridView grid = sticker.findViewById(R.id.clip_thumb_gridview);
		// Item counts of the four tabs. Tabs 3 and then 2 are opened, and position 3 of tab 2 is
		// returned as 12 + 12 + 3, counting the items of tabs 0 and 1 before it.
		int[] counts = {12, 12, 15, 15};
		for (int tab = 3; tab >= 2; tab--) {
			sticker.getActionBar().getTabAt(tab).select();
			ShadowLooper.idleMainLooper();
			assertEquals(counts[tab], grid.getAdapter().getCount());
		}
		// Picking an item finishes the picker with the index in CLIPART_SET.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertTrue(sticker.isFinishing());
		assertEquals(12 + 12 + 3, shadowOf(sticker).getResultIntent().getIntExtra("CLIPART_SET", -1));

		// As on the phone: the editor gets the result before the picker is destroyed.
		shadowOf(edit).receiveResult(asked.intent, shadowOf(sticker).getResultCode(), shadowOf(sticker).getResultIntent());
		// The picker is destroyed only after the editor has its result.
		picker.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		// The sticker sits half the gap in from each edge. The region of the sticker's size there
		// must match mClipartImg_Etc[3] pixel for pixel.
		Bitmap expected = BitmapFactory.decodeResource(edit.getResources(), CaptureSticker.mClipartImg_Etc[3]);
		int gap = Util.getPxFromDip(edit, 2) / 2;
		assertTrue(Bitmap.createBitmap(onlyItem(edit).getImgAdd(), gap, gap, expected.getWidth(), expected.getHeight()).sameAs(expected));
	}

	@Test
	public void stickerPickerBackAddsNothing() {
		CaptureEdit edit = Phone.blankEditor();
		Phone.tap(edit, R.id.ImgBtn_Image);
		Phone.tap(edit, R.id.Btn_Sticker);
		IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		ActivityController<CaptureSticker> picker = Phone.start(CaptureSticker.class, asked.intent);
		CaptureSticker sticker = picker.get();
		// Back finishes the picker with RESULT_CANCELED, and the editor adds no item.
		Phone.back(sticker);
		assertTrue(sticker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sticker).getResultCode());
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_CANCELED, shadowOf(sticker).getResultIntent());
		picker.pause().stop().destroy();
		assertEquals(0, items(edit));
	}

	@Test
	public void itemMovesResizesRotatesAndCloses() throws Exception {
		CaptureEdit edit = Phone.blankEditor();
		addPicture(edit, Phone.picture(400, 300, 0xff0000ff));
		AddImage item = onlyItem(edit);

		// A zero-length drag on the middle puts the item in edit mode. The next drag from the
		// middle moves it by the same (-100, 150), within 1 px.
		touchItem(edit, item, item.getWidth() / 2, item.getHeight() / 2, 0, 0);
		assertTrue(item.getEditMode());
		float x = item.getTranslationX(), y = item.getTranslationY();
		touchItem(edit, item, item.getWidth() / 2, item.getHeight() / 2, -100, 150);
		assertEquals(x - 100, item.getTranslationX(), 1);
		assertEquals(y + 150, item.getTranslationY(), 1);

		int width = item.getLayoutParams().width;
		// A drag starting 15 px in from the right edge resizes the item, so its width grows by the
		// 120 px moved.
		touchItem(edit, item, item.getWidth() - 15, item.getHeight() / 2, 120, 0);
		assertEquals(width + 120, item.getLayoutParams().width);

		// A drag from 60 px below the top centre turns the item, and it stays in edit mode.
		touchItem(edit, item, item.getWidth() / 2, 60, 300, 300);
		assertNotEquals(0f, item.getRotation(), 0f);
		assertTrue(item.getEditMode());

		// A tap far off the item at (100, 1700) ends edit mode.
		Phone.drag(edit, 100, 1700, 100, 1700);
		assertFalse(item.getEditMode());

		// Back in edit mode, a tap on child 3, the close control, removes the item. Save is then
		// disabled because the page is empty.
		touchItem(edit, item, item.getWidth() / 2, item.getHeight() / 2, 0, 0);
		View close = item.getChildAt(3);
		touchItem(edit, item, close.getLeft() + close.getWidth() / 2, close.getTop() + close.getHeight() / 2, 0, 0);
		assertEquals(0, items(edit));
		assertFalse(edit.findViewById(R.id.ImgBtn_Save).isEnabled());
	}

	@Test
	public void aTouchedItemComesToTheTop() throws Exception {
		CaptureEdit edit = Phone.blankEditor();
		addPicture(edit, Phone.picture(800, 600, 0xff0000ff));
		addPicture(edit, Phone.picture(100, 100, 0xff00ff00));
		addPicture(edit, Phone.picture(120, 120, 0xffff0000));
		addPicture(edit, Phone.picture(140, 140, 0xff00ffff));
		ViewGroup page = edit.findViewById(R.id.EditSubLayout);
		int top = page.getChildCount() - 1;
		View[] items = {page.getChildAt(top - 3), page.getChildAt(top - 2), page.getChildAt(top - 1), page.getChildAt(top)};
		// Touching the bottom item brings it to the top while the other three keep their order.
		// The loop checks that positions top - 3 to top hold items 1, 2, 3 and 0.
		touchItem(edit, (AddImage) items[0], 60, items[0].getHeight() - 60, 0, 0);
		for (int i = 1; i <= 4; i++) {
			assertEquals(items[i % 4], page.getChildAt(top - 4 + i));
		}
	}

	/** A picture picked from the gallery and cropped, onto the page as an item. */
	private static void addPicture(CaptureEdit edit, Uri picture) {
		Phone.tap(edit, R.id.ImgBtn_Image);
		Phone.tap(edit, R.id.Btn_Picture);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult cropping = shadowOf(edit).getNextStartedActivityForResult();
		// The test picture is handed over as the crop's result, so no crop screen runs.
		shadowOf(edit).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aPictureClippedToItsOwnSizeIsStillThere() {
		// Clipping a picture to its own size must leave both the result and the source unrecycled.
		Bitmap picture = Bitmap.createBitmap(new int[200 * 100], 200, 100, Bitmap.Config.ARGB_8888);
		assertFalse(Util.clipBitmap(picture, 200, 100).isRecycled());
		assertFalse(picture.isRecycled());
	}

	@Test
	public void anItemsPicturePathKeepsItsSpaces() {
		AddItemInfoByte info = new AddItemInfoByte();
		// Only the field before the first space is split off; the rest, spaces and all, becomes
		// the image path.
		info.saveTextData_1ToFileData(new Object[] { "1 2", "8 /sdcard/My Pictures/a b.png" });
		assertEquals("/sdcard/My Pictures/a b.png", info.mImagePath);
	}

	@Test
	public void anItemMadeWithASavedTransparencyShowsIt() {
		// The last argument, 102 of 255, gives the first child an alpha of 0.4.
		AddImage item = new AddImage(RuntimeEnvironment.getApplication(), 1080, 1700, 300, 300, 0f, false, 0, 102);
		assertEquals(0.4f, item.getChildAt(0).getAlpha(), 0.01f);
	}

	/** A drag on the item from its own (x, y), as moved and turned on the page, by (dx, dy), through the window. */
	private static void touchItem(Activity activity, AddImage item, float x, float y, float dx, float dy) {
		// The point is mapped through the item's matrix (its rotation, scale and translation). It
		// is then shifted by the item's place in its parent and the parent's place on screen,
		// which gives window coordinates for the drag.
		float[] p = {x, y};
		item.getMatrix().mapPoints(p);
		int[] page = new int[2];
		((View) item.getParent()).getLocationOnScreen(page);
		float sx = page[0] + item.getLeft() + p[0], sy = page[1] + item.getTop() + p[1];
		Phone.drag(activity, sx, sy, sx + dx, sy + dy);
	}

	private static CropPen cropPen(Activity activity) {
		ViewGroup page = activity.findViewById(R.id.EditSubLayout);
		// The search runs from the top of the page, so the topmost pen is found.
		for (int i = page.getChildCount() - 1; i >= 0; i--) {
			if (page.getChildAt(i) instanceof CropPen) {
				return (CropPen) page.getChildAt(i);
			}
		}
		return null;
	}

	private static int items(Activity activity) {
		ViewGroup page = activity.findViewById(R.id.EditSubLayout);
		int n = 0;
		for (int i = 0; i < page.getChildCount(); i++) {
			n += page.getChildAt(i) instanceof AddImage ? 1 : 0;
		}
		return n;
	}

	private static AddImage onlyItem(Activity activity) {
		assertEquals(1, items(activity));
		ViewGroup page = activity.findViewById(R.id.EditSubLayout);
		// The loop has no end condition because the assertion above guarantees exactly one item.
		for (int i = 0;; i++) {
			if (page.getChildAt(i) instanceof AddImage) {
				return (AddImage) page.getChildAt(i);
			}
		}
	}

	private static CaptureCrop openCrop(Intent intent) {
		CaptureCrop crop = Phone.start(CaptureCrop.class, intent).get();
		// The crop screen is given window focus by hand, and queued work is run, before any test
		// step uses it.
		crop.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		return crop;
	}

	private static Bitmap decode(File f) throws Exception {
		byte[] d = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(d, 0, d.length);
	}

	private static void awaitFinish(Activity activity) throws InterruptedException {
		// Polls at most 250 times at 20 ms, about five seconds, running the main looper's queued
		// work on each pass.
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(activity.isFinishing());
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Same poll as above, until the latest toast shows the given text.
		for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void awaitDialogHidden() throws InterruptedException {
		// Same poll as above, until the most recent dialog is no longer showing.
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The editor saves behind its busy dialog; the one file it wrote once the dialog goes. */
	private static File awaitSaved() throws InterruptedException {
		awaitDialogHidden();
		// Exactly one file is expected, since the folder was emptied before the test.
		String[] names = new File(CaptureConst.SAVE_PATH).list();
		assertEquals(1, names.length);
		return new File(CaptureConst.SAVE_PATH, names[0]);
	}
}
