package com.arcsoft.common.data;

import java.io.Serializable;

/** A day that has recordings, handed to the calendar: its date ("yyyy-MM-dd") and status. */
public class DateItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String date;
    private final int status;

    public DateItem(String date, int status) {
        this.date = date;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }
}
