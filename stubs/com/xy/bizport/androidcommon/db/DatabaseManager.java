/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds one SQLite database and the version of each table created in it. Transactions nest as
 * SQLiteDatabase's do: an inner end without success rolls the outer transaction back.
 */
public class DatabaseManager {

    private static final String VERSION_TABLE = "tb_table_version";

    private final SQLiteDatabase database;

    public DatabaseManager(SQLiteDatabase database) {
        this.database = database;
        database.execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE
                + " (name TEXT PRIMARY KEY NOT NULL, version INTEGER NOT NULL)");
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * 0 when the table was never created.
     */
    int getTableVersion(String tableName) {
        try (Cursor cursor = database.rawQuery("SELECT version FROM " + VERSION_TABLE + " WHERE name = ?",
                new String[]{tableName})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    void setTableVersion(String tableName, int version) {
        database.execSQL("INSERT OR REPLACE INTO " + VERSION_TABLE + " (name, version) VALUES (?, ?)",
                new Object[]{tableName, version});
    }
}
