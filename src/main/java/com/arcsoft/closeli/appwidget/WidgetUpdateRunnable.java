package com.arcsoft.closeli.appwidget;

import android.content.Context;

import com.arcsoft.closeli.data.CameraWidgetItem;
import com.arcsoft.closeli.database.WidgetDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what a widget shows: its camera, name and state are stored, and whether its switch takes
 * taps is remembered while the app runs (a switch waits for the camera's answer). With
 * scheduleNext the refresh alarm is set while widgets exist.
 */
class WidgetUpdateRunnable implements Runnable {
    private static final Map<Integer, Boolean> switchEnabled = new HashMap<Integer, Boolean>();

    final Context context;
    final CameraWidgetItem item;
    final boolean scheduleNext;

    WidgetUpdateRunnable(Context context, CameraWidgetItem item, boolean scheduleNext) {
        this.context = context.getApplicationContext();
        this.item = item;
        this.scheduleNext = scheduleNext;
        synchronized (switchEnabled) {
            switchEnabled.put(item.getId(), item.isEnabled());
        }
    }

    /** False while the widget's switch waits for an answer; true for a widget not seen yet. */
    static boolean isSwitchEnabled(int appWidgetId) {
        synchronized (switchEnabled) {
            Boolean enabled = switchEnabled.get(appWidgetId);
            return enabled == null || enabled;
        }
    }

    @Override
    public void run() {
        WidgetDatabase.saveWidget(context.getContentResolver(), item);
        if (scheduleNext) {
            HomeScreenWidget.scheduleIfCamerasExist(context);
        }
    }
}
