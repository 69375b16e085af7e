/*
 * Wraps one SQLite file with two tables: a name/value setting table and an autoincrementing
 * favorite table of titles and URLs. The setting table holds the passcode flag, the passcode and
 * the device token as text. Every query runs on the handle that open stores, so open must come
 * before any getter or setter, and close releases the helper afterwards. Settings go through one
 * read helper and one replace-based write helper, so each name keeps at most one row.
 */
package kr.ac.valvatro.mobile.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: the passcode lock, the push token and the favorites.
 */
public class YeungJinDBAdapter {
	private static final String DATABASE_NAME = "yeungjin.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_SETTING = "setting";
	private static final String TABLE_FAVORITE = "favorite";

	private static final String USE_PASSCODE = "use_passcode";
	private static final String PASSCODE = "passcode";
	private static final String DEVICE_TOKEN = "device_token";

	/** 처음 사용할 때의 비밀번호 */
	private static final String DEFAULT_PASSCODE = "0000";

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * The setting and favorite tables are created together the first time the database file is
	 * created.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_SETTING + " (name TEXT PRIMARY KEY, value TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public YeungJinDBAdapter(Context context) {
		this.mCtx = context;
	}

	public YeungJinDBAdapter open() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	private String getSetting(String name) {
		// The name primary key allows one row at most. A missing name yields null, which each
		// public getter turns into its own default.
		Cursor c = mDb.query(TABLE_SETTING, new String[] { "value" }, "name = ?", new String[] { name }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private boolean setSetting(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		// replace drops any row with the same name before inserting, so writing a setting twice
		// leaves one row. SQLite's -1 marks a failed write and becomes false.
		return mDb.replace(TABLE_SETTING, null, values) != -1;
	}

	public boolean isUsePasscode() {
		// Any stored text other than exactly "true", including no row at all, reads as off.
		return "true".equals(getSetting(USE_PASSCODE));
	}

	public boolean setUsePasscode(boolean isUse) {
		// Stored as the text "true" or "false", which is what isUsePasscode compares against.
		return setSetting(USE_PASSCODE, "" + isUse);
	}

	public String getPasscode() {
		String passcode = getSetting(PASSCODE);
		// Until setPasscode has written a row, the lock is checked against the default.
		return passcode == null ? DEFAULT_PASSCODE : passcode;
	}

	public boolean setPasscode(String passcode) {
		return setSetting(PASSCODE, passcode);
	}

	/**
	 * 저장된 토큰이 없으면 "" 를 돌려준다.
	 */
	public String getDeviceToken() {
		String token = getSetting(DEVICE_TOKEN);
		return token == null ? "" : token;
	}

	public boolean setDeviceToken(String token) {
		return setSetting(DEVICE_TOKEN, token);
	}

	public long addFavorite(String title, String url) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		// Returns the new row id, or -1 on failure. The insert itself does not reject a URL
		// already stored; isExistsUrl is the separate check for that.
		return mDb.insert(TABLE_FAVORITE, null, values);
	}

	public boolean isExistsUrl(String url) {
		Cursor c = mDb.query(TABLE_FAVORITE, new String[] { "_id" }, "url = ?", new String[] { url }, null, null, null);
		try {
			// URLs are matched as exact text, so trailing differences count as another page.
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	public boolean deleteFavorite(String rowId) {
		// Returns true only when a row with that id was removed; an unknown id gives false.
		return mDb.delete(TABLE_FAVORITE, "_id = ?", new String[] { rowId }) > 0;
	}

	/**
	 * Columns in order: row id, title, url.
	 */
	public Cursor fetchAllFavorites() {
		// Sorted by id, which is insertion order; whoever receives the cursor must close it.
		return mDb.query(TABLE_FAVORITE, new String[] { "_id", "title", "url" }, null, null, null, null, "_id");
	}
}
