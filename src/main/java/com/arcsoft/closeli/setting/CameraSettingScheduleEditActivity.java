package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.closeli.cotcloud.aws.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Edits one schedule of a camera: the days it repeats on, its start and end, and whether it is
 * on. Opened with the camera's src and, to edit, the ScheduleInfo; without one a new schedule is
 * made. Save returns RESULT_OK with the schedule in ScheduleInfo; Delete (editing only) returns
 * RESULT_OK with the action ResultActionScheduleRemove; leaving otherwise changes nothing. A
 * schedule that only switches back at its end (no start) keeps that form.
 */
public class CameraSettingScheduleEditActivity extends BaseActivity {
    static final int[] DAY_IDS = {R.id.schedule_edit_cb_day0, R.id.schedule_edit_cb_day1, R.id.schedule_edit_cb_day2,
            R.id.schedule_edit_cb_day3, R.id.schedule_edit_cb_day4, R.id.schedule_edit_cb_day5, R.id.schedule_edit_cb_day6};

    String srcId;
    ScheduleInfo schedule;
    TimePicker startPicker;
    TimePicker endPicker;
    View startRow;
    CheckBox enabledBox;
    CheckBox turnOnOnlyBox;
    final CheckBox[] dayBoxes = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting_schedule_edit);
        srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        schedule = getIntent().getParcelableExtra("com.closeli.cotcloud.aws.ScheduleInfo");

        findViewById(R.id.schedule_edit_tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean use24Hour = android.text.format.DateFormat.is24HourFormat(this);
        startRow = findViewById(R.id.schedule_edit_ll_start);
        startPicker = (TimePicker) findViewById(R.id.schedule_edit_tp_start);
        endPicker = (TimePicker) findViewById(R.id.schedule_edit_tp_end);
        startPicker.setIs24HourView(use24Hour);
        endPicker.setIs24HourView(use24Hour);

        String[] dayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int day = 0; day < 7; day++) {
            dayBoxes[day] = (CheckBox) findViewById(DAY_IDS[day]);
            dayBoxes[day].setText(dayNames[day + 1]);
        }
        enabledBox = (CheckBox) findViewById(R.id.schedule_edit_cb_enabled);
        turnOnOnlyBox = (CheckBox) findViewById(R.id.schedule_edit_cb_turn_on_only);
        turnOnOnlyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                startRow.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        // A new schedule starts as every day from 22:00 to 07:00, switched on.
        int days = schedule != null ? schedule.getDays() : ScheduleInfo.EVERY_DAY;
        int start = schedule != null && schedule.getStartTime() >= 0 ? schedule.getStartTime() : 22 * 60;
        int end = schedule != null ? schedule.getEndTime() : 7 * 60;
        for (int day = 0; day < 7; day++) {
            dayBoxes[day].setChecked((days & (1 << day)) != 0);
        }
        startPicker.setCurrentHour(start / 60);
        startPicker.setCurrentMinute(start % 60);
        endPicker.setCurrentHour(end / 60);
        endPicker.setCurrentMinute(end % 60);
        enabledBox.setChecked(schedule == null || schedule.isEnabled());
        boolean turnOnOnly = schedule != null && schedule.getTurnType() == ScheduleInfo.TURN_ON;
        turnOnOnlyBox.setChecked(turnOnOnly);
        setTurnTypeShown(turnOnOnly);

        findViewById(R.id.schedule_edit_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("com.closeli.cotcloud.aws.ScheduleInfo", (Parcelable) buildSchedule());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        View deleteButton = findViewById(R.id.schedule_edit_btn_delete);
        deleteButton.setVisibility(schedule != null ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent("com.closeli.cotcloud.aws.ResultActionScheduleRemove"));
                finish();
            }
        });
    }

    /** Offers the choice of a schedule that only switches back at its end time. */
    final void setTurnTypeShown(boolean shown) {
        turnOnOnlyBox.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The schedule as the screen shows it; minutes after midnight, days bit 0 Sunday. */
    final ScheduleInfo buildSchedule() {
        int days = 0;
        for (int day = 0; day < 7; day++) {
            if (dayBoxes[day].isChecked()) {
                days |= 1 << day;
            }
        }
        int start = turnOnOnlyBox.isChecked() ? -1
                : startPicker.getCurrentHour().intValue() * 60 + startPicker.getCurrentMinute().intValue();
        int end = endPicker.getCurrentHour().intValue() * 60 + endPicker.getCurrentMinute().intValue();
        return new ScheduleInfo(days, start, end, enabledBox.isChecked(), srcId);
    }
}
