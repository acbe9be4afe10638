package com.arcsoft.closeli.setting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.closeli.widget.SettingsSwitch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers of the setting jobs: the app's state after the demo account signed in and the
 * camera list loaded (as the main page leaves it), a camera's settings screen opened as the camera
 * list opens it, and following a click to the screen it starts.
 */
final class SettingJobs {

    private SettingJobs() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the demo account in to the cloud and the camera session and loads its cameras. */
    static void signIn() {
        AppTestSupport.freshStart();
        AccountBean account = AppTestSupport.signInDemo(context());
        CameraManager.getInstance().loadCameras(context(), AppTestSupport.DEMO_USER);
        DeviceManager.login(context(), null, CloudService.getToken(), AppTestSupport.DEMO_USER,
                AppTestSupport.DEMO_PASSWORD, account.getUnifiedId());
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return DeviceManager.isOnline(AppTestSupport.LIVING_ROOM);
            }
        });
    }

    /** A camera's settings screen, opened with the camera's src, once its profile has loaded. */
    static CameraSettingActivity openSettings(String src) {
        Intent intent = new Intent(context(), CameraSettingActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", src);
        final CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class, intent)
                .setup().get();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return settings.profile != null;
            }
        });
        return settings;
    }

    /** Clicks a view and returns the intent of the screen that the click started. */
    static Intent clickAndFollow(Activity activity, View view) {
        view.performClick();
        AppTestSupport.idleFor(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return next;
    }

    /** Starts the screen an intent names (as Android does) and returns it. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished screen's result to the screen that started it with request, as Android does. */
    static void deliverResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppTestSupport.idleFor(0);
    }

    /** The switch of a settings row. */
    static SettingsSwitch switchOf(SettingItemView row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof SettingsSwitch) {
                return (SettingsSwitch) row.getChildAt(i);
            }
        }
        throw new AssertionError("the row has no switch");
    }

    /** Waits until no progress dialog shows, that is until the camera (or cloud) answered. */
    static void settle() {
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The text of the toast shown last. */
    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses a button of a dialog (its handler runs on the main looper). */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppTestSupport.idleFor(0);
    }

    /** The dialog shown last. */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Waits, running the main looper, until the condition holds. */
    static void waitFor(AppTestSupport.Condition condition) {
        AppTestSupport.waitFor(condition);
    }
}
