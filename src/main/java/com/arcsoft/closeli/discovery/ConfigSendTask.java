package com.arcsoft.closeli.discovery;

import android.app.Activity;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.esd.LeCam;

/**
 * Sends one camera on the LAN the Wi-Fi network to join and the account to report to, and
 * answers with the SetWifiAccountCompleted broadcast (src, Title, ConfigResult). Run it on its own
 * thread.
 */
public class ConfigSendTask implements Runnable {
    private static final String TAG = "ConfigSendTask";

    private final Activity activity;
    private final String ipAddress;
    private final int port;
    private final CloudAuthRequest request;
    private final String srcId;
    private final String name;

    public ConfigSendTask(Activity activity, String ipAddress, int port, CloudAuthRequest request, String srcId,
            String name) {
        this.activity = activity;
        this.ipAddress = ipAddress;
        this.port = port;
        this.request = request;
        this.srcId = srcId;
        this.name = name;
    }

    @Override
    public void run() {
        int code = LeCam.lanSetWifi(srcId, ipAddress, request.ssid, request.wifiPassword, request.username,
                request.password);
        Logger.info(TAG, "wifi " + request.ssid + " to " + srcId + " at " + ipAddress + ":" + port + ": " + code);
        Intent intent = new Intent("com.closeli.cotcloud.aws.SetWifiAccountCompleted");
        intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
        intent.putExtra("com.closeli.cotcloud.aws.Title", name);
        intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", code == LeCam.OK);
        activity.getApplicationContext().sendBroadcast(intent);
    }
}
