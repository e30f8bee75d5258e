/*
 * Opens one SQLite database through a SQLiteOpenHelper and passes insert, update, delete and query
 * calls straight to it. open must succeed before any other method is called, since the others all
 * use the db it sets.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import storage.DatabaseUpgradeListener;

/** The investment calculator's SQLite database of holdings, closed positions and fees. */
public class ProfitDatabase {
	/** Version 2 added TB_STOCK_PROFIT.price. */
	private static final int VERSION = 2;
	private final Context context;
	private final DatabaseUpgradeListener upgradeListener;
	private SQLiteDatabase db;

	public ProfitDatabase(Context context, DatabaseUpgradeListener upgradeListener) {
		this.context = context;
		this.upgradeListener = upgradeListener;
	}

	/** Opens the database, creating the tables that are missing; false when it can't be opened. */
	public boolean open(String name, String[] tables, final String[] createStatements) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : createStatements) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// The listener sees the old database first, then the create statements run again
				// over what it left.
				upgradeListener.onUpgrade(db, oldVersion, newVersion);
				onCreate(db);
			}
		};
		try {
			db = helper.getWritableDatabase();
			// These statements also run on every open, not just at creation, so each must succeed
			// against tables that already exist; any failure is caught below and open returns
			// false.
			for (String sql : createStatements) {
				db.execSQL(sql);
			}
			for (String table : tables) {
				try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
						new String[] {table})) {
					// If any listed table is absent, open returns false, even though db already
					// holds the opened database.
					if (!c.moveToFirst()) {
						return false;
					}
				}
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	/** Rows ordered by orderBy, then by thenBy (either may be null). */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy,
			String thenBy) {
		// The two orders are joined with a comma: "date DESC" and "id" give "date DESC, id".
		// Either one alone is used as given, and both null leaves the rows unordered.
		String order = orderBy == null ? thenBy : thenBy == null ? orderBy : orderBy + ", " + thenBy;
		return db.query(table, columns, selection, selectionArgs, null, null, order);
	}
}
