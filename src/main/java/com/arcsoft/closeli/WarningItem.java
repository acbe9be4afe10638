package com.arcsoft.closeli;

/**
 * A motion (type 0) or sound (type 1) alert received while the main page is up: the
 * notification's title and text and the camera (deviceId, its src id) it came from.
 */
public class WarningItem {
    final MainPhonePage page;
    int type;
    String title;
    String message;
    String deviceId;
    /** When the alert arrived, in milliseconds. */
    final long time;

    public WarningItem(MainPhonePage page) {
        this.page = page;
        this.time = System.currentTimeMillis();
    }
}
