package com.arcsoft.closeli.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.arcsoft.closeli.IPCamApplication;

/** The state of the device's network connection. */
public class NetworkUtils {
    /** True when any network (Wi-Fi, mobile, Ethernet) is connected. */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetwork(IPCamApplication.getContext());
        return info != null && info.isConnected();
    }

    /** True when the connected network is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
