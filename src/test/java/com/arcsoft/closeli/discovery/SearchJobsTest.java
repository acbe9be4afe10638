/*
 * Drives SearchDeviceActivity the way a user reaches it, through PrepareSearchActivity's Next
 * button, and checks its lists, dialogs and toasts along with what LeCam and the preferences hold
 * afterwards. open builds the prepare screen with the signed-in account's extras, takes the intent
 * its Next started, builds the search screen from it and waits until either the Next layout or the
 * refresh view is visible. Tests that switch AppConfig.wifiConfigEnabled get it back in tearDown
 * from the value captured when the test instance was made. openLocalSettings follows a found
 * camera's arrow into DeviceSettingActivity for the tests of settings sent over the LAN.
 */
package com.arcsoft.closeli.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.DrawerMainActivity;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.setting.SetTimeZoneActivity;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LAN search screen (SearchDeviceActivity) against the stand-in's LAN: its new camera, the
 * account's cameras and a storage device. No screen of this build starts PrepareSearchActivity,
 * so each job starts there, with the account extras the setup screens hand on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private static final String NEW_CAMERA = "xxxxS_0a1b2c3d4e10";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this holds the flag's value as each test found
     * it.
     */
    private final boolean wifiConfigEnabled = AppConfig.wifiConfigEnabled;

    @Before
    public void setUp() {
        DiscoveryTestSupport.signIn(context);
    }

    @After
    public void tearDown() {
        // The flag is static and shared by every test in the run, so a true set by one test would
        // otherwise carry into the next.
        AppConfig.wifiConfigEnabled = wifiConfigEnabled;
    }

    /** PrepareSearchActivity with the account extras; its Next opens the search. */
    private SearchDeviceActivity open(boolean changeStorage) {
        // The extras copy what CloudService holds after sign-in; FromSignUp is false.
        Intent intent = new Intent(context, PrepareSearchActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.username", CloudService.username);
        intent.putExtra("com.closeli.cotcloud.aws.password", CloudService.password);
        intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", CloudService.getToken());
        intent.putExtra("com.closeli.cotcloud.aws.unifiedID", CloudService.unifiedId);
        intent.putExtra("com.closeli.cotcloud.aws.FromSignUp", false);
        // Only the storage tests pass true, and they read the storage device list from the search
        // screen.
        if (changeStorage) {
            intent.putExtra("com.closeli.cotcloud.aws.ChangeStorage", true);
        }
        PrepareSearchActivity prepare = Robolectric.buildActivity(PrepareSearchActivity.class, intent).setup().get();
        prepare.findViewById(R.id.prepare_search_next).performClick();
        // The intent the prepare screen started is taken from its shadow and must name
        // SearchDeviceActivity.
        Intent search = shadowOf(prepare).getNextStartedActivity();
        assertEquals(SearchDeviceActivity.class.getName(), search.getComponent().getClassName());
        final SearchDeviceActivity activity = Robolectric.buildActivity(SearchDeviceActivity.class, search).setup().get();
        waitForSearch(activity);
        return activity;
    }

    private static void waitForSearch(final SearchDeviceActivity activity) {
        // Either view being visible means the search has ended, with cameras (Next) or without
        // (refresh).
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.searchNextLayout.getVisibility() == View.VISIBLE
                        || activity.searchRefreshView.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void setLan(boolean on) {
        // Flips onLan on every camera LeCam returns for the LAN.
        for (LeCam.Camera camera : LeCam.getLanCameras()) {
            camera.onLan = on;
        }
    }

    private static AlertDialog latestDialog() {
        // The cast fails with ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void lanSearchListsTheNewCameraButNotTheAccountsOwn() {
        SearchDeviceActivity activity = open(false);
        // Only the unowned camera is listed, even though the account's own cameras are on the LAN
        // too.
        assertEquals(1, activity.cameraList.size());
        assertEquals(NEW_CAMERA, activity.cameraList.get(0).getId());
        assertEquals("New Camera", activity.cameraList.get(0).getName());
        assertEquals(1, activity.listAdapter.getCount());
    }

    @Test
    public void noCameraFoundOffersToSearchAgain() {
        // The camera list is taken before setLan(false), and those same objects are switched back
        // on later instead of asking LeCam again.
        List<LeCam.Camera> lan = LeCam.getLanCameras();
        setLan(false);
        final SearchDeviceActivity activity = open(false);
        assertEquals(0, activity.cameraList.size());
        // An empty search shows the oops dialog and the refresh view.
        AlertDialog oops = latestDialog();
        assertEquals(context.getString(R.string.oops), shadowOf(oops).getTitle().toString());
        assertEquals(View.VISIBLE, activity.searchRefreshView.getVisibility());

        for (LeCam.Camera camera : lan) {
            camera.onLan = true;
        }
        // The positive button searches again; the wait ends once the new camera is listed and Next
        // is showing.
        oops.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.cameraList.size() == 1 && activity.searchNextLayout.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(NEW_CAMERA, activity.cameraList.get(0).getId());
    }

    @Test
    public void doneRegistersTheFoundCamerasAndOpensTheMainScreen() {
        // The receiver is registered before Next, which sends the AddCamera broadcast.
        List<Intent> added = DiscoveryTestSupport.listen(context, "com.closeli.cotcloud.aws.AddCamera");
        final SearchDeviceActivity activity = open(false);
        activity.searchNextLayout.performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // Next finishes the search and starts the main screen; the broadcast names the new camera.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(NEW_CAMERA, added.get(0).getStringExtra("com.closeli.cotcloud.aws.src"));
        // The account's devices.xml, downloaded with the session token, must contain the camera
        // id.
        String devices = new String(LeCam.downloadFile(CloudService.getToken(), "devices.xml"), StandardCharsets.UTF_8);
        assertTrue(devices.contains(NEW_CAMERA));
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return LeCam.getOwner(NEW_CAMERA) != null;
            }
        });
        // Ownership is set asynchronously, hence the wait before the owner check; the camera then
        // records to the cloud destination.
        assertEquals(AppTestSupport.DEMO_USER, LeCam.getOwner(NEW_CAMERA).user);
        assertEquals("ArcSoftCloud", LeCam.getRecordDestination(NEW_CAMERA));
        // the main screen lists it
        Robolectric.buildActivity(DrawerMainActivity.class, main).setup();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                for (CameraInfo camera : CameraManager.getInstance().getCameraList()) {
                    if (NEW_CAMERA.equals(camera.getSrcId())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The Wi-Fi view lists what the found camera sees; a row opens the connect dialog. */
    private AlertDialog openWifiRow(final SearchDeviceActivity activity, int row) {
        // When wifiConfigEnabled is set, Next opens the Wi-Fi view, which is ready once it holds
        // more than one network.
        activity.searchNextLayout.performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.wifiList.size() > 1;
            }
        });
        // alertDialog is cleared first, so the return value is the dialog the clicked row opened,
        // or null if it opened none.
        activity.alertDialog = null;
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, row, row);
        return activity.alertDialog;
    }

    private static void fill(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void homeWifiSentToTheFoundCamerasMarksThatNetworkConnected() {
        AppConfig.wifiConfigEnabled = true; // the Wi-Fi step of the builds that send it
        final SearchDeviceActivity activity = open(false);
        // Row 1 of the list view is the HomeNet entry, wifiList.get(0).
        AlertDialog dialog = openWifiRow(activity, 1);
        assertEquals("HomeNet", activity.wifiList.get(0).getSsid());
        fill(dialog, R.id.wifi_dlg_password, "secret");
        fill(dialog, R.id.wifi_dlg_confirm, "secret");
        // Password and confirmation match, so sending goes through; the wait ends when HomeNet is
        // marked connected, and the camera joins it under the demo account.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.wifiList.get(0).connected;
            }
        });
        assertEquals("HomeNet", LeCam.getCamera(NEW_CAMERA).ssid);
        assertEquals(AppTestSupport.DEMO_USER, LeCam.getOwner(NEW_CAMERA).user);
    }

    @Test
    public void nextWithNoAccountToSignInWithStillLeavesForTheMainScreen() {
        AppConfig.wifiConfigEnabled = true;
        CloudService.release(); // the session is gone: the screen gets no account
        final SearchDeviceActivity activity = open(false);
        // The Wi-Fi dialog is closed, then Next is pressed with no account to send.
        openWifiRow(activity, 1).dismiss();
        activity.searchNextLayout.performClick();
        AppTestSupport.idleFor(0);
        // The latest dialog is not showing, the msg_25 toast appears and the main screen is
        // started anyway.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.msg_25), ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerMainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void wifiDialogChecksNameAndPasswordAndNeedsACameraThatAnswers() {
        AppConfig.wifiConfigEnabled = true;
        SearchDeviceActivity activity = open(false);
        // the last row: a network typed by hand
        AlertDialog dialog = openWifiRow(activity, 2);
        // An empty SSID is refused with the network_empty toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(0);
        assertEquals(context.getString(R.string.network_empty), ShadowToast.getTextOfLatestToast());
        // The dialog is read again from activity.alertDialog, which is the one on screen after the
        // click, and must still be showing.
        dialog = activity.alertDialog;
        assertTrue(dialog.isShowing());
        fill(dialog, R.id.wifi_dlg_ssid, "Attic");
        ((Spinner) dialog.findViewById(R.id.wifi_dlg_security)).setSelection(3);
        fill(dialog, R.id.wifi_dlg_password, "secret");
        // The two passwords differ only in the case of one letter, which is enough for
        // confirm_password_failed, and nothing reaches the camera, whose SSID stays empty.
        fill(dialog, R.id.wifi_dlg_confirm, "secreT");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(0);
        assertEquals(context.getString(R.string.confirm_password_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", LeCam.getCamera(NEW_CAMERA).ssid);

        // the camera no longer answers: no list
        activity.alertDialog.dismiss();
        // With every camera off the LAN, a direct startWifiScan ends on the get_wifi_failed toast.
        setLan(false);
        activity.startWifiScan();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return context.getString(R.string.get_wifi_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void storageGoesToTheCloudOrToTheNasFound() {
        LeCam.getCamera(AppTestSupport.GARAGE).online = true; // every camera can take the setting
        // The preferences named GeneralInfo are read after each click for the storage destination.
        PreferenceStore prefs = PreferenceStore.getInstance(context, "GeneralInfo");
        final SearchDeviceActivity activity = open(true);
        // Exactly one storage device, named Home NAS, is found.
        assertEquals(1, activity.nasList.size());
        assertEquals("Home NAS", activity.nasList.get(0).getName());

        // cloud recording off, then on again: sent to every camera of the account and answered
        activity.findViewById(R.id.arcsoft_cloud_layout).performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.recordDeviceStates.isEmpty();
            }
        });
        // Off is stored as an empty destination, both in the preferences and on the living-room
        // camera.
        assertEquals("", prefs.getString("com.closeli.cotcloud.aws.StorageDestination", null));
        assertEquals("", LeCam.getRecordDestination(AppTestSupport.LIVING_ROOM));
        // The second click turns cloud recording back on, and the garage camera, online in this
        // test, takes the cloud destination as well.
        activity.findViewById(R.id.arcsoft_cloud_layout).performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.recordDeviceStates.isEmpty();
            }
        });
        assertEquals("ArcSoftCloud", prefs.getString("com.closeli.cotcloud.aws.StorageDestination", null));
        assertEquals("ArcSoftCloud", LeCam.getRecordDestination(AppTestSupport.GARAGE));

        // Picking the storage device stores its id as the destination and selects index 0.
        activity.nasListView.performItemClick(null, 0, 0);
        assertEquals("xxxxN_0a1b2c3d4e20", prefs.getString("com.closeli.cotcloud.aws.StorageDestination", null));
        assertEquals(0, activity.selectedNasIndex);
    }

    @Test
    public void cloudStorageACameraCannotTakeIsReported() {
        final SearchDeviceActivity activity = open(true); // the garage camera is off line
        // With the garage camera off line, the cloud setting cannot reach every camera and the
        // set_storage_failed toast follows.
        activity.findViewById(R.id.arcsoft_cloud_layout).performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return context.getString(R.string.set_storage_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The found camera's arrow opens its local settings. */
    private DeviceSettingActivity openLocalSettings() {
        SearchDeviceActivity search = open(false);
        // Row 0 is built from the adapter with the list as its parent, and its arrow starts
        // DeviceSettingActivity for the new camera.
        View row = search.listAdapter.getView(0, null, (ViewGroup) search.findViewById(R.id.list));
        row.findViewById(R.id.search_item_arrow).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(DeviceSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NEW_CAMERA, intent.getStringExtra("com.closeli.cotcloud.aws.src"));
        final DeviceSettingActivity activity = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        // The screen is treated as loaded once the time-zone view carries the tag UTC.
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "UTC".equals(((TextView) activity.findViewById(R.id.device_setting_tv_tz_details)).getTag());
            }
        });
        return activity;
    }

    private static void waitForLoading() {
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Holds when the latest dialog is not a ProgressDialog or is no longer showing, so
                // it also holds at once if no progress dialog has appeared.
                return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void localSettingsAreSentToTheCameraOnTheLanAndAnswered() {
        final DeviceSettingActivity activity = openLocalSettings();
        Map<Integer, Object> settings = LeCam.getSettings(NEW_CAMERA);
        // Motion detection starts on; turning it off stores FALSE under settings key 2 and shows
        // the motion_detect_closed toast.
        assertTrue(activity.motionDetectToggle.isChecked());

        activity.motionDetectToggle.performClick();
        waitForLoading();
        assertFalse(activity.motionDetectToggle.isChecked());
        assertEquals(Boolean.FALSE, settings.get(2));
        assertEquals(context.getString(R.string.motion_detect_closed), ShadowToast.getTextOfLatestToast());

        // Night vision stores 0 under key 20, and slow shutter stores TRUE under
        // LeCam.LAN_SLOW_SHUTTER.
        activity.findViewById(R.id.device_setting_tbtn_night_vision).performClick();
        waitForLoading();
        assertEquals(Integer.valueOf(0), settings.get(20));
        activity.findViewById(R.id.device_setting_tbtn_slow_shutter).performClick();
        waitForLoading();
        assertEquals(Boolean.TRUE, settings.get(LeCam.LAN_SLOW_SHUTTER));

        // The time-zone row starts SetTimeZoneActivity with bLocalSetting true.
        activity.findViewById(R.id.device_setting_ll_timezone).performClick();
        Intent zone = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetTimeZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertTrue(zone.getBooleanExtra("com.closeli.cotcloud.aws.bLocalSetting", false));
        SetTimeZoneActivity picker = Robolectric.buildActivity(SetTimeZoneActivity.class, zone).setup().get();
        // The picker's rows follow the order of TimeZoneUtils.getTimeZoneList(context, false), so
        // the index of Asia/Tokyo in that list is the row clicked.
        List<HashMap<String, Object>> zones = TimeZoneUtils.getTimeZoneList(context, false);
        for (int i = 0; i < zones.size(); i++) {
            if ("Asia/Tokyo".equals(zones.get(i).get("id"))) {
                ((ListView) picker.findViewById(R.id.set_time_zone_list)).performItemClick(null, i, i);
            }
        }
        // The wait ends when the settings screen shows Tokyo's display name; by then the picker is
        // finishing and key 18 starts with "Asia/Tokyo ".
        final String tokyo = TimeZoneUtils.getDisplayName(context, "Asia/Tokyo");
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return tokyo.equals(((TextView) activity.findViewById(R.id.device_setting_tv_tz_details)).getText().toString());
            }
        });
        assertTrue(picker.isFinishing());
        assertTrue(String.valueOf(settings.get(18)).startsWith("Asia/Tokyo "));
    }

    @Test
    public void localSettingsNameEachSwitchInWords() {
        DeviceSettingActivity activity = openLocalSettings();
        // The two arrays pair by index: each toggle's parent row must show the matching label in
        // its first child.
        int[] toggles = {R.id.device_setting_tbtn_motion_detect, R.id.device_setting_tbtn_night_vision,
                R.id.device_setting_tbtn_slow_shutter, R.id.device_setting_tbtn_audio_detect,
                R.id.device_setting_tbtn_day_night};
        String[] labels = {"Motion detection", "Night vision", "Slow shutter", "Sound detection", "Day/night mode"};
        for (int i = 0; i < toggles.length; i++) {
            // The cast assumes each toggle's parent is a ViewGroup whose first child is a
            // TextView.
            ViewGroup row = (ViewGroup) activity.findViewById(toggles[i]).getParent();
            assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void renameRefusesEmptyMultiLineAndLongNames() {
        final DeviceSettingActivity activity = openLocalSettings();
        // A blank name and a two-line name each get the invalid_name toast; the dialog is opened
        // again for each try.
        String[] refused = {"  ", "Two\nLines"};
        for (String name : refused) {
            activity.findViewById(R.id.device_setting_name_edit).performClick();
            AlertDialog dialog = latestDialog();
            ((EditText) dialog.findViewById(R.id.renameview_te_name)).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestSupport.idleFor(0);
            assertEquals(context.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        }
        activity.findViewById(R.id.device_setting_name_edit).performClick();
        AlertDialog dialog = latestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.renameview_te_name);
        // The 61-character text is cut to its first 50 characters, "A camera name that runs on for
        // far more than fifty", and a toast gives the limit of 50.
        text.setText("A camera name that runs on for far more than fifty characters");
        assertEquals(50, text.length());
        assertEquals(String.format(context.getString(R.string.limited_name_length), 50), ShadowToast.getTextOfLatestToast());
        // "Attic" is accepted: the name view and the camera both show it once the answer arrives.
        text.setText("Attic");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "Attic".equals(activity.nameView.getText().toString());
            }
        });
        assertEquals("Attic", LeCam.getCamera(NEW_CAMERA).name);
        // The Title extra in the screen's intent keeps the name the camera had when the screen
        // opened.
        assertEquals("New Camera", activity.getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.Title").toString());
    }
}
