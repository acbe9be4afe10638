/*
 * Feeds a schedule list from whichever of two schedule screens built it, reading that screen's
 * list on every call instead of keeping a copy. Each row's text comes from getText, which picks
 * the wording by screen and, on the auto-turn screen, by its scheduleType. getView puts the same
 * text on both faces of a row, and the selected and enabled flags decide which face shows and how
 * faded it is.
 */
package com.arcsoft.closeli.setting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * Rows of a schedule list screen, read from that screen's scheduleList each time the list is
 * drawn (the screens replace its contents in place). A row shows the schedule's days and times; on
 * the on/off schedule screen a turn-on entry and a turn-off entry are worded apart, and a selected
 * row shows its cover instead of its normal face. Schedules that are off are drawn faded.
 */
public class ScheduleAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Exactly one of scheduleActivity and autoTurnActivity is non-null, fixed by the constructor
     * used; a non-null autoTurnActivity is what switches getText to turn-on/turn-off wording.
     */
    private final CameraSettingScheduleActivity scheduleActivity;
    private final CameraSettingAutoTurnScheduleActivity autoTurnActivity;

    public ScheduleAdapter(CameraSettingScheduleActivity activity) {
        this.activity = activity;
        this.scheduleActivity = activity;
        this.autoTurnActivity = null;
    }

    public ScheduleAdapter(CameraSettingAutoTurnScheduleActivity activity) {
        this.activity = activity;
        this.scheduleActivity = null;
        this.autoTurnActivity = activity;
    }

    /**
     * Read on every call, so rows added or removed in place by the screen show after its next
     * notify, with no copy to keep in sync.
     */
    private ArrayList<ScheduleInfo> getSchedules() {
        return autoTurnActivity != null ? autoTurnActivity.scheduleList : scheduleActivity.scheduleList;
    }

    @Override
    public int getCount() {
        ArrayList<ScheduleInfo> schedules = getSchedules();
        // A list the screen has not set yet counts as zero rows rather than failing.
        return schedules == null ? 0 : schedules.size();
    }

    @Override
    public ScheduleInfo getItem(int position) {
        return getSchedules().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is; both faces are rewritten below, so nothing from its old
        // schedule stays visible.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.camera_setting_schedule_list_item, parent, false);
        }
        ScheduleInfo schedule = getItem(position);
        // Both summaries get the same text, so switching between the normal face and the cover
        // never changes the wording.
        String text = getText(schedule);
        ((TextView) view.findViewById(R.id.schedule_item_tv_summary)).setText(text);
        ((TextView) view.findViewById(R.id.schedule_item_tv_cover_summary)).setText(text);
        // These two visibilities are opposite, so exactly one face shows: the cover when selected,
        // the normal face otherwise.
        view.findViewById(R.id.auto_turn_schedule_item_rl_normal).setVisibility(schedule.isSelected() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.auto_turn_schedule_item_rl_cover).setVisibility(schedule.isSelected() ? View.VISIBLE : View.GONE);
        // A disabled schedule is drawn at half opacity but still shows its text and can be
        // selected.
        view.setAlpha(schedule.isEnabled() ? 1f : 0.5f);
        return view;
    }

    private String getText(ScheduleInfo schedule) {
        // Read from the system setting on each row, so a change of clock format shows on the next
        // redraw.
        boolean use24Hour = android.text.format.DateFormat.is24HourFormat(activity);
        if (autoTurnActivity == null) {
            return schedule.getSummary(use24Hour);
        }
        String time = schedule.getTimeText(use24Hour, true);
        boolean turnOn = schedule.getTurnType() == ScheduleInfo.TURN_ON;
        // On alert schedules the entry reads as send or do not send; any other scheduleType,
        // compared without case, uses on/off wording, and any turn type other than TURN_ON takes
        // the off or do-not-send text.
        if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(autoTurnActivity.scheduleType)) {
            return activity.getString(turnOn ? R.string.setting_schedule_stop_notification_schedule_subtitle_turn_type_send
                    : R.string.setting_schedule_stop_notification_schedule_subtitle_turn_type_donotsend, time);
        }
        return activity.getString(turnOn ? R.string.setting_schedule_auto_turn_on_off_schedule_subtitle_turn_type_on
                : R.string.setting_schedule_auto_turn_on_off_schedule_subtitle_turn_type_off, time);
    }
}
