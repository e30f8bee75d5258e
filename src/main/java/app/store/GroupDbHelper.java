/*
 * Opens one SQLite database file at version 1 and shares it among three table helpers, each given
 * the same name and version. onCreate creates the group, group-stock and comment tables in that
 * order. onUpgrade passes the old and new versions to each helper in the same order. queryStocks
 * hands a where clause and its arguments to the group-stock table.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.table.CommentHelper;

import items.GroupStockItem;

import tables.GroupStockTable;
import tables.GroupTable;

import java.util.ArrayList;

public class GroupDbHelper extends SQLiteOpenHelper {
    private final GroupTable groupTable;
    private final GroupStockTable groupStockTable;
    private final CommentHelper commentTable;

    public GroupDbHelper(Context context) {
        // The version passed here is also given to each table helper, so a schema change means
        // raising it in all four places.
        super(context, "drateto.finance.easy.group.db", null, 1);
        groupTable = new GroupTable(this, "drateto.finance.easy.group.db", 1);
        groupStockTable = new GroupStockTable(this, "drateto.finance.easy.group.db", 1);
        commentTable = new CommentHelper(this, "drateto.finance.easy.group.db", 1);
    }

    public ArrayList<GroupStockItem> queryStocks(String where, String[] args) {
        return groupStockTable.query(where, args);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        groupTable.createTable(db);
        groupStockTable.createTable(db);
        commentTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int newVersion) {
        groupTable.upgradeTable(db, old, newVersion);
        groupStockTable.upgradeTable(db, old, newVersion);
        commentTable.upgradeTable(db, old, newVersion);
    }
}
