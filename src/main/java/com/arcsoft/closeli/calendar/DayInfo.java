package com.arcsoft.closeli.calendar;

import java.util.Locale;

/**
 * Marks one day of the month grid: its date key, its position in the recordings list (the group
 * the list scrolls to when the day is picked) and how many recordings it holds.
 */
public class DayInfo {
    private int index;
    private String date;
    private int status;

    /**
     * The key that recording days are stored and looked up under; month is 0-based as in Time.
     */
    public static String dateKey(int year, int month, int monthDay) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, monthDay);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
