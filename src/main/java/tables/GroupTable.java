package tables;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Table of the custom groups: an id, a name and a sort order each. */
public class GroupTable {

	static final String TABLE = "GroupTable";

	/** The table lives in the helper's database; the name and version are the helper's own. */
	public GroupTable(SQLiteOpenHelper helper, String databaseName, int version) {
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Sort INTEGER)");
	}

	/** Version 1 is the only one so far: the table is made where it is missing. */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTable(db);
	}
}
