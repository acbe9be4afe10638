package com.arcsoft.closeli.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.esd.ValueInfo;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * One schedule entry of a camera (turn off, mute, cloud recording or do-not-send-alerts): the
 * days it repeats on (bit 0 Sunday .. bit 6 Saturday), its start and end in minutes after
 * midnight, and whether it is on. An entry with no start (-1) only switches on at its end: its
 * turn type is TURN_ON; every other entry switches off from start to end (TURN_OFF). It travels
 * between screens as a Parcelable and is stored as text (toString).
 */
public class ScheduleInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TURN_ON = 1;
    public static final int TURN_OFF = 2;
    public static final int EVERY_DAY = 0x7F;

    private final int days;
    private final int startTime;
    private final int endTime;
    private final boolean enabled;
    private final String srcId;
    private boolean selected;

    public ScheduleInfo(int days, int startTime, int endTime, boolean enabled, String srcId) {
        this.days = days & EVERY_DAY;
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;
        this.srcId = srcId;
    }

    /** The entry as the camera's setting value holds it, for the given camera. */
    public static ScheduleInfo fromValueInfo(ValueInfo value, CameraInfo camera) {
        return new ScheduleInfo(value.iDay, value.iStartTime, value.iEndTime, value.bEnable,
                camera == null ? null : camera.getSrcId());
    }

    /** The entry as a setting value to send to the camera. */
    public ValueInfo toValueInfo() {
        return new ValueInfo(days, startTime, endTime, enabled);
    }

    public int getDays() {
        return days;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getSrcId() {
        return srcId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTurnType() {
        return startTime < 0 ? TURN_ON : TURN_OFF;
    }

    /** The days and the time, for example "Mon, Tue 08:00 - 18:00". */
    public String getSummary(boolean use24Hour) {
        return getTimeText(use24Hour, true);
    }

    /**
     * The time the entry switches at: its end for a TURN_ON entry, else "start - end"; with
     * withDays the days it repeats on come first.
     */
    public String getTimeText(boolean use24Hour, boolean withDays) {
        String time = getTurnType() == TURN_ON ? formatTime(endTime, use24Hour)
                : formatTime(startTime, use24Hour) + " - " + formatTime(endTime, use24Hour);
        if (!withDays) {
            return time;
        }
        String dayText = getDaysText();
        return dayText.length() == 0 ? time : dayText + " " + time;
    }

    /** The short names of the days the entry repeats on, Sunday first. */
    public String getDaysText() {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        StringBuilder text = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            if ((days & (1 << day)) != 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(names[day + 1]);
            }
        }
        return text.toString();
    }

    static String formatTime(int minutes, boolean use24Hour) {
        int minute = ((minutes % 1440) + 1440) % 1440;
        int hour = minute / 60;
        minute = minute % 60;
        if (use24Hour) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        String[] amPm = new DateFormatSymbols(Locale.getDefault()).getAmPmStrings();
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", hour12, minute, amPm[hour < 12 ? 0 : 1]);
    }

    @Override
    public String toString() {
        return days + "," + startTime + "," + endTime + "," + (enabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(days);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(srcId);
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<ScheduleInfo> CREATOR = new Parcelable.Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel source) {
            ScheduleInfo info = new ScheduleInfo(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt() == 1, source.readString());
            info.selected = source.readInt() == 1;
            return info;
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
