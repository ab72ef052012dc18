/*
 * Checks how the app is entered: the screenshot broadcast, CaptureStart relaying other apps' EDIT_
 * actions to the editor, and the editor's own answers to GET_CONTENT and to bad types. Calls go
 * through Phone.resolve or Phone.broadcast, as Android would deliver them, and each started intent
 * is read from a shadow before the editor is built from it with Phone.startEditor. RealPictures
 * lets the editor decode the PNGs that Phone.picture writes.
 */
package com.almero.app.skyquicknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.almero.app.skyquicknote.page.CaptureEdit;
import com.almero.app.skyquicknote.page.CaptureStart;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi", shadows = Phone.RealPictures.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	/**
	 * Appending a mode name such as "MESSAGE" gives the full editor action.
	 */
	private static final String EDIT = "com.almero.app.skyquicknote.action.EDIT_";
	/**
	 * Opaque ARGB colours; Bitmap.getPixel returns the same int form, so they compare directly.
	 */
	private static final int BLUE = 0xff336699, WHITE = 0xffffffff;

	/** The phone's screenshot tool broadcasts its picture; the editor the broadcast starts opens. */
	private static CaptureEdit screenshot(Uri picture) throws Exception {
		Phone.broadcast(new Intent("com.almero.intent.action.SCREENSHOT_COMPLETE").setDataAndType(picture, "image/png"));
		// The receiver starts the editor through the application context, so the intent sits in
		// the application's queue.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureEdit.class.getName(), started.getComponent().getClassName());
		return Phone.startEditor(started).get();
	}

	/** Another app's call, delivered as Android does: to the activity that answers it. */
	private static CaptureStart start(Intent call) {
		Intent resolved = Phone.resolve(call);
		// Fails if the manifest lets another component answer the call first.
		assertEquals(CaptureStart.class.getName(), resolved.getComponent().getClassName());
		return Phone.start(CaptureStart.class, resolved).get();
	}

	@Test
	public void aScreenshotOpensTheEditorOnItAndTheNextClosesIt() throws Exception {
		CaptureEdit first = screenshot(Phone.picture(1080, 1920, BLUE));
		assertFalse(first.isFinishing());
		// The picture matches the 1080x1920 screen, so its colour shows at the centre pixel.
		assertEquals(BLUE, Phone.screen(first).getPixel(540, 960));

		assertFalse(screenshot(Phone.picture(1080, 1920, BLUE)).isFinishing());
		// The second screenshot's editor stays open and the first one finishes, so only one editor
		// remains.
		assertTrue(first.isFinishing());
	}

	@Test
	public void aScreenshotShorterThanTheScreenIsShownCentred() throws Exception {
		Bitmap shown = Phone.screen(screenshot(Phone.picture(1080, 960, BLUE)));
		// A 960-pixel-high picture centred on the 1920-pixel screen spans rows 480 to 1440. So
		// rows 470 and 1450 show white, and rows 490 and 1430 show the picture.
		assertEquals(WHITE, shown.getPixel(540, 470));
		assertEquals(BLUE, shown.getPixel(540, 490));
		assertEquals(BLUE, shown.getPixel(540, 1430));
		assertEquals(WHITE, shown.getPixel(540, 1450));
	}

	@Test
	public void captureStartOpensTheEditorWithEachActionAndFinishes() throws Exception {
		Intent[] calls = {
				new Intent(EDIT + "ICON").setType("image/png"),
				new Intent(EDIT + "DESIGN").putExtra("width", 360).putExtra("height", 720),
				new Intent(EDIT + "CALL_DRAW").putExtra("PhoneNumber", "0101234567"),
				new Intent(EDIT + "MESSAGE"),
				new Intent(EDIT + "EMAIL"),
				new Intent(EDIT + "GALLERY").setDataAndType(Phone.picture(1080, 1920, BLUE), "image/jpeg") };
		for (Intent call : calls) {
			CaptureStart start = start(call);
			// MESSAGE and EMAIL wait for the editor's result.
			assertEquals(call.getAction(), !call.getAction().matches(".*(MESSAGE|EMAIL)"), start.isFinishing());
			Intent edit = shadowOf(start).getNextStartedActivity();
			assertEquals(CaptureEdit.class.getName(), edit.getComponent().getClassName());
			assertEquals(call.getAction(), edit.getAction());
			assertEquals(call.getData(), edit.getData());
			assertEquals(call.getData() != null ? "image/*" : call.getType(), edit.getType());
			// Comparing the strings of the two Bundles checks that every extra was copied across,
			// since Bundle has no value equality.
			assertEquals(String.valueOf(call.getExtras()), String.valueOf(edit.getExtras()));
			assertFalse(call.getAction(), Phone.startEditor(edit).get().isFinishing());
		}
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp-port-mdpi")
	public void onATabletCaptureStartOpensTheTabletEditor() {
		Intent edit = shadowOf(start(new Intent(EDIT + "MESSAGE"))).getNextStartedActivity();
		// The tablet qualifiers make CaptureStart pick the nested tablet editor class.
		assertEquals(CaptureEdit.CaptureEditForTablet.class.getName(), edit.getComponent().getClassName());
	}

	@Test
	public void captureStartStartsNothingWithoutAKnownAction() {
		// An intent without an action and one with an unknown mode both make CaptureStart finish
		// without starting anything.
		for (Intent call : new Intent[] { new Intent(), new Intent(EDIT + "NOTE") }) {
			CaptureStart start = Phone.start(CaptureStart.class, call).get();
			assertTrue(start.isFinishing());
			assertNull(shadowOf(start).getNextStartedActivity());
		}
	}

	@Test
	public void aTypeThatIsNotAnImageClosesTheEditor() {
		CaptureEdit edit = Phone.startEditor(new Intent(EDIT + "GALLERY").setType("text/plain")).get();
		assertTrue(edit.isFinishing());
		// A non-image type is rejected with a toast, before any picture is loaded.
		assertEquals(edit.getString(R.string.unable_image_type), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureStartHandsOnAMessageOrEmailResult() {
		Uri note = Uri.parse("file:///sdcard/note.png");
		for (String action : new String[] { "MESSAGE", "EMAIL" }) {
			CaptureStart start = start(new Intent(EDIT + action));
			Intent edit = shadowOf(start).getNextStartedActivity();
			// In a new task the editor's result would never come back: Android cancels it at once.
			assertEquals(0, edit.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
			assertFalse(start.isFinishing());
			// The editor's result is relayed as CaptureStart's own result, so the calling app
			// receives the note's Uri.
			shadowOf(start).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(note));
			assertTrue(start.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
			assertEquals(note, shadowOf(start).getResultIntent().getData());
		}
	}

	@Test
	public void theEditorAnswersGetContentWithABlankCanvas() {
		// CATEGORY_OPENABLE is added, as pickers send it, and the editor must still answer.
		Intent resolved = Phone.resolve(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
		assertEquals(CaptureEdit.class.getName(), resolved.getComponent().getClassName());
		CaptureEdit edit = Phone.startEditor(resolved).get();
		assertFalse(edit.isFinishing());
		Bitmap canvas = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.OrgImageView)).getDrawable()).getBitmap();
		assertEquals(1920, canvas.getHeight());
		// The blank canvas is full screen height and transparent, so its centre pixel is 0.
		assertEquals(0, canvas.getPixel(540, 960));
	}
}
