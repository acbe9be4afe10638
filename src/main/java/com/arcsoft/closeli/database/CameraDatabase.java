/*
 * Writes camera rows into the provider's cameras table through one lazily taken
 * ContentProviderClient, while AccountDatabase reads and deletes the same rows through a
 * ContentResolver. toValues and fromCursor are the two halves of one mapping between CameraInfo
 * and the column names declared here. DatabaseHelper builds the table from those same names, so a
 * column added to one place must be added to all three. The client is shared by every caller of
 * the singleton; close() drops it, and the next save takes a new one.
 */
package com.arcsoft.closeli.database;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.data.CameraInfo;

import java.util.List;

/**
 * Keeps the account's camera list on the phone, one row per account and camera, so the list
 * shows before the cloud answers and the user's order and local state survive a reload. The
 * screens hold it from their creation to close(); AccountDatabase reads and removes the rows.
 */
public class CameraDatabase {
    /**
     * The names are package-private so DatabaseHelper, AccountDatabase and CameraProvider use the
     * very strings the rows are written with.
     */
    static final String TABLE = "cameras";
    static final String ACCOUNT = "account";
    static final String SRC_ID = "src_id";
    static final String DEVICE_ID = "device_id";
    static final String MAC = "mac";
    static final String NAME = "name";
    static final String FEATURE = "feature";
    static final String TIME_ZONE = "time_zone";
    static final String OWNER = "owner";
    static final String PUBLIC_SHARED = "public_shared";
    static final String STATUS = "status";
    static final String ENABLED = "enabled";
    static final String SORT_ORDER = "sort_order";
    static final String LOCAL_STATE = "local_state";
    static final String ADD_TIME = "add_time";
    static final String DVR_SERVICE_ID = "dvr_service_id";
    static final String DVR_SERVICE_NAME = "dvr_service_name";
    static final String DVR_STATUS = "dvr_status";

    private static CameraDatabase instance;

    private ContentProviderClient client;

    private CameraDatabase() {
    }

    /**
     * Made on first call; the class lock keeps two threads from each making an instance.
     */
    public static synchronized CameraDatabase getInstance() {
        if (instance == null) {
            instance = new CameraDatabase();
        }
        return instance;
    }

    /**
     * Synchronized on the instance together with close(), so acquiring and releasing never
     * interleave; between two close() calls the provider is acquired once.
     */
    private synchronized ContentProviderClient client() {
        if (client == null) {
            client = IPCamApplication.getContext().getContentResolver()
                    .acquireContentProviderClient(CameraProvider.AUTHORITY);
        }
        return client;
    }

    /** Stores one camera, replacing its earlier row. */
    public boolean save(CameraInfo camera) {
        // The table declares account and src_id NOT NULL, so a camera lacking either is turned
        // away here before it reaches SQLite.
        if (camera == null || camera.getSrcId() == null || camera.getAccount() == null) {
            return false;
        }
        try {
            // The provider returns null when SQLite refuses the row. A camera already stored for
            // the same account and src_id is replaced by the table's conflict rule, so this
            // succeeds for new and known cameras alike.
            return client().insert(CameraProvider.uriFor(TABLE), toValues(camera)) != null;
        } catch (RemoteException e) {
            // A failure is logged and reported as false instead of thrown, so one bad camera does
            // not stop the list save.
            Logger.error("CameraDatabase", "save failed: " + e.getMessage());
            return false;
        }
    }

    /** Stores every camera of the list; returns how many were written. */
    public int save(List<CameraInfo> cameras) {
        // Counts only the writes that succeeded: three cameras where one has no src_id gives 2,
        // and a null list gives 0.
        int count = 0;
        if (cameras != null) {
            for (CameraInfo camera : cameras) {
                if (save(camera)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Lets go of the provider; the next save takes it again. */
    public synchronized void close() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    static ContentValues toValues(CameraInfo camera) {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT, camera.getAccount());
        values.put(SRC_ID, camera.getSrcId());
        values.put(DEVICE_ID, camera.getDeviceId());
        values.put(MAC, camera.getMacAddress());
        values.put(NAME, camera.getDeviceName());
        values.put(FEATURE, camera.getFeature());
        values.put(TIME_ZONE, camera.getTimeZoneId());
        values.put(OWNER, camera.getOwner());
        // Booleans are stored as 1 or 0, and fromCursor reads them back as true only when equal to
        // 1.
        values.put(PUBLIC_SHARED, camera.isPublic() ? 1 : 0);
        values.put(STATUS, camera.getDeviceStatus());
        values.put(ENABLED, camera.isEnabled() ? 1 : 0);
        values.put(SORT_ORDER, camera.getSortOrder());
        values.put(LOCAL_STATE, camera.getLocalState());
        values.put(ADD_TIME, camera.getAddTime());
        values.put(DVR_SERVICE_ID, camera.getDvrServiceId());
        values.put(DVR_SERVICE_NAME, camera.getDvrServiceName());
        values.put(DVR_STATUS, camera.getDvrStatus());
        return values;
    }

    static CameraInfo fromCursor(Cursor cursor) {
        // Each column is looked up by name, so the cursor's column order does not matter, but
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. Account and
        // sort order go to the constructor and the rest through setters.
        CameraInfo camera = new CameraInfo(cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(SORT_ORDER)));
        camera.setSrcId(cursor.getString(cursor.getColumnIndexOrThrow(SRC_ID)));
        camera.setDeviceId(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_ID)));
        camera.setMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(MAC)));
        camera.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        camera.setFeature(cursor.getString(cursor.getColumnIndexOrThrow(FEATURE)));
        camera.setTimeZone(cursor.getString(cursor.getColumnIndexOrThrow(TIME_ZONE)));
        camera.setOwner(cursor.getString(cursor.getColumnIndexOrThrow(OWNER)));
        camera.setPublicShared(cursor.getInt(cursor.getColumnIndexOrThrow(PUBLIC_SHARED)) == 1);
        camera.setDeviceStatus(cursor.getInt(cursor.getColumnIndexOrThrow(STATUS)));
        camera.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(ENABLED)) == 1);
        camera.setLocalState(cursor.getInt(cursor.getColumnIndexOrThrow(LOCAL_STATE)));
        camera.setAddTime(cursor.getLong(cursor.getColumnIndexOrThrow(ADD_TIME)));
        camera.setDvrServiceId(cursor.getInt(cursor.getColumnIndexOrThrow(DVR_SERVICE_ID)));
        camera.setDvrServiceName(cursor.getString(cursor.getColumnIndexOrThrow(DVR_SERVICE_NAME)));
        camera.setDvrStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DVR_STATUS)));
        return camera;
    }
}
