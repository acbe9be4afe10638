package com.arcsoft.closeli.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.network.NetworkUtils;

/**
 * Base of the activities that host support fragments and load their content from the network.
 * When the network comes back after being lost while the screen was open, onReload asks the
 * screen to load its content again. It also reports its lifecycle to the application's
 * activity monitor.
 */
public class BaseActivity2 extends FragmentActivity {
    private boolean networkLost = false;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isConnected()) {
                networkLost = true;
            } else if (networkLost) {
                networkLost = false;
                onReload();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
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
        if (IPCamApplication.getInstance() != null) {
            IPCamApplication.getInstance().onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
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
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    /** The network is back after a loss: screens that show network content load it again. */
    public void onReload() {
    }
}
