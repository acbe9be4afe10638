package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.os.Bundle;

import com.arcsoft.closeli.IPCamApplication;

/**
 * Base of the app's plain activities: it knows whether the screen is in front (isVisble) or gone
 * (isClosed), and reports its lifecycle to the application's activity monitor.
 */
public class BaseActivity extends Activity {
    private boolean visible = false;
    private boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        visible = false;
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityStopped(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        closed = true;
        super.onDestroy();
    }

    /** True while the screen is resumed, between onResume and onPause. */
    public boolean isVisble() {
        return visible;
    }

    /** True once the screen is destroyed; late callbacks then leave it alone. */
    public boolean isClosed() {
        return closed;
    }
}
