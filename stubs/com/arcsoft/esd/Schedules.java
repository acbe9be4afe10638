package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's schedule list of one kind (part of the in-process stand-in,
 * see LeCam).
 */
public class Schedules implements Serializable {
    private static final long serialVersionUID = 1L;

    public ValueInfo[] valueList;

    public Schedules() {
    }

    public Schedules(ValueInfo[] valueList) {
        this.valueList = valueList;
    }
}
