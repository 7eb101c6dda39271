/*
 * Holds a single SQLiteOpenHelper for a database with a temperature-readings table and a tips
 * table, whose names come from DataBaseHolder. The constructor opens one handle up front, and the
 * insert, query, delete and update wrappers all pass straight through to it. The schema is created
 * only by onCreate at version 1.
 */
package health.linktop.wtb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import health.linktop.wtb.db.DataBaseHolder.Temp;
import health.linktop.wtb.db.DataBaseHolder.Tips;

public class DBHelper extends SQLiteOpenHelper{
	public static final String DB_NAME = "wtg.db";

	public static final int DB_VERSION = 1;
	/**
	 * Shared by every getInstance caller; the context passed on the first call is the one kept.
	 */
	public static DBHelper mInstance = null;
	static Context mContext = null;
	SQLiteDatabase mDb = null;

	public DBHelper(Context context) throws SQLiteException {
		super(context, DB_NAME, null, DB_VERSION);
		
		try {
			// If a writable handle cannot be opened, a readable one is used instead, and the write
			// wrappers then run against that handle.
			mDb = getWritableDatabase();
		} catch (Exception e) {
			mDb = getReadableDatabase();
		}
		mContext = context;
		
	}
	
	public synchronized static DBHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// In SQLite, VARCHAR columns get text affinity, so temp and rtemp are stored as text.
		db.execSQL("CREATE TABLE " + Temp.Table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Temp.Table_uid + " VARCHAR(200)," 
				+ Temp.Table_pid + " VARCHAR(200)," 
				+ Temp.Table_date + " VARCHAR(200)," 
				+ Temp.Table_temp + "  VARCHAR(10)," 
				+ Temp.Table_rtemp + "  VARCHAR(10))");

		db.execSQL("CREATE TABLE " + Tips.Table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Tips.Table_uid + " VARCHAR(200)," 
				+ Tips.Table_title + " TEXT," 
				+ Tips.Table_text + "  TEXT)");
	}
	/**
	 * The body is empty, so raising DB_VERSION would leave the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public long insert(String table, ContentValues values) {
		return mDb.insert(table, null, values);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		Log.i("************", "this is query");
		// Grouping and having clauses are always passed as null; only filtering and ordering are
		// exposed.
		return mDb.query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	public long delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	public long update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	/**
	 * A null where clause removes every row, and the return value is the number of rows deleted.
	 */
	public long deleteAllData(String tablename) {
		return mDb.delete(tablename, null, null);
	}
}
