package com.arcsoft.closeli.helper;

import com.arcsoft.closeli.Logger;

/**
 * Session of the ChangXing product's guided start (a path of another product line, off in this
 * build): start() opens the session once and records when it began.
 */
public class ChangXingHelper {
    private static ChangXingHelper instance;

    private long startTime;

    private ChangXingHelper() {
    }

    public static synchronized ChangXingHelper getInstance() {
        if (instance == null) {
            instance = new ChangXingHelper();
        }
        return instance;
    }

    public synchronized void start() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            Logger.info("ChangXingHelper", "guide session started at " + startTime);
        }
    }
}
