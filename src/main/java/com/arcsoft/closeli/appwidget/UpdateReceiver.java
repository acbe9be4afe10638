package com.arcsoft.closeli.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The widgets' refresh alarm (action APPWIDGET_PROCESS): redraws every widget placed on the home
 * screen with its camera's current name and state.
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.appwidget.action.APPWIDGET_PROCESS".equals(intent.getAction())) {
            return;
        }
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                new ComponentName(context, HomeScreenWidget.class));
        if (ids != null && ids.length > 0) {
            new RefreshTask(new HomeScreenWidget(), ids, context).execute();
        }
    }
}
