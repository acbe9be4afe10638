package com.arcsoft.closeli.discovery;

import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.esd.DeviceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * The wait for a camera being added: asks the account's camera list again and again until it
 * holds the camera (the one whose id the page already heard of, else one that was not in the list
 * when the wait began), then gives the page its id and name and puts the camera on the shared
 * camera list, so that a later wait ("add another camera") does not take it for a new one. The
 * camera check starts once the camera is also online; the page's camera listener starts it when
 * the camera comes online later. Cancelled by the page's timeout and when the page closes.
 */
class CameraWaitTask extends BackgroundTask<Void, Void, DeviceInfo> {
    private static final String TAG = "CameraWaitTask";
    private static final long POLL_INTERVAL_MILLIS = 3000L;

    final SetUpHorizontalPage page;

    CameraWaitTask(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    protected DeviceInfo doInBackground(Void... params) {
        ArrayList<CameraInfo> known = this.page.cameraList;
        while (!Thread.currentThread().isInterrupted()) {
            LinkedHashMap<String, DeviceInfo> devices = PurchaseManager.getDeviceList(true);
            if (devices != null) {
                for (DeviceInfo info : devices.values()) {
                    if (info != null && isAddedCamera(info, known)) {
                        return info;
                    }
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private boolean isAddedCamera(DeviceInfo info, ArrayList<CameraInfo> known) {
        String heard = this.page.sourceId;
        if (!TextUtils.isEmpty(heard)) {
            return info.sDeviceID.equalsIgnoreCase(heard);
        }
        if (known == null) {
            return false;
        }
        for (CameraInfo camera : known) {
            if (camera.getSrcId().equalsIgnoreCase(info.sDeviceID)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(DeviceInfo info) {
        if (this.page.backgroundTask == this) {
            this.page.backgroundTask = null;
        }
        if (info == null || this.page.finishing || !this.page.isCameraReady) {
            return;
        }
        if (TextUtils.isEmpty(this.page.sourceId)) {
            this.page.sourceId = info.sDeviceID;
        }
        this.page.deviceName = TextUtils.isEmpty(info.sDeviceName) ? info.sDeviceID : info.sDeviceName;
        if (!this.page.timeZoneSelected) {
            this.page.timeZoneId = TimeZone.getDefault().getID();
        }
        Logger.info(TAG, "camera " + this.page.sourceId + " is on the account as " + this.page.deviceName);
        CameraInfo camera = new CameraInfo(CloudService.username, 1000);
        camera.setSrcId(info.sDeviceID);
        camera.setDeviceName(info.sDeviceName);
        camera.setOwner(info.sOwner);
        camera.setOnline(info.bOnline);
        CameraManager.getInstance().addCamera(camera);
        if (DeviceManager.isOnline(this.page.sourceId)) {
            this.page.handler.removeMessages(4);
            this.page.startCheckCamera();
        }
    }
}
