package tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import records.WidgetRecord;

/**
 * Table of the home-screen widgets, one row per widget id. A discarded widget keeps its row, marked, until it is
 * deleted; counts and lists leave it out.
 */
public class WidgetTable {

	static final String TABLE = "WidgetTable";

	private final SQLiteOpenHelper helper;

	/** The table lives in the helper's database; the name and version are the helper's own. */
	public WidgetTable(SQLiteOpenHelper helper, String databaseName, int version) {
		this.helper = helper;
	}

	public boolean isValid() {
		return helper != null;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (Id INTEGER PRIMARY KEY, Discarded INTEGER NOT NULL DEFAULT 0)");
	}

	/** Version 1 had no table of this shape: it is made again. */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		createTable(db);
	}

	/** Stores the widget's record under its id, in use again if it had been discarded. */
	public boolean update(int index, WidgetRecord record) {
		ContentValues values = new ContentValues();
		values.put("Id", index);
		values.put("Discarded", 0);
		return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public boolean delete(int index) {
		return helper.getWritableDatabase().delete(TABLE, "Id = ?", new String[]{String.valueOf(index)}) > 0;
	}

	public void discard(int index) {
		ContentValues values = new ContentValues();
		values.put("Discarded", 1);
		helper.getWritableDatabase().update(TABLE, values, "Id = ?", new String[]{String.valueOf(index)});
	}

	/** The number of widgets in use. */
	public int count() {
		try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE Discarded = 0", null)) {
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	/** The ids of at most count widgets in use, the cursor on the first. */
	public Cursor query(SQLiteDatabase db, int count) {
		Cursor c = db.rawQuery("SELECT Id FROM " + TABLE + " WHERE Discarded = 0 ORDER BY Id LIMIT ?", new String[]{String.valueOf(count)});
		c.moveToFirst();
		return c;
	}

	/** The record of a widget in use, or null. */
	public WidgetRecord find(int index) {
		try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT Id FROM " + TABLE + " WHERE Id = ? AND Discarded = 0",
				new String[]{String.valueOf(index)})) {
			return c.moveToFirst() ? new WidgetRecord() : null;
		}
	}
}
