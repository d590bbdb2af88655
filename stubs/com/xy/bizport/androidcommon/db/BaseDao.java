/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.androidcommon.db.criteria.Criteria;
import com.xy.bizport.androidcommon.db.generator.IntegerColumn;
import com.xy.bizport.androidcommon.db.generator.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One table: created through createTable with the version stored for it (0 when new), then read
 * and written as JSON records. Every table has an updated_at column (milliseconds) that each write
 * sets to now, in the row and in the record written.
 */
public abstract class BaseDao {

    public static final String UPDATED_AT = "updated_at";

    protected Table table;

    private final DatabaseManager db;

    private final String tableName;

    public BaseDao(DatabaseManager db, String tableName) {
        this.db = db;
        this.tableName = tableName;
        this.table = new Table(tableName);
        table.addColumn(new IntegerColumn(UPDATED_AT));
        try {
            int oldVersion = db.getTableVersion(tableName);
            createTable(db, oldVersion);
            if (oldVersion != getTableVersion()) {
                db.setTableVersion(tableName, getTableVersion());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create table " + tableName, e);
        }
    }

    protected abstract int getTableVersion();

    protected abstract void createTable(DatabaseManager db, int oldVersion) throws Exception;

    public String getTableName() {
        return tableName;
    }

    public JSONObject findById(Object id) {
        List<JSONObject> rows = query(new QueryBuilder().where(Criteria.equals(table.getPrimaryKey(), id)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<JSONObject> query(QueryBuilder builder) {
        List<JSONObject> rows = new ArrayList<>();
        try (Cursor cursor = database().rawQuery(builder.buildSQL(tableName), builder.getArgs())) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A NULL column is left out, as a record lacking that key.
                    row.putOpt(cursor.getColumnName(i), readValue(cursor, i));
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /**
     * Updates the row with the record's primary key, else inserts it; columns that the record lacks
     * keep their stored value.
     */
    public void insertOrUpdate(JSONObject record) {
        ContentValues values = toValues(record);
        String key = table.getPrimaryKey();
        if (record.has(key)) {
            updateOrInsert(values, key + " = ?", new String[]{String.valueOf(record.opt(key))});
        } else {
            database().insertOrThrow(tableName, null, values);
        }
    }

    /**
     * Updates the rows that match the criteria, each "?" taken from the record, else inserts the
     * record. A null array writes nothing.
     */
    public void insertOrUpdate(JSONArray records, Criteria criteria) {
        if (records == null) {
            return;
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            updateOrInsert(toValues(record), criteria.getSelection(), criteria.getArgs(record));
        }
    }

    public void execute(String sql, Object... args) {
        database().execSQL(sql, args);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    private void updateOrInsert(ContentValues values, String selection, String[] args) {
        if (database().update(tableName, values, selection, args) == 0) {
            database().insertOrThrow(tableName, null, values);
        }
    }

    private SQLiteDatabase database() {
        return db.getDatabase();
    }

    private ContentValues toValues(JSONObject record) {
        ContentValues values = new ContentValues();
        try {
            record.put(UPDATED_AT, System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!table.hasColumn(key)) {
                continue;
            }
            Object value = record.opt(key);
            if (value == JSONObject.NULL) {
                values.putNull(key);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value ? 1 : 0);
            } else {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }

    private static Object readValue(Cursor cursor, int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            default:
                return cursor.getString(index);
        }
    }
}
