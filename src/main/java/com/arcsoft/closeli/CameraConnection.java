package com.arcsoft.closeli;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.arcsoft.esd.LeCam;

import java.util.Locale;

/**
 * Finds a camera on the local network and reports its address. With a camera id, the camera is
 * looked up among the cameras that answer on the LAN; with an empty id, the phone is on the
 * camera's own access point and the camera is that network's gateway. Calls come on the main
 * thread.
 */
public class CameraConnection {
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_STOPPED = 4;

    /** Told how the connection goes. */
    public interface Callback {
        void onStatusChange(int status);

        void onGetCameraIp(String ip);
    }

    private final String srcId;
    private final Context context;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private int status = STATUS_STOPPED;

    public CameraConnection(String srcId, Context context, Callback callback) {
        this.srcId = srcId;
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        report(STATUS_CONNECTING, null);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = TextUtils.isEmpty(srcId) ? getGatewayAddress() : LeCam.findLanAddress(srcId);
                if (TextUtils.isEmpty(ip)) {
                    report(STATUS_FAILED, null);
                } else {
                    report(STATUS_CONNECTED, ip);
                }
            }
        }, "CameraConnection");
        thread.start();
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        status = STATUS_STOPPED;
    }

    public int getStatus() {
        return status;
    }

    private String getGatewayAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wifi == null ? null : wifi.getDhcpInfo();
        if (info == null || info.gateway == 0) {
            return null;
        }
        int g = info.gateway;
        return String.format(Locale.US, "%d.%d.%d.%d", g & 0xff, (g >> 8) & 0xff, (g >> 16) & 0xff, (g >> 24) & 0xff);
    }

    private void report(final int newStatus, final String ip) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                status = newStatus;
                callback.onStatusChange(newStatus);
                if (ip != null) {
                    callback.onGetCameraIp(ip);
                }
            }
        });
    }
}
