package com.synora.security;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The host's part in tests: an in-memory store standing in for the phone's SMS, call-log and
 * contacts providers (Robolectric has none). One table per authority; selections run as SQL.
 */
public class FakeProvider extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
            + " date INTEGER, type INTEGER, read INTEGER, seen INTEGER, thread_id INTEGER, number TEXT,"
            + " duration INTEGER, name TEXT, new INTEGER, display_name TEXT, data1 TEXT, contact_id INTEGER,"
            + " has_phone_number INTEGER";

    private SQLiteDatabase db;

    /** Registers one for each of the phone's stores and returns nothing: tests use the resolver. */
    static void install() {
        for (String authority : new String[] { "sms", "call_log", "com.android.contacts" }) {
            org.robolectric.Robolectric.setupContentProvider(FakeProvider.class, authority);
        }
    }

    private String table(Uri uri) {
        String name = uri.getAuthority().replace('.', '_');
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + COLUMNS + ")");
        return name;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
