package com.arcsoft.closeli.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.arcsoft.closeli.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage tracking for products whose analytics provider is "Flurry": sessions, screens and
 * events. The analytics service itself is outside this app, so every record goes to the log.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    private static final Map<String, Long> timedEvents = new HashMap<String, Long>();
    private static final Map<String, Long> openScreens = new HashMap<String, Long>();
    private static int sessionScreens = 0;
    private static long sessionStart = 0;

    /** A screen comes into view; the first one starts a session. */
    public static synchronized void onStart(Context context) {
        if (sessionScreens == 0) {
            sessionStart = SystemClock.elapsedRealtime();
            Logger.info(TAG, "session start");
        }
        sessionScreens++;
    }

    /** A screen leaves view; when none is left the session ends. */
    public static synchronized void onStop(Context context) {
        if (sessionScreens == 0) {
            return;
        }
        sessionScreens--;
        if (sessionScreens == 0) {
            Logger.info(TAG, "session end after " + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
        }
    }

    public static void logEvent(String event) {
        Logger.info(TAG, "event: " + event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Logger.info(TAG, "event: " + event + " " + params);
    }

    /** With timed set, the event's duration is reported by endTimedEvent. */
    public static synchronized void logEvent(String event, boolean timed) {
        if (timed) {
            timedEvents.put(event, SystemClock.elapsedRealtime());
        }
        Logger.info(TAG, "event: " + event + (timed ? " (timed)" : ""));
    }

    public static synchronized void endTimedEvent(String event) {
        Long start = timedEvents.remove(event);
        if (start != null) {
            Logger.info(TAG, "event: " + event + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    /** A screen is created; unregister reports how long it stayed. */
    public static synchronized void register(Activity activity) {
        openScreens.put(activity.getClass().getName() + "@" + System.identityHashCode(activity), SystemClock.elapsedRealtime());
        Logger.info(TAG, "screen: " + activity.getClass().getSimpleName());
    }

    public static synchronized void unregister(Activity activity) {
        Long start = openScreens.remove(activity.getClass().getName() + "@" + System.identityHashCode(activity));
        if (start != null) {
            Logger.info(TAG, "screen closed: " + activity.getClass().getSimpleName() + " after "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    /** The account leaves: pending timed events and open screens are dropped. */
    public static synchronized void reset(Context context) {
        timedEvents.clear();
        openScreens.clear();
        sessionScreens = 0;
        Logger.info(TAG, "reset");
    }
}
