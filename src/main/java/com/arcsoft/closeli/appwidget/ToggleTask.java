package com.arcsoft.closeli.appwidget;

import android.content.Context;

import com.arcsoft.closeli.data.CameraWidgetItem;
import com.arcsoft.closeli.database.WidgetDatabase;
import com.arcsoft.closeli.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap on a widget's switch: the widget and every other widget of the same camera are switched
 * together, from the tapped widget's state (on turns off, off turns on). A widget whose switch is
 * still waiting for the camera's answer ignores taps.
 */
class ToggleTask extends BackgroundTask<Void, Void, List<CameraWidgetItem>> {
    final HomeScreenWidget owner;
    final Context context;
    final int appWidgetId;
    private int mode = 0;

    ToggleTask(HomeScreenWidget owner, Context context, int appWidgetId) {
        this.owner = owner;
        this.context = context.getApplicationContext();
        this.appWidgetId = appWidgetId;
    }

    @Override
    protected List<CameraWidgetItem> doInBackground(Void... params) {
        List<CameraWidgetItem> stored = WidgetDatabase.queryWidgets(context.getContentResolver());
        CameraWidgetItem tapped = null;
        for (CameraWidgetItem item : stored) {
            if (item.getId() == appWidgetId) {
                tapped = item;
                break;
            }
        }
        List<CameraWidgetItem> widgets = new ArrayList<CameraWidgetItem>();
        if (tapped == null || !WidgetUpdateRunnable.isSwitchEnabled(appWidgetId)) {
            return widgets;
        }
        mode = tapped.getState();
        for (CameraWidgetItem item : stored) {
            if (item.getSrc() != null && item.getSrc().equalsIgnoreCase(tapped.getSrc())) {
                widgets.add(item);
            }
        }
        return widgets;
    }

    @Override
    protected void onPostExecute(List<CameraWidgetItem> widgets) {
        if (!widgets.isEmpty()) {
            owner.applySwitchState(context, widgets, mode);
        }
    }
}
