/*
 * SQLite helper for the app's database. It holds a SettingsTable of string key/value pairs, read
 * and written as strings or ints, and five record tables with identical columns that map onto
 * Common.TData fields. Record methods take a table name and convert between TData and rows through
 * toValues and fromCursor. Number lookups compare only the last nine digits. deleteSystemRecords
 * reaches beyond the database into the phone's SMS and call-log providers.
 */
package com.synora.security.Function;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.CallLog;
import android.provider.Telephony;

import com.synora.security.Function.Common.TData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app's store: a key/value table and one table for each kind of record, all with the same
 * columns, each record kind using the columns it needs.
 */
public class DataEncryptDb extends SQLiteOpenHelper {

    /**
     * Every name here gets the same CREATE TABLE in onCreate. That runs only when security.db is
     * first created, and onUpgrade is empty at version 1.
     */
    private static final String[] TABLES = { "PasswordBoxTable", "UserListTable", "UserLogTable",
            "DataEncryptTable", "AppLockTable" };

    private final Context context;

    public DataEncryptDb(Context context) {
        super(context, "security.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Key is the primary key, which lets putString's CONFLICT_REPLACE overwrite an existing
        // value.
        db.execSQL("CREATE TABLE SettingsTable (Key TEXT PRIMARY KEY, Value TEXT)");
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,"
                    + " Summary TEXT, Type INTEGER, Value INTEGER, Enabled INTEGER, OptionId INTEGER,"
                    + " OriginalPath TEXT, EncryptedPath TEXT, SourceType INTEGER, State INTEGER,"
                    + " Number TEXT, Name TEXT, Kind INTEGER, Flag INTEGER, Date INTEGER, Body TEXT,"
                    + " LogThread INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        getWritableDatabase();
    }

    /** The last 9 digits, by which two numbers count as the same. */
    public static String numberSuffix(String number) {
        // For example, +8613812345678 gives 812345678, while a number of nine characters or fewer
        // comes back whole; the number must not be null.
        return number.length() > 9 ? number.substring(number.length() - 9) : number;
    }

    public String getString(String key) {
        Cursor c = getReadableDatabase().rawQuery("SELECT Value FROM SettingsTable WHERE Key=?",
                new String[] { key });
        try {
            // A key that was never stored gives null, and the finally closes the cursor even when
            // the read throws.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public int getInt(String key) {
        String value = getString(key);
        // A missing key reads as 0; a stored value that is not an integer makes parseInt throw.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void putString(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("Key", key);
        cv.put("Value", value);
        getWritableDatabase().insertWithOnConflict("SettingsTable", null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Maps every TData field except id, so an insert lets AUTOINCREMENT choose _id and an update
     * never changes it.
     */
    private static ContentValues toValues(TData d) {
        ContentValues cv = new ContentValues();
        cv.put("Title", d.title);
        cv.put("Summary", d.summary);
        cv.put("Type", d.type);
        cv.put("Value", d.value);
        cv.put("Enabled", d.enabled);
        cv.put("OptionId", d.optionId);
        cv.put("OriginalPath", d.originalPath);
        cv.put("EncryptedPath", d.encryptedPath);
        cv.put("SourceType", d.sourceType);
        cv.put("State", d.state);
        cv.put("Number", d.number);
        cv.put("Name", d.name);
        cv.put("Kind", d.kind);
        cv.put("Flag", d.flag);
        cv.put("Date", d.date);
        cv.put("Body", d.body);
        cv.put("LogThread", d.threadId);
        return cv;
    }

    private static TData fromCursor(Cursor c) {
        TData d = new TData();
        // Columns are found by name, so any SELECT * over the record tables works regardless of
        // column order.
        d.id = c.getInt(c.getColumnIndexOrThrow("_id"));
        d.title = c.getString(c.getColumnIndexOrThrow("Title"));
        d.summary = c.getString(c.getColumnIndexOrThrow("Summary"));
        d.type = c.getInt(c.getColumnIndexOrThrow("Type"));
        d.value = c.getInt(c.getColumnIndexOrThrow("Value"));
        d.enabled = c.getInt(c.getColumnIndexOrThrow("Enabled"));
        d.optionId = c.getInt(c.getColumnIndexOrThrow("OptionId"));
        d.originalPath = c.getString(c.getColumnIndexOrThrow("OriginalPath"));
        d.encryptedPath = c.getString(c.getColumnIndexOrThrow("EncryptedPath"));
        d.sourceType = c.getInt(c.getColumnIndexOrThrow("SourceType"));
        d.state = c.getInt(c.getColumnIndexOrThrow("State"));
        d.number = c.getString(c.getColumnIndexOrThrow("Number"));
        d.name = c.getString(c.getColumnIndexOrThrow("Name"));
        d.kind = c.getInt(c.getColumnIndexOrThrow("Kind"));
        d.flag = c.getInt(c.getColumnIndexOrThrow("Flag"));
        d.date = c.getLong(c.getColumnIndexOrThrow("Date"));
        d.body = c.getString(c.getColumnIndexOrThrow("Body"));
        d.threadId = c.getInt(c.getColumnIndexOrThrow("LogThread"));
        return d;
    }

    /**
     * Appends to the caller's list rather than replacing it, so reading twice into one list
     * doubles the rows.
     */
    private void read(List list, String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
    }

    /** Inserts the record and gives it its new id. */
    public void insert(String table, TData data) {
        // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the id.
        data.id = (int) getWritableDatabase().insert(table, null, toValues(data));
    }

    public void update(String table, TData data) {
        // Matches by id alone and overwrites every other column. A TData still holding the default
        // id 0 matches no row, since AUTOINCREMENT ids start at 1.
        getWritableDatabase().update(table, toValues(data), "_id=?",
                new String[] { String.valueOf(data.id) });
    }

    public void delete(String table, TData data) {
        getWritableDatabase().delete(table, "_id=?", new String[] { String.valueOf(data.id) });
    }

    /** Adds the rows whose column equals value, in insertion order or its reverse. */
    public void query(String table, List list, String column, int value, boolean ascending) {
        // The table and column go straight into the SQL while the value is bound; for example,
        // query("UserLogTable", list, "Type", 2, false) adds type-2 rows, latest insert first.
        read(list, "SELECT * FROM " + table + " WHERE " + column + "=? ORDER BY _id "
                + (ascending ? "ASC" : "DESC"), String.valueOf(value));
    }

    public void loadAll(String table, List list, String orderColumn) {
        // orderColumn is pasted into the SQL, so "_id" gives insertion order and "Date DESC" gives
        // newest first.
        read(list, "SELECT * FROM " + table + " ORDER BY " + orderColumn);
    }

    public void deleteByType(String table, int type) {
        getWritableDatabase().delete(table, "Type=?", new String[] { String.valueOf(type) });
    }

    public String findNumberById(String id) {
        ArrayList rows = new ArrayList();
        read(rows, "SELECT * FROM UserListTable WHERE _id=?", id);
        return rows.isEmpty() ? null : ((TData) rows.get(0)).number;
    }

    /** The first listed contact with the same last 9 digits whose space is (or is not) the given one. */
    private TData findContact(String number, Integer space, boolean sameSpace) {
        // Scans the whole contact table in _id order, so the oldest match wins. A null space
        // ignores the type; otherwise sameSpace keeps rows whose type equals, or differs from, the
        // space. For example, with SpaceUsed 3, isInOtherSpace finds a row of any type but 3.
        ArrayList rows = new ArrayList();
        loadAll("UserListTable", rows, "_id");
        String suffix = numberSuffix(number);
        for (Object row : rows) {
            TData d = (TData) row;
            // Rows with a null number are skipped before they reach numberSuffix.
            if (d.number != null && numberSuffix(d.number).equals(suffix)
                    && (space == null || (d.type == space) == sameSpace)) {
                return d;
            }
        }
        return null;
    }

    public TData findByNumber(String number) {
        return findContact(number, null, true);
    }

    public boolean isInCurrentSpace(String number) {
        return findContact(number, getInt("SpaceUsed"), true) != null;
    }

    public boolean isInOtherSpace(String number) {
        return findContact(number, getInt("SpaceUsed"), false) != null;
    }

    public void markNumber(String number, int flag) {
        // Only the oldest matching contact gets the flag; an unknown number changes nothing.
        TData row = findByNumber(number);
        if (row != null) {
            row.flag = flag;
            update("UserListTable", row);
        }
    }

    /** The newest message of each thread of that type, newest thread first. */
    public void loadMessages(List list, int type) {
        ArrayList rows = new ArrayList();
        // Rows come newest first and HashSet.add returns false for a thread already seen. For
        // example, rows dated 30 (thread 7), 20 (thread 7) and 10 (thread 9) keep the 30 and the
        // 10.
        read(rows, "SELECT * FROM UserLogTable WHERE Type=? ORDER BY Date DESC, _id DESC",
                String.valueOf(type));
        HashSet threads = new HashSet();
        for (Object row : rows) {
            if (threads.add(((TData) row).threadId)) {
                list.add(row);
            }
        }
    }

    /** The kind of the thread's newest message, 0 when it has none. */
    public int getTypeByThread(int threadId) {
        ArrayList rows = new ArrayList();
        // Ties on Date fall back to the higher _id, meaning the later insert.
        read(rows, "SELECT * FROM UserLogTable WHERE LogThread=? ORDER BY Date DESC, _id DESC LIMIT 1",
                String.valueOf(threadId));
        return rows.isEmpty() ? 0 : ((TData) rows.get(0)).kind;
    }

    /** Deletes the number's messages and call-log rows from the phone's own stores. */
    public void deleteSystemRecords(String number) {
        if (number == null) {
            return;
        }
        // The leading % matches any prefix, so addresses stored with or without a country code
        // both match; for example, 13812345678 deletes rows ending in 812345678.
        String[] like = { "%" + numberSuffix(number) };
        context.getContentResolver().delete(Telephony.Sms.CONTENT_URI, "address like ?", like);
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number like ?", like);
    }
}
