package tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import items.GroupStockItem;

/** Table of the stocks in each custom group: the group's id and the stock's code and name. */
public class GroupStockTable {

	static final String TABLE = "GroupStockTable";

	private final SQLiteOpenHelper helper;

	/** The table lives in the helper's database; the name and version are the helper's own. */
	public GroupStockTable(SQLiteOpenHelper helper, String databaseName, int version) {
		this.helper = helper;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, Gid INTEGER, Code TEXT, Name TEXT)");
	}

	/** Version 1 is the only one so far: the table is made where it is missing. */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTable(db);
	}

	/** The rows that match the where clause, whose "?" are filled from the arguments; a null where gives all. */
	public ArrayList<GroupStockItem> query(String where, String[] args) {
		ArrayList<GroupStockItem> items = new ArrayList<>();
		try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"Gid", "Code", "Name"}, where, args, null, null, "Id")) {
			while (c.moveToNext()) {
				GroupStockItem item = new GroupStockItem();
				item.gid = c.getLong(0);
				item.code = c.getString(1);
				item.name = c.getString(2);
				items.add(item);
			}
		}
		return items;
	}
}
