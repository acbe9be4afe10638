/*
 * Drives a camera's alerts screen and notification screen under Robolectric, each reached the way
 * the app reaches it: through the settings screen's alerts row, or directly with the intent the
 * player builds. Tests change a switch or a choice, let the screen's work settle, then read the
 * camera's settings map from LeCam by numeric key. Pressing back then checks that the result
 * intent carries the last accepted values. Refusals come from taking the camera off line or off
 * the account before acting, and every helper call opens a new settings screen.
 */
package com.arcsoft.closeli.setting;

import static com.arcsoft.closeli.AppTestSupport.FRONT_DOOR;
import static com.arcsoft.closeli.AppTestSupport.LIVING_ROOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Jobs 1 and 2: a camera's alert switches and its notification settings. */
@RunWith(RobolectricTestRunner.class)
public class AlertsAndNotificationJobsTest {

    /**
     * Every test needs a signed-in account, since later steps read CloudService.getToken() and the
     * settings screen loads the camera's profile for it.
     */
    @Before
    public void signIn() {
        SettingJobs.signIn();
    }

    /** The alerts screen as the settings screen's alerts row opens it (the build without notification settings). */
    private static CameraSettingAlertsActivity openAlerts(String src) {
        // Each call opens a new settings screen for src, and the alerts row's click yields the
        // intent that the row would start.
        CameraSettingActivity settings = SettingJobs.openSettings(src);
        Intent entry = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_siv_alerts));
        // The row's intent names the notification screen, as openNotification asserts, so it is
        // retargeted here and the alerts screen receives the same extras.
        entry.setClass(settings, CameraSettingAlertsActivity.class);
        return SettingJobs.start(CameraSettingAlertsActivity.class, entry).get();
    }

    /**
     * Asserts that the row's intent names CameraSettingNotificationActivity before starting it, so
     * the test fails if the row points elsewhere.
     */
    private static CameraSettingNotificationActivity openNotification(String src) {
        CameraSettingActivity settings = SettingJobs.openSettings(src);
        Intent entry = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_siv_alerts));
        assertEquals(CameraSettingNotificationActivity.class.getName(), entry.getComponent().getClassName());
        return SettingJobs.start(CameraSettingNotificationActivity.class, entry).get();
    }

    /**
     * Expected texts are read from the app's resources, so they match what the screens show.
     */
    private static String text(int resId) {
        return SettingJobs.context().getString(resId);
    }

    @Test
    public void aSwitchTheCameraNeverAnswersGivesUpAfterTheWait() {
        CameraSettingAlertsActivity alerts = openAlerts(FRONT_DOOR);
        // The lock on LeCam.class is held across the click, the 60000 ms idle and both checks, so
        // the dialog's closing and the failure toast are seen while the reply is still held back.
        synchronized (LeCam.class) { // the camera's reply does not come
            alerts.motionSwitch.performClick();
            // The progress dialog appears as soon as the switch is clicked and stays up until the
            // wait runs out.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            AppTestSupport.idleFor(60000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(text(R.string.setting_failed), SettingJobs.lastToast());
        }
    }

    @Test
    public void alertSwitchesGoToTheCameraAndBackReturnsThem() {
        Map<Integer, Object> camera = LeCam.getSettings(FRONT_DOOR);
        camera.put(37, 0); // the camera's own sound is off
        // With the camera's sound off beforehand, the sound switch below shows the sound-off tip
        // dialog.
        final CameraSettingAlertsActivity alerts = openAlerts(FRONT_DOOR);

        // Motion starts on, so one click turns it off, and settle() lets the send finish before
        // key 2 is read as FALSE.
        alerts.motionSwitch.performClick();
        SettingJobs.settle();
        assertEquals(Boolean.FALSE, camera.get(2));

        alerts.emailSwitch.performClick();
        SettingJobs.settle();
        assertTrue(LeCam.getCamera(FRONT_DOOR).emailAlerts);

        // Pressing the tip's positive button starts CameraSettingSoundActivity and leaves key 28
        // FALSE.
        alerts.soundSwitch.performClick();
        AlertDialog soundOff = SettingJobs.latestDialog();
        assertEquals(text(R.string.setting_camera_sound_offtip1), shadowOf(soundOff).getMessage().toString());
        SettingJobs.press(soundOff, DialogInterface.BUTTON_POSITIVE);
        Intent sound = shadowOf(alerts).getNextStartedActivity();
        assertEquals(CameraSettingSoundActivity.class.getName(), sound.getComponent().getClassName());
        assertEquals(Boolean.FALSE, camera.get(28));

        // The face switch only offers an upgrade, and declining it leaves the switch unchecked.
        alerts.faceSwitch.performClick();
        AlertDialog upgrade = SettingJobs.latestDialog();
        assertEquals(text(R.string.upgrade), upgrade.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        SettingJobs.press(upgrade, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(alerts.faceSwitch.isChecked());

        // Off line, the click that would turn motion back on is refused: a setting_failed toast
        // appears and the switch returns to unchecked, its value from before the click.
        LeCam.getCamera(FRONT_DOOR).online = false;
        alerts.motionSwitch.performClick();
        SettingJobs.settle();
        assertEquals(text(R.string.setting_failed), SettingJobs.lastToast());
        assertFalse(alerts.motionSwitch.isChecked());

        // Back goes through onKeyUp directly, and the result is RESULT_OK with the last accepted
        // values: motion false, because the refused re-enable does not count, and email true.
        alerts.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(alerts.isFinishing());
        Intent result = shadowOf(alerts).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(alerts).getResultCode());
        assertEquals("com.closeli.cotcloud.aws.ResultActionAlerts", result.getAction());
        assertFalse(result.getBooleanExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", true));
        assertTrue(result.getBooleanExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", false));
    }

    @Test
    public void notificationSettingsGoToTheCameraAndBackReturnsThem() {
        // camera is the settings map itself, so it shows what the screen sends without being
        // fetched again.
        Map<Integer, Object> camera = LeCam.getSettings(LIVING_ROOM);
        final CameraSettingNotificationActivity screen = openNotification(LIVING_ROOM);

        // One click on the phone switch sets key -4095 to FALSE.
        screen.phoneSwitch.performClick();
        SettingJobs.settle();
        assertEquals(Boolean.FALSE, camera.get(-4095));

        // Item 1 of the summary list sends 30 under key 67 and shows notification_summary_time2,
        // and the knowall row then sets 0.
        screen.findViewById(R.id.notify_summarize).performClick();
        shadowOf(SettingJobs.latestDialog()).clickOnItem(1);
        SettingJobs.settle();
        assertEquals(30, camera.get(67));
        assertEquals(text(R.string.notification_summary_time2), ((TextView) screen.findViewById(R.id.notify_time_txt)).getText().toString());
        screen.findViewById(R.id.notify_knowall).performClick();
        SettingJobs.settle();
        assertEquals(0, camera.get(67));

        screen.emailSwitch.performClick();
        SettingJobs.settle();
        assertTrue(LeCam.getCamera(LIVING_ROOM).emailAlerts);
        // The email row starts the recipients screen, and the add button appends the typed
        // address. The wait expects two entries: one already there plus the new one.
        Intent recipients = SettingJobs.clickAndFollow(screen, screen.findViewById(R.id.alerts_ll_email));
        CameraSettingAlertsEmailActivity email = SettingJobs.start(CameraSettingAlertsEmailActivity.class, recipients).get();
        ((EditText) email.findViewById(R.id.alerts_email_et_address)).setText("family@example.com");
        final CameraSettingAlertsEmailActivity list = email;
        email.findViewById(R.id.alerts_email_btn_add).performClick();
        SettingJobs.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return list.emails.size() == 2;
            }
        });
        // The title click closes the recipients screen, and deliverResult hands its result back,
        // after which screen.emailAddresses must equal the list LeCam stores.
        email.findViewById(R.id.alerts_email_tv_title).performClick();
        SettingJobs.deliverResult(screen, recipients, email);
        List<String> stored = LeCam.getAlertEmails(CloudService.getToken(), LIVING_ROOM);
        assertTrue(stored.contains("family@example.com"));
        assertEquals(stored, screen.emailAddresses);

        // The extras read below default to the opposite of what is expected, so a missing extra
        // fails. The interval must be 0, the knowall value chosen last, not the earlier 30.
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("com.closeli.cotcloud.aws.ResultActionAlerts", result.getAction());
        assertFalse(result.getBooleanExtra("com.closeli.cotcloud.aws.AlertsPhoneNotification", true));
        assertEquals(0, result.getIntExtra("com.closeli.cotcloud.aws.NotificationInterval", -1));
        assertTrue(result.getBooleanExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", false));
    }

    @Test
    public void cancelledSoundAlertsAndRefusedChangesPutTheSwitchBack() {
        LeCam.getSettings(LIVING_ROOM).put(37, 0); // the camera's own sound is off
        CameraSettingAlertsActivity alerts = openAlerts(LIVING_ROOM);
        // Declining the sound-off dialog puts the sound switch back to unchecked, and the
        // notification screen below does the same.
        alerts.soundSwitch.performClick();
        SettingJobs.press(SettingJobs.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(alerts.soundSwitch.isChecked());

        CameraSettingNotificationActivity screen = openNotification(LIVING_ROOM);
        screen.soundSwitch.performClick();
        SettingJobs.press(SettingJobs.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.soundSwitch.isChecked());

        // LIVING_ROOM's motion starts on (key 2 TRUE), so the refused click must leave the switch
        // checked, motionStatus true and key 2 unchanged.
        LeCam.getCamera(LIVING_ROOM).online = false;
        screen.motionSwitch.performClick();
        SettingJobs.settle();
        assertEquals(text(R.string.setting_failed), SettingJobs.lastToast());
        assertTrue(screen.motionSwitch.isChecked());
        assertTrue(screen.motionStatus);
        assertEquals(Boolean.TRUE, LeCam.getSettings(LIVING_ROOM).get(2));
    }

    /** The intent of the player's alerts entry (Player1Activity$24). */
    private static Intent fromPlayer() {
        // Builds the intent with no settings screen involved: the source, a CameraSoundInfo whose
        // background audio status is -1, and the Start_from_player flag.
        Intent intent = new Intent(SettingJobs.context(), CameraSettingNotificationActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", LIVING_ROOM);
        CameraSettingSoundActivity.CameraSoundInfo sound = new CameraSettingSoundActivity.CameraSoundInfo();
        sound.setBackgroundAudioStatus(-1);
        intent.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", sound);
        intent.putExtra("Start_from_player", true);
        return intent;
    }

    @Test
    public void fromThePlayerBackReturnsTheCameraStatuses() {
        // Both extras default to false below, so the checks pass only if the screen reports true
        // for each, the values LIVING_ROOM's loaded profile holds.
        CameraSettingNotificationActivity screen = SettingJobs.start(CameraSettingNotificationActivity.class, fromPlayer()).get();
        SettingJobs.settle();
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", false));
        assertTrue(result.getBooleanExtra("com.closeli.cotcloud.aws.AlertsPhoneNotification", false));
    }

    @Test
    public void fromThePlayerAFailedProfileLoadOffersARetry() {
        String token = CloudService.getToken();
        assertEquals(LeCam.OK, LeCam.unregisterDevice(token, LIVING_ROOM, false)); // taken off the account elsewhere
        // With the camera off the account, the profile load fails: the retry dialog shows and the
        // motion switch stays disabled.
        CameraSettingNotificationActivity screen = SettingJobs.start(CameraSettingNotificationActivity.class, fromPlayer()).get();
        SettingJobs.settle();
        AlertDialog failed = SettingJobs.latestDialog();
        assertEquals(text(R.string.setting_loading_profile_failed), shadowOf(failed).getMessage().toString());
        assertFalse(screen.motionSwitch.isEnabled());

        // Binding again before pressing retry lets the second load succeed, which enables the
        // switches with the profile's values.
        assertEquals(LeCam.OK, LeCam.bindDevice(token, LIVING_ROOM, "Living Room"));
        SettingJobs.press(failed, DialogInterface.BUTTON_POSITIVE);
        SettingJobs.settle();
        assertTrue(screen.motionSwitch.isEnabled());
        assertTrue(screen.motionSwitch.isChecked());
        assertTrue(screen.phoneSwitch.isChecked());
    }
}
