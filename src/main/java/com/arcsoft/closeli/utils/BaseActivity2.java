package com.arcsoft.closeli.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.arcsoft.closeli.network.NetworkUtils;

/**
 * Base of the activities that host support fragments and load their content from the network.
 * When the network comes back after being lost while the screen was open, onReload asks the
 * screen to load its content again. Its lifecycle goes to the application's activity monitor
 * through BaseFragmentActivity.
 */
public class BaseActivity2 extends BaseFragmentActivity {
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
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    /** The network is back after a loss: screens that show network content load it again. */
    public void onReload() {
    }
}
