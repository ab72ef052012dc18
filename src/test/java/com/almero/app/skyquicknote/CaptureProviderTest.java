/*
 * Robolectric tests that reach the settings provider only through the application's
 * ContentResolver. They cover an insert, query and update of the shake flag, and the refusal of an
 * unknown path and of an insert on a row URI. They also cover the Util helpers that read, create
 * and update the single settings row. The first insert in a test is expected to get row 1.
 */
package com.almero.app.skyquicknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.almero.app.skyquicknote.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureProviderTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void insertQueryAndUpdateThroughTheRegisteredProvider() {
		ContentValues values = new ContentValues();
		// The boolean is stored as an integer, so it reads back as 1 here and as 0 after the
		// update.
		values.put(CaptureProvider.TAG_SHAKE, true);
		Uri row = cr.insert(Uri.parse("content://com.almero.app.skyquicknote/setting"), values);
		assertEquals("content://com.almero.app.skyquicknote/setting/1", row.toString());

		try (Cursor c = cr.query(row, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(c.getColumnIndex(CaptureProvider.TAG_SHAKE)));
		}
		values.put(CaptureProvider.TAG_SHAKE, false);
		// The update names one row, and one changed row is reported.
		assertEquals(1, cr.update(row, values, null, null));
		// A query on the table URI also sees only that one row.
		try (Cursor c = cr.query(CaptureProvider.CONTENT_SETTING_URI, null, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(0, c.getInt(c.getColumnIndex(CaptureProvider.TAG_SHAKE)));
		}
	}

	@Test
	public void unknownUrisAreRefused() {
		Uri unknown = Uri.parse("content://com.almero.app.skyquicknote/other");
		try {
			// A path the provider does not match is refused on query with
			// IllegalArgumentException.
			cr.query(unknown, null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Inserting on a row URI is refused with SQLException rather than adding a row.
			cr.insert(Uri.parse("content://com.almero.app.skyquicknote/setting/3"), new ContentValues());
			fail();
		} catch (SQLException expected) {
		}
	}

	@Test
	public void shakeStateHelpersWorkAgainstTheProvider() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// With no row yet, the shake state reads false.
		assertFalse(Util.getShakeState(context));
		// Both calls report true, yet the table still holds one row, so asking for the row a
		// second time adds no duplicate.
		assertTrue(Util.getSettingDbCreate(context));
		assertTrue(Util.getSettingDbCreate(context));
		try (Cursor c = cr.query(CaptureProvider.CONTENT_SETTING_URI, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
		// The update is read back through the helper in both directions.
		Util.setShakeStateDbUpdate(context, true);
		assertTrue(Util.getShakeState(context));
		Util.setShakeStateDbUpdate(context, false);
		assertFalse(Util.getShakeState(context));
	}
}
