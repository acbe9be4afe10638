package com.arcsoft.closeli.analytics;

import android.content.Context;
import android.os.SystemClock;

import com.arcsoft.closeli.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage tracking for products whose analytics provider is "Umeng": events with values and the
 * time spent on each screen. The analytics service itself is outside this app, so every record
 * goes to the log.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private static final Map<String, Long> resumedPages = new HashMap<String, Long>();

    public static void onEvent(String event) {
        Logger.info(TAG, "event: " + event);
    }

    public static void onEvent(String event, Map<String, String> params) {
        Logger.info(TAG, "event: " + event + " " + params);
    }

    /** An event with a counted value, such as a number of cameras or seconds. */
    public static void onEventValue(String event, Map<String, String> params, int value) {
        Logger.info(TAG, "event: " + event + " value=" + value + (params == null ? "" : " " + params));
    }

    public static synchronized void onResume(Context context) {
        resumedPages.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        Long start = resumedPages.remove(context.getClass().getName());
        if (start != null) {
            Logger.info(TAG, "page " + context.getClass().getSimpleName() + " shown "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
