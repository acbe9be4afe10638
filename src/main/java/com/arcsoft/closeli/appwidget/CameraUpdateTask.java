/*
 * Off the main thread, each stored widget row is matched against the given cameras by source id,
 * ignoring case. A matched row gets a fresh item with the camera's current name and state, its
 * remembered switch flag and the current time. Back on the main thread, each matched widget is
 * redrawn. Rows that match none of the cameras are left out, so those widgets are not touched.
 */
package com.arcsoft.closeli.appwidget;

import android.content.Context;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraWidgetItem;
import com.arcsoft.closeli.database.WidgetDatabase;
import com.arcsoft.closeli.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the new name and state of the given cameras on every widget that shows one of them.
 */
class CameraUpdateTask extends BackgroundTask<Void, Void, List<CameraWidgetItem>> {
    final ArrayList<CameraInfo> cameras;
    final Context context;

    CameraUpdateTask(ArrayList<CameraInfo> cameras, Context context) {
        this.cameras = cameras;
        this.context = context.getApplicationContext();
    }

    @Override
    protected List<CameraWidgetItem> doInBackground(Void... params) {
        List<CameraWidgetItem> changed = new ArrayList<CameraWidgetItem>();
        for (CameraWidgetItem row : WidgetDatabase.queryWidgets(context.getContentResolver())) {
            for (CameraInfo camera : cameras) {
                // A camera without a source id can match no row. Only the first matching camera is
                // used for a row, because of the break below.
                if (camera.getSrcId() != null && camera.getSrcId().equalsIgnoreCase(row.getSrc())) {
                    CameraWidgetItem item = new CameraWidgetItem(row.getId(), row.getUser(), row.getSrc(),
                            camera.getDeviceName(), WidgetCameras.stateOf(camera));
                    // This keeps a switch that is still waiting for its camera blocked after the
                    // redraw. A widget not seen yet reads as enabled.
                    item.setEnabled(WidgetUpdateRunnable.isSwitchEnabled(row.getId()));
                    item.setTime(System.currentTimeMillis());
                    changed.add(item);
                    break;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(List<CameraWidgetItem> items) {
        for (CameraWidgetItem item : items) {
            HomeScreenWidget.updateWidgetView(context, item, false);
        }
    }
}
