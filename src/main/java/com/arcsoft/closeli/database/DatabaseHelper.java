/*
 * Creates the five tables the provider serves, using the column names the database classes
 * declare, and rebuilds them when VERSION changes. The uniqueness rules set here are what make the
 * callers' plain inserts act as updates: a row that clashes on its key replaces the older one.
 * CameraProvider makes the helper in its own onCreate, and every read and write goes through it.
 */
package com.arcsoft.closeli.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.arcsoft.homelink.database.RecordedVideoDao;

/**
 * The app's SQLite file: the cameras each account last saw, the home screen widgets, the camera
 * groups and their members, and the recorded video index. Only CameraProvider opens it.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    static final String NAME = "ipcam.db";
    static final int VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per account and camera, both required. UNIQUE with ON CONFLICT REPLACE makes
        // saving a camera again delete the old row and insert the new one, so its _id changes
        // while account and src_id stay the same.
        db.execSQL("CREATE TABLE " + CameraDatabase.TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CameraDatabase.ACCOUNT + " TEXT NOT NULL, "
                + CameraDatabase.SRC_ID + " TEXT NOT NULL, "
                + CameraDatabase.DEVICE_ID + " TEXT, "
                + CameraDatabase.MAC + " TEXT, "
                + CameraDatabase.NAME + " TEXT, "
                + CameraDatabase.FEATURE + " TEXT, "
                + CameraDatabase.TIME_ZONE + " TEXT, "
                + CameraDatabase.OWNER + " TEXT, "
                + CameraDatabase.PUBLIC_SHARED + " INTEGER, "
                + CameraDatabase.STATUS + " INTEGER, "
                + CameraDatabase.ENABLED + " INTEGER, "
                + CameraDatabase.SORT_ORDER + " INTEGER, "
                + CameraDatabase.LOCAL_STATE + " INTEGER, "
                + CameraDatabase.ADD_TIME + " INTEGER, "
                + CameraDatabase.DVR_SERVICE_ID + " INTEGER, "
                + CameraDatabase.DVR_SERVICE_NAME + " TEXT, "
                + CameraDatabase.DVR_STATUS + " INTEGER, "
                + "UNIQUE (" + CameraDatabase.ACCOUNT + ", " + CameraDatabase.SRC_ID + ") ON CONFLICT REPLACE)");
        // The app widget id is the key, so storing a widget again overwrites its row.
        db.execSQL("CREATE TABLE " + WidgetDatabase.TABLE + " ("
                + WidgetDatabase.WIDGET_ID + " INTEGER PRIMARY KEY ON CONFLICT REPLACE, "
                + WidgetDatabase.USER + " TEXT, "
                + WidgetDatabase.SRC + " TEXT, "
                + WidgetDatabase.NAME + " TEXT, "
                + WidgetDatabase.STATE + " INTEGER, "
                + WidgetDatabase.TIME + " INTEGER)");
        // The group id is the key, so GroupDatabase.saveGroup can insert a known group to update
        // it.
        db.execSQL("CREATE TABLE " + GroupDatabase.TABLE_GROUPS + " ("
                + GroupDatabase.GROUP_ID + " TEXT PRIMARY KEY ON CONFLICT REPLACE, "
                + GroupDatabase.ACCOUNT + " TEXT, "
                + GroupDatabase.NAME + " TEXT, "
                + GroupDatabase.ICON_URL + " TEXT, "
                + GroupDatabase.POSITION + " INTEGER)");
        // Members have no unique rule, so the same group and src_id may appear twice; saveGroup
        // removes a group's members before writing them again, and position keeps their order.
        db.execSQL("CREATE TABLE " + GroupDatabase.TABLE_MEMBERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GroupDatabase.GROUP_ID + " TEXT NOT NULL, "
                + GroupDatabase.SRC_ID + " TEXT NOT NULL, "
                + GroupDatabase.POSITION + " INTEGER)");
        // A video item is known by its device id and item id together; a second insert of the same
        // pair replaces the first.
        db.execSQL("CREATE TABLE " + RecordedVideoDao.TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RecordedVideoDao.DEVICE_ID + " TEXT NOT NULL, "
                + RecordedVideoDao.ITEM_ID + " INTEGER NOT NULL, "
                + RecordedVideoDao.SRC_ID + " TEXT, "
                + RecordedVideoDao.MAC_ID + " TEXT, "
                + RecordedVideoDao.TYPE + " INTEGER, "
                + RecordedVideoDao.TITLE + " TEXT, "
                + RecordedVideoDao.URL + " TEXT, "
                + RecordedVideoDao.SERVER + " TEXT, "
                + RecordedVideoDao.DEF_TYPE + " INTEGER, "
                + RecordedVideoDao.DEF_TYPE_NAME + " TEXT, "
                + RecordedVideoDao.STATUS + " INTEGER, "
                + RecordedVideoDao.START_TIME + " INTEGER, "
                + RecordedVideoDao.END_TIME + " INTEGER, "
                + RecordedVideoDao.SYNC_TIME + " INTEGER, "
                + "UNIQUE (" + RecordedVideoDao.DEVICE_ID + ", "
                + RecordedVideoDao.ITEM_ID + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of VERSION drops every table and recreates it empty through onCreate. The
        // saved cameras, widgets, groups and video index are all lost, since nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + CameraDatabase.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + WidgetDatabase.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GroupDatabase.TABLE_GROUPS);
        db.execSQL("DROP TABLE IF EXISTS " + GroupDatabase.TABLE_MEMBERS);
        db.execSQL("DROP TABLE IF EXISTS " + RecordedVideoDao.TABLE);
        onCreate(db);
    }
}
