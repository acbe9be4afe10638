package com.arcsoft.closeli;

import android.util.Log;

/**
 * The app's log: every message goes to the platform log under the caller's tag, at the level
 * that the method names.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int priority, String tag, String msg) {
        Log.println(priority, tag == null || tag.length() == 0 ? "IPCam" : tag, msg == null ? "null" : msg);
    }
}
