/*
 * Every getHelper call builds a new AutoSyncTask on the context, whichever Database is asked for.
 */
package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import app.sync.AutoSyncTask;

/** Opens the app's databases by name. */
public class SQLiteHelperFactory {

    public enum Database {
        FinanceDatabase
    }

    public static SQLiteOpenHelper getHelper(Context context, Database database) {
        return new AutoSyncTask(context);
    }
}
