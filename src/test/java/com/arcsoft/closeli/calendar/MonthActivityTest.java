/*
 * Tests MonthActivity as RecordedVideosWithModeActivity's calendar button opens it, after a
 * VideoRecordSync has filled the Living Room's recording index. Native graphics mode lets the test
 * draw the current MonthView into a bitmap and read its pixels. cellOf works out where a date's
 * cell lies, so that marks can be sampled and taps placed. One test checks the weekday header and
 * the mark on the recording's day against an unmarked day a week away. It also checks that tapping
 * the marked day broadcasts a date change and closes the calendar. The other test moves the month
 * with previous, next, today and the date picker.
 */
package com.arcsoft.closeli.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.widget.TextView;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.RecordedVideosWithModeActivity;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.homelink.recording.VideoRecordSync;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * The recordings calendar, opened from the recordings screen of the Living Room (two recordings on
 * one day of November 2023): marked days, moving through the months and picking a day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthActivityTest {
    /** rec-2 of the Living Room, the newest recording. */
    private static final long RECORDING = 1700003600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private MonthActivity calendar;

    @Before
    public void openFromTheRecordings() {
        AppTestSupport.freshStart();
        AppTestSupport.signInDemo(app);
        CameraManager.getInstance().loadCameras(app, AppTestSupport.DEMO_USER);
        VideoRecordSync sync = new VideoRecordSync(app, AppTestSupport.LIVING_ROOM);
        assertTrue(sync.claim());
        sync.run();
        CameraInfo camera = CameraManager.getInstance().getCamera(AppTestSupport.LIVING_ROOM);
        Intent intent = new Intent(app, RecordedVideosWithModeActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.macid", camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
        final RecordedVideosWithModeActivity screen = Robolectric.buildActivity(RecordedVideosWithModeActivity.class,
                intent).setup().get();
        // Lets the recordings screen load for 100 ms before its calendar button is tapped.
        AppTestSupport.idleFor(100);
        screen.findViewById(R.id.recorded_video_ib_calendar).performClick();
        // The calendar is built from the intent the screen queued, so it gets the same extras the
        // app passes it.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MonthActivity.class.getName(), started.getComponent().getClassName());
        calendar = Robolectric.buildActivity(MonthActivity.class, started).setup().get();
    }

    private String title() {
        return ((TextView) calendar.findViewById(R.id.title)).getText().toString();
    }

    /**
     * clear() drops every other field, so the result is noon on the given date in the default time
     * zone; month is 0-based as in Calendar.
     */
    private static Calendar day(int year, int month, int monthDay) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month, monthDay, 12, 0);
        return day;
    }

    /** The centre of a day's cell in the shown month's grid, which starts on the first day of the week. */
    private float[] cellOf(MonthView view, Calendar day) {
        Calendar first = day(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
        // Example: if the 1st is a Wednesday (4) and the week starts on Sunday (1), the offset is
        // (4 - 1 + 7) % 7 = 3, so the 15th is cell 3 + 14 = 17, in column 3 of row 2.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7
                + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Treats the view as 7 equal columns by 6 equal rows and returns the cell's centre in view
        // pixels.
        return new float[] { (cell % 7 + 0.5f) * view.getWidth() / 7f, (cell / 7 + 0.5f) * view.getHeight() / 6f };
    }

    @Test
    public void daysWithRecordingsAreMarkedAndPickingOneScrollsTheList() {
        Calendar recorded = Calendar.getInstance();
        recorded.setTimeInMillis(RECORDING);
        // The first header cell, day0, must show the medium name of the locale's first day of the
        // week.
        assertEquals(DateUtils.getDayOfWeekString(recorded.getFirstDayOfWeek(), DateUtils.LENGTH_MEDIUM),
                ((TextView) calendar.findViewById(R.id.day0)).getText().toString());

        MonthView month = (MonthView) calendar.switcher.getCurrentView();
        Bitmap grid = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
        month.draw(new Canvas(grid));
        float[] marked = cellOf(month, recorded);
        Calendar other = (Calendar) recorded.clone();
        // Moves back 7 days after the 15th and forward 7 otherwise: the same column in another
        // row, still inside the month (a day up to 15 becomes at most 22, one after it at least
        // 9).
        other.add(Calendar.DAY_OF_MONTH, recorded.get(Calendar.DAY_OF_MONTH) > 15 ? -7 : 7);
        float[] plain = cellOf(month, other);
        // Sampled left of the centre, clear of the day's number.
        int offset = month.getWidth() / 28;
        // Only the recording's day carries the mark colour at the sample point; the day a week
        // away, in the same column, does not.
        assertEquals(Color.rgb(0x4C, 0xAF, 0x50), grid.getPixel((int) marked[0] - offset, (int) marked[1]));
        assertNotEquals(Color.rgb(0x4C, 0xAF, 0x50), grid.getPixel((int) plain[0] - offset, (int) plain[1]));

        long now = SystemClock.uptimeMillis();
        // A down and an up at the marked cell's centre, 50 ms apart, make a tap on that day.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, marked[0], marked[1], 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, marked[0], marked[1], 0));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be the date change, carrying group position 0; the default -1
        // makes a missing extra fail.
        Intent picked = sent.get(sent.size() - 1);
        assertEquals("com.closeli.cotcloud.aws.videodatechange", picked.getAction());
        assertEquals(0, picked.getIntExtra("com.closeli.cotcloud.aws.grouppos", -1));
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void previousNextTodayAndTheDatePickerMoveTheMonth() {
        assertEquals("November 2023", title());
        // before goes one month back and after one month forward, and each click rewrites the
        // title.
        calendar.findViewById(R.id.before).performClick();
        assertEquals("October 2023", title());
        calendar.findViewById(R.id.after).performClick();
        calendar.findViewById(R.id.after).performClick();
        assertEquals("December 2023", title());

        // Today moves currentTime to the current month and year, whatever month was shown before.
        calendar.findViewById(R.id.calendar_tv_today).performClick();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.MONTH), calendar.currentTime.month);
        assertEquals(today.get(Calendar.YEAR), calendar.currentTime.year);

        calendar.findViewById(R.id.title).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, so 0 is January. The positive button applies the date,
        // and after 10 ms of idling the title and currentTime's day follow it.
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(10);
        assertEquals("January 2024", title());
        assertEquals(15, calendar.currentTime.monthDay);
    }
}
