package app.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tables.WidgetTable;

import records.WidgetRecord;

/**
 * Opens the widget database file at schema version 2 and routes every record call through one
 * WidgetTable. When the table reports itself invalid, each accessor returns a neutral value
 * (false, 0 or null) or does nothing, instead of throwing.
 */
public class WidgetDbHelper extends SQLiteOpenHelper {
    /**
     * Field initializers run after the super constructor and before any open can trigger onCreate
     * or onUpgrade, so the table is ready by then. It gets the same file name and version as the
     * super call; keep both in step. Being final and assigned here, it is never null, so isValid()
     * is what decides below.
     */
    private final WidgetTable widgetTable = new WidgetTable(this, "drateto.finance.easy.widget.db", 2);

    public WidgetDbHelper(Context context) {
        super(context, "drateto.finance.easy.widget.db", null, 2);
    }

    /**
     * 更新小工具資料
     *
     * @param index 要更新的資料索引值 index
     * @param r     欲更新的資料內容
     */
    public boolean updateRecord(int index, WidgetRecord r) {
        // Step 1：檢查 WidgetTable 物件，與 WidgetTable.isValid()。
        if (widgetTable != null && widgetTable.isValid()) {
            // Step 2：判斷是否更新成功。
            return widgetTable.update(index, r);
        }
        return false;
    }

    /**
     * 刪除指定的小工具資料
     */
    public boolean deleteRecord(int index) {
        // Step 1：檢查 WidgetTable 物件，與 WidgetTable.isValid()。
        if (widgetTable != null && widgetTable.isValid()) {
            // Step 2：刪除指定的小工具資料。
            return widgetTable.delete(index);
        }
        return false;
    }

    /**
     * 查出小工具的筆數
     *
     * @return count 資料庫中小工具的資料筆數
     */
    public int countRecords() {
        // Step 1：檢查 WidgetTable 物件，與 WidgetTable.isValid()。
        if (widgetTable != null && widgetTable.isValid()) {
            // Step 2：取得資料筆數。
            return widgetTable.count();
        }

        // Step 3：資料表格異常時，直接回傳 0。
        return 0;
    }

    /**
     * The array is sized by the cursor's row count, not by count. Returns null on an invalid
     * table, on a null cursor or on any exception.
     */
    public int[] loadIds(int count) {
        // Step 1：檢查 WidgetTable 物件應被正確初始化。
        if (widgetTable == null) {
            return null;
        }

        // Step 2：檢查 WidgetTable.isValid()。
        if (!widgetTable.isValid()) {
            return null;
        }

        // Step 3：宣告資料庫與 Cursor。
        SQLiteDatabase w = null;
        Cursor c = null;
        // The finally block closes the cursor and then the database on every path, including the
        // return of result.
        try {
            // Step 1：取得可讀取的資料庫。
            w = getReadableDatabase();
            // Step 2：透過查詢 SQL 取回 Cursor。
            c = widgetTable.query(w, count);
            // Step 3：檢查 Cursor 是否為空。
            if (c != null) {
                // Step 4：透過 Cursor.getCount() 來取得資料庫總筆數。
                int cc = c.getCount();
                int cix = c.getColumnIndex("Id");
                // Step 5：宣告陣列來存放結果。
                int[] result = new int[cc];

                // Step 6：將資料庫存的 Id 放進陣列中，並將表格資料指標指到下面一行。
                for (int i = 0; i < cc; ++i) {
                    result[i] = c.getInt(cix);
                    c.moveToNext();
                }
                // Step 7：回傳陣列。
                return result;
            }
        } catch (Exception e) {
            // Step 5-1：發生錯誤時回傳 null 物件，避免呼叫時出錯。
        } finally {
            // Step 7：關閉資料庫與 Cursor。
            if (c != null) {
                c.close();
            }
            if (w != null) {
                w.close();
            }
        }
        return null;
    }

    /**
     * 由索引讀取小工具資料
     */
    public WidgetRecord loadRecord(int index) {
        // Step 1：檢查 WidgetTable 物件，與 WidgetTable.isValid()。
        if (widgetTable != null && widgetTable.isValid()) {
            // Step 2：取得資料與回傳。
            return widgetTable.find(index);
        }
        return null;
    }

    /**
     * 捨棄指定的小工具資料。
     */
    public void discardRecord(int index) {
        // Step 1：檢查 WidgetTable 物件，與 WidgetTable.isValid()。
        if (widgetTable != null && widgetTable.isValid()) {
            // Step 2：捨棄指定的小工具資料。
            widgetTable.discard(index);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Step 1：呼叫 WidgetTable.createTable(x) 來建立資料表格。
        if (widgetTable != null) {
            widgetTable.createTable(db);
        }
    }

    /**
     * Runs when the stored version is lower than 2; the table receives both versions so it can
     * migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int newVersion) {
        // Step 1：透過 WidgetTable.upgradeTable(x) 來更新資料表格。
        if (widgetTable != null) {
            widgetTable.upgradeTable(db, old, newVersion);
        }
    }
}
