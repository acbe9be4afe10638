package com.arcsoft.closeli.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes geofences by their ids (camera src ids). Geofencing runs on Play services: without them
 * nothing is removed and ACTION_GEOFENCES_ERROR is broadcast; with them the geofences are dropped
 * and ACTION_GEOFENCES_DELETED is broadcast with their ids (EXTRA_GEOFENCE_IDS). Both go through
 * LocalBroadcastManager in CATEGORY_LOCATION_SERVICES, after removeGeofences has returned. One
 * removal runs at a time.
 */
public class GeofenceRemover {
    private static final String TAG = "GeofenceRemover";

    public static final String ACTION_GEOFENCES_DELETED = "com.arcsoft.closeli.geofence.ACTION_GEOFENCES_DELETED";
    public static final String ACTION_GEOFENCES_ERROR = "com.arcsoft.closeli.geofence.ACTION_GEOFENCES_ERROR";
    public static final String CATEGORY_LOCATION_SERVICES = "com.arcsoft.closeli.geofence.CATEGORY_LOCATION_SERVICES";
    public static final String EXTRA_GEOFENCE_IDS = "com.arcsoft.closeli.geofence.EXTRA_GEOFENCE_IDS";

    private final Context context;
    private final GeofenceManager geofenceManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inProgress;

    public GeofenceRemover(Context context) {
        this.context = context.getApplicationContext();
        this.geofenceManager = new GeofenceManager(context);
    }

    /**
     * Starts removing the geofences with these ids. Throws IllegalArgumentException for no ids, and
     * UnsupportedOperationException while an earlier removal is still running.
     */
    public void removeGeofences(List<String> geofenceIds) {
        if (geofenceIds == null || geofenceIds.isEmpty()) {
            throw new IllegalArgumentException("No geofence ids to remove");
        }
        if (inProgress) {
            throw new UnsupportedOperationException("A geofence removal is already running");
        }
        inProgress = true;
        final ArrayList<String> ids = new ArrayList<String>(geofenceIds);
        handler.post(new Runnable() {
            @Override
            public void run() {
                remove(ids);
            }
        });
    }

    /** Clears the running flag, so that a removal that could not finish may be started again. */
    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    final void remove(ArrayList<String> ids) {
        Intent intent;
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (code != ConnectionResult.SUCCESS) {
            Logger.info(TAG, "Play services unavailable (" + code + "), nothing removed");
            intent = new Intent(ACTION_GEOFENCES_ERROR);
        } else {
            for (String id : ids) {
                geofenceManager.removeGeofence(id);
            }
            Logger.info(TAG, "removed " + ids);
            intent = new Intent(ACTION_GEOFENCES_DELETED);
        }
        intent.addCategory(CATEGORY_LOCATION_SERVICES);
        intent.putStringArrayListExtra(EXTRA_GEOFENCE_IDS, ids);
        inProgress = false;
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
