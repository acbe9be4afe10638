package com.arcsoft.ipcameratablet;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the page's warning bar current: while it runs and the page is shown, it checks the
 * page's alerts once a minute and takes away the ones older than EVENT_LIFETIME, then updates the
 * bar. While the page is paused nothing expires, so the user still sees the alerts that came in
 * while away.
 */
public class CloudTask {
    static final long CHECK_INTERVAL = 60 * 1000L;
    static final long EVENT_LIFETIME = 10 * 60 * 1000L;

    private final MainTabletPage page;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;
    private boolean paused = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (!paused) {
                expireEvents(System.currentTimeMillis());
            }
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public CloudTask(MainTabletPage page) {
        this.page = page;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(check, CHECK_INTERVAL);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(check);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Removes the alerts received before now - EVENT_LIFETIME; true when any went. */
    boolean expireEvents(long now) {
        boolean removed = false;
        synchronized (page.notificationItems) {
            for (int i = page.notificationItems.size() - 1; i >= 0; i--) {
                if (now - page.notificationItems.get(i).time >= EVENT_LIFETIME) {
                    page.notificationItems.remove(i);
                    removed = true;
                }
            }
        }
        if (removed) {
            page.refreshNotifications();
        }
        return removed;
    }
}
