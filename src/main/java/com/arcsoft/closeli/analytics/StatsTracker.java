package com.arcsoft.closeli.analytics;

import android.os.SystemClock;

import com.arcsoft.closeli.Logger;

import java.util.EnumMap;
import java.util.Map;

/**
 * Times the steps of an operation: Step1 starts the clock and every later step is logged with
 * the milliseconds since that start.
 */
public class StatsTracker {
    private static final String TAG = "StatsTracker";

    private static final Map<StatsEvent, Long> starts = new EnumMap<StatsEvent, Long>(StatsEvent.class);

    public static synchronized void track(StatsEvent event, StatsStep step) {
        long now = SystemClock.elapsedRealtime();
        if (step == StatsStep.Step1) {
            starts.put(event, now);
            Logger.info(TAG, event + " " + step);
            return;
        }
        Long start = starts.get(event);
        Logger.info(TAG, event + " " + step + (start == null ? "" : " after " + (now - start) + " ms"));
    }
}
