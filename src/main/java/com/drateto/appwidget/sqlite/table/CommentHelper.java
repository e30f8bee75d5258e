package com.drateto.appwidget.sqlite.table;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Table of the notes kept on custom groups: one text per group. */
public class CommentHelper {

	static final String TABLE = "CommentTable";

	/** The table lives in the helper's database; the name and version are the helper's own. */
	public CommentHelper(SQLiteOpenHelper helper, String databaseName, int version) {
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, Gid INTEGER, Comment TEXT)");
	}

	/** Version 1 is the only one so far: the table is made where it is missing. */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTable(db);
	}
}
