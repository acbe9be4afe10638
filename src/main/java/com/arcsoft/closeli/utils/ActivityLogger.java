package com.arcsoft.closeli.utils;

import com.arcsoft.closeli.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the last lifecycle state each screen reported under its tag, so that work finishing
 * in the background shows a dialog only while its screen is in front.
 */
public class ActivityLogger {
    private static final Map<String, ActivityStatus> states = new HashMap<String, ActivityStatus>();

    public static synchronized void logStatus(String tag, ActivityStatus status) {
        if (status == ActivityStatus.Status_OnDestroy) {
            states.remove(tag);
        } else {
            states.put(tag, status);
        }
        Logger.debug(tag, "status " + status);
    }

    /** True while the screen's last report is Status_OnResume. */
    public static synchronized boolean isActive(String tag) {
        return states.get(tag) == ActivityStatus.Status_OnResume;
    }
}
