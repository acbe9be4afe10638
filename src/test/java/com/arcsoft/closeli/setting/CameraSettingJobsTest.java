/*
 * Exercises the camera settings screen and the screens it starts under Robolectric, against LeCam,
 * which holds the account's cameras, their settings and the commands sent to them. setUp saves
 * AppConfig.extendedStorageSettings, resets the app and signs in, and every screen built through
 * start or show is recorded in SCREENS. tearDown destroys those screens newest first and then
 * restores the flag. A typical test opens a screen, acts on a row, answers its dialog with choose
 * and press, waits for the profile or LeCam's settings or command maps to change, and checks the
 * row text. Child screens never report back on their own: started takes the intent the parent
 * started, and returnFrom or receiveResult hands the child's result back.
 */
package com.arcsoft.closeli.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of a camera's settings screen, each from its entry: the camera list opens
 * CameraSettingActivity with the camera's extras while the demo account is signed in, and the
 * screen talks to the stand-in cloud. A refusal comes from the stand-in itself: a camera that has
 * gone off line refuses settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingJobsTest {
    /**
     * The camera most tests use, and the one signIn waits on until it is on line.
     */
    static final String LIVING_ROOM = AppTestSupport.LIVING_ROOM;

    /**
     * Controller of the CameraSettingActivity that start() built most recently; each later start()
     * replaces it, and the monitor test pauses and resumes the screen through it.
     */
    static org.robolectric.android.controller.ActivityController<CameraSettingActivity> controller;
    /** The screens a test opened; they are closed after it, so their listeners leave the clients. */
    static final java.util.List<org.robolectric.android.controller.ActivityController<?>> SCREENS =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    /**
     * The flag's value before the test: the record mode test sets the static flag to true, and
     * tearDown puts this back so later tests see the original layout.
     */
    private boolean extendedStorage;

    @Before
    public void setUp() {
        extendedStorage = AppConfig.extendedStorageSettings;
        AppTestSupport.freshStart();
        signIn();
    }

    @After
    public void tearDown() {
        // Newest first, so a screen started from another is destroyed before the one that opened
        // it, each going through pause, stop and destroy.
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            SCREENS.get(i).pause().stop().destroy();
        }
        // SCREENS is static, so it is emptied here, or the next test would destroy these
        // controllers a second time.
        SCREENS.clear();
        AppConfig.extendedStorageSettings = extendedStorage;
    }

    /** Signs in as the login screen does, loads the camera list and opens the camera session. */
    static void signIn() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        AppTestSupport.signInDemo(context);
        // The camera list is loaded before DeviceManager.login. The wait below keeps signIn from
        // returning until LIVING_ROOM reports on line, which open() and most tests rely on.
        CameraManager.getInstance().loadCameras(context, AppTestSupport.DEMO_USER);
        DeviceManager.login(context, null, CloudService.getToken(), AppTestSupport.DEMO_USER,
                AppTestSupport.DEMO_PASSWORD, "u100001");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return DeviceManager.isOnline(LIVING_ROOM);
            }
        });
    }

    /** The settings screen as the camera list opens it (SearchDeviceTabletActivity's item click). */
    static CameraSettingActivity open(String src) {
        // start() returns once setup has run, but the profile arrives later, so open() polls until
        // activity.profile is set. Tests whose load must fail call start() instead, as this wait
        // would never end.
        final CameraSettingActivity activity = start(src);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.profile != null;
            }
        });
        return activity;
    }

    static CameraSettingActivity start(String src) {
        // The extras the camera list puts on its intent; here the path is empty and the IP address
        // is loopback.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.Title", "camera");
        intent.putExtra("com.closeli.cotcloud.aws.path", "");
        intent.putExtra("com.closeli.cotcloud.aws.src", src);
        intent.putExtra("com.closeli.cotcloud.aws.IpAddress", "127.0.0.1");
        // setup() takes the screen through create, start and resume before it is returned.
        controller = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup();
        SCREENS.add(controller);
        return controller.get();
    }

    static <T extends Activity> T show(Class<T> type, Intent intent) {
        // Same life cycle as start() for any screen type; recording the controller in SCREENS lets
        // tearDown close it.
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    static CharSequence subtitle(SettingItemView item) {
        // Both helpers depend on the SettingItemView layout: child 0 is a ViewGroup whose child 0
        // is the title text and child 1 the subtitle. Changing that layout can give a
        // ClassCastException or the wrong text.
        return ((TextView) ((ViewGroup) item.getChildAt(0)).getChildAt(1)).getText();
    }

    static CharSequence title(SettingItemView item) {
        return ((TextView) ((ViewGroup) item.getChildAt(0)).getChildAt(0)).getText();
    }

    static AlertDialog dialog() {
        // The most recent AlertDialog shown by any screen, so a call must come right after the
        // dialog of interest opens.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int which) {
        // idleFor(0) runs what the button posted, so the dialog's effect, such as a second dialog
        // or a request, exists before the next step.
        dialog().getButton(which).performClick();
        AppTestSupport.idleFor(0);
    }

    static void choose(int position) {
        // Clicks a list item, using its position as its id. This does not close the dialog, so
        // press() usually follows.
        dialog().getListView().performItemClick(null, position, position);
    }

    static Object setting(String src, int key) {
        // Returns null when the camera holds no value for key.
        return LeCam.getSettings(src).get(Integer.valueOf(key));
    }

    /** Waits for a toast with this text; other screens' toasts may follow it. */
    static void waitForToast(final String text) {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // showedToast matches any toast shown since the last reset, not only the latest,
                // so an earlier toast with the same text also ends the wait.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The camera drops off line on the stand-in's side: it refuses what is sent to it. */
    static void goOffline(String src) {
        LeCam.getCamera(src).online = false;
    }

    static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so each start can be taken
        // only once. The returned intent is the request that receiveResult must be given later.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }


    /** Waits until the screen finishes and hands its result to the screen that started it. */
    static void returnFrom(final Activity screen, Activity caller, Intent started) {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        // The result is delivered by hand with the child's code and intent, keyed by the intent
        // the caller started, because separately built screens do not pass results to each other.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the name editor that the caller started: the new name is saved and returned. */
    static void rename(Activity caller, Intent edit, String name) {
        // The editor is shown with the caller's own intent, so its result matches that request.
        CameraSettingDeviceNameEditActivity editor = show(CameraSettingDeviceNameEditActivity.class, edit);
        editor.nameInput.setText(name);
        editor.findViewById(R.id.device_name_edit_btn_ok).performClick();
        returnFrom(editor, caller, edit);
    }

    /** Runs the time zone editor that the caller started: the zone is picked from its list. */
    static void pickZone(Activity caller, Intent zones, String id) {
        CameraSettingTimezoneEditActivity zoneEditor = show(CameraSettingTimezoneEditActivity.class, zones);
        // The zone list fills after the editor opens, so the search waits for at least one row.
        final android.widget.ListView list = (android.widget.ListView) zoneEditor.findViewById(R.id.timezone_edit_lv_timezone_list);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() > 0;
            }
        });
        int position = -1;
        // Each row is a map whose "id" entry is a zone ID; the loop runs to the end, keeping the
        // last matching position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("id"))) {
                position = i;
            }
        }
        // Picking a row is what finishes the editor, which returnFrom then waits for.
        list.performItemClick(null, position, position);
        returnFrom(zoneEditor, caller, zones);
    }

    @Test
    public void openFillsTheRowsFromTheProfileAndRetriesAFailedLoad() {
        // The rows are filled from LIVING_ROOM's profile: name, zone display name, Wi-Fi, night
        // mode auto, LED on, and the camera switch on and enabled.
        CameraSettingActivity activity = open(LIVING_ROOM);
        assertEquals("Living Room", activity.cameraNameText.getText().toString());
        assertEquals(TimeZoneUtils.getDisplayName(activity, "America/New_York"), activity.timezoneText.getText().toString());
        assertEquals("HomeNet", subtitle(activity.wifiNetworkItem).toString());
        assertEquals(activity.getString(R.string.setting_auto), subtitle(activity.nightModeItem).toString());
        assertTrue(activity.ledItem.isChecked());
        assertTrue(activity.cameraSwitchItem.isChecked() && activity.cameraSwitchItem.isEnabled());

        // A finish in onCreate ends the activity before it starts (Android skips onResume).
        Intent unknown = new Intent(activity, CameraSettingActivity.class);
        // Only create() runs, and the screen must already be finishing for an src that matches no
        // camera.
        unknown.putExtra("com.closeli.cotcloud.aws.src", "xxxxS_000000000000");
        assertTrue(Robolectric.buildActivity(CameraSettingActivity.class, unknown).create().get().isFinishing());

        // The camera left the account on the cloud's side: its profile does not load.
        LeCam.unregisterDevice(CloudService.getToken(), LIVING_ROOM, false);
        // start(), not open(), since the profile never loads; the dialog field being set marks the
        // failure.
        final CameraSettingActivity failed = start(LIVING_ROOM);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return failed.dialog != null;
            }
        });
        assertNull(failed.profile);
        assertEquals(failed.getString(R.string.setting_loading_profile_failed),
                shadowOf(dialog()).getMessage().toString());
        // The camera is bound again before retry, so the positive button's reload fills the rows.
        LeCam.bindDevice(CloudService.getToken(), LIVING_ROOM, "Living Room");
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return failed.profile != null;
            }
        });
        assertEquals("HomeNet", subtitle(failed.wifiNetworkItem).toString());
    }

    @Test
    public void cameraSwitchTurnsTheCameraOffAndARefusalPutsItBack() {
        // FRONT_DOOR is used here because LIVING_ROOM's switch first warns about auto schedules,
        // as the next test shows.
        final CameraSettingActivity activity = open(AppTestSupport.FRONT_DOOR);
        goOffline(AppTestSupport.FRONT_DOOR);
        // Off line, the toggle is refused: the msg_18 toast shows, and the switch and its title go
        // back to on.
        activity.cameraSwitchItem.setChecked(false, true);
        waitForToast(activity.getString(R.string.msg_18));
        assertTrue(activity.cameraSwitchItem.isChecked());
        assertEquals(activity.getString(R.string.setting_camera_on), title(activity.cameraSwitchItem).toString());

        // Back on line, the same toggle turns the camera off: LeCam records status 4 and the title
        // reads off.
        LeCam.getCamera(AppTestSupport.FRONT_DOOR).online = true;
        activity.cameraSwitchItem.setChecked(false, true);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !activity.camera.isTurnedOn();
            }
        });
        assertEquals(4, LeCam.getCamera(AppTestSupport.FRONT_DOOR).status);
        assertEquals(activity.getString(R.string.setting_camera_off), title(activity.cameraSwitchItem).toString());
    }

    @Test
    public void turningOffWithAutoSchedulesWarnsFirst() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // The warning appears before anything is sent, and declining it keeps status 1 and the
        // switch on.
        activity.cameraSwitchItem.setChecked(false, true);
        assertEquals(activity.getString(R.string.setting_schedule_auto_turn_on_off_turn_off_camera_by_manual),
                shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.cameraSwitchItem.isChecked());
        assertEquals(1, LeCam.getCamera(LIVING_ROOM).status);

        activity.cameraSwitchItem.setChecked(false, true);
        // Confirming sends the turn-off, which ends with status 4, as on FRONT_DOOR.
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !activity.camera.isTurnedOn();
            }
        });
        assertEquals(4, LeCam.getCamera(LIVING_ROOM).status);
    }

    @Test
    public void videoFormatIsSentAndARefusalKeepsTheFormat() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // Two dialogs follow: the first positive press accepts list position 2 and the second
        // confirms. Position 2 sends 2 under key 30 and reads setting_video_format_auto.
        activity.videoFormatItem.performClick();
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.profile.iHDVideo == 2;
            }
        });
        assertEquals(2, setting(LIVING_ROOM, 30));
        String auto = activity.getString(R.string.setting_video_format_auto);
        assertEquals(auto, subtitle(activity.videoFormatItem).toString());

        // Off line, position 0 is refused: a setting_failed toast shows, the subtitle stays auto
        // and hdVideoLevel stays 2.
        goOffline(LIVING_ROOM);
        activity.videoFormatItem.performClick();
        choose(0);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(activity.getString(R.string.setting_failed));
        assertEquals(auto, subtitle(activity.videoFormatItem).toString());
        assertEquals(2, activity.hdVideoLevel);
    }

    @Test
    public void videoQualityIsSentAndARefusalKeepsTheQuality() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // LIVING_ROOM starts at medium, and position 0 stores "High" under key 21 with a single
        // positive press.
        assertEquals(activity.getString(R.string.setting_medium), subtitle(activity.videoQualityItem).toString());
        activity.videoQualityItem.performClick();
        choose(0);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "High".equals(activity.profile.sVideoQuality);
            }
        });
        assertEquals("High", setting(LIVING_ROOM, 21));
        String high = activity.getString(R.string.setting_high);
        assertEquals(high, subtitle(activity.videoQualityItem).toString());
        // A second settings screen opened afterwards also reads High, so the value came from the
        // saved profile rather than the first screen's state.
        assertEquals(high, subtitle(open(LIVING_ROOM).videoQualityItem).toString());

        goOffline(LIVING_ROOM);
        activity.videoQualityItem.performClick();
        // Position 2 is refused off line, and both the row and the profile keep High.
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(activity.getString(R.string.setting_failed));
        assertEquals(high, subtitle(activity.videoQualityItem).toString());
        assertEquals("High", activity.profile.sVideoQuality);
    }

    @Test
    public void nightModeIsSentThroughItsDialogAndARefusalKeepsTheMode() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // Night mode uses the app's SettingDialog, not an AlertDialog, so choose() and press()
        // cannot reach it. The test idles until the dialog exists, then clicks its list and its OK
        // button inside its view.
        activity.nightModeItem.performClick();
        AppTestSupport.idleFor(0);
        SettingDialog nightDialog = activity.currentDialog;
        ((android.widget.ListView) nightDialog.getView().findViewById(R.id.setting_dialog_lv_options))
                .performItemClick(null, 0, 0);
        nightDialog.getView().findViewById(R.id.setting_dialog_btn_ok).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.profile.iNightVision == 0;
            }
        });
        // Item 0 stores 0 under key 20, and the row reads setting_off.
        assertEquals(0, setting(LIVING_ROOM, 20));
        String off = activity.getString(R.string.setting_off);
        assertEquals(off, subtitle(activity.nightModeItem).toString());

        // Item 1, refused off line, leaves both the row and iNightVision at off.
        goOffline(LIVING_ROOM);
        activity.nightModeItem.performClick();
        AppTestSupport.idleFor(0);
        nightDialog = activity.currentDialog;
        ((android.widget.ListView) nightDialog.getView().findViewById(R.id.setting_dialog_lv_options))
                .performItemClick(null, 1, 1);
        nightDialog.getView().findViewById(R.id.setting_dialog_btn_ok).performClick();
        waitForToast(activity.getString(R.string.setting_failed));
        assertEquals(off, subtitle(activity.nightModeItem).toString());
        assertEquals(0, activity.profile.iNightVision);
    }

    @Test
    public void rotateIsSentAfterTheWarningAndARefusalRevertsTheSwitch() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // Rotation starts unchecked; checking it asks first, and confirming stores 180 under key
        // 23.
        assertFalse(activity.rotateCanvasItem.isChecked());
        activity.rotateCanvasItem.setChecked(true, true);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.profile.iCameraImageRotate == 180;
            }
        });
        assertEquals(180, setting(LIVING_ROOM, 23));

        goOffline(LIVING_ROOM);
        // Unchecking off line is refused after the same warning: the switch goes back on and key
        // 23 stays 180.
        activity.rotateCanvasItem.setChecked(false, true);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(activity.getString(R.string.setting_failed));
        assertTrue(activity.rotateCanvasItem.isChecked());
        assertEquals(180, setting(LIVING_ROOM, 23));
    }

    @Test
    public void soundLedAndBuzzerSwitchesAreSentAndARefusalReverts() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // The sound switch asks for confirmation but the LED switch does not. Both changes are
        // awaited in one condition: iVolumeMute 0 and the status light off.
        activity.cameraSoundItem.setChecked(false, true);
        press(DialogInterface.BUTTON_POSITIVE);
        activity.ledItem.setChecked(false, true);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.profile.iVolumeMute == 0 && !activity.profile.bStatusLight;
            }
        });
        assertEquals(0, setting(LIVING_ROOM, 37));
        assertEquals(Boolean.FALSE, setting(LIVING_ROOM, 22));

        goOffline(LIVING_ROOM);
        // Turning the LED back on off line fails, and the switch returns to off.
        activity.ledItem.setChecked(true, true);
        waitForToast(activity.getString(R.string.setting_failed));
        assertFalse(activity.ledItem.isChecked());

        // FRONT_DOOR stays on line while LIVING_ROOM is off. Its buzzer row is visible, turning it
        // on stores TRUE under key 32, and a fresh screen then shows it checked.
        final CameraSettingActivity door = open(AppTestSupport.FRONT_DOOR);
        SettingItemView buzzerItem = (SettingItemView) door.findViewById(R.id.camera_setting_siv_buzzer);
        assertEquals(android.view.View.VISIBLE, buzzerItem.getVisibility());
        buzzerItem.setChecked(true, true);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return door.profile.cAlarmBuzz.status;
            }
        });
        assertEquals(Boolean.TRUE, setting(AppTestSupport.FRONT_DOOR, 32));
        assertTrue(((SettingItemView) open(AppTestSupport.FRONT_DOOR).findViewById(R.id.camera_setting_siv_buzzer)).isChecked());
    }

    @Test
    public void antiFlickerIsSentFromTheDetailsAndComesBackToTheProfile() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // The details open as a fragment held in detailsDialog once the posted work runs. Its
        // anti-flicker row uses an AlertDialog list, so choose and press apply.
        activity.cameraDetailsItem.performClick();
        AppTestSupport.idleFor(0);
        final CameraSettingDetailsFragment details = activity.detailsDialog;
        details.antiFlickerItem.performClick();
        // Position 0 gives 60, both in the fragment's detailsInfo and under key 36.
        choose(0);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return details.detailsInfo.getAntiFlicker() == 60;
            }
        });
        assertEquals(60, setting(LIVING_ROOM, 36));
        String hz60 = activity.getString(R.string.setting_anti_flicker_60hz);
        assertEquals(hz60, subtitle(details.antiFlickerItem).toString());

        goOffline(LIVING_ROOM);
        details.antiFlickerItem.performClick();
        // Position 1, refused off line, keeps the 60 Hz subtitle.
        choose(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(activity.getString(R.string.setting_failed));
        assertEquals(hz60, subtitle(details.antiFlickerItem).toString());

        // Clicking the fragment's title closes it, so detailsDialog becomes null, and the 60
        // reaches the screen's profile.
        details.rootView.findViewById(R.id.camera_details_tv_title).performClick();
        AppTestSupport.idleFor(0);
        assertNull(activity.detailsDialog);
        assertEquals(60, activity.profile.iAntiFlicker);
    }

    @Test
    public void renameAndTimeZoneComeBackThroughTheirScreens() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        activity.cameraNameRow.performClick();
        Intent edit = started(activity, CameraSettingDeviceNameEditActivity.class);
        final CameraSettingDeviceNameEditActivity editor = show(CameraSettingDeviceNameEditActivity.class, edit);
        // An empty name is rejected with invalid_name, and the editor stays open.
        editor.nameInput.setText("");
        editor.findViewById(R.id.device_name_edit_btn_ok).performClick();
        assertEquals(editor.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        editor.nameInput.setText("Den");
        editor.findViewById(R.id.device_name_edit_btn_ok).performClick();
        // The accepted name shows in the header text and the name row, and LeCam's camera carries
        // it.
        returnFrom(editor, activity, edit);
        assertEquals("Den", activity.cameraNameText.getText().toString());
        assertEquals("Den", subtitle((SettingItemView) activity.findViewById(R.id.camera_setting_siv_camera_name)).toString());
        assertEquals("Den", LeCam.getCamera(LIVING_ROOM).name);

        activity.timeZoneRow.performClick();
        Intent zones = started(activity, CameraSettingTimezoneEditActivity.class);
        pickZone(activity, zones, "Asia/Tokyo");
        assertEquals(TimeZoneUtils.getDisplayName(activity, "Asia/Tokyo"), activity.timezoneText.getText().toString());
        // Key 18 holds the zone ID at its start, and startsWith allows whatever follows it.
        assertTrue(String.valueOf(setting(LIVING_ROOM, 18)).startsWith("Asia/Tokyo"));
    }

    @Test
    public void notificationsOpenWithTheProfileAndTheSummaryFollowsOnReturn() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        // While motion detection is on, the alerts row's subtitle names motion notification, and
        // the intent the row starts carries that status.
        assertEquals(activity.getString(R.string.setting_motion_notification), subtitle(activity.alertsItem).toString());
        activity.alertsItem.performClick();
        Intent alerts = started(activity, CameraSettingNotificationActivity.class);
        assertTrue(alerts.getBooleanExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", false));
        final CameraSettingNotificationActivity notifications = show(CameraSettingNotificationActivity.class, alerts);
        ((android.widget.CompoundButton) notifications.findViewById(R.id.alerts_ss_motion_switcher)).setChecked(false);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return Boolean.FALSE.equals(setting(LIVING_ROOM, 2));
            }
        });
        // Back sets the result, which is handed to the settings screen by hand. Afterwards the
        // profile has motion off and the alerts subtitle is empty.
        notifications.onKeyUp(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(activity).receiveResult(alerts, shadowOf(notifications).getResultCode(),
                shadowOf(notifications).getResultIntent());
        assertFalse(activity.profile.bMotionDetection);
        assertEquals("", subtitle(activity.alertsItem).toString());
    }

    static Object command(String src, int key) {
        // Reads the last value held for key in the camera's commands map while holding LeCam's
        // class lock.
        synchronized (LeCam.class) {
            return LeCam.getCamera(src).commands.get(Integer.valueOf(key));
        }
    }

    /** The stand-in camera gets another model; the camera list is read again, as after a refresh. */
    static void setModel(String src, String model) {
        // The camera list is reloaded so CameraManager sees the new model, and screens opened
        // afterwards build their rows from it.
        LeCam.getCamera(src).model = model;
        CameraManager.getInstance().loadCameras(RuntimeEnvironment.getApplication(), AppTestSupport.DEMO_USER);
    }

    static void waitForCommand(final String src, final int key, final Object value) {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // equals is called on the expected value, so a key with no command yet keeps the
                // wait going; value itself must not be null.
                return value.equals(command(src, key));
            }
        });
    }

    @Test
    public void sensitivityIsSentAndTheRegionsShowOnTheRow() {
        // Two motion regions go to the camera under key 44 before the screen opens, so the row's
        // subtitle counts 2.
        LeCam.sendMessage(CloudService.getToken(), LIVING_ROOM, LeCam.CMD_SETTING, 44, new com.arcsoft.esd.SETTING_MotionRegionInfo[] {
                new com.arcsoft.esd.SETTING_MotionRegionInfo(1, 0, 0, 50, 50, 80, true),
                new com.arcsoft.esd.SETTING_MotionRegionInfo(2, 50, 50, 100, 100, 60, true)});
        final CameraSettingActivity activity = open(LIVING_ROOM);
        String twoRegions = activity.getString(R.string.detect_sensitivity_subtitle, 2);
        assertEquals(twoRegions, subtitle(activity.sensitiveItem).toString());
        activity.sensitiveItem.performClick();
        AppTestSupport.idleFor(0);
        android.view.View view = activity.currentDialog.getView();
        assertEquals(twoRegions, ((TextView) view.findViewById(R.id.sensitivity_tv_regions)).getText().toString());
        ((android.widget.SeekBar) view.findViewById(R.id.sensitivity_sb_motion)).setProgress(60);
        view.findViewById(R.id.sensitivity_btn_save).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.currentDialog == null;
            }
        });
        // 60 is stored under key 15 and in the profile, while the two regions stay as loaded.
        assertEquals(60, setting(LIVING_ROOM, 15));
        assertEquals(60, activity.profile.iMotionSensitivity);
        assertEquals(2, activity.motionRegions.size());
        assertEquals(twoRegions, subtitle(activity.sensitiveItem).toString());
    }

    @Test
    public void facesNeedAPlanAndOfferTheUpgrade() {
        CameraSettingActivity activity = open(AppTestSupport.FRONT_DOOR);
        // FRONT_DOOR needs a service plan, so the face row offers the plan screen instead of
        // opening faces.
        assertTrue(activity.camera.isServiceRequired());
        activity.faceManagerItem.performClick();
        assertEquals(activity.getString(R.string.notification_need_service,
                com.arcsoft.closeli.utils.AppUtils.getPlanName(activity)), shadowOf(dialog()).getMessage().toString());
        // The offer dialog is not the one the alertDialog field holds, which stays null.
        assertNull(activity.alertDialog);
        // Accepting starts the plan screen for this camera's src.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent plan = started(activity, com.arcsoft.closeli.purchase.CloseliServiceActivity.class);
        assertEquals(AppTestSupport.FRONT_DOOR, plan.getStringExtra("com.closeli.cotcloud.aws.src"));
    }

    @Test
    public void servicePlanRowOfAnUnpaidCameraShowsNoPlan() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        SettingItemView plan = (SettingItemView) activity.findViewById(R.id.camera_setting_siv_closeli_services);
        // An unpaid camera's plan row has the title "Cloud plan" and service_none as its subtitle.
        assertEquals("Cloud plan", title(plan).toString());
        assertEquals(activity.getString(R.string.service_none), subtitle(plan).toString());
    }

    @Test
    public void monitorArrowsMoveTheLensAndSaveKeepsThePosition() {
        // The model is changed before opening, so the screen builds its rows for it, and the
        // monitor row starts as setting_monitor_close.
        setModel(AppTestSupport.FRONT_DOOR, "IPC-200-PTZ");
        CameraSettingActivity activity = open(AppTestSupport.FRONT_DOOR);
        SettingItemView monitor = (SettingItemView) activity.findViewById(R.id.camera_setting_monitor);
        assertEquals(activity.getString(R.string.setting_monitor_close), subtitle(monitor).toString());
        monitor.performClick();
        Intent intent = started(activity, CameraSettingMonitorActivity.class);
        CameraSettingMonitorActivity ptz = show(CameraSettingMonitorActivity.class, intent);
        // The four arrow buttons are identified by their words, in the order up, down, left,
        // right.
        assertEquals("Up Down Left Right", AppTestSupport.wordOn(ptz.upButton) + " " + AppTestSupport.wordOn(ptz.downButton)
                + " " + AppTestSupport.wordOn(ptz.leftButton) + " " + AppTestSupport.wordOn(ptz.rightButton));
        // A tap on left records 1 under command 5. A long press on up records 3 under command 82,
        // and releasing it records 0 there.
        ptz.leftButton.performClick();
        waitForCommand(AppTestSupport.FRONT_DOOR, 5, Integer.valueOf(1));
        ptz.upButton.performLongClick();
        waitForCommand(AppTestSupport.FRONT_DOOR, 82, Integer.valueOf(3));
        ptz.upButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        waitForCommand(AppTestSupport.FRONT_DOOR, 82, Integer.valueOf(0));

        ((android.widget.CompoundButton) ptz.findViewById(R.id.monitor_cb_mode)).setChecked(true);
        ptz.findViewById(R.id.monitor_btn_save).performClick();
        waitForToast(ptz.getString(R.string.setting_save_monitor_success));
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return Integer.valueOf(1).equals(setting(AppTestSupport.FRONT_DOOR, 96));
            }
        });
        // controller is this test's settings screen. After it is paused and resumed, the test
        // waits until its profile reports cDeviceLensPTZ on, and the row then shows the save tip
        // with 30.
        controller.pause().resume();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return controller.get().profile.cDeviceLensPTZ.status;
            }
        });
        assertEquals(activity.getString(R.string.setting_save_monitor_tips, "30"), subtitle(monitor).toString());
    }

    @Test
    public void wifiChangeComesBackOnTheRow() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        activity.wifiNetworkItem.performClick();
        Intent intent = started(activity, ChangeWifiActivity.class);
        final ChangeWifiActivity wifi = show(ChangeWifiActivity.class, intent);
        ((TextView) wifi.findViewById(R.id.change_wifi_et_ssid)).setText("Attic");
        ((TextView) wifi.findViewById(R.id.change_wifi_et_password)).setText("secret12");
        // Submitting the typed SSID and password makes the change screen finish on its own, which
        // the wait detects.
        wifi.findViewById(R.id.change_wifi_btn_ok).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return wifi.isFinishing();
            }
        });
        // Once the result is delivered, the SSID shows on the row, in the screen's profile and in
        // the profile LeCam returns.
        shadowOf(activity).receiveResult(intent, shadowOf(wifi).getResultCode(), shadowOf(wifi).getResultIntent());
        assertEquals("Attic", subtitle(activity.wifiNetworkItem).toString());
        assertEquals("Attic", activity.profile.sWifiNetWork);
        assertEquals("Attic", LeCam.getProfile(CloudService.getToken(), LIVING_ROOM).sWifiNetWork);
    }

    @Test
    public void detailsShowTheCameraAndALongPressCopiesTheMac() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        activity.cameraDetailsItem.performClick();
        AppTestSupport.idleFor(0);
        // The details fragment shows the camera name and MAC address. A long click on the MAC row
        // is handled, copies the address to the clipboard and toasts copy_macaddress_success.
        CameraSettingDetailsFragment details = activity.detailsDialog;
        assertEquals("Living Room", subtitle(details.deviceNameItem).toString());
        SettingItemView mac = (SettingItemView) details.rootView.findViewById(R.id.camera_details_siv_mac_addr);
        assertEquals("0A:1B:2C:3D:4E:01", subtitle(mac).toString());
        assertTrue(mac.performLongClick());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("0A:1B:2C:3D:4E:01", clipboard.getText().toString());
        assertEquals(activity.getString(R.string.copy_macaddress_success), ShadowToast.getTextOfLatestToast());
    }

    /** The Garage (1.0.1, its model's newest is 1.0.3) comes on line; its settings offer the update. */
    static CameraSettingActivity openGarageWithUpdatePrompt() {
        // The Garage starts off line, so it is put on line and the list reloaded, letting
        // DeviceManager see it before the screen opens.
        LeCam.getCamera(AppTestSupport.GARAGE).online = true;
        CameraManager.getInstance().loadCameras(RuntimeEnvironment.getApplication(), AppTestSupport.DEMO_USER);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return DeviceManager.isOnline(AppTestSupport.GARAGE);
            }
        });
        final CameraSettingActivity garage = open(AppTestSupport.GARAGE);
        // A firmware check for the Garage, with null as its second argument, leads the open screen
        // to show its updateDialog.
        CameraCheckClient.checkCamera(AppTestSupport.GARAGE, null);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return garage.updateDialog != null && garage.updateDialog.isShowing();
            }
        });
        assertTrue(garage.camera.hasFirmwareUpdate());
        return garage;
    }

    @Test
    public void firmwareOnOfferIsPromptedAndUpdateBringsTheCameraItsFirmware() {
        CameraSettingActivity activity = openGarageWithUpdatePrompt();
        // Accepting the update closes the settings screen. The UpdateCameraFirmware broadcast is
        // awaited, the camera then reports the newer version, and the newest such broadcast names
        // the Garage.
        activity.updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(0);
        assertTrue(activity.isFinishing());
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // anyMatch scans every broadcast sent so far, not only the latest.
                return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                        .anyMatch(i -> "com.closeli.cotcloud.aws.UpdateCameraFirmware".equals(i.getAction()));
            }
        });
        assertEquals("1.0.3", LeCam.checkCamera(AppTestSupport.GARAGE).sCurrentVersion);
        Intent update = lastBroadcast("com.closeli.cotcloud.aws.UpdateCameraFirmware");
        assertEquals(AppTestSupport.GARAGE, update.getStringExtra("com.closeli.cotcloud.aws.src"));
    }

    /** The phone's network goes; the Garage is off line for the app. */
    private static void loseNetworkUntilTheGarageIsOffLine() {
        // Only the phone's network goes away; the wait lasts until DeviceManager marks the Garage
        // off line.
        DeviceManager.setNetworkAvailable(false);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !DeviceManager.isOnline(AppTestSupport.GARAGE);
            }
        });
    }

    @Test
    public void detailsUpdateNamesTheAppVersionAndAnOfflineCameraLosesConnection() {
        CameraSettingActivity activity = openGarageWithUpdatePrompt();
        activity.cameraDetailsItem.performClick();
        AppTestSupport.idleFor(0);
        CameraSettingDetailsFragment details = activity.detailsDialog;
        // The details' update row asks with update_camera_match filled with 1.0.0. With the
        // network gone, accepting toasts lost_connection, the screen stays open and the firmware
        // stays 1.0.1.
        details.firmwareUpdateItem.performClick();
        assertEquals(activity.getString(R.string.update_camera_match, "1.0.0"),
                String.valueOf(shadowOf(details.dialog).getMessage()));
        loseNetworkUntilTheGarageIsOffLine();
        details.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(0);
        assertEquals(activity.getString(R.string.lost_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("1.0.1", LeCam.getCamera(AppTestSupport.GARAGE).firmware);
    }

    @Test
    public void detailsOfACameraOffLineWithAnUpdateOnOfferStayLocked() {
        CameraSettingActivity activity = openGarageWithUpdatePrompt();
        loseNetworkUntilTheGarageIsOffLine();
        // Opened while the Garage is off line with an update pending, the details come up with the
        // name row selected.
        activity.cameraDetailsItem.performClick();
        AppTestSupport.idleFor(0);
        assertTrue(activity.detailsDialog.deviceNameItem.isSelected());
    }

    static Intent lastBroadcast(String action) {
        // The loop keeps the last match, which is the newest broadcast with this action; the
        // action also serves as the failure message when none was sent.
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    @Test
    public void sharePubliclyOnAndOffAndPrivately() {
        // The friend's account must exist in LeCam before the camera can be shared with it.
        LeCam.register("friend2@example.com", "Friend1234", 0);
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // Making the camera public asks first, making it private again needs no confirmation, and
        // LeCam's shareState follows each change.
        activity.sharePublicItem.setChecked(true, true);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.camera.isPublic();
            }
        });
        assertEquals(LeCam.SHARE_PUBLIC, LeCam.getCamera(LIVING_ROOM).shareState);
        activity.sharePublicItem.setChecked(false, true);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !activity.camera.isPublic();
            }
        });
        assertEquals(LeCam.SHARE_PRIVATE, LeCam.getCamera(LIVING_ROOM).shareState);

        // The private share dialog is held in deviceDialog. The typed account is shared, listed
        // once in the dialog and added to the camera's shares, and clicking the title closes the
        // dialog.
        activity.familyItem.performClick();
        AppTestSupport.idleFor(0);
        android.view.View view = activity.deviceDialog.getView();
        ((TextView) view.findViewById(R.id.private_share_et_account)).setText("friend2@example.com");
        view.findViewById(R.id.private_share_btn_share).performClick();
        final android.widget.ListView accounts = (android.widget.ListView) view.findViewById(R.id.private_share_lv_accounts);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return accounts.getAdapter().getCount() == 1;
            }
        });
        assertEquals("friend2@example.com", accounts.getAdapter().getItem(0));
        assertTrue(LeCam.getCamera(LIVING_ROOM).shares.contains("friend2@example.com"));
        view.findViewById(R.id.private_share_tv_title).performClick();
        AppTestSupport.idleFor(0);
        assertNull(activity.deviceDialog);
    }

    @Test
    public void removeRecordedVideosAfterTheBoxIsTicked() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        activity.removeRecordedVideoRow.performClick();
        AlertDialog confirm = dialog();
        // The positive button stays disabled until the understand box is ticked; after confirming,
        // the camera's recordings list empties.
        assertFalse(confirm.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((android.widget.CheckBox) confirm.findViewById(R.id.delete_camera_cb_understand)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return LeCam.getRecordings(CloudService.getToken(), LIVING_ROOM).isEmpty();
            }
        });
    }

    @Test
    public void rebootIsSentAfterTheQuestionAndARefusalIsReported() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        activity.rebootCameraRow.performClick();
        // Success toasts restart_camera_success and records 1 under command 31; off line, the same
        // steps toast restart_camera_fail.
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(activity.getString(R.string.restart_camera_success));
        assertEquals(1, command(LIVING_ROOM, 31));

        goOffline(LIVING_ROOM);
        activity.rebootCameraRow.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(activity.getString(R.string.restart_camera_fail));
    }

    @Test
    public void removeCameraLeavesTheAccountAndTheList() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        activity.removeCameraRow.performClick();
        AlertDialog confirm = dialog();
        assertFalse(confirm.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((android.widget.CheckBox) confirm.findViewById(R.id.delete_camera_cb_understand)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // Removal finishes the screen and broadcasts DeleteCamera with the src. LeCam no longer
        // lists the camera, and a reloaded camera list lacks it.
        assertEquals(LIVING_ROOM, lastBroadcast("com.closeli.cotcloud.aws.DeleteCamera")
                .getStringExtra("com.closeli.cotcloud.aws.src"));
        assertFalse(LeCam.getDeviceList(CloudService.getToken()).containsKey(LIVING_ROOM));
        CameraManager.getInstance().loadCameras(activity, AppTestSupport.DEMO_USER);
        assertNull(CameraManager.getInstance().getCamera(LIVING_ROOM));
    }

    @Test
    public void timedSnapshotsOpenWithTheProfileLevelsAndTheChosenTimeComesBack() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        // LIVING_ROOM starts at level "2" of the levels list, which the row shows as Every 1 hour.
        assertEquals("Every 1 hour",
                subtitle((SettingItemView) activity.findViewById(R.id.camera_setting_siv_clip_image_setting)).toString());
        activity.findViewById(R.id.camera_setting_siv_clip_image_setting).performClick();
        Intent settings = started(activity, CameraSettingClipImagesSettingActivity.class);
        assertTrue(settings.getBooleanExtra("com.closeli.cotcloud.aws.Setting_clip_image_status", false));
        assertEquals("2", settings.getStringExtra("com.closeli.cotcloud.aws.Setting_clip_image_current_level"));
        assertEquals(java.util.Arrays.asList("30", "60", "120", "300"),
                settings.getStringArrayListExtra("com.closeli.cotcloud.aws.Setting_clip_image_levles"));
        CameraSettingClipImagesSettingActivity timing = show(CameraSettingClipImagesSettingActivity.class, settings);
        ((android.widget.SeekBar) timing.findViewById(R.id.camera_setting_siv_clip_image_setting_controller)).setProgress(0);
        // Back finishes the timing screen with its result.
        timing.onBackPressed();
        returnFrom(timing, activity, settings);
        assertEquals("1", setting(LIVING_ROOM, 0xFF0001).toString());
        assertEquals(activity.getString(R.string.setting_block_clip_image_time, 30),
                subtitle((SettingItemView) activity.findViewById(R.id.camera_setting_siv_clip_image_setting)).toString());

        activity.findViewById(R.id.camera_setting_siv_clip_image_watch).performClick();
        Intent images = started(activity, CameraSettingClipImagesActivity.class);
        // The snapshot list opens from its own row and stays open.
        assertFalse(show(CameraSettingClipImagesActivity.class, images).isFinishing());
    }

    @Test
    public void localStorageShowsTheCardOfTheProfile() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        activity.findViewById(R.id.camera_setting_siv_local_storage).performClick();
        Intent intent = started(activity, CameraSettingHemuC20LocalStorageStatusActivity.class);
        // The status text fills in after the screen opens, so the test waits for it to read
        // setting_sdcard_status_normal.
        final CameraSettingHemuC20LocalStorageStatusActivity storage = show(CameraSettingHemuC20LocalStorageStatusActivity.class, intent);
        final String normal = storage.getString(R.string.setting_sdcard_status_normal);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return normal.equals(((TextView) storage.findViewById(R.id.local_storage_tv_status)).getText().toString());
            }
        });
    }

    @Test
    public void sdCardRowShowsTheCardAndOpensItsStatus() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        final String normal = activity.getString(R.string.setting_sdcard_status_normal);
        // The settings screen's card status also arrives after opening, hence the wait; the status
        // screen it opens then shows the same text at once.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return normal.equals(activity.sdcardStatusText.getText().toString());
            }
        });
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.camera_setting_rl_sdcard_status).getVisibility());
        activity.findViewById(R.id.camera_setting_siv_sdcard_status).performClick();
        Intent intent = started(activity, CameraSettingEyePlusLocalStorageStatusActivity.class);
        CameraSettingEyePlusLocalStorageStatusActivity status = show(CameraSettingEyePlusLocalStorageStatusActivity.class, intent);
        assertEquals(normal, ((TextView) status.findViewById(R.id.local_storage_tv_status)).getText().toString());
    }

    @Test
    public void recordModeIsSentAndInstallModeInTheExtendedStorageLayout() {
        final CameraSettingActivity activity = open(LIVING_ROOM);
        // Record mode starts at event. List position 2 stores 3 under key 34 and shows continuous,
        // and a new screen reads the same.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.camera_setting_rl_record_mode).getVisibility());
        assertEquals(activity.getString(R.string.setting_record_mode_event), activity.recordModeText.getText().toString());
        activity.findViewById(R.id.camera_setting_siv_record_mode).performClick();
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.profile.cSDCard.recordModel == 3;
            }
        });
        assertEquals(3, setting(LIVING_ROOM, 34));
        String continuous = activity.getString(R.string.setting_record_mode_continuous);
        assertEquals(continuous, activity.recordModeText.getText().toString());
        assertEquals(continuous, open(LIVING_ROOM).recordModeText.getText().toString());

        // In the extended storage layout, a fisheye model shows the card status and install mode.
        // Position 1 stores 2 under key 33, reads as wall and is also put in the screen's result
        // intent; tearDown restores the flag.
        AppConfig.extendedStorageSettings = true;
        setModel(LIVING_ROOM, "IPC-100-FISHEYE");
        final CameraSettingActivity fisheye = open(LIVING_ROOM);
        assertEquals(fisheye.getString(R.string.setting_sdcard_status_normal), fisheye.sdcardStatusText.getText().toString());
        fisheye.findViewById(R.id.camera_setting_siv_install_mode).performClick();
        choose(1);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return fisheye.profile.iFisheyeInstallPos == 2;
            }
        });
        assertEquals(2, setting(LIVING_ROOM, 33));
        assertEquals(fisheye.getString(R.string.setting_install_mode_wall), fisheye.installModeText.getText().toString());
        assertEquals(2, shadowOf(fisheye).getResultIntent().getIntExtra("com.closeli.cotcloud.aws.FisheyeInstallPos", 0));
    }

    @Test
    public void deviceLogSwitchOpensAndClosesTheLog() {
        CameraSettingActivity activity = open(LIVING_ROOM);
        activity.findViewById(R.id.camera_setting_rl_open_log).performClick();
        // The open and close rows record 1 and then 0 under command 61696.
        waitForCommand(LIVING_ROOM, 61696, Integer.valueOf(1));
        activity.findViewById(R.id.camera_setting_rl_close_log).performClick();
        waitForCommand(LIVING_ROOM, 61696, Integer.valueOf(0));
    }

    /** Opens the Living Room's details as their extra asks, once its profile has loaded. */
    private CameraDetailActivity openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraDetailActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", LIVING_ROOM);
        CameraDetailActivity detail = show(CameraDetailActivity.class, intent);
        // The name row becomes enabled only after the profile has loaded, so waiting on it serves
        // as the profile check.
        final android.view.View nameRow = detail.findViewById(R.id.camera_setting_rl_camera_name);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return nameRow.isEnabled();
            }
        });
        return detail;
    }

    /** Nothing in the app starts CameraDetailActivity: it is opened here as its extra asks. */
    @Test
    public void cameraDetailRenamesTheCamera() {
        final CameraDetailActivity detail = openDetail();
        final android.view.View nameRow = detail.findViewById(R.id.camera_setting_rl_camera_name);
        nameRow.performClick();
        Intent edit = started(detail, CameraSettingDeviceNameEditActivity.class);
        // Renaming updates the name text and the screen's camera, and sends a SetDeviceName
        // broadcast carrying the new name.
        rename(detail, edit, "Den");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "Den".equals(detail.nameText.getText().toString());
            }
        });
        assertEquals("Den", detail.camera.getDeviceName());
        assertEquals("Den", lastBroadcast("com.closeli.cotcloud.aws.SetDeviceName")
                .getStringExtra("com.closeli.cotcloud.aws.devicename"));

        // A result carrying an empty name is ignored, and the text stays Den.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK,
                new Intent("com.closeli.cotcloud.aws.ResultActionDeviceName").putExtra("com.closeli.cotcloud.aws.devicename", ""));
        assertEquals("Den", detail.nameText.getText().toString());
    }

    /** A wired camera's details have no Wi-Fi row, and a network change it reports leaves the screen up. */
    @Test
    public void wiredCameraDetailTakesANetworkChange() {
        // A wired model: a Wi-Fi name reported after opening leaves the Wi-Fi row gone and the
        // screen open.
        setModel(LIVING_ROOM, "IPC-100-E");
        CameraDetailActivity detail = openDetail();
        detail.camera.setWifiNetworkName("OfficeNet");
        AppTestSupport.idleFor(0);
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.camera_details_siv_wifi_network).getVisibility());
        assertFalse(detail.isFinishing());
    }

    /**
     * Nothing in the app starts CameraSettingDetailsActivity either: it is opened with the details
     * that the settings screen builds from the profile, as its extras ask.
     */
    @Test
    public void cameraSettingDetailsRenameZoneAndAntiFlickerComeBackInItsResult() {
        // The info mirrors what the settings screen builds from the profile: zone, Wi-Fi and 50 Hz
        // anti-flicker.
        CameraSettingDetailsActivity.CameraSettingDetailsInfo info = new CameraSettingDetailsActivity.CameraSettingDetailsInfo();
        info.setTimeZone("America/New_York");
        info.setWifiNetwork("HomeNet");
        info.setAntiFlicker(50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingDetailsActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", LIVING_ROOM);
        intent.putExtra("com.closeli.cotcloud.aws.ResultActionCameraDetals", info);
        final CameraSettingDetailsActivity details = show(CameraSettingDetailsActivity.class, intent);

        details.deviceNameView.performClick();
        // Each change goes through the same helpers as on the settings screen, and each row
        // updates once that child's result is back.
        rename(details, started(details, CameraSettingDeviceNameEditActivity.class), "Den");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "Den".equals(subtitle(details.deviceNameView).toString());
            }
        });

        details.timezoneView.performClick();
        pickZone(details, started(details, CameraSettingTimezoneEditActivity.class), "Asia/Tokyo");
        final String tokyo = TimeZoneUtils.getDisplayName(details, "Asia/Tokyo");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return tokyo.equals(subtitle(details.timezoneView).toString());
            }
        });

        // Position 0 turns the 50 into 60, stored under key 36.
        details.antiFlickerView.performClick();
        choose(0);
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return details.detailsInfo.getAntiFlicker() == 60;
            }
        });
        assertEquals(60, setting(LIVING_ROOM, 36));
        assertEquals(details.getString(R.string.setting_anti_flicker_60hz), subtitle(details.antiFlickerView).toString());

        // The title click finishes with the edited info in the result, under the same key as the
        // action. The zone starts with Asia/Tokyo and the anti-flicker is 60.
        details.findViewById(R.id.camera_details_tv_title).performClick();
        assertTrue(details.isFinishing());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals("com.closeli.cotcloud.aws.ResultActionCameraDetals", result.getAction());
        CameraSettingDetailsActivity.CameraSettingDetailsInfo back = result.getParcelableExtra(
                "com.closeli.cotcloud.aws.ResultActionCameraDetals");
        assertTrue(back.getTimeZone().startsWith("Asia/Tokyo"));
        assertEquals(60, back.getAntiFlicker());
        assertEquals("Den", LeCam.getCamera(LIVING_ROOM).name);
    }

    @Test
    public void withoutAProfileTheRowsExplainInsteadOfActing() {
        // Without a profile, each row refuses: the alerts row shows setting_operation_failed and
        // starts nothing.
        LeCam.unregisterDevice(CloudService.getToken(), LIVING_ROOM, false);
        final CameraSettingActivity activity = start(LIVING_ROOM);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.dialog != null;
            }
        });
        String failed = activity.getString(R.string.setting_operation_failed);
        activity.alertsItem.performClick();
        assertEquals(failed, shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The LED toggle is undone at once, whichever way it was set.
        boolean led = activity.ledItem.isChecked();
        activity.ledItem.setChecked(!led, true);
        assertEquals(led, activity.ledItem.isChecked());

        // After 50 ms of idling, the camera switch is still on, the same failure message shows and
        // LeCam's status stays 1.
        activity.cameraSwitchItem.setChecked(false, true);
        AppTestSupport.idleFor(50);
        assertTrue(activity.cameraSwitchItem.isChecked());
        assertEquals(failed, shadowOf(dialog()).getMessage().toString());
        assertEquals(1, LeCam.getCamera(LIVING_ROOM).status);
    }

    @Test
    public void aCameraGoneFromTheAccountRefusesSharingAndRemoval() {
        // The profile loads first and the camera leaves the account afterwards, so the rows act
        // and LeCam refuses them with msg_18.
        final CameraSettingActivity activity = open(LIVING_ROOM);
        LeCam.unregisterDevice(CloudService.getToken(), LIVING_ROOM, false);
        String failed = activity.getString(R.string.msg_18);

        activity.sharePublicItem.setChecked(true, true);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(failed);
        assertFalse(activity.sharePublicItem.isChecked());
        assertFalse(activity.camera.isPublic());

        // Toasts are cleared so the share refusal's msg_18 toast cannot end the removal's wait
        // below.
        ShadowToast.reset();
        activity.removeCameraRow.performClick();
        ((android.widget.CheckBox) dialog().findViewById(R.id.delete_camera_cb_understand)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast(failed);
        // The refused removal leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}
