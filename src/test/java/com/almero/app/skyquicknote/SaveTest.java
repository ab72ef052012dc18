/*
 * Drives the editor through each way a page leaves it. These are: saving into the drawing or call
 * folder, handing a result back to message, icon and design callers, the Back key with its confirm
 * dialog, the share and set menus, and the gallery crop handshake. Tests start the editor with an
 * action built from APP, or with none, draw with Phone.drag and tap its buttons. They then check
 * files, toasts, dialogs and result intents through Robolectric shadows. room runs before each
 * test, so folder counts start from zero.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.almero.app.skyquicknote.page.CaptureEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

	/**
	 * The action prefix; appending a mode name such as "EDIT_GALLERY" gives the full action.
	 */
	private static final String APP = "com.almero.app.skyquicknote.action.";

	@Before
	public void room() {
		// Reports plenty of free blocks for external storage so the editor's room check passes;
		// saveWithNoRoomLeftWritesNothing registers zero instead.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The save folders hang off the storage the host gave when CaptureConst loaded.
		new File(CaptureConst.SAVE_PATH).getParentFile().mkdirs();
		// Empties both save folders so each test's count of saved files counts only its own.
		for (File f : saved(CaptureConst.SAVE_PATH)) {
			f.delete();
		}
		for (File f : saved(CaptureConst.SAVE_PATH_CALL)) {
			f.delete();
		}
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static CaptureEdit start(String action) {
		return Phone.startEditor(new Intent(action).setType("image/*")).get();
	}

	private static CaptureEdit startOn(String action, int color) throws Exception {
		// Reuses one cache file name, so each call overwrites the previous picture; 1080x1920
		// fills the 360x640dp xxhdpi screen exactly.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		Phone.png(png, 1080, 1920, color);
		return Phone.startEditor(new Intent(action).setDataAndType(Uri.fromFile(png), "image/*")).get();
	}

	private static Bitmap decode(InputStream in) throws Exception {
		try (InputStream s = in) {
			return BitmapFactory.decodeStream(s);
		}
	}

	private static File[] saved(String dir) {
		// The filter drops Crop.png, the file the crop screen writes in crop below, so only pages
		// the editor saved are counted. A missing folder makes listFiles return null, which
		// becomes an empty array.
		File[] files = new File(dir).listFiles((d, n) -> !n.equals("Crop.png"));
		return files == null ? new File[0] : files;
	}

	/** Answers the gallery's crop screen, which writes its picture where it was asked to. */
	private static void crop(CaptureEdit edit, int result, int color) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		// The editor asks for the crop with request code 5, and the result is routed back to it by
		// that code.
		assertEquals(5, asked.requestCode);
		assertEquals("com.android.camera.action.CROP", asked.intent.getAction());
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The fake crop writes a solid 1080x1920 picture to the EXTRA_OUTPUT path before
		// answering, as the real screen would.
		Phone.png(new File(out.getPath()), 1080, 1920, color);
		shadowOf(edit).receiveResult(asked.intent, result, new Intent());
	}

	/** Whether any pixel of column x shows. */
	private static boolean inked(Bitmap b, int x) {
		for (int y = 0; y < b.getHeight(); y++) {
			// A pixel counts as ink only when its alpha is non-zero, so transparent areas outside
			// the drawing read as blank.
			if (Color.alpha(b.getPixel(x, y)) != 0) {
				return true;
			}
		}
		return false;
	}

	private static void stroke(CaptureEdit edit) {
		// A horizontal stroke across row 900 from x 300 to 800, so its middle lies at (550, 900),
		// the pixel the save tests probe.
		Phone.drag(edit, 300, 900, 800, 900);
	}

	@Test
	public void saveWritesTheBackgroundAndTheDrawingIntoTheModesFolder() throws Exception {
		// Robolectric hands a screenshot's picture over blank, so the background comes from the
		// gallery's crop.
		CaptureEdit edit = startOn(APP + "EDIT_GALLERY", Color.RED);
		crop(edit, Activity.RESULT_OK, Color.BLUE);
		stroke(edit);
		Phone.tap(edit, R.id.ImgBtn_Save);
		assertTrue(edit.isFinishing());
		assertEquals(text(R.string.file_save_draw), ShadowToast.getTextOfLatestToast());
		File[] files = saved(CaptureConst.SAVE_PATH);
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("Drawing_\\d{8}_\\d{6}\\.png"));
		Bitmap png = decode(new FileInputStream(files[0]));
		// A corner far from the stroke keeps the cropped blue background, which shows the
		// background is written under the drawing.
		assertEquals(Color.BLUE, png.getPixel(100, 100));
		// At the stroke's midpoint the drawing covers the background.
		assertNotEquals(Color.BLUE, png.getPixel(550, 900));

		// A call drawing takes its file name from the PhoneNumber extra and goes to the call
		// folder instead.
		CaptureEdit call = Phone.startEditor(new Intent(APP + "EDIT_CALL_DRAW").setType("image/*")
				.putExtra("PhoneNumber", "0101234")).get();
		stroke(call);
		Phone.tap(call, R.id.ImgBtn_Save);
		assertTrue(call.isFinishing());
		assertEquals(text(R.string.file_save_call), ShadowToast.getTextOfLatestToast());
		files = saved(CaptureConst.SAVE_PATH_CALL);
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("0101234_\\d{8}_\\d{6}\\.png"));
	}

	@Test
	public void saveForAMessageReturnsTheSavedImagesUri() throws Exception {
		CaptureEdit edit = start(APP + "EDIT_MESSAGE");
		stroke(edit);
		Phone.tap(edit, R.id.ImgBtn_Save);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Uri uri = shadowOf(edit).getResultIntent().getData();
		Bitmap png = decode(edit.getContentResolver().openInputStream(uri));
		assertEquals(1080, png.getWidth());
		// A pixel of 0 would be fully transparent, so a non-zero value at (550, 900) shows the
		// stroke reached the returned file.
		assertNotEquals(0, png.getPixel(550, 900));
	}

	@Test
	public void iconAndDesignReturnThePageMaskedByTheFrame() throws Exception {
		// A line across the top of the frame: the frame's mask keeps its middle only.
		CaptureEdit icon = start(APP + "EDIT_ICON");
		// The drag runs nearly edge to edge at y 520, so after masking, only its middle should
		// survive.
		Phone.drag(icon, 10, 520, 1070, 520);
		Phone.tap(icon, R.id.ImgBtn_Save);
		assertTrue(icon.isFinishing());
		Bitmap bmp = shadowOf(icon).getResultIntent().getParcelableExtra("data");
		// The icon comes back as a 144x144 Bitmap in the "data" extra, not as a file.
		assertEquals(144, bmp.getWidth());
		assertEquals(144, bmp.getHeight());
		// Column 72 is the icon's centre, where the line survives; column 5 lies near the edge,
		// which the frame's mask clears.
		assertTrue(inked(bmp, 72));
		assertFalse(inked(bmp, 5));

		// The width and height extras, 360 and 720, set the size of the returned picture, which
		// comes back as a Uri in "data".
		CaptureEdit design = Phone.startEditor(new Intent(APP + "EDIT_DESIGN").setType("image/*")
				.putExtra("width", 360).putExtra("height", 720)).get();
		Phone.drag(design, 10, 520, 1070, 520);
		Phone.tap(design, R.id.ImgBtn_Save);
		assertTrue(design.isFinishing());
		Uri uri = shadowOf(design).getResultIntent().getParcelableExtra("data");
		Bitmap png = decode(design.getContentResolver().openInputStream(uri));
		assertEquals(360, png.getWidth());
		assertEquals(720, png.getHeight());
		// Column 180 is the middle of the 360-wide picture, and column 5 lies near its edge,
		// mirroring the icon checks.
		assertTrue(inked(png, 180));
		assertFalse(inked(png, 5));
	}

	@Test
	public void saveWithNoRoomLeftWritesNothing() throws Exception {
		// Zero free and available blocks make the editor refuse to save.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		CaptureEdit edit = start(null);
		stroke(edit);
		Phone.tap(edit, R.id.ImgBtn_Save);
		assertEquals(text(R.string.storageshortage), ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved(CaptureConst.SAVE_PATH).length);
		// The editor stays open after the shortage toast, so the page is not lost.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void backClosesUnchangedAndAsksAfterAChange() {
		CaptureEdit edit = start(null);
		Phone.back(edit);
		assertTrue(edit.isFinishing());

		edit = start(null);
		stroke(edit);
		// Opens the draw menu so the test can check that Back closes a popup before asking
		// anything.
		edit.findViewById(R.id.ImgBtn_Draw).performClick();
		ShadowLooper.idleMainLooper();
		View popup = edit.findViewById(R.id.MenuItemView);
		assertEquals(View.VISIBLE, popup.getVisibility());
		Phone.back(edit);
		// No dialog means Back only hid the popup.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, popup.getVisibility());
		edit.findViewById(R.id.ImgBtn_Draw).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup main = edit.findViewById(R.id.EditMainLayout);
		int views = main.getChildCount();
		// The colour spoid adds one view to the main layout, and Back must remove it again before
		// the page is touched.
		edit.findViewById(R.id.ImgBtn_ColorSpoid).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(views + 1, main.getChildCount());
		Phone.back(edit);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(views, main.getChildCount());

		// With nothing left to close, Back on a changed page asks whether to cancel the edit.
		Phone.back(edit);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.edit_cancel), shadowOf(ask).getTitle().toString());
		// The neutral button dismisses the question and keeps editing.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertFalse(edit.isFinishing());

		Phone.back(edit);
		// The negative button discards the page: the editor finishes and nothing is saved.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(edit.isFinishing());
		assertEquals(0, saved(CaptureConst.SAVE_PATH).length);

		edit = start(null);
		stroke(edit);
		Phone.back(edit);
		// The positive button saves the page, then the editor finishes, leaving one file in the
		// drawing folder.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(edit.isFinishing());
		assertEquals(1, saved(CaptureConst.SAVE_PATH).length);
	}

	private static ResolveInfo target(String pkg, String label) {
		// A minimal fake share target: the package manager shadow returns it for ACTION_SEND, and
		// its label is the text the chooser shows.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Send";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		return info;
	}

	@Test
	public void shareSavesThePageAndHandsItToTheChosenApp() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, target("org.mail", "Mail"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, target("org.chat", "Chat"));
		CaptureEdit edit = start(null);
		stroke(edit);
		edit.findViewById(R.id.ImgBtn_Share).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.sendtitle), shadowOf(chooser).getTitle().toString());
		// Both registered targets appear, so the chooser lists every app that answers image/jpeg.
		assertEquals(2, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(1);
		Intent started = shadowOf(edit).getNextStartedActivity();
		// Item 1 resolves to org.mail although it was registered first, so the chooser's order is
		// not the registration order.
		assertEquals("org.mail", started.getComponent().getPackageName());
		Uri uri = started.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(decode(edit.getContentResolver().openInputStream(uri)));
		// Sharing also saves the page into the drawing folder; the shared Uri must open and
		// decode.
		assertEquals(1, saved(CaptureConst.SAVE_PATH).length);
	}

	@Test
	public void aSingleShareTargetGetsTheSavedImageToo() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/jpeg"), target("org.mail", "Mail"));
		CaptureEdit edit = start(null);
		edit.findViewById(R.id.ImgBtn_Share).performClick();
		Intent started = shadowOf(edit).getNextStartedActivity();
		// With a single target no chooser is expected: the send starts at once and still carries
		// the saved image.
		assertNotNull(started.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setMakesTheSavedPageTheWallpaperOrAContactsPhoto() throws Exception {
		CaptureEdit edit = start(null);
		stroke(edit);
		edit.findViewById(R.id.ImgBtn_Set).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.setting), shadowOf(menu).getTitle().toString());
		// Item 0 is the wallpaper; it starts the gallery's Wallpaper screen on the saved file's
		// path.
		shadowOf(menu).clickOnItem(0);
		Intent wallpaper = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.gallery3d.app.Wallpaper", wallpaper.getComponent().getClassName());
		assertTrue(new File(wallpaper.getData().getPath()).exists());

		Thread.sleep(1000); // files are named to the second
		edit.findViewById(R.id.ImgBtn_Set).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 asks the contacts app for a result, with the saved file as the intent's data.
		Intent contact = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.contacts", contact.getComponent().getPackageName());
		assertTrue(new File(contact.getData().getPath()).exists());
		int flag = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		// The editor forces the window out of full screen while contacts is open and clears the
		// flag when the result returns.
		assertEquals(flag, edit.getWindow().getAttributes().flags & flag);
		shadowOf(edit).receiveResult(contact, Activity.RESULT_OK, null);
		assertEquals(0, edit.getWindow().getAttributes().flags & flag);
	}

	@Test
	public void galleryStartTakesTheCroppedPictureAsBackground() throws Exception {
		CaptureEdit edit = startOn(APP + "EDIT_GALLERY", Color.RED);
		crop(edit, Activity.RESULT_OK, Color.GREEN);
		Bitmap bg = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.OrgImageView)).getDrawable()).getBitmap();
		assertEquals(Color.GREEN, bg.getPixel(10, 10));

		edit = startOn(APP + "EDIT_GALLERY", Color.RED);
		// A cancelled crop leaves no background, so the editor closes.
		crop(edit, Activity.RESULT_CANCELED, 0);
		assertTrue(edit.isFinishing());

		// A content uri whose provider has no file path for it is not a picture.
		for (String uri : new String[] { "content://nobody/1", "content://com.almero.app.skyquicknote/setting" }) {
			// Resets the toast record so each loop pass reads only its own toast.
			ShadowToast.reset();
			edit = Phone.startEditor(new Intent(APP + "EDIT_GALLERY").setDataAndType(Uri.parse(uri), "image/*")).get();
			assertTrue(edit.isFinishing());
			assertEquals(text(R.string.not_image), ShadowToast.getTextOfLatestToast());
		}
	}
}
