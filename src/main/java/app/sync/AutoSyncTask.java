/*
 * Wraps one SQLite database with four tables: custom-list stocks keyed by app id, version and
 * group; fingerprint login records per account and product; saved logins per device id; and notes
 * keyed by request id. Each method opens the database through the helper, so callers need no
 * setup, and sync only forces that first open early. List reads return rows in rowid order.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.entry.CustomListEntry;
import app.record.StockItemRecord;
import note.NoteRequest;

/** The app's own database: the stocks of the custom lists, the fingerprint accounts, saved logins and stock notes. */
public class AutoSyncTask extends SQLiteOpenHelper {

    /**
     * A different file name opens a new, empty database; the old file stays on disk.
     */
    static final String DATABASE = "FinanceDatabase";
    /**
     * Raising VERSION runs onUpgrade, which only repeats the CREATE TABLE IF NOT EXISTS
     * statements, so columns added here do not reach tables that already exist.
     */
    static final int VERSION = 1;
    static final String LIST_TABLE = "ListRecord";
    static final String FINGER_TABLE = "FingerTouch";
    static final String LOGIN_TABLE = "SavedLogin";
    static final String NOTE_TABLE = "Note";

    public AutoSyncTask(Context context) {
        super(context, DATABASE, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getRecords reads these columns by index 0 to 7, so their order here must not change.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LIST_TABLE + " (AppId TEXT, AppVersion TEXT, GroupId TEXT,"
                + " Code TEXT, Name TEXT, StockType TEXT, MarketType TEXT, Status TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FINGER_TABLE + " (AccountId TEXT, Value TEXT, ProductCode TEXT, Enabled TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LOGIN_TABLE + " (Name TEXT, Password TEXT, Imei TEXT, Extra TEXT)");
        // RequestId is the table's only key, and saveNote relies on it to replace a note.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NOTE_TABLE + " (RequestId TEXT PRIMARY KEY, Timestamp TEXT, Account TEXT,"
                + " Site INTEGER, Title TEXT, Content TEXT, Code TEXT, UserId TEXT, UserKey TEXT, Body TEXT,"
                + " CreateTime TEXT, UpdateTime TEXT)");
    }

    /** Version 1 is the only one so far: the tables are made where they are missing. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** The stocks of one custom list, in the order they were stored; null when it has none. */
    public ArrayList<CustomListEntry> getRecords(String appId, String appVersion, String groupId) {
        ArrayList<CustomListEntry> records = new ArrayList<CustomListEntry>();
        // Ordering by rowid gives insertion order, so a list comes back in the order it was last
        // passed to insertRecords.
        try (Cursor c = getReadableDatabase().query(LIST_TABLE, null, "AppId = ? AND AppVersion = ? AND GroupId = ?",
                new String[] {appId, appVersion, groupId}, null, null, "rowid")) {
            while (c.moveToNext()) {
                StockItemRecord record = new StockItemRecord();
                record.setAppId(c.getString(0));
                record.setAppVersion(c.getString(1));
                record.setGroupId(c.getString(2));
                record.setCode(c.getString(3));
                record.setName(c.getString(4));
                record.setStockType(c.getString(5));
                record.setMarketType(c.getString(6));
                record.setStatus(c.getString(7));
                records.add(record);
            }
        }
        // No matching rows gives null, not an empty list, so callers must check for null.
        return records.isEmpty() ? null : records;
    }

    public void insertRecords(ArrayList<CustomListEntry> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (CustomListEntry entry : records) {
                // Every entry must be a StockItemRecord; any other CustomListEntry throws
                // ClassCastException, and the transaction then rolls back with none of the batch
                // stored.
                StockItemRecord record = (StockItemRecord) entry;
                ContentValues values = new ContentValues();
                values.put("AppId", record.getAppId());
                values.put("AppVersion", record.getAppVersion());
                values.put("GroupId", record.getGroupId());
                values.put("Code", record.getCode());
                values.put("Name", record.getName());
                values.put("StockType", record.getStockType());
                values.put("MarketType", record.getMarketType());
                values.put("Status", record.getStatus());
                db.insert(LIST_TABLE, null, values);
            }
            // Without this mark, endTransaction in the finally block rolls back every insert of
            // the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The lists of this app and version become exactly the given records. */
    public void replaceRecords(ArrayList<CustomListEntry> records, String appId, String appVersion) {
        // This deletes every group of the app and version, not only the groups in records. The
        // delete commits on its own before the insert transaction starts, so a failed insert
        // leaves those lists empty.
        getWritableDatabase().delete(LIST_TABLE, "AppId = ? AND AppVersion = ?", new String[] {appId, appVersion});
        insertRecords(records);
    }

    /** Opens the database after a login, so that its tables exist before the screens use them. */
    public void sync() {
        // The first getWritableDatabase call creates the file and runs onCreate or onUpgrade; the
        // returned handle is not used.
        getWritableDatabase();
    }

    public boolean hasRecord(String accountId, String productCode) {
        // A row whose Value is null counts as no record.
        return getRecordValue(accountId, productCode) != null;
    }

    /** Whether fingerprint login is on for the account. */
    public boolean isEnabled(String accountId, String productCode) {
        try (Cursor c = getReadableDatabase().query(FINGER_TABLE, new String[] {"Enabled"},
                "AccountId = ? AND ProductCode = ?", new String[] {accountId, productCode}, null, null, null)) {
            // Only the text "1" means enabled; "true", "0" or a missing row all give false.
            return c.moveToFirst() && "1".equals(c.getString(0));
        }
    }

    /** The user stored for the account's fingerprint login, or null. */
    public String getRecordValue(String accountId, String productCode) {
        try (Cursor c = getReadableDatabase().query(FINGER_TABLE, new String[] {"Value"},
                "AccountId = ? AND ProductCode = ?", new String[] {accountId, productCode}, null, null, null)) {
            // Only the first row is read; saveRecord deletes before it inserts, which keeps one
            // row per account and product.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void saveRecord(String accountId, String value, String productCode, String enabled) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(FINGER_TABLE, "AccountId = ? AND ProductCode = ?", new String[] {accountId, productCode});
        ContentValues values = new ContentValues();
        values.put("AccountId", accountId);
        values.put("Value", value);
        values.put("ProductCode", productCode);
        values.put("Enabled", enabled);
        db.insert(FINGER_TABLE, null, values);
    }

    /** The logins saved on this device: name, password and extra of each. */
    public ArrayList<String[]> load(String imei) {
        ArrayList<String[]> logins = new ArrayList<String[]>();
        try (Cursor c = getReadableDatabase().query(LOGIN_TABLE, new String[] {"Name", "Password", "Extra"},
                "Imei = ?", new String[] {imei}, null, null, "rowid")) {
            while (c.moveToNext()) {
                // Each entry holds {name, password, extra} in that index order.
                logins.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        // An unknown device id gives an empty list, never null, unlike getRecords.
        return logins;
    }

    public void save(String name, String password, String imei, String extra) {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Password", password);
        values.put("Imei", imei);
        values.put("Extra", extra);
        // This is a plain insert: saving the same name twice keeps both rows, and remove deletes
        // them all.
        getWritableDatabase().insert(LOGIN_TABLE, null, values);
    }

    public void remove(String name, String imei) {
        getWritableDatabase().delete(LOGIN_TABLE, "Name = ? AND Imei = ?", new String[] {name, imei});
    }

    /** Stores the note, or replaces the one with its request id. */
    public void saveNote(NoteRequest note) {
        ContentValues values = new ContentValues();
        values.put("RequestId", note.getRequestId());
        values.put("Timestamp", note.getTimestamp());
        values.put("Account", note.getAccount());
        values.put("Site", note.getSite());
        values.put("Title", note.getTitle());
        values.put("Content", note.getContent());
        values.put("Code", note.getCode());
        values.put("UserId", note.getUserId());
        values.put("UserKey", note.getUserKey());
        values.put("Body", note.getBody());
        values.put("CreateTime", note.getCreateTime());
        values.put("UpdateTime", note.getUpdateTime());
        // CONFLICT_REPLACE drops the row with the same RequestId and inserts this one, so every
        // column is overwritten rather than merged.
        getWritableDatabase().insertWithOnConflict(NOTE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
