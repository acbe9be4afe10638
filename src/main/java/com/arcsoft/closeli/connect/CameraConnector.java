package com.arcsoft.closeli.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.esd.DeviceInfo;
import com.arcsoft.esd.LeCam;
import com.arcsoft.homelink.LinkService;

import java.util.LinkedHashMap;

/**
 * Connects the favorites screens to the cloud: with the cloud session (or the token of a shared
 * camera) it reaches the account's cameras and has the link service sync the recording index of
 * the cloud storage (the clips of every camera), which answers with the videochanged /
 * videocompleted / videofailed broadcasts. While
 * reconnecting is on, a network that comes back connects again.
 */
public class CameraConnector {
    private static final String TAG = "CameraConnector";

    private static Context appContext;
    private static volatile boolean reconnect;
    private static String lastToken;
    private static BroadcastReceiver networkReceiver;

    private CameraConnector() {
    }

    /** Connects with the signed-in account's cloud session. */
    public static void connect(Context context, String account, String password) {
        connect(context, account, password, null);
    }

    /**
     * Connects with the given cloud token, or with the signed-in account's session when it is
     * null; account and password name the account for the log.
     */
    public static synchronized void connect(Context context, String account, String password, String token) {
        appContext = context.getApplicationContext();
        lastToken = token;
        reconnect = true;
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (reconnect && intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true)) {
                        startConnect(lastToken);
                    }
                }
            };
            appContext.registerReceiver(networkReceiver,
                    new IntentFilter("com.closeli.cotcloud.aws.NetworkStateChanged"));
        }
        Logger.info(TAG, "connect " + (account == null ? "signed-in account" : account));
        startConnect(token);
    }

    private static void startConnect(final String token) {
        final Context context = appContext;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String session = TextUtils.isEmpty(token) ? CloudService.getToken() : token;
                LinkedHashMap<String, DeviceInfo> devices = session == null ? null : LeCam.getDeviceList(session);
                if (devices == null) {
                    Logger.warn(TAG, "cloud not reachable");
                    Intent failed = new Intent("com.closeli.cotcloud.aws.videofailed");
                    failed.putExtra("com.closeli.cotcloud.aws.devid", "");
                    context.sendBroadcast(failed);
                    return;
                }
                Intent sync = new Intent(context, LinkService.class);
                sync.setAction(LinkService.ACTION_SYNC);
                sync.putExtra(LinkService.EXTRA_DEVICE_ID, PurchaseManager.CLOUD_STORAGE);
                context.startService(sync);
            }
        }, TAG);
        thread.start();
    }

    /** Turns reconnecting on or off; off also stops listening for the network. */
    public static synchronized void setReconnect(boolean enabled) {
        reconnect = enabled;
        if (!enabled && networkReceiver != null && appContext != null) {
            appContext.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
