package com.arcsoft.closeli.analytics;

import android.os.SystemClock;

import com.arcsoft.closeli.Logger;

import java.util.EnumMap;
import java.util.Map;

/**
 * Performance measurements for "Flurry" products. begin marks the start; a second begin of the
 * same measurement logs the time since the first and starts it again.
 */
public class StatsSender {
    private static final String TAG = "StatsSender";

    private static final Map<StatsType, Long> starts = new EnumMap<StatsType, Long>(StatsType.class);

    public static synchronized void begin(StatsType type) {
        long now = SystemClock.elapsedRealtime();
        Long previous = starts.put(type, now);
        Logger.info(TAG, "begin " + type + (previous == null ? "" : ", " + (now - previous) + " ms since the last begin"));
    }
}
