package storage;

import android.database.sqlite.SQLiteDatabase;

/** Brings a database of an older version up to the current one. */
public interface DatabaseUpgradeListener {
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
