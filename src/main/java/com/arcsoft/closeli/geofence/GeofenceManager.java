package com.arcsoft.closeli.geofence;

import android.content.Context;

import com.arcsoft.closeli.utils.PreferenceStore;

/**
 * Keeps the geofence of each camera on this phone (preferences "Geofences", keyed by the camera's
 * src id), so the schedule screens find it again after a restart.
 */
public class GeofenceManager {
    private static final String PREFS = "Geofences";
    private static final String KEY_ADDRESS = ".address";
    private static final String KEY_CAMERA_ON_OFF = ".cameraOnOff";
    private static final String KEY_ALERT = ".alert";
    private static final String KEY_RECORDING = ".recording";

    private final PreferenceStore store;

    public GeofenceManager(Context context) {
        this.store = PreferenceStore.getInstance(context.getApplicationContext(), PREFS);
    }

    /** The camera's geofence, or null when this phone set none. */
    public GeofenceInfo getGeofence(String srcId) {
        String address = store.getString(srcId + KEY_ADDRESS, null);
        if (address == null) {
            return null;
        }
        GeofenceInfo info = new GeofenceInfo(address);
        info.setCameraOnOffEnabled(store.getBoolean(srcId + KEY_CAMERA_ON_OFF, false));
        info.setAlertEnabled(store.getBoolean(srcId + KEY_ALERT, false));
        info.setRecordingEnabled(store.getBoolean(srcId + KEY_RECORDING, false));
        return info;
    }

    /** Stores the camera's geofence, replacing the one it had. */
    public void updateGeofence(String srcId, GeofenceInfo info) {
        store.putString(srcId + KEY_ADDRESS, info.getAddress() == null ? "" : info.getAddress())
                .putBoolean(srcId + KEY_CAMERA_ON_OFF, info.isCameraOnOffEnabled())
                .putBoolean(srcId + KEY_ALERT, info.isAlertEnabled())
                .putBoolean(srcId + KEY_RECORDING, info.isRecordingEnabled())
                .commit();
    }

    /** Forgets the camera's geofence. */
    public void removeGeofence(String srcId) {
        store.remove(srcId + KEY_ADDRESS)
                .remove(srcId + KEY_CAMERA_ON_OFF)
                .remove(srcId + KEY_ALERT)
                .remove(srcId + KEY_RECORDING)
                .commit();
    }
}
