/*
 * Drives two camera setting flows: the sound switch with its mute schedule row, and the time zone
 * picker. Each test signs in first, opens the living-room camera's settings screen and follows
 * clicks by taking each started intent and starting that screen itself, as Android would. Camera
 * state is read from the map LeCam.getSettings returns, whose keys change when a screen's request
 * succeeds. SettingJobs.settle runs the looper until no progress dialog shows, so each assertion
 * sees the camera's answer and not the request in flight.
 */
package com.arcsoft.closeli.setting;

import static com.arcsoft.closeli.AppTestSupport.LIVING_ROOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Jobs 7 and 8: the camera's sound with its mute schedule, and the camera's time zone. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndTimezoneJobsTest {

    /**
     * Runs before every test, so each one starts signed in with the living-room camera online,
     * which signIn waits for.
     */
    @Before
    public void signIn() {
        SettingJobs.signIn();
    }

    /**
     * Builds the key-up event that the test hands straight to the sound screen's onKeyUp to leave
     * it through its own back handling.
     */
    private static KeyEvent back() {
        return new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void cameraSoundAsksBeforeGoingOffAndTheMuteScheduleFollows() {
        // The same map is read after every settle, so key 37 shows what each confirmed request
        // left on the camera.
        Map<Integer, Object> camera = LeCam.getSettings(LIVING_ROOM);
        camera.put(37, 0); // the camera's sound is off
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        // The sound screen is reached as in the app: settings, then alerts, then the alerts
        // screen's sound switch, whose dialog leads on when its positive button is pressed.
        Intent alerts = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_siv_alerts));
        CameraSettingNotificationActivity notification = SettingJobs.start(CameraSettingNotificationActivity.class, alerts).get();
        notification.soundSwitch.performClick();
        SettingJobs.press(SettingJobs.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The sound screen's intent is kept as entry, because deliverResult needs it as the
        // request when the result is handed back.
        Intent entry = shadowOf(notification).getNextStartedActivity();
        CameraSettingSoundActivity screen = SettingJobs.start(CameraSettingSoundActivity.class, entry).get();
        SettingsSwitch sound = SettingJobs.switchOf(screen.soundItem);
        // With key 37 at 0 the switch opens unchecked and the schedule row is disabled; the row
        // follows the switch through every step below.
        assertFalse(sound.isChecked());
        assertFalse(screen.scheduleItem.isEnabled());

        // Turning sound on needs no confirmation: one click sends it, and after settle key 37
        // reads 1 and the schedule row is enabled.
        sound.performClick();
        SettingJobs.settle();
        assertEquals(1, camera.get(37));
        assertTrue(screen.scheduleItem.isEnabled());

        // Turning sound off asks first, so key 37 still reads 1 while the dialog shows and changes
        // to 0 only after the positive press.
        sound.performClick();
        AlertDialog confirm = SettingJobs.latestDialog();
        assertEquals(screen.getString(R.string.setting_camera_sound_offtip2), shadowOf(confirm).getMessage().toString());
        assertEquals(1, camera.get(37));
        SettingJobs.press(confirm, DialogInterface.BUTTON_POSITIVE);
        SettingJobs.settle();
        assertEquals(0, camera.get(37));
        assertFalse(screen.scheduleItem.isEnabled());

        // Sound goes back on before leaving, so the back press builds a result with the sound
        // action for the alerts screen.
        sound.performClick();
        SettingJobs.settle();
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, back());
        assertEquals("com.closeli.cotcloud.aws.ResultActionCameraSound", shadowOf(screen).getResultIntent().getAction());
        // After the result reaches the alerts screen and settle, its own sound switch shows
        // checked and key 28 holds Boolean.TRUE.
        SettingJobs.deliverResult(notification, entry, screen);
        SettingJobs.settle();
        assertTrue(notification.soundSwitch.isChecked());
        assertEquals(Boolean.TRUE, camera.get(28));
    }

    @Test
    public void timezoneListFiltersAsTypedAndThePickIsSentAndReturned() {
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent entry = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_rl_time_zone));
        CameraSettingTimezoneEditActivity screen = SettingJobs.start(CameraSettingTimezoneEditActivity.class, entry).get();
        ListView list = screen.findViewById(R.id.timezone_edit_lv_timezone_list);
        final ListAdapter zones = list.getAdapter();
        // The full count is taken before typing; waitFor runs the main looper until the count
        // drops below it, so the assertions see the filtered list.
        final int all = zones.getCount();
        // More than 20 zones makes sure the filter really narrows the list.
        assertTrue(all > 20);

        screen.timezoneInput.setText("Tokyo");
        SettingJobs.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return zones.getCount() < all;
            }
        });
        // "Tokyo" leaves exactly one row, and its item is a HashMap whose "id" is "Asia/Tokyo".
        assertEquals(1, zones.getCount());
        assertEquals("Asia/Tokyo", ((HashMap<?, ?>) zones.getItem(0)).get("id"));

        // Picking position 0 sends the zone; startsWith accepts any text after the id in key 18
        // and in the result extra.
        list.performItemClick(null, 0, 0);
        SettingJobs.settle();
        assertTrue(String.valueOf(LeCam.getSettings(LIVING_ROOM).get(18)).startsWith("Asia/Tokyo"));
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("com.closeli.cotcloud.aws.ResultActionTimezone", result.getAction());
        assertTrue(result.getStringExtra("com.closeli.cotcloud.aws.timezone").startsWith("Asia/Tokyo"));
        // Besides the result, the application's last broadcast carries the set-device-time-zone
        // action.
        assertEquals("com.closeli.cotcloud.aws.SetDeviceTimeZone",
                shadowOf(screen.getApplication()).getBroadcastIntents().get(shadowOf(screen.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void cancelledOrRefusedSoundChangesKeepTheSwitchAndARefusedZoneKeepsTheScreen() {
        Map<Integer, Object> camera = LeCam.getSettings(LIVING_ROOM);
        camera.put(37, 0);
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent alerts = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_siv_alerts));
        CameraSettingNotificationActivity notification = SettingJobs.start(CameraSettingNotificationActivity.class, alerts).get();
        notification.soundSwitch.performClick();
        SettingJobs.press(SettingJobs.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        CameraSettingSoundActivity screen = SettingJobs.start(CameraSettingSoundActivity.class,
                shadowOf(notification).getNextStartedActivity()).get();
        SettingsSwitch sound = SettingJobs.switchOf(screen.soundItem);
        // The first click turns sound on, so the second click asks; the negative button cancels,
        // leaving the switch checked and key 37 at 1.
        sound.performClick();
        SettingJobs.settle();
        sound.performClick();
        SettingJobs.press(SettingJobs.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sound.isChecked());
        assertEquals(1, camera.get(37));

        // With the camera marked offline a confirmed off request fails: a msg_18 toast shows, and
        // the switch, soundInfo and key 37 all stay on.
        LeCam.getCamera(LIVING_ROOM).online = false;
        sound.performClick();
        SettingJobs.press(SettingJobs.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        SettingJobs.settle();
        assertEquals(screen.getString(R.string.msg_18), SettingJobs.lastToast());
        assertTrue(sound.isChecked());
        assertTrue(screen.soundInfo.isSoundOn());
        assertEquals(1, camera.get(37));

        // The camera is still offline, so picking the first zone fails with the same toast, the
        // zone screen stays open and key 18 still reads "America/New_York".
        Intent entry = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_rl_time_zone));
        CameraSettingTimezoneEditActivity zone = SettingJobs.start(CameraSettingTimezoneEditActivity.class, entry).get();
        ((ListView) zone.findViewById(R.id.timezone_edit_lv_timezone_list)).performItemClick(null, 0, 0);
        SettingJobs.settle();
        assertEquals(zone.getString(R.string.msg_18), SettingJobs.lastToast());
        assertFalse(zone.isFinishing());
        assertEquals("America/New_York", camera.get(18));
    }
}
