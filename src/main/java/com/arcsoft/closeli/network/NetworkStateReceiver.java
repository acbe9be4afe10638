package com.arcsoft.closeli.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns the system's connectivity change into the app's broadcasts: NetworkStateChanged (extra
 * NetworkCurrentState) when the network is lost or comes back, NetworkConnectedChanged when a
 * network of another kind (Wi-Fi, mobile) takes over. The application registers it once.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /** The kind of the connected network (ConnectivityManager.TYPE_*), -1 while none is. */
    private int connectedType;

    public NetworkStateReceiver(Context context) {
        connectedType = connectedType(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = connectedType(context);
        if ((type == -1) != (connectedType == -1)) {
            Intent changed = new Intent("com.closeli.cotcloud.aws.NetworkStateChanged");
            changed.putExtra("com.closeli.cotcloud.aws.NetworkCurrentState", type != -1);
            context.sendBroadcast(changed);
        } else if (type != connectedType) {
            context.sendBroadcast(new Intent("com.closeli.cotcloud.aws.NetworkConnectedChanged"));
        }
        connectedType = type;
    }

    private static int connectedType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
