package com.arcsoft.ipcameratablet;

/**
 * A motion (type 0) or sound (type 1) alert received while the tablet main page is up: the
 * notification's title and the camera (deviceId, its src id) it came from.
 */
public class NotificationEvent {
    final MainTabletPage page;
    int type;
    String title;
    String deviceId;
    /** When the alert arrived, in milliseconds. */
    final long time;

    public NotificationEvent(MainTabletPage page) {
        this.page = page;
        this.time = System.currentTimeMillis();
    }
}
