package com.arcsoft.closeli;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the page's warning banner current: while it runs and the page is shown, it checks the
 * page's warnings once a minute and takes away the ones older than WARNING_LIFETIME, then updates
 * the banner. While the page is paused nothing expires, so the user still sees the warnings that
 * came in while away.
 */
public class WarningBanner {
    static final long CHECK_INTERVAL = 60 * 1000L;
    static final long WARNING_LIFETIME = 10 * 60 * 1000L;

    private final MainPhonePage page;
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
                expireWarnings(System.currentTimeMillis());
            }
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public WarningBanner(MainPhonePage page) {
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

    /** Removes the warnings received before now - WARNING_LIFETIME; true when any went. */
    boolean expireWarnings(long now) {
        boolean removed = false;
        synchronized (page.warningItems) {
            for (int i = page.warningItems.size() - 1; i >= 0; i--) {
                if (now - page.warningItems.get(i).time >= WARNING_LIFETIME) {
                    page.warningItems.remove(i);
                    removed = true;
                }
            }
        }
        if (removed) {
            page.refreshItemsAndNotify();
        }
        return removed;
    }
}
