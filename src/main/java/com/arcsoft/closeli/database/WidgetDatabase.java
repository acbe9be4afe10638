/*
 * Reads, writes and deletes rows of the widgets table through a ContentResolver, always addressing
 * it by CameraProvider's URI for that table. The column name constants are shared by all three
 * methods, so a renamed column must match in each of them. queryWidgets rebuilds CameraWidgetItem
 * objects from whole rows, saveWidget writes every column, and deleteWidget removes the rows of
 * one widget id.
 */
package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.arcsoft.closeli.data.CameraWidgetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen widgets placed on the launcher, one row per app widget id, with the account and
 * camera each one switches.
 */
public class WidgetDatabase {
    static final String TABLE = "widgets";
    static final String WIDGET_ID = "widget_id";
    static final String USER = "user";
    static final String SRC = "src";
    static final String NAME = "name";
    static final String STATE = "state";
    static final String TIME = "time";

    public static List<CameraWidgetItem> queryWidgets(ContentResolver resolver) {
        List<CameraWidgetItem> widgets = new ArrayList<CameraWidgetItem>();
        // A null projection asks for every column, and the rows come back sorted by widget id from
        // lowest to highest.
        Cursor cursor = resolver.query(CameraProvider.uriFor(TABLE), null, null, null, WIDGET_ID + " ASC");
        // A null cursor gives an empty list rather than null.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws when a column is absent, so a table without one
                    // of these columns fails here.
                    CameraWidgetItem item = new CameraWidgetItem(cursor.getInt(cursor.getColumnIndexOrThrow(WIDGET_ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(USER)),
                            cursor.getString(cursor.getColumnIndexOrThrow(SRC)),
                            cursor.getString(cursor.getColumnIndexOrThrow(NAME)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(STATE)));
                    item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(TIME)));
                    widgets.add(item);
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
        return widgets;
    }

    /** Stores a widget, replacing the row of the same widget id. */
    public static boolean saveWidget(ContentResolver resolver, CameraWidgetItem item) {
        ContentValues values = new ContentValues();
        values.put(WIDGET_ID, item.getId());
        values.put(USER, item.getUser());
        values.put(SRC, item.getSrc());
        values.put(NAME, item.getName());
        values.put(STATE, item.getState());
        values.put(TIME, item.getTime());
        // Success means only that the provider returned a non-null row URI.
        return resolver.insert(CameraProvider.uriFor(TABLE), values) != null;
    }

    public static boolean deleteWidget(ContentResolver resolver, int widgetId) {
        // The id goes in as a string selection argument, and an id with no row gives false.
        return resolver.delete(CameraProvider.uriFor(TABLE), WIDGET_ID + " = ?",
                new String[] { String.valueOf(widgetId) }) > 0;
    }
}
