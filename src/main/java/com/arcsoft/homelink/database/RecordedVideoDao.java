package com.arcsoft.homelink.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.arcsoft.closeli.database.CameraProvider;
import com.arcsoft.homelink.entity.RecordVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording index on the phone: one row per device and cloud item, stamped with the sync
 * that last saw it, so a finished sync removes the rows the cloud no longer has. Also builds the
 * addresses clips play from.
 */
public class RecordedVideoDao {
    public static final String TABLE = "recorded_videos";
    public static final String DEVICE_ID = "device_id";
    public static final String ITEM_ID = "item_id";
    public static final String SRC_ID = "src_id";
    public static final String MAC_ID = "mac_id";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String SERVER = "server";
    public static final String DEF_TYPE = "def_type";
    public static final String DEF_TYPE_NAME = "def_type_name";
    public static final String STATUS = "status";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String SYNC_TIME = "sync_time";

    private static Uri uri() {
        return CameraProvider.uriFor(TABLE);
    }

    /** Stores a slice of a device's list in one transaction; true when every row was written. */
    public static boolean insertVideoBatch(Context context, String deviceId, List videos, long timestamp) {
        return write(context.getContentResolver(), deviceId, videos, timestamp);
    }

    /** Stores a device's list (rows already there are replaced); true when every row was written. */
    public static boolean insertVideos(Context context, String deviceId, List videos, long timestamp) {
        return write(context.getContentResolver(), deviceId, videos, timestamp);
    }

    private static boolean write(ContentResolver resolver, String deviceId, List videos, long timestamp) {
        if (deviceId == null || videos == null) {
            return false;
        }
        ContentValues[] rows = new ContentValues[videos.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = toValues(deviceId, (RecordVideoInfo) videos.get(i), timestamp);
        }
        return resolver.bulkInsert(uri(), rows) == rows.length;
    }

    /** Removes the device's clips (everything but photos) that the sync of this time did not see. */
    public static int deleteMissingVideos(Context context, String deviceId, long timestamp) {
        return context.getContentResolver().delete(uri(),
                DEVICE_ID + " = ? AND " + SYNC_TIME + " < ? AND " + TYPE + " != ?",
                new String[] { deviceId, String.valueOf(timestamp), String.valueOf(RecordVideoInfo.TYPE_PHOTO) });
    }

    /** Removes the device's photos that the sync of this time did not see. */
    public static int deleteMissingPhotos(Context context, String deviceId, long timestamp) {
        return context.getContentResolver().delete(uri(),
                DEVICE_ID + " = ? AND " + SYNC_TIME + " < ? AND " + TYPE + " = ?",
                new String[] { deviceId, String.valueOf(timestamp), String.valueOf(RecordVideoInfo.TYPE_PHOTO) });
    }

    /**
     * The device's records, newest first: all of them, or those of one camera (macId), of one
     * kind (type), or both; null macId and type -1 leave that out.
     */
    public static Cursor query(Context context, String deviceId, String macId, int type) {
        StringBuilder selection = new StringBuilder(DEVICE_ID + " = ?");
        List<String> args = new ArrayList<String>();
        args.add(deviceId == null ? "" : deviceId);
        if (macId != null) {
            selection.append(" AND " + MAC_ID + " = ?");
            args.add(macId);
        }
        if (type != -1) {
            selection.append(" AND " + TYPE + " = ?");
            args.add(String.valueOf(type));
        }
        return context.getContentResolver().query(uri(), null, selection.toString(),
                args.toArray(new String[args.size()]), START_TIME + " DESC");
    }

    /** The record of a camera with this path, or null. */
    public static RecordVideoInfo queryVideo(Context context, String srcId, String url) {
        Cursor cursor = context.getContentResolver().query(uri(), null, SRC_ID + " = ? AND " + URL + " = ?",
                new String[] { srcId == null ? "" : srcId, url == null ? "" : url }, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The record at the cursor's row. */
    public static RecordVideoInfo fromCursor(Cursor cursor) {
        RecordVideoInfo info = new RecordVideoInfo();
        info.setItemId(cursor.getLong(cursor.getColumnIndexOrThrow(ITEM_ID)));
        info.setSrcId(cursor.getString(cursor.getColumnIndexOrThrow(SRC_ID)));
        info.setMacId(cursor.getString(cursor.getColumnIndexOrThrow(MAC_ID)));
        info.setType(cursor.getInt(cursor.getColumnIndexOrThrow(TYPE)));
        info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
        info.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(URL)));
        info.setServer(cursor.getString(cursor.getColumnIndexOrThrow(SERVER)));
        info.setDefType(cursor.getInt(cursor.getColumnIndexOrThrow(DEF_TYPE)));
        info.setDefTypeName(cursor.getString(cursor.getColumnIndexOrThrow(DEF_TYPE_NAME)));
        info.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(STATUS)));
        info.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow(START_TIME)));
        info.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow(END_TIME)));
        return info;
    }

    private static ContentValues toValues(String deviceId, RecordVideoInfo info, long timestamp) {
        ContentValues values = new ContentValues();
        values.put(DEVICE_ID, deviceId);
        values.put(ITEM_ID, info.getItemId());
        values.put(SRC_ID, info.getSrcId());
        values.put(MAC_ID, info.getMacId());
        values.put(TYPE, info.getType());
        values.put(TITLE, info.getTitle());
        values.put(URL, info.getUrl());
        values.put(SERVER, info.getServer());
        values.put(DEF_TYPE, info.getDefType());
        values.put(DEF_TYPE_NAME, info.getDefTypeName());
        values.put(STATUS, info.getStatus());
        values.put(START_TIME, info.getStartTime());
        values.put(END_TIME, info.getEndTime());
        values.put(SYNC_TIME, timestamp);
        return values;
    }

    /**
     * The address a recorded clip plays from: its own address, or its path on its server; signed
     * with the session token when withToken is set.
     */
    public static String getPlayUrl(String token, RecordVideoInfo info, boolean withToken) {
        if (info == null || info.getUrl() == null) {
            return null;
        }
        String url = info.getUrl();
        if (!url.contains("://") && !url.startsWith("/") && !TextUtils.isEmpty(info.getServer())) {
            url = join(info.getServer(), url);
        }
        return withToken ? sign(url, token) : url;
    }

    /** The address of a cloud item on its download server, signed like getPlayUrl. */
    public static String getCloudPlayUrl(String token, String server, long itemId, boolean withToken) {
        String url = join(server == null ? "" : server, "video/" + itemId);
        return withToken ? sign(url, token) : url;
    }

    private static String join(String server, String path) {
        if (server.length() == 0) {
            return path;
        }
        return server.endsWith("/") ? server + path : server + "/" + path;
    }

    private static String sign(String url, String token) {
        if (TextUtils.isEmpty(token)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(token);
    }
}
