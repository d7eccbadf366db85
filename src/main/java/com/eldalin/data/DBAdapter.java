/*
 * Keeps one process-wide SQLite connection to db_eldalin and forwards SQL, CRUD, query and
 * transaction calls to it. getDBAdapter builds the adapter lazily, which opens a writable database
 * at once; each forwarding method reopens the connection first if close() had shut it, and reset()
 * closes and drops the singleton so a later getDBAdapter builds a new one. The private DBHelper
 * creates the four tables on first open.
 */
package com.eldalin.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	/**
	 * Current Unix time plus 28800 seconds (8 hours), formatted by SQLite datetime as 'YYYY-MM-DD
	 * HH:MM:SS'.
	 */
	private static final String CURRENT_TIME = "(datetime(strftime('%s','now') + 28800,'unixepoch'))";

	private static String DATABASE_NAME = "db_eldalin";

	private static String CREATE_FILE = "CREATE TABLE TB_FILE (_id integer primary key autoincrement, fileUrl varchar(512), filePath varchar(512), fileType integer , cTime datetime default "
			+ CURRENT_TIME + ")";
	
	/**
	 * Unlike TB_FILE, cTime in this and the next two tables has no default, so inserts must supply
	 * it.
	 */
	private static String CREATE_GROUP = "CREATE TABLE TB_GROUP (_id integer primary key autoincrement, GroupName varchar(512), userId integer, cTime varchar(512))";
	
	private static String CREATE_PROVINCE = "CREATE TABLE TB_PROVINCE (_id integer primary key autoincrement, PROVINCE_NAME varchar(512), cTime varchar(512))";
	
	private static String CREATE_CITY = "CREATE TABLE TB_CITY (_id integer primary key autoincrement, CITY_NAME varchar(512), PROVINCE_ID integer, cTime varchar(512))";
	
	private static DBAdapter _DbAdapter = null;

	private DBHelper dbHelper;
	private SQLiteDatabase _db;
	private final Context _context;

	final static String DIVIDER;
	static {
		// One-character string of code point 30, the ASCII record separator.
		DIVIDER = Character.toString((char) 30);

	}

	public static synchronized DBAdapter getDBAdapter(Context context) {
		return getDBAdapter(context, true);
	}

	/**
	 * Close errors are swallowed so the singleton is cleared regardless.
	 */
	public static void reset() {
		if (null != _DbAdapter) {
			try {
				_DbAdapter.close();
			} catch (Exception e) {
			}
			_DbAdapter = null;
		}
	}

	public static synchronized DBAdapter getDBAdapter(Context context, boolean isShowDialog) {

		// The first caller's Context is kept until reset(); contexts passed later are ignored.
		if (null == _DbAdapter) {
			_DbAdapter = new DBAdapter(context);
		}
		return _DbAdapter;
	}

	private DBAdapter(Context context) {
		_context = context;
		dbHelper = new DBHelper(_context);
		// On a fresh install this first open runs DBHelper.onCreate.
		_db = dbHelper.getWritableDatabase();
	}

	public void execSQL(String sql) {
		// close() shuts only the connection, so this and the other forwarding methods reopen it
		// through the helper before use.
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.execSQL(sql, bindArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.delete(table, whereClause, whereArgs);
	}

	public Cursor rawQuery(String sql, String[] bindArgs) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.rawQuery(sql, bindArgs);
	}

	public Cursor query(String table, String columns[], String selection, String selectionArgs[], String groupBy,
			String having, String orderBy) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public void close() {
		if (_db.isOpen()) {
			_db.close();
		}
	}

	public SQLiteDatabase getDatabase() {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db;
	}

	/**
	 * Begin, setTransactionSuccessful and end must hit the same connection; a close() between them
	 * makes the reopen return one without this transaction.
	 */
	public void beginTransaction() {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.setTransactionSuccessful();
	}

	public void endTransaction() {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.endTransaction();
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_FILE);
			db.execSQL(CREATE_GROUP);
			db.execSQL(CREATE_PROVINCE);
			db.execSQL(CREATE_CITY);
		}

		/**
		 * Empty, so raising the version 1 passed above leaves an existing database's tables
		 * unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
