/*
 * Off the main thread, the given widget ids are resolved against the stored widget rows and the
 * camera list. An unknown id is bound to a camera that pickCamera chooses and is saved at once. A
 * known id takes its camera's live name and state. On the main thread, each resolved item is
 * drawn. An id left without a camera is skipped and not drawn.
 */
package com.arcsoft.closeli.appwidget;

import android.content.Context;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraWidgetItem;
import com.arcsoft.closeli.database.WidgetDatabase;
import com.arcsoft.closeli.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws the given widgets. A widget new to the app is given a camera of the account, the first
 * one no other widget shows (or the first one when all are shown), and stored. Each widget then
 * shows its camera's current name and state, and the refresh alarm runs while widgets exist.
 */
class RefreshTask extends BackgroundTask<Void, Void, List<CameraWidgetItem>> {
    final HomeScreenWidget owner;
    final int[] appWidgetIds;
    final Context context;

    RefreshTask(HomeScreenWidget owner, int[] appWidgetIds, Context context) {
        this.owner = owner;
        this.appWidgetIds = appWidgetIds;
        this.context = context.getApplicationContext();
    }

    @Override
    protected List<CameraWidgetItem> doInBackground(Void... params) {
        // This list grows during the loop, so each new widget sees the earlier picks of the same
        // run. Example: new ids 5 and 6 with cameras A and B and no rows: 5 gets A, A is added
        // here, and 6 gets B.
        List<CameraWidgetItem> stored = WidgetDatabase.queryWidgets(context.getContentResolver());
        List<CameraInfo> cameras = WidgetCameras.getCameras(context);
        List<CameraWidgetItem> result = new ArrayList<CameraWidgetItem>();
        for (int id : appWidgetIds) {
            CameraWidgetItem item = null;
            for (CameraWidgetItem row : stored) {
                if (row.getId() == id) {
                    item = row;
                    break;
                }
            }
            if (item == null) {
                CameraInfo camera = pickCamera(cameras, stored);
                // With no cameras at all, the widget gets no row and is not drawn.
                if (camera == null) {
                    continue;
                }
                // The user is the account name from preferences, and it is empty when none is
                // saved.
                item = new CameraWidgetItem(id, WidgetCameras.getAccount(context), camera.getSrcId(),
                        camera.getDeviceName(), WidgetCameras.stateOf(camera));
                item.setTime(System.currentTimeMillis());
                WidgetDatabase.saveWidget(context.getContentResolver(), item);
                stored.add(item);
            } else {
                // If the stored camera is not in the list, the row is drawn exactly as it was
                // stored.
                for (CameraInfo camera : cameras) {
                    if (camera.getSrcId().equalsIgnoreCase(item.getSrc())) {
                        CameraWidgetItem current = new CameraWidgetItem(item.getId(), item.getUser(), item.getSrc(),
                                camera.getDeviceName(), WidgetCameras.stateOf(camera));
                        // The stored time is kept here, while a newly bound widget above gets the
                        // current time.
                        current.setTime(item.getTime());
                        item = current;
                        break;
                    }
                }
            }
            result.add(item);
        }
        return result;
    }

    private static CameraInfo pickCamera(List<CameraInfo> cameras, List<CameraWidgetItem> stored) {
        if (cameras.isEmpty()) {
            return null;
        }
        // Source ids are lowercased so that the match is case-insensitive, as it is elsewhere.
        Set<String> shown = new HashSet<String>();
        for (CameraWidgetItem row : stored) {
            if (row.getSrc() != null) {
                shown.add(row.getSrc().toLowerCase());
            }
        }
        for (CameraInfo camera : cameras) {
            if (!shown.contains(camera.getSrcId().toLowerCase())) {
                return camera;
            }
        }
        // When every camera is already shown, the first one is reused, so two widgets can show the
        // same camera.
        return cameras.get(0);
    }

    @Override
    protected void onPostExecute(List<CameraWidgetItem> items) {
        for (CameraWidgetItem item : items) {
            // Drawn with true here, where CameraUpdateTask passes false.
            HomeScreenWidget.updateWidgetView(context, item, true);
        }
    }
}
