package com.arcsoft.closeli.analytics;

import android.os.SystemClock;

import com.arcsoft.closeli.Logger;

import java.util.EnumMap;
import java.util.Map;

/**
 * Performance measurements for "Umeng" products. begin marks the start; a second begin of the
 * same measurement logs the time since the first and starts it again.
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";

    private static final Map<StatsAction, Long> starts = new EnumMap<StatsAction, Long>(StatsAction.class);

    public static synchronized void begin(StatsAction action) {
        long now = SystemClock.elapsedRealtime();
        Long previous = starts.put(action, now);
        Logger.info(TAG, "begin " + action + (previous == null ? "" : ", " + (now - previous) + " ms since the last begin"));
    }
}
