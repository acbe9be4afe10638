package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's schedule entry (part of the in-process stand-in, see LeCam):
 * the days it repeats on (bit 0 Sunday .. bit 6 Saturday), its start and end in minutes after
 * midnight, and whether it is on.
 */
public class ValueInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int iDay;
    public int iStartTime;
    public int iEndTime;
    public boolean bEnable;

    public ValueInfo() {
    }

    public ValueInfo(int day, int startTime, int endTime, boolean enable) {
        this.iDay = day;
        this.iStartTime = startTime;
        this.iEndTime = endTime;
        this.bEnable = enable;
    }

    ValueInfo copy() {
        return new ValueInfo(iDay, iStartTime, iEndTime, bEnable);
    }
}
