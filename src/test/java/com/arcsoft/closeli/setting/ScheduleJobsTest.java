/*
 * Drives the two schedule screens reached from camera settings: the auto on/off list and the cloud
 * recording time schedules with their location option. Each list is opened by following the
 * settings row's intent. Rows are added or changed through edit, which runs the editor activity,
 * saves it, and hands its result back to the list by hand. The tests then compare the list on
 * screen with the ValueInfo arrays the fake camera stored under ids 26 and 65, with the result
 * intent sent back on Back, and with the toasts and dialogs shown when the camera or account
 * refuses a change.
 */
package com.arcsoft.closeli.setting;

import static com.arcsoft.closeli.AppTestSupport.LIVING_ROOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.ValueInfo;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the auto on/off schedule list, and the time schedules with their location. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    @Before
    public void signIn() {
        SettingJobs.signIn();
    }

    /**
     * Returns the fake camera's stored array for a setting id; the cast fails if that id holds
     * anything else.
     */
    private static ValueInfo[] stored(int id) {
        return (ValueInfo[]) LeCam.getSettings(LIVING_ROOM).get(id);
    }

    /** Opens a row of the schedule list, changes nothing or switches the schedule off, and saves it. */
    private static void edit(Activity list, Intent intent, boolean switchOff) {
        // Add rows open the add-and-edit subclass and existing rows open the plain editor, so the
        // class to start is chosen from the intent's target name; both share the enabled box and
        // save button.
        CameraSettingScheduleEditActivity editor = intent.getComponent().getClassName().endsWith("AddAndEditScheduleActivity")
                ? SettingJobs.start(CameraSettingAddAndEditScheduleActivity.class, intent).get()
                : SettingJobs.start(CameraSettingScheduleEditActivity.class, intent).get();
        if (switchOff) {
            editor.enabledBox.setChecked(false);
        }
        // Save must come before the result is delivered, because the editor's result is only set
        // by saving; settle then lets the list send the change and redraw.
        editor.findViewById(R.id.schedule_edit_btn_save).performClick();
        SettingJobs.deliverResult(list, intent, editor);
        SettingJobs.settle();
    }

    @Test
    public void autoTurnListAddsEditsAndDeletesAndBackReturnsIt() {
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent entry = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_siv_camera_auto_turn_on_off));
        CameraSettingAutoTurnScheduleActivity screen = SettingJobs.start(CameraSettingAutoTurnScheduleActivity.class, entry).get();
        // The fake camera starts with one auto on/off schedule.
        assertEquals(1, screen.scheduleList.size());

        edit(screen, SettingJobs.clickAndFollow(screen, screen.addButtonLayout), false);
        assertEquals(2, stored(26).length);
        assertEquals(2, screen.scheduleList.size());

        ListView list = screen.findViewById(R.id.schedule_auto_turn_lv_schedule_list);
        // The ListView has no child views until populateItems runs, and without them the item
        // click and getChildAt below would find nothing.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent editRow = shadowOf(screen).getNextStartedActivity();
        // Worked example: clicking list row 0 puts SchedulePosition 1 into the editor's intent,
        // yet the edit with that intent turns off stored entry 0.
        assertEquals(1, editRow.getIntExtra("com.closeli.cotcloud.aws.SchedulePosition", 0));
        edit(screen, editRow, true);
        assertFalse(stored(26)[0].bEnable);
        assertFalse(screen.scheduleList.get(0).isEnabled());

        shadowOf(list).populateItems();
        // A long press switches the list into delete mode with row 1 marked; the confirmation
        // message names the count of 1 before anything is removed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        screen.findViewById(R.id.schedule_auto_turn_delete_state_rl_delete).performClick();
        AlertDialog confirm = SettingJobs.latestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("1"));
        SettingJobs.press(confirm, DialogInterface.BUTTON_POSITIVE);
        SettingJobs.settle();
        assertEquals(1, stored(26).length);
        assertEquals(1, screen.scheduleList.size());
        // After the delete, the saved copy of the list under this camera's key matches the list's
        // toString exactly.
        assertEquals(screen.scheduleList.toString(), PreferenceStore.getInstance(screen, "GeneralInfo")
                .getString(LIVING_ROOM + "com.closeli.cotcloud.aws.ScheduleListString", ""));

        screen.onBackPressed();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("com.closeli.cotcloud.aws.ResultActionCameraOnSchedule", result.getAction());
        assertEquals(1, result.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList").size());
    }

    /** The cloud recording off-schedule row, which this build shows for a recording camera. */
    private static View recordingSchedule(CameraSettingActivity settings) {
        // Asserting visibility here makes a hidden row fail at this point rather than in the click
        // that follows.
        View row = settings.findViewById(R.id.camera_setting_siv_cloud_recording_off_schedule);
        assertEquals(View.VISIBLE, row.getVisibility());
        return row;
    }

    @Test
    public void timeSchedulesAreSentAndTheLocationNeedsPlayServices() {
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent entry = SettingJobs.clickAndFollow(settings, recordingSchedule(settings));
        CameraSettingScheduleActivity screen = SettingJobs.start(CameraSettingScheduleActivity.class, entry).get();
        // Settle lets the screen finish its start-up loading before rows are added.
        SettingJobs.settle();

        // Two adds give two stored entries under id 65; editing row 1 then turns off stored entry
        // 1, and the list still holds two rows.
        edit(screen, SettingJobs.clickAndFollow(screen, screen.findViewById(R.id.schedule_rl_add)), false);
        edit(screen, SettingJobs.clickAndFollow(screen, screen.findViewById(R.id.schedule_rl_add)), false);
        assertEquals(2, stored(65).length);
        ListView list = screen.findViewById(R.id.schedule_lv_schedule_list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        edit(screen, shadowOf(screen).getNextStartedActivity(), true);
        assertFalse(stored(65)[1].bEnable);
        assertEquals(2, screen.scheduleList.size());

        screen.locationSwitch.performClick();
        assertEquals(View.VISIBLE, screen.locationContent.getVisibility());
        screen.locationContent.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(SettingJobs.latestDialog().isShowing()); // Play services' own "not available" dialog

        // Back reaches this screen as a key-up event; its result carries the action and both
        // schedules.
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("com.closeli.cotcloud.aws.ResultActionCloudRecording", result.getAction());
        assertEquals(2, result.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList").size());
    }

    @Test
    public void refusedSchedulesStayAsTheCameraHasThem() {
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent auto = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_siv_camera_auto_turn_on_off));
        CameraSettingAutoTurnScheduleActivity autoTurn = SettingJobs.start(CameraSettingAutoTurnScheduleActivity.class, auto).get();
        Intent times = SettingJobs.clickAndFollow(settings, recordingSchedule(settings));
        // Both lists are opened while the camera is online, and only then does it go offline, so
        // every later save is refused.
        CameraSettingScheduleActivity schedule = SettingJobs.start(CameraSettingScheduleActivity.class, times).get();
        SettingJobs.settle();
        LeCam.getCamera(LIVING_ROOM).online = false;

        edit(autoTurn, SettingJobs.clickAndFollow(autoTurn, autoTurn.addButtonLayout), false);
        // The auto on/off list keeps its one original row after the refusal.
        assertEquals(autoTurn.getString(R.string.setting_failed), SettingJobs.lastToast());
        assertEquals(1, autoTurn.scheduleList.size());
        edit(schedule, SettingJobs.clickAndFollow(schedule, schedule.findViewById(R.id.schedule_rl_add)), false);
        // The second refusal adds a second toast, and the time schedule list and stored array both
        // stay empty.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, schedule.scheduleList.size());
        assertEquals(0, stored(65).length);
    }

    @Test
    public void appliedAtOnceARefusedScheduleIsTakenBack() {
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent times = SettingJobs.clickAndFollow(settings, recordingSchedule(settings));
        final CameraSettingScheduleActivity schedule = SettingJobs.start(CameraSettingScheduleActivity.class, times).get();
        SettingJobs.settle();
        LeCam.getCamera(LIVING_ROOM).online = false;
        boolean wait = AppConfig.waitForResponse;
        // With waitForResponse off, the new row is shown before the camera answers, and it is
        // removed once the refusal comes back; the flag is a shared static, so finally puts it
        // back for later tests.
        AppConfig.waitForResponse = false;
        try {
            edit(schedule, SettingJobs.clickAndFollow(schedule, schedule.findViewById(R.id.schedule_rl_add)), false);
            SettingJobs.waitFor(new AppTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return schedule.scheduleList.isEmpty();
                }
            });
        } finally {
            AppConfig.waitForResponse = wait;
        }
    }

    @Test
    public void aFailedLocationLoadOffersARetry() {
        // The token is read before the device is taken off the account, because both the unbinding
        // and the later rebinding need it.
        String token = CloudService.getToken();
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent entry = SettingJobs.clickAndFollow(settings, recordingSchedule(settings));
        // The device is removed after the row was clicked but before the screen starts, so the
        // location load that runs on start fails.
        assertEquals(LeCam.OK, LeCam.unregisterDevice(token, LIVING_ROOM, false)); // taken off the account elsewhere
        CameraSettingScheduleActivity screen = SettingJobs.start(CameraSettingScheduleActivity.class, entry).get();
        SettingJobs.settle();
        AlertDialog failed = SettingJobs.latestDialog();
        assertEquals(screen.getString(R.string.loading_lbs_failed), shadowOf(failed).getMessage().toString());
        assertEquals(LeCam.OK, LeCam.bindDevice(token, LIVING_ROOM, "Living Room"));
        // After rebinding, pressing retry closes the failure dialog and starts a new load, shown
        // by a progress dialog.
        SettingJobs.press(failed, DialogInterface.BUTTON_POSITIVE);
        SettingJobs.settle();
        assertFalse(failed.isShowing());
        assertTrue(SettingJobs.latestDialog() instanceof ProgressDialog);
    }
}
