/*
 * Gives lazy single-instance access to the group database. The first getInstance call builds the
 * helper from its context, and later calls ignore their context. getGroupStocks reads the stocks
 * whose gid matches the group's id. On IllegalStateException it waits 100 ms and retries once; an
 * interrupt during the wait yields null.
 */
package app.store;

import android.content.Context;

import com.drateto.appwidget.sqlite.object.Group;

import items.GroupStockItem;

import java.util.ArrayList;

public class GroupRepository {
    private static GroupDbHelper dbHelper;
    private static GroupRepository instance;

    private GroupRepository(Context context) {
        // dbHelper is static, so it is shared by every caller of getInstance.
        dbHelper = new GroupDbHelper(context);
    }

    public static GroupRepository getInstance(Context context) {
        if (instance == null) {
            instance = new GroupRepository(context);
        }
        return instance;
    }

    public ArrayList<GroupStockItem> getGroupStocks(Group g) {
        String[] args = new String[]{String.valueOf(g.getId())};
        ArrayList<GroupStockItem> result = null;
        try {
            result = dbHelper.queryStocks("gid = ?", args);
        } catch (IllegalStateException es) {
            // 暫停後再重新查一次
            try {
                Thread.sleep(100);
                result = dbHelper.queryStocks("gid = ?", args);
            } catch (InterruptedException ex) {
                // A second IllegalStateException from the retry is not caught and reaches the
                // caller.
                result = null;
            }
        }
        return result;
    }
}
