/*
 * Maps each content URI path to one table of DatabaseHelper's database and runs query, insert,
 * bulkInsert, update and delete on it. After every change that touched a row, it notifies
 * observers of that URI. uriFor builds the addresses the database classes pass in, and tableOf
 * turns them back into table names, throwing for any other path. Cursors from query are registered
 * on their URI, so they learn of later changes made through this provider.
 */
package com.arcsoft.closeli.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.homelink.database.RecordedVideoDao;

/**
 * The content provider in front of the app's database (DatabaseHelper). Each table is one path
 * under AUTHORITY; selections come with their values as arguments.
 */
public class CameraProvider extends ContentProvider {
    public static final String AUTHORITY = "com.closeli.cotcloud.aws.provider";

    /**
     * A table's index in this array is its UriMatcher code, so tableOf reads the name straight
     * back from it; a new table is added here and nowhere else in this class.
     */
    private static final String[] TABLES = {
            CameraDatabase.TABLE, WidgetDatabase.TABLE, GroupDatabase.TABLE_GROUPS,
            GroupDatabase.TABLE_MEMBERS, RecordedVideoDao.TABLE
    };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
        }
    }

    private DatabaseHelper helper;

    /** The address of one table. */
    public static Uri uriFor(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private String tableOf(Uri uri) {
        int match = MATCHER.match(uri);
        // UriMatcher.NO_MATCH is -1, so any path not in TABLES ends here.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(tableOf(uri), null, values);
        // SQLite's insert returns -1 on failure; the null returned here is how CameraDatabase.save
        // learns of it.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /** Inserts all rows in one transaction; returns how many were written. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = tableOf(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        // One transaction for the whole batch, committed even when some rows failed to insert.
        // Those rows are simply left out of the count, and observers hear a single change for the
        // batch.
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (db.insert(table, null, row) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
