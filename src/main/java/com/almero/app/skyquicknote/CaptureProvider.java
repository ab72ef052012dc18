/*
 * Exposes a one-table SQLite settings store through the content-provider interface. A UriMatcher
 * sorts incoming URIs into either the whole setting table or one row chosen by numeric id. Insert
 * passes its values to the open helper's InsertHelper, query builds a column-restricted SELECT
 * with SQLiteQueryBuilder, and update writes through a writable database, adding an id clause for
 * single-row URIs. Successful inserts and updates notify content observers of the URI concerned.
 * The helper is created in onCreate, and the database file opens on first use.
 */
package com.almero.app.skyquicknote;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class CaptureProvider extends ContentProvider{
	
	public static final String AUTHORITY = "com.almero.app.skyquicknote";
	
	private static final String SCHEME = "content://";
	private static final String PATH_SETTING		= "/setting";
	private static final String PATH_SETTING_ID 	= "/setting/";
	
	public static final int ID_PATH_POSITION = 1;
	
	public static final Uri CONTENT_SETTING_URI 			= Uri.parse(SCHEME + AUTHORITY + PATH_SETTING);
	/**
	 * The base ends in a slash, and ContentUris.withAppendedId adds the id as one more segment, so
	 * id 3 gives .../setting/3, which the matcher classifies as SETTING_ID.
	 */
	public static final Uri CONTENT_SETTING_ID_URI_BASE		= Uri.parse(SCHEME + AUTHORITY + PATH_SETTING_ID);
	public static final Uri CONTENT_SETTING_ID_URI_PATTERN	= Uri.parse(SCHEME + AUTHORITY + PATH_SETTING_ID + "/#");
	
	public static final String DATABASE_NAME = "sky_quicknote.db";
	private static final int DATABASE_VERSION = 1;
	
	public static final String TABLE_SETTING = "setting";
	
	public static final String _ID = "_id";
	
	public static final String TAG_SHAKE		= "shake";
	
	static class DatabaseHelper extends SQLiteOpenHelper {
		
		private DatabaseUtils.InsertHelper mSettingInserter;
		
		/**
		 * Returns the new row id, or -1 when the insert fails. The statement is created on demand
		 * so inserts still work when onOpen has not yet set it.
		 */
		public long setSettingInsert(ContentValues values) {
			if (mSettingInserter == null) {
				SQLiteDatabase db = getReadableDatabase();
				mSettingInserter = new DatabaseUtils.InsertHelper(db, TABLE_SETTING);
			}
			
			return mSettingInserter.insert(values);
		}
		     
	      DatabaseHelper(Context context) {
	          super(context, DATABASE_NAME, null, DATABASE_VERSION);
	      }
	     
	      @Override
	      public void onOpen(SQLiteDatabase db) {
	    	  // Rebuilt on every open so the statement is bound to the database instance just
	    	  // opened.
	    	  mSettingInserter = new DatabaseUtils.InsertHelper(db, TABLE_SETTING);
	      }

	      @Override
	      public void onCreate(SQLiteDatabase db) {
	    	  // As an INTEGER PRIMARY KEY, _id gets an id from SQLite when none is supplied, and
	    	  // shake defaults to 0, meaning false, when omitted.
	    	  db.execSQL("CREATE TABLE " + TABLE_SETTING + " (" + _ID + 
	    			  						" INTEGER PRIMARY KEY," +
	    			  						TAG_SHAKE + " BOOLEAN DEFAULT 0);");
	      }

	      @Override
	      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	          Log.w(CaptureConst.TAG, "Upgrading database from version " + oldVersion + " to "
	                  + newVersion + ", which will destroy all old data");
	      }
	}
	
	private DatabaseHelper mOpenHelper;
	
	private static final int SETTING = 1;
	private static final int SETTING_ID = 2;
	
	private static final UriMatcher sUriMatcher;
	private static HashMap<String, String> sSettingProjectionMap;
	
	static {
		// Paths are relative to AUTHORITY, and "#" matches only digits, so setting/3 maps to
		// SETTING_ID while setting/abc gets NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_SETTING, SETTING);
		sUriMatcher.addURI(AUTHORITY, TABLE_SETTING + "/#", SETTING_ID);
		
		// Projection map for the columns of the setting table
		sSettingProjectionMap = new HashMap<String, String>();
		// Identity map naming the only columns a query may project; with a null projection these
		// two are selected.
		sSettingProjectionMap.put(_ID, _ID);
		sSettingProjectionMap.put(TAG_SHAKE, TAG_SHAKE);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns 0 for every URI and removes no rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri settingUri;
		switch (sUriMatcher.match(uri)) {
			case SETTING:
				ContentValues values;
				if (initialValues != null) {
					values = new ContentValues(initialValues);
				}else {
					values = new ContentValues();
				}
				
				long settingId = mOpenHelper.setSettingInsert(values);
				// An id of 0 or below, such as the -1 returned on failure, skips the return and
				// ends at the SQLException.
				if (settingId > 0) {
					settingUri = ContentUris.withAppendedId(CONTENT_SETTING_ID_URI_BASE, settingId);
					getContext().getContentResolver().notifyChange(settingUri, null);
					return settingUri;
				}
				break;
		}
		
		// Any URI other than the table URI, including setting/#, has no case above, so it reaches
		// this throw rather than an IllegalArgumentException.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) {
		
		String orderBy = sortOrder;
		
		int match = sUriMatcher.match(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch (match) {
			case SETTING:
			case SETTING_ID:
				qb.setTables(TABLE_SETTING);
				break;
		}
		
		// Unknown URIs are rejected here, before any database is opened.
		switch (match) {
			case SETTING:
				qb.setProjectionMap(sSettingProjectionMap);
				break;
			case SETTING_ID:
				qb.setProjectionMap(sSettingProjectionMap);
				// For setting/3 this adds _id=3 to the WHERE clause, and the builder ANDs it with
				// any caller selection.
				qb.appendWhere(_ID + "=" + uri.getPathSegments().get(ID_PATH_POSITION));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		// No grouping or having clause; the caller's sortOrder passes straight through as ORDER
		// BY.
		Cursor c = qb.query(db, projection, selection, selectionArgs, 
				null, null, orderBy);
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// Every matched branch sets this to true, so every update that returns notifies observers,
		// even when count is 0.
		boolean update_noti = true;
		
		switch (sUriMatcher.match(uri)) {
			case SETTING:
				update_noti = true;
				// For the table URI the caller's where applies unchanged, and a null where updates
				// every row.
				count = db.update(TABLE_SETTING, values, where, whereArgs);
				break;
			case SETTING_ID:
				update_noti = true;
				// The id comes from a digits-only path segment, and any caller where is joined to
				// it with AND, in parentheses so an OR in it stays within the id's row.
				String finaleWhere = _ID + " = " 
						+ uri.getPathSegments().get(ID_PATH_POSITION);
				if (where != null) {
					finaleWhere = finaleWhere + " AND (" + where + ")";
				}
				count = db.update(TABLE_SETTING, values, finaleWhere, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		if (update_noti) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		// Number of rows changed, as reported by SQLiteDatabase.update.
		return count;
	}

}
