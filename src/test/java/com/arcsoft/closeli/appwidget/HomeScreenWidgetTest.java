/*
 * Exercises HomeScreenWidget through Robolectric's AppWidgetManager shadow for the demo account.
 * setUp signs in, stores the username under GeneralInfo and loads the cameras. Each test then
 * creates widgets and waits on the rendered views, the WidgetDatabase rows and the scheduled
 * alarms. The switch toggles the Living Room camera, whose status and online fields the test reads
 * and changes on the LeCam record directly. Removal is simulated by handing
 * ACTION_APPWIDGET_DELETED to a new HomeScreenWidget's onReceive. After that the widget's row
 * goes, and the refresh alarm goes only when no widget is left.
 */
package com.arcsoft.closeli.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.database.WidgetDatabase;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The home-screen widget as the launcher places, taps and removes it, for the signed-in demo
 * account whose cameras the app has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        AppTestSupport.signInDemo(app);
        // Committed before any widget is created, so it is already stored when the widget first
        // updates.
        PreferenceStore.getInstance(app, "GeneralInfo")
                .putString("com.closeli.cotcloud.aws.username", AppTestSupport.DEMO_USER).commit();
        CameraManager.getInstance().loadCameras(app, AppTestSupport.DEMO_USER);
        // The shadow both creates widgets and returns the view each one last rendered.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Fetches the widget's view anew on every check until its name text equals name, then returns
     * the latest view.
     */
    private View waitForName(final int id, final String name) {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                TextView text = (TextView) widgets.getViewFor(id).findViewById(R.id.widget_item_name);
                return name.equals(text.getText().toString());
            }
        });
        return widgets.getViewFor(id);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the resource id the ImageView's drawable was made from, which tells the greyed
     * switch image from the normal ones.
     */
    private static int imageOf(View widget, int viewId) {
        return shadowOf(((ImageView) widget.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetShowsCameraTogglesItThroughTheCloudAndGoesAway() {
        final int id = widgets.createWidget(HomeScreenWidget.class, R.layout.widget_item_small);
        View widget = waitForName(id, "Living Room");
        // A camera that is on shows the on image and hides the off image.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_item_iv_switch_on).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_item_iv_switch_off).getVisibility());
        // while a widget is placed, the refresh alarm is set
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return alarms().peekNextScheduledAlarm() != null;
            }
        });

        // a tap on the switch turns the camera off through the cloud; the switch waits greyed
        widget.findViewById(R.id.widget_item_ll_switcher).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // First the pending state, with the greyed on image; then the second wait sees the
                // off image shown once the cloud request completes.
                return imageOf(widgets.getViewFor(id), R.id.widget_item_iv_switch_on) == R.drawable.app_widget_switch_turn_on_d;
            }
        });
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return widgets.getViewFor(id).findViewById(R.id.widget_item_iv_switch_off).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(CameraInfo.STATUS_OFF, LeCam.getCamera(AppTestSupport.LIVING_ROOM).status);
        assertEquals(R.drawable.app_widget_switch_turn_off, imageOf(widgets.getViewFor(id), R.id.widget_item_iv_switch_off));

        // the camera drops off line: turning it on fails and says so
        LeCam.getCamera(AppTestSupport.LIVING_ROOM).online = false;
        AppTestSupport.idleFor(200);
        widgets.getViewFor(id).findViewById(R.id.widget_item_ll_switcher).performClick();
        // The expected toast is widget_turn_on_failed, with the camera name filled into its format
        // argument.
        final String failed = String.format(app.getString(R.string.widget_turn_on_failed), "Living Room");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failed request the camera stays off and the widget keeps showing the off
        // image.
        assertEquals(CameraInfo.STATUS_OFF, LeCam.getCamera(AppTestSupport.LIVING_ROOM).status);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_item_iv_switch_off).getVisibility());

        // removed from the home screen: its row goes, and with it the refresh alarm
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Delivered straight to a new receiver instance, as the launcher's removal broadcast; the
        // 200 ms idle lets its database and alarm work run.
        new HomeScreenWidget().onReceive(app, deleted);
        AppTestSupport.idleFor(200);
        assertTrue(WidgetDatabase.queryWidgets(app.getContentResolver()).isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
        // Removing the widget must not sign the user out.
        assertTrue(CloudService.isLoggedIn());
    }

    @Test
    public void removingOneOfTwoWidgetsPlacedTogetherKeepsTheRefreshAlarm() {
        // Two widgets placed in one call; the wait needs both rows stored and the alarm scheduled
        // before one is removed.
        int[] ids = widgets.createWidgets(HomeScreenWidget.class, R.layout.widget_item_small, 2);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return WidgetDatabase.queryWidgets(app.getContentResolver()).size() == 2
                        && alarms().peekNextScheduledAlarm() != null;
            }
        });
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]);
        new HomeScreenWidget().onReceive(app, deleted);
        AppTestSupport.idleFor(200);
        assertEquals(1, WidgetDatabase.queryWidgets(app.getContentResolver()).size());
        // With one row left, the refresh alarm stays scheduled.
        assertNotNull(alarms().peekNextScheduledAlarm());
    }
}
