/*
 * Robolectric tests drive the capture editor, CaptureEdit, with pinches, drags, rear-pad events,
 * palm-and-pen touches and button clicks. They assert on the page's scale and translation, on view
 * visibility, on window flags, on the touch panel's mode and on rendered pixels. Every public
 * CaptureFeature field is saved before each test and written back after it. The window service
 * binder that hostNavigationBar replaces is also put back after the test. Tests that call asPhone
 * and hostNavigationBar do so before the editor is created, so the settings are in place when it
 * starts.
 */
package com.almero.app.skyquicknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.view.IWindowManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.almero.app.skyquicknote.page.CaptureEdit;
import com.almero.app.skyquicknote.page.customview.SkyPenGallery;
import com.almero.app.skyquicknote.page.customview.SkyPenPreviewImage;
import com.almero.test.OemFlags;
import com.almero.test.RearWindow;
import com.almero.test.Sky_ctrl_drv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * At xxhdpi a dp is 3 pixels, so the 360x640 dp screen is 1080x1920 pixels, and points such as
 * (540, 960) lie at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class ZoomDeviceTest {

	/**
	 * Maps each public CaptureFeature field to its value at test start, so restoreFeatures can
	 * undo whatever asPhone or the editor wrote.
	 */
	private final Map<Field, Object> mFeatures = new HashMap<Field, Object>();
	/**
	 * Robolectric's static map of binder services by name, read by reflection so a replaced entry
	 * can be put back under the same name.
	 */
	private final Map<String, Object> mServices = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
	/**
	 * The window service binder in place before hostNavigationBar swapped it; it stays null in
	 * tests that never swap.
	 */
	private Object mWindowService;

	@Before
	public void keepFeatures() throws Exception {
		// get(null) reads static fields, and it would throw a NullPointerException for an instance
		// field.
		for (Field f : CaptureFeature.class.getFields())
			mFeatures.put(f, f.get(null));
	}

	@After
	public void restoreFeatures() throws Exception {
		// Only puts the binder back when a test replaced it.
		if (mWindowService != null)
			mServices.put(Context.WINDOW_SERVICE, mWindowService);
		for (Map.Entry<Field, Object> e : mFeatures.entrySet())
			e.getKey().set(null, e.getValue());
	}

	/** The phone model with the features it has alone: setModelFeature only raises flags. */
	private static void asPhone(String model) {
		// The chained assignment clears all three flags at once.
		CaptureFeature.USE_REARBACK = CaptureFeature.USE_HIDE_NAVIBAR = CaptureFeature.USE_PALM_TOUCH_MODE = false;
		CaptureFeature.USE_PEN_MODE = CaptureFeature.USE_EDIT_CAPTURE_LAYOUT = false;
		CaptureFeature.USE_SDCARD_STORAGE = CaptureFeature.USE_BRUSH_EFFECT = true;
		CaptureFeature.TOOLBAR_WIDTH = CaptureFeature.TOOLBAR_BTN = 0;
		ShadowBuild.setModel(model);
	}

	/** The window manager service answers hasNavigationBar with has, all else as before. */
	private void hostNavigationBar(boolean has) {
		// The real window manager is taken before the swap, so the proxy forwards to it and not to
		// itself.
		IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
		// Saved before addBinderService overwrites the map entry.
		mWindowService = mServices.get(Context.WINDOW_SERVICE);
		// Every method except hasNavigationBar is called on wm with the same arguments.
		ShadowServiceManager.addBinderService(Context.WINDOW_SERVICE, IWindowManager.class, (IWindowManager) Proxy.newProxyInstance(
				IWindowManager.class.getClassLoader(), new Class<?>[] {IWindowManager.class},
				(proxy, m, args) -> m.getName().equals("hasNavigationBar") ? has : m.invoke(wm, args)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pinchZoomsBetweenMinimumAnd8xWithPercentAndPreview() {
		CaptureEdit edit = Phone.blankEditor();
		View page = edit.findViewById(R.id.EditSubLayout);
		TextView info = edit.findViewById(R.id.ZoomInfo);
		SkyPenPreviewImage preview = edit.findViewById(R.id.PreViewImage);
		// The assertions inside the callback expect the preview to be visible, so they must run
		// while the gesture is under way; once pinch returns, the preview is GONE.
		Phone.pinch(edit, 540, 960, 520, 5200, () -> {
			assertEquals(View.VISIBLE, preview.getVisibility());
			Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
			preview.draw(new Canvas(shot));
			// Counts pixels that are exactly Color.RED, and any one is enough.
			int red = 0;
			for (int x = 0; x < shot.getWidth(); x++)
				for (int y = 0; y < shot.getHeight(); y++)
					if (shot.getPixel(x, y) == Color.RED) red++;
			assertTrue(red > 0);
		});
		assertTrue(page.getScaleX() > 1f);
		// The label is the scale times 100, cut to an int, plus a percent sign; a scale of 1.5
		// gives "150%".
		assertEquals((int) (page.getScaleX() * 100) + "%", info.getText().toString());
		assertEquals(View.GONE, preview.getVisibility());
		// A second pinch of the same size would pass the upper limit, so the scale stops at
		// exactly 8.
		Phone.pinch(edit, 540, 960, 520, 5200, null);
		assertEquals(8f, page.getScaleX(), 0);
		assertEquals("800%", info.getText().toString());
		// The reverse pinch, from 5200 down to 520, stops at exactly 1.
		Phone.pinch(edit, 540, 960, 5200, 520, null);
		assertEquals(1f, page.getScaleX(), 0);
		assertEquals("100%", info.getText().toString());
		assertEquals(View.VISIBLE, info.getVisibility());
		// The label is still shown right after the pinch and is hidden once a second of
		// main-looper time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void dragButtonPansTheZoomedPageWithinItsEdgesInsteadOfDrawing() {
		CaptureEdit edit = Phone.blankEditor();
		View page = edit.findViewById(R.id.EditSubLayout);
		View drag = edit.findViewById(R.id.ImgBtn_Drag);
		View undo = edit.findViewById(R.id.ImgBtn_Undo);
		Phone.pinch(edit, 540, 960, 520, 1040, null);
		// Scaling around the pivot makes the page overhang its left side by pivotX * (scale - 1);
		// a pivot of 540 at scale 2 gives 540, the furthest the page may shift right.
		float x = page.getTranslationX(), edge = page.getPivotX() * (page.getScaleX() - 1);
		// The first click switches to panning, so the drags below move the page instead of
		// drawing.
		drag.performClick();
		Phone.drag(edit, 300, 900, 400, 900);
		// A 100 px drag moves the page by 100 px, within half a pixel.
		assertEquals(x + 100, page.getTranslationX(), 0.5f);
		// A 900 px drag would pass the edge, so the translation stops at edge.
		Phone.drag(edit, 100, 900, 1000, 900);
		assertEquals(edge, page.getTranslationX(), 0.5f);
		// Two 1000 px drags to the left must leave the page shifted left but no further than
		// -edge.
		Phone.drag(edit, 1000, 900, 0, 900);
		Phone.drag(edit, 1000, 900, 0, 900);
		assertTrue(page.getTranslationX() < 0 && page.getTranslationX() >= -edge);
		// Undo stays off because no stroke was recorded while panning.
		assertFalse(undo.isEnabled());
		// The second click leaves panning, so the diagonal drag draws and turns undo on.
		drag.performClick();
		Phone.drag(edit, 300, 900, 500, 1100);
		assertTrue(undo.isEnabled());
	}

	@Test
	public void btnHideFoldsAndOpensTheToolbarWithItsIcon() {
		CaptureEdit edit = Phone.blankEditor();
		ImageButton hide = edit.findViewById(R.id.ImgBtn_BtnHide);
		View eraser = edit.findViewById(R.id.ImgBtn_Eraser);
		hide.performClick();
		assertEquals(View.GONE, eraser.getVisibility());
		// getCreatedFromResId tells which drawable resource the button's icon was built from.
		assertEquals(R.drawable.btn_toolbar_open, shadowOf(hide.getDrawable()).getCreatedFromResId());
		hide.performClick();
		assertEquals(View.VISIBLE, eraser.getVisibility());
		assertEquals(R.drawable.btn_toolbar_close, shadowOf(hide.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void naviHideHidesTheBarByTheWindowFlagAndNaviBackActsAsBack() {
		asPhone("IM-A850");
		hostNavigationBar(true);
		CaptureEdit edit = Phone.blankEditor();
		View naviHide = edit.findViewById(R.id.ImgBtn_NaviHide), naviBack = edit.findViewById(R.id.ImgBtn_NaviBack);
		assertEquals(View.VISIBLE, naviHide.getVisibility());
		// Bit 0x10 starts set; the first click clears it and hides naviBack, and the second click
		// sets it again and shows naviBack.
		assertEquals(0x10, OemFlags.get(edit.getWindow().getAttributes()) & 0x10);
		naviHide.performClick();
		assertEquals(0, OemFlags.get(edit.getWindow().getAttributes()) & 0x10);
		assertEquals(View.GONE, naviBack.getVisibility());
		naviHide.performClick();
		assertEquals(0x10, OemFlags.get(edit.getWindow().getAttributes()) & 0x10);
		assertEquals(View.VISIBLE, naviBack.getVisibility());
		naviBack.performClick();
		// naviBack finishes the activity.
		assertTrue(edit.isFinishing());
	}

	@Test
	public void naviHideStaysHiddenWhereTheHostHasNoNavigationBar() {
		asPhone("IM-A850");
		// No hostNavigationBar call here, so the window service keeps Robolectric's own answer.
		CaptureEdit edit = Phone.blankEditor();
		assertEquals(View.GONE, edit.findViewById(R.id.ImgBtn_NaviHide).getVisibility());
		// Not only bit 0x10 but every flag must be zero.
		assertEquals(0, OemFlags.get(edit.getWindow().getAttributes()));
	}

	private static boolean rear(CaptureEdit edit, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Builds a single-pointer event with down and event time both now, and hands it to the
		// window's rear callback; the result is false when the window has no callback.
		return RearWindow.dispatchRearTouchEvent(edit.getWindow(), MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void rearPadPansTheZoomedPageAtFourTimesItsTravel() {
		CaptureEdit edit = Phone.blankEditor();
		View page = edit.findViewById(R.id.EditSubLayout);
		// Before any zoom the rear pad consumes nothing.
		assertFalse(rear(edit, MotionEvent.ACTION_DOWN, 100, 100));
		Phone.pinch(edit, 540, 960, 520, 1040, null);
		float x = page.getTranslationX();
		assertTrue(rear(edit, MotionEvent.ACTION_DOWN, 100, 100));
		assertTrue(rear(edit, MotionEvent.ACTION_MOVE, 110, 100));
		// A 10 px move on the rear pad shifts the page 40 px.
		assertEquals(x + 40, page.getTranslationX(), 0.5f);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void penTouchModeHoldsWhileTheEditorIsInFrontAndTheToolsWorkWithoutAPicker() {
		asPhone("IM-A880");
		Sky_ctrl_drv panel = new Sky_ctrl_drv();
		// The panel's mode is read with 6004 and set to 1 with 6001; before is written back at the
		// end.
		int before = panel.Sky_Ctrl_Touch_With_Arg(6004, 0);
		panel.Sky_Ctrl_Touch_With_Arg(6001, 1);
		ActivityController<CaptureEdit> editor = Phone.startEditor(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		// On the first pass no resume is called, so the check relies on startEditor leaving the
		// editor resumed; on each pass the mode is 2 while resumed and back to 1 when paused.
		for (int i = 0; i < 2; i++) {
			if (i > 0)
				editor.resume();
			assertEquals(2, panel.Sky_Ctrl_Touch_With_Arg(6004, 0));
			editor.pause();
			assertEquals(1, panel.Sky_Ctrl_Touch_With_Arg(6004, 0));
		}
		CaptureEdit edit = editor.resume().get();
		// Taps each tool in turn and ends on Draw, then closes the popup so the drag below draws.
		for (int id : new int[] {R.id.ImgBtn_Draw, R.id.ImgBtn_Eraser, R.id.ImgBtn_BG, R.id.ImgBtn_ColorPicker, R.id.ImgBtn_Draw})
			Phone.tap(edit, id);
		Phone.tap(edit, R.id.ImgBtn_AniPopupClose);
		Bitmap blank = Phone.screen(edit);
		Phone.drag(edit, 200, 900, 800, 1200);
		assertFalse(Phone.screen(edit).sameAs(blank));
		panel.Sky_Ctrl_Touch_With_Arg(6001, before);
	}

	/** One event of a palm (id 0, wide) at (100, 1500) and a pen (id 1, thin) at (x, 900), of the ids down. */
	private static void palmAndPen(CaptureEdit edit, long t, int action, float x, int... ids) {
		// Pointer id 0 is the palm, wide (toolMajor 10) at (100, 1500); every other id is the pen,
		// thin (toolMajor 1) at (x, 900). Both are typed as fingers, so only size and place tell
		// them apart.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = ids[i] == 0 ? 100 : x;
			coords[i].y = ids[i] == 0 ? 1500 : 900;
			coords[i].toolMajor = ids[i] == 0 ? 10 : 1;
			coords[i].pressure = 1;
		}
		// Every event of one gesture shares the down time t; the event is sent through the
		// activity's dispatchTouchEvent.
		MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		edit.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void palmModeEndsThePenStrokeWhenThePenLiftsAfterThePalm() {
		asPhone("IM-A890");
		CaptureEdit edit = Phone.blankEditor();
		Bitmap blank = Phone.screen(edit);
		long t = SystemClock.uptimeMillis();
		palmAndPen(edit, t, MotionEvent.ACTION_DOWN, 300, 0);
		// Puts pointer index 1 into the action's index bits, so the pen goes down as the second
		// pointer.
		palmAndPen(edit, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 0, 1);
		// The pen moves from 400 to 700 in four 100 px steps while the palm stays down.
		for (int x = 400; x <= 700; x += 100)
			palmAndPen(edit, t, MotionEvent.ACTION_MOVE, x, 0, 1);
		// No index is shifted in, so pointer index 0, the palm, lifts; the pen then moves and
		// lifts alone.
		palmAndPen(edit, t, MotionEvent.ACTION_POINTER_UP, 700, 0, 1);
		palmAndPen(edit, t, MotionEvent.ACTION_MOVE, 800, 1);
		palmAndPen(edit, t, MotionEvent.ACTION_UP, 800, 1);
		// Undo takes the pen's stroke away, not the palm's dot before it.
		Phone.tap(edit, R.id.ImgBtn_Undo);
		// x = 550 lies on the pen's path along y = 900, so after undo that pixel matches the blank
		// screen.
		assertEquals(blank.getPixel(550, 900), Phone.screen(edit).getPixel(550, 900));
		assertFalse(Phone.screen(edit).sameAs(blank));
	}

	@Test
	public void iconFrameStripPutsTheTappedFrameOverThePageAndTheGuideFades() {
		CaptureEdit edit = Phone.startEditor(new Intent("com.almero.app.skyquicknote.action.EDIT_ICON")).get();
		SkyPenGallery strip = edit.findViewById(R.id.IconFrameGallery);
		View guide = edit.findViewById(R.id.GuideIconMaking);
		// The strip holds five frames, and the guide shows at start.
		assertEquals(5, strip.getCount());
		assertEquals(View.VISIBLE, guide.getVisibility());
		// A drag that starts and ends at one point acts as a tap; 300 ms later the guide is gone.
		Phone.drag(edit, 540, 300, 540, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, guide.getVisibility());
		// k is the last visible child, and position is its adapter index; it must be above 0 so a
		// frame other than the first is picked.
		int k = strip.getChildCount() - 1, position = strip.getFirstVisiblePosition() + k;
		assertTrue(position > 0);
		strip.performItemClick(strip.getChildAt(k), position, 0);
		assertEquals(CaptureConst.mIconFrameThemeRes[position],
				shadowOf(edit.findViewById(R.id.IconFrameImage).getBackground()).getCreatedFromResId());
	}

	@Test
	public void designFrameIsSizedFromTheCallersWidthAndHeight() {
		CaptureEdit edit = Phone.startEditor(new Intent("com.almero.app.skyquicknote.action.EDIT_DESIGN")
				.putExtra("width", 300).putExtra("height", 200)).get();
		View frame = edit.findViewById(R.id.IconFrameImage);
		// 300 x 200 from the intent becomes 900 x 600 pixels, three times over, the xxhdpi factor
		// set in @Config.
		assertEquals(900, frame.getWidth());
		assertEquals(600, frame.getHeight());
	}
}
