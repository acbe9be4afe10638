package com.arcsoft.closeli.discovery;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.esd.LeCam;

import java.util.ArrayList;
import java.util.List;

/**
 * The LAN side of camera setup: searches the phone's network for cameras (or storage devices),
 * asks a camera which Wi-Fi networks it sees, and sends a camera the account it reports to and
 * where it records. Every request runs on its own thread. A search answers through its
 * {@link DeviceDiscoveryCallback}; the others answer with broadcasts: GetWifiInfoCompleted
 * (WifiInfoList, IpAddress), SetAccountInfo and SetRecordDevice (src, ConfigResult,
 * StorageDestination).
 */
public class DeviceSearcher {
    private static final String TAG = "DeviceSearcher";

    private volatile Thread searchThread;

    public DeviceSearcher() {
    }

    /**
     * Searches for cameras, or with nas for storage devices. The probe carries the account:
     * cameras bound to another account keep quiet, those bound to this one say so.
     */
    public void startSearch(final DeviceDiscoveryCallback callback, final String username, String password,
            final boolean nas) {
        stop();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                search(callback, username, nas);
            }
        }, "DeviceSearch");
        searchThread = thread;
        thread.start();
    }

    private void search(DeviceDiscoveryCallback callback, String username, boolean nas) {
        Thread self = Thread.currentThread();
        if (!nas) {
            List<LeCam.Camera> cameras = LeCam.getLanCameras();
            for (LeCam.Camera camera : cameras) {
                if (searchThread != self) {
                    return;
                }
                String owner = camera.owner;
                if (owner != null && (username == null || !owner.equalsIgnoreCase(username))) {
                    continue;
                }
                callback.onDeviceFound(new PeerEvent(camera.srcId, camera.name, camera.lanIp, camera.model,
                        LeCam.lanStreamAddress(camera), owner));
            }
        }
        if (nas) {
            for (LeCam.Storage storage : LeCam.getLanStorage()) {
                if (searchThread != self) {
                    return;
                }
                callback.onNasFound(new PeerEvent(storage.id, storage.name, storage.lanIp, storage.model, null, null));
            }
        }
        if (searchThread == self) {
            searchThread = null;
            callback.onSearchFinished();
        }
    }

    /** Stops a search that runs; it reports nothing more. */
    public void stop() {
        searchThread = null;
    }

    /** Asks the camera at ip which Wi-Fi networks it sees; answered by GetWifiInfoCompleted. */
    public void requestWifiList(Context context, final String ipAddress) {
        final Context appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<LeCam.WifiNetwork> networks = LeCam.lanGetWifiList(ipAddress);
                Intent intent = new Intent("com.closeli.cotcloud.aws.GetWifiInfoCompleted");
                intent.putExtra("com.closeli.cotcloud.aws.IpAddress", ipAddress);
                if (networks != null) {
                    ArrayList<DiscoveryMessage.WifiInfo> list = new ArrayList<DiscoveryMessage.WifiInfo>();
                    for (LeCam.WifiNetwork network : networks) {
                        DiscoveryMessage.WifiInfo info = new DiscoveryMessage.WifiInfo();
                        info.ssid = network.ssid;
                        info.bssid = network.bssid;
                        info.capabilities = network.capabilities;
                        info.signalLevel = network.level;
                        info.connected = network.connected ? 1 : 0;
                        list.add(info);
                    }
                    intent.putExtra("com.closeli.cotcloud.aws.WifiInfoList", list);
                }
                Logger.info(TAG, "wifi list of " + ipAddress + ": " + (networks == null ? "no answer" : networks.size()));
                appContext.sendBroadcast(intent);
            }
        }, "WifiListRequest");
        thread.start();
    }

    /** Sends the camera at ip (config service at port) the account it reports to; answered by SetAccountInfo. */
    public void sendAccountSetting(final String srcId, final String ipAddress, int port, final AccountCredentials account) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = LeCam.lanSetAccount(srcId, ipAddress, account.username, account.password);
                Logger.info(TAG, "account to " + srcId + ": " + code);
                Intent intent = new Intent("com.closeli.cotcloud.aws.SetAccountInfo");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", code == LeCam.OK);
                broadcast(intent);
            }
        }, "AccountSetting");
        thread.start();
    }

    /** Tells the camera at ip where to record; answered by SetRecordDevice. */
    public void sendStorageSetting(final String srcId, final String ipAddress, int port, final StorageTarget target) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = LeCam.lanSetStorage(srcId, ipAddress, target.destination, target.ipAddress);
                Logger.info(TAG, "storage " + target.destination + " to " + srcId + ": " + code);
                Intent intent = new Intent("com.closeli.cotcloud.aws.SetRecordDevice");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", code == LeCam.OK);
                intent.putExtra("com.closeli.cotcloud.aws.StorageDestination", target.destination);
                broadcast(intent);
            }
        }, "StorageSetting");
        thread.start();
    }

    private static void broadcast(Intent intent) {
        Context context = IPCamApplication.getContext();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
