/*
 * Runs the tablet's device search through its real entry. Each test signs in, waits until the
 * account's living-room camera is online, opens PrepareSearchActivity with the account extras,
 * presses Next and builds the SearchDeviceTabletActivity from the intent that started. From there
 * the tests add the found camera and follow it to the main screen grid, send Wi-Fi settings to it
 * through the network dialog, push a storage choice to the account's cameras, and map login result
 * codes to messages. waitFor drains the main looper while polling, because the camera and cloud
 * work completes asynchronously.
 */
package com.arcsoft.ipcameratablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.discovery.PrepareSearchActivity;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;
import com.arcsoft.ipcameratablet.widget.CellLayout;
import com.closeli.cotcloud.aws.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The tablet's LAN device search. Nothing in the app opens it but the search preparation screen
 * (PrepareSearchActivity, on a tablet), so each test starts there, signed in as the main screen
 * leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class DeviceSearchTabletTest {
    private static final String NEW_CAMERA = "xxxxS_0a1b2c3d4e10";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when each test instance is created, so tearDown can restore the static flag that the
     * Wi-Fi test sets; without this, later tests would inherit the change.
     */
    private final boolean wifiConfigEnabled = AppConfig.wifiConfigEnabled;

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        AppTestSupport.signInDemo(context);
        // The username is stored in GeneralInfo as the login screen does, and the device manager
        // logs in with the current token. Waiting for the living-room camera to be online means
        // each search starts from a connected session.
        PreferenceStore.getInstance(context, "GeneralInfo")
                .putString("com.closeli.cotcloud.aws.username", AppTestSupport.DEMO_USER).commit();
        DeviceManager.login(context, null, CloudService.getToken(), AppTestSupport.DEMO_USER,
                AppTestSupport.DEMO_PASSWORD, CloudService.unifiedId);
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return DeviceManager.isOnline(AppTestSupport.LIVING_ROOM);
            }
        });
    }

    @After
    public void tearDown() {
        AppConfig.wifiConfigEnabled = wifiConfigEnabled;
    }

    /** The camera's own pace: it joins a network in seconds. */
    private static void waitFor(AppTestSupport.Condition condition) {
        // The condition is checked before any sleep, so one that already holds returns after a
        // single idle. Otherwise the looper is drained every 10 ms until the condition holds or
        // 12000 ms pass, and an interrupt is rethrown as an AssertionError.
        long end = System.currentTimeMillis() + 12000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The preparation screen with the account extras; its Next opens the tablet search. */
    private SearchDeviceTabletActivity open(boolean changeStorage) {
        // The extras carry the signed-in account's name, password, token and unified id.
        // ChangeStorage is added only when requested, so its absence means a plain search.
        Intent intent = new Intent(context, PrepareSearchActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.username", CloudService.username);
        intent.putExtra("com.closeli.cotcloud.aws.password", CloudService.password);
        intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", CloudService.getToken());
        intent.putExtra("com.closeli.cotcloud.aws.unifiedID", CloudService.unifiedId);
        intent.putExtra("com.closeli.cotcloud.aws.FromSignUp", false);
        if (changeStorage) {
            intent.putExtra("com.closeli.cotcloud.aws.ChangeStorage", true);
        }
        PrepareSearchActivity prepare = Robolectric.buildActivity(PrepareSearchActivity.class, intent).setup().get();
        prepare.findViewById(R.id.prepare_search_next).performClick();
        // Next only starts an intent; the test checks that it targets the tablet search and builds
        // that activity from it.
        Intent search = shadowOf(prepare).getNextStartedActivity();
        assertEquals(SearchDeviceTabletActivity.class.getName(), search.getComponent().getClassName());
        final SearchDeviceTabletActivity activity = Robolectric.buildActivity(SearchDeviceTabletActivity.class, search).setup().get();
        // Only the plain search is waited on, until either the Next layout or the refresh view
        // becomes visible.
        if (!changeStorage) {
            waitFor(new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return activity.nextLayout.getVisibility() == View.VISIBLE
                            || activity.refreshView.getVisibility() == View.VISIBLE;
                }
            });
        }
        return activity;
    }


    @Test
    public void searchGridListsTheNewCameraAndDoneOpensTheMainScreenWithItAdded() {
        final SearchDeviceTabletActivity search = open(false);
        // The search found exactly one camera, the new one, and the adapter has one cell for it.
        assertEquals(1, search.devices.size());
        assertEquals(NEW_CAMERA, search.devices.get(0).getSrcId());
        assertEquals(1, search.adapter.getCount());

        search.nextLayout.performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The wait needs both: the search screen finishing and the new camera having an
                // owner on the cloud side.
                return search.isFinishing() && LeCam.getOwner(NEW_CAMERA) != null;
            }
        });
        // The account's devices.xml in the cloud lists the new camera as well.
        assertTrue(new String(LeCam.downloadFile(CloudService.getToken(), "devices.xml")).contains(NEW_CAMERA));
        Intent main = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final ViewGroup pages = (ViewGroup) home.findViewById(R.id.views);
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The page is read only after it exists, and the wait holds until the new camera's
                // id is among its cameras.
                return pages.getChildCount() > 0 && pageOf(pages).getCameraIds().contains(NEW_CAMERA);
            }
        });
        // Four cameras: the account's three plus the one just added.
        assertEquals(4, pageOf(pages).getCameraCount());
    }

    private static MainTabletPage pageOf(ViewGroup pages) {
        // Walks a fixed path: the first child of R.id.views, its first child cast to CellLayout,
        // and that layout's GridAdapter, which holds the page. A different layout would fail here
        // with a ClassCastException.
        return ((GridAdapter) ((CellLayout) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getAdapter()).page;
    }

    /** The Wi-Fi view lists what the found camera sees; a row opens the connect dialog. */
    private AlertDialog openWifiRow(final SearchDeviceTabletActivity search, int row) {
        ((ListView) search.findViewById(R.id.list)).performItemClick(null, row, row);
        // Clicking a row builds a dialog, and the newest one is returned. Rows are offset by one
        // from wifiList: row 1 is entry 0, and row size() is the last row.
        return TabletTestSupport.latestDialogOf(search);
    }

    private static void fill(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void wifiSentToTheFoundCameraAfterItsChecks() {
        // The flag is static; tearDown puts back the value read when the instance was made.
        AppConfig.wifiConfigEnabled = true; // the Wi-Fi step of the builds that send it
        final SearchDeviceTabletActivity search = open(false);
        search.nextLayout.performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits until the camera's network list has loaded more than one entry.
                return search.wifiList.size() > 1;
            }
        });
        // the last row: a network typed by hand, first without a name, then unconfirmed
        AlertDialog dialog = openWifiRow(search, search.wifiList.size());
        // Confirming with no name is refused with the network_empty toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.network_empty), ShadowToast.getTextOfLatestToast());
        // The dialog is fetched again, since the one on screen after the refusal is what the next
        // fields go into.
        dialog = TabletTestSupport.latestDialogOf(search);
        fill(dialog, R.id.wifi_dlg_ssid, "Attic");
        ((Spinner) dialog.findViewById(R.id.wifi_dlg_security)).setSelection(3);
        fill(dialog, R.id.wifi_dlg_password, "secret");
        // The confirmation differs from the password only in the case of one letter, and it is
        // still refused with confirm_password_failed. The camera's ssid stays empty, so nothing
        // was sent.
        fill(dialog, R.id.wifi_dlg_confirm, "secreT");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.confirm_password_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", LeCam.getCamera(NEW_CAMERA).ssid);

        // the home network the camera sees, confirmed: sent and marked connected
        dialog = openWifiRow(search, 1);
        // Row 1 is wifiList entry 0, the HomeNet network the camera reports.
        assertEquals("HomeNet", search.wifiList.get(0).getSsid());
        fill(dialog, R.id.wifi_dlg_password, "secret");
        fill(dialog, R.id.wifi_dlg_confirm, "secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The entry's connected flag turns true once the camera has taken the settings.
                return search.wifiList.get(0).connected;
            }
        });
        // The camera itself now holds the sent ssid.
        assertEquals("HomeNet", LeCam.getCamera(NEW_CAMERA).ssid);

        // the camera no longer answers: no list
        for (LeCam.Camera camera : LeCam.getLanCameras()) {
            // With every LAN camera off the network, the reload gets no list and shows
            // get_wifi_failed.
            camera.onLan = false;
        }
        search.loadWifiList();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return context.getString(R.string.get_wifi_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void storageDestinationGoesToEveryCameraOfTheAccountOrReportsTheOneThatFails() {
        final PreferenceStore prefs = PreferenceStore.getInstance(context, "GeneralInfo");
        // In ChangeStorage mode the screen is not waited on; the test acts on its storage rows
        // directly.
        final SearchDeviceTabletActivity search = open(true);
        // the off-line Garage cannot take the setting
        search.findViewById(R.id.arcsoft_cloud_layout).performClick();
        // The garage is offline, so the send reports set_storage_failed.
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return context.getString(R.string.set_storage_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The online living-room camera still took the new destination despite the failure.
        assertEquals("ArcSoftCloud", LeCam.getRecordDestination(AppTestSupport.LIVING_ROOM));

        // on line again, the retry goes to the Garage only and the choice is kept
        LeCam.getCamera(AppTestSupport.GARAGE).online = true;
        // Once the garage is online, the same click is retried.
        search.findViewById(R.id.arcsoft_cloud_layout).performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The choice is stored under StorageDestination in GeneralInfo only after the
                // retry reaches the garage.
                return "ArcSoftCloud".equals(prefs.getString("com.closeli.cotcloud.aws.StorageDestination", null));
            }
        });
        assertEquals("ArcSoftCloud", LeCam.getRecordDestination(AppTestSupport.GARAGE));
    }

    @Test
    public void loginCodesEachShowTheirMessage() {
        SearchDeviceTabletActivity search = open(false);
        // Codes and message ids are paired by index: -1 and -5 give wrong credentials, -3 and -4 a
        // network error, -6 the activation reminder, -8 an unknown user and -7 the general
        // failure.
        int[] codes = {-1, -5, -3, -4, -6, -8, -7};
        int[] messages = {R.string.username_password_wrong, R.string.username_password_wrong, R.string.network_error,
                R.string.network_error, R.string.remind_active_account, R.string.user_not_exsit, R.string.login_failed};
        for (int i = 0; i < codes.length; i++) {
            Intent done = new Intent("com.closeli.cotcloud.aws.logincompleted");
            done.putExtra("com.closeli.cotcloud.aws.resultcode", codes[i]);
            // The broadcast goes to the activity's receiver; idling delivers it, and the message
            // of the newest dialog is compared.
            search.sendBroadcast(done);
            ShadowLooper.idleMainLooper();
            assertEquals(context.getString(messages[i]), shadowOf(TabletTestSupport.latestDialogOf(search)).getMessage().toString());
        }
    }
}
