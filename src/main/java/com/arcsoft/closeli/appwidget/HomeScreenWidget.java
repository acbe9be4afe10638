/*
 * Drives home-screen camera switch widgets. System widget events arrive through onUpdate and
 * onDeleted, and a tap on a widget's switch sends the custom broadcast that starts a toggle task.
 * updateWidgetView draws one widget from a CameraWidgetItem. A toggle greys out the listed widgets
 * and sends one switch request through PurchaseManager; SwitchCallback re-enables them and stores
 * the new state when the reply comes. Periodic refresh is a repeating AlarmManager broadcast to
 * UpdateReceiver, cancelled once the widget database holds no widgets.
 */
package com.arcsoft.closeli.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraWidgetItem;
import com.arcsoft.closeli.database.WidgetDatabase;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeScreenWidget extends AppWidgetProvider {
	private static final String TAG = "HomeScreenWidget";
	private static final String INTENT_ACTION_SWITCH_CHANGE = "com.arcsoft.closeli.AppWidgetSwitchChanged";
	/**
	 * Static and shared by every instance. It is incremented per onUpdate, then overwritten in
	 * onDeleted with the stored widget count, which decides whether the refresh alarm is
	 * cancelled.
	 */
	private static int updateCount = 0;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int ids : appWidgetIds) {
			Logger.info(TAG, String.format("Widget onUpdate, id=[%s]", ids));
		}
		refreshWidgets(context, appWidgetManager, appWidgetIds);
		updateCount++;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int ids : appWidgetIds) {
			Logger.info(TAG, String.format("Widget onDeleted, id=[%s]", ids));
			// Rows are removed before the count below, so the count reflects only the widgets that
			// remain.
			WidgetDatabase.deleteWidget(context.getContentResolver(), ids);
		}
		updateCount = WidgetDatabase.queryWidgets(context.getContentResolver()).size();
		if (updateCount <= 0) {
			cancelUpdates(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equalsIgnoreCase on the constant means a null action compares false and falls
		// through to super instead of throwing. Every other action goes to super, which is how
		// onUpdate and onDeleted get dispatched.
		if (INTENT_ACTION_SWITCH_CHANGE.equalsIgnoreCase(intent.getAction())) {
			int id = intent.getIntExtra("AppWidgetID",
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// An intent without the AppWidgetID extra yields INVALID_APPWIDGET_ID and is ignored.
			if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
				Logger.debug(TAG, "receive switch action: " + id);
				toggleSwitch(context, id);
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	private void refreshWidgets(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A null or empty id array starts no RefreshTask.
		if (appWidgetIds != null
				&& appWidgetIds.length != 0) {
			new RefreshTask(this, appWidgetIds, context).execute();
		}
	}

	private void toggleSwitch(Context context, int appWidgetId) {
		new ToggleTask(this, context, appWidgetId).execute();
	}

	/**
	 * Each widget is disabled and redrawn before the request goes out. An empty list sends
	 * nothing. A mode of 1 becomes request mode 4, and any other mode becomes 1. SwitchCallback
	 * later stores that request mode as each item's state.
	 */
	void applySwitchState(final Context context,
			final List<CameraWidgetItem> widgets, final int mode) {
		int size = widgets.size();
		for (int i = 0; i < size; i++) {
			final CameraWidgetItem item = widgets.get(i);
			enableWidget(context, item, false);

			// send the switch request once for the whole list
			if (i == 0) {
				// A token is loaded only when CloudService has none, before the request is sent.
				if (TextUtils.isEmpty(CloudService.getToken())) {
					CloudService.loadToken(context);
				}
				int turnMode = (mode == 1) ? 
						4 : 1;
				// Only the first item's src is sent. The whole list goes to the callback, so every
				// widget is re-enabled from a single reply.
				PurchaseManager.send(item.getSrc(),
						1815, -1, turnMode,
						new SwitchCallback(this, widgets, turnMode,
								context, item));
			}
		}

	}

	/**
	 * Stamps the current time on the item and redraws it without scheduling a follow-up update.
	 */
	final void enableWidget(Context context, CameraWidgetItem item,
			boolean enable) {
		item.setEnabled(enable);
		item.setTime(System.currentTimeMillis());
		updateWidgetView(context, item, false);
		Logger.debug(TAG, String.format(
				"Enable widget, id=[%s], enable=[%s], time=[%s]", item.getId(),
				item.isEnabled(), item.getTime()));
	}

	/**
	 * Update UI using the specified camera information.
	 */
	public static void updateWidgetView(Context context,
			CameraWidgetItem item, boolean scheduleNext) {
		// With widgets turned off in AppConfig, neither the background update nor the redraw
		// happens.
		if (!AppConfig.widgetEnabled) {
			return;
		}
		// The background thread is started before the RemoteViews are built, so the two run
		// concurrently.
		updateWidgetAsync(context, item, scheduleNext);
		Logger.debug(
				TAG,
				String.format(
						"Update widget, id=[%s], user=[%s], name=[%s], src=[%s], state=[%s], enable=[%s]",
						item.getId(), item.getUser(), item.getName(), item.getSrc(), item.getState(),
						item.isEnabled()));

		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_item_small);
		updateViews.setTextViewText(R.id.widget_item_name, item.getName());
		// State 1 shows the "on" image and hides the "off" one; any other state does the reverse.
		// Within each branch, the enabled flag chooses the plain drawable and a disabled item gets
		// the _d drawable.
		if (item.getState() == 1) {
			updateViews.setViewVisibility(R.id.widget_item_iv_switch_off,
					View.INVISIBLE);
			updateViews.setViewVisibility(R.id.widget_item_iv_switch_on,
					View.VISIBLE);
			if (item.isEnabled()) {
				updateViews.setImageViewResource(R.id.widget_item_iv_switch_on,
						R.drawable.app_widget_switch_turn_on);
			} else {
				updateViews.setImageViewResource(R.id.widget_item_iv_switch_on,
						R.drawable.app_widget_switch_turn_on_d);
			}
		} else {
			updateViews.setViewVisibility(R.id.widget_item_iv_switch_off,
					View.VISIBLE);
			updateViews.setViewVisibility(R.id.widget_item_iv_switch_on,
					View.INVISIBLE);
			if (item.isEnabled()) {
				updateViews
						.setImageViewResource(
								R.id.widget_item_iv_switch_off,
								R.drawable.app_widget_switch_turn_off);
			} else {
				updateViews.setImageViewResource(
						R.id.widget_item_iv_switch_off,
						R.drawable.app_widget_switch_turn_off_d);
			}
		}

		// setup listener for switcher
		Intent switchIntent = new Intent(context, HomeScreenWidget.class);
		switchIntent.setAction(INTENT_ACTION_SWITCH_CHANGE);
		switchIntent.putExtra("AppWidgetID", item.getId());
		switchIntent.putExtra(
				"com.closeli.cotcloud.aws.src",
				item.getSrc());
		// The widget id is used as the request code, so each widget gets its own PendingIntent
		// even though the intents differ only in extras. FLAG_UPDATE_CURRENT replaces the extras
		// of an existing one.
		PendingIntent switchPI = PendingIntent.getBroadcast(context,
				item.getId(), switchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_item_ll_switcher,
				switchPI);

		AppWidgetManager.getInstance(context).updateAppWidget(item.getId(),
				updateViews);
	}

	private static void updateWidgetAsync(Context context,
			CameraWidgetItem item, boolean scheduleNext) {
		new Thread(new WidgetUpdateRunnable(context, item, scheduleNext)).start();
	}

	/**
	 * Update the specified camera info to widget views
	 */
	public static void updateForCamera(Context context, CameraInfo camera) {
		// A single camera is wrapped in a one-element list so both entry points share
		// updateForCameras.
		if (context == null || camera == null) {
			return;
		}

		ArrayList<CameraInfo> cameras = new ArrayList<CameraInfo>();
		cameras.add(camera);
		updateForCameras(context, cameras);
	}

	/**
	 * Update the specified camera info list to widget views
	 */
	public static void updateForCameras(Context context,
			ArrayList<CameraInfo> cameras) {
		// Disabled widgets, a null context, or a null or empty list start no CameraUpdateTask.
		if (!AppConfig.widgetEnabled || context == null || cameras == null
				|| cameras.size() <= 0) {
			return;
		}

		new CameraUpdateTask(cameras, context).execute();
	}

	public static void scheduleUpdates(Context context) {
		// A widgetUpdateMinutes of -1 turns periodic updates off.
		if (context != null && AppConfig.widgetUpdateMinutes != -1) {
			AlarmManager alarms = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			Intent alarmIntent = new Intent(context, UpdateReceiver.class);
			alarmIntent
					.setAction("android.appwidget.action.APPWIDGET_PROCESS");

			// Request code 0 with the same component and action identifies the single refresh
			// alarm. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent.
			PendingIntent pending = PendingIntent.getBroadcast(context,
					0, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// Converts minutes to milliseconds; for example 30 becomes 1,800,000. The value is
			// both the trigger time and the interval. For ELAPSED_REALTIME_WAKEUP the trigger is
			// an absolute time since boot, so a value that has already passed fires at once.
			int minutes = AppConfig.widgetUpdateMinutes * 60 * 1000;
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					minutes, minutes, pending);
		}
	}

	public void cancelUpdates(Context context) {
		if (context != null) {
			AlarmManager alarms = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			Intent alarmIntent = new Intent(context, UpdateReceiver.class);
			alarmIntent
					.setAction("android.appwidget.action.APPWIDGET_PROCESS");
			// Rebuilds an intent that matches the one in scheduleUpdates (same component, action
			// and request code 0) so AlarmManager.cancel finds the scheduled alarm.
			PendingIntent pending = PendingIntent.getBroadcast(context,
					0, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			if (pending != null) {
				alarms.cancel(pending);
			}
		}
	}

	public static void scheduleIfCamerasExist(Context context) {
		if (AppConfig.widgetEnabled) {
			// Schedules only when widgets are enabled and at least one widget row is stored.
			if (WidgetDatabase.queryWidgets(context.getContentResolver()).size() > 0) {
				scheduleUpdates(context);
			}
		}
	}
}
