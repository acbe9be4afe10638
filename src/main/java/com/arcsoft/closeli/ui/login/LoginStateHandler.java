package com.arcsoft.closeli.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import com.arcsoft.closeli.network.NetworkUtils;
import com.closeli.cotcloud.aws.R;

/**
 * Keeps the login screen in step with the network: while the screen is in front it listens for
 * network changes and shows the offline notice whenever there is no connection, and it tells the
 * user when an action needs the network.
 */
public class LoginStateHandler {
    private final LoginActivity activity;
    private boolean registered = false;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public LoginStateHandler(LoginActivity activity) {
        this.activity = activity;
    }

    public void showNetworkError() {
        activity.showAlert(activity.getString(R.string.uh_oh), activity.getString(R.string.network_error));
    }

    public void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
            activity.registerReceiver(networkReceiver, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            activity.unregisterReceiver(networkReceiver);
            registered = false;
        }
    }

    /** Shows or hides the offline notice (absent when the screen has no content yet). */
    public void refresh() {
        View notice = activity.findViewById(R.id.login_tv_network_error);
        if (notice != null) {
            notice.setVisibility(NetworkUtils.isConnected() ? View.GONE : View.VISIBLE);
        }
    }
}
