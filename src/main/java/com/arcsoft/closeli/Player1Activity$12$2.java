/*
 * Runnable that fetches a fresh device list from PurchaseManager and compares the player's camera
 * src ID with each entry's sDeviceID, ignoring case. A match only logs that the camera still
 * exists. A finished scan with no match marks the activity closing, broadcasts a delete-camera
 * intent for that src ID and finishes the activity. The message field is used only in the log
 * line.
 */
package com.arcsoft.closeli;

import android.content.Intent;

import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.esd.DeviceInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;

class Player1Activity$12$2 implements Runnable {
    final Player1Activity$12 outer;
    final String message;

    Player1Activity$12$2(Player1Activity$12 outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    // Closes the player when the current camera is no longer listed on the cloud.
    @Override
    public void run() {
        try {
            // A null list skips the whole check and leaves the player open.
            LinkedHashMap<String, DeviceInfo> devices = PurchaseManager.getDeviceList(true);
            if (devices != null) {
                Iterator<DeviceInfo> iterator = devices.values().iterator();
                // Each pass takes one device, and the loop condition exits on the first match.
                // Reaching the else branch therefore means no entry matched, which includes an
                // empty map.
                do {
                    if (iterator.hasNext()) {
                    } else {
                        // isClosing stops a second close when another path, such as the
                        // close-activities broadcast, has already started one. It is set before
                        // the broadcast and finish.
                        if (this.outer.activity.isClosing) {
                            return;
                        }
                        this.outer.activity.isClosing = true;
                        this.outer.activity.cameraAvailable = false;
                        Logger.info("Player1Activity", "remove camera by xmpp message: " + this.message);
                        Intent intent = new Intent("com.closeli.cotcloud.aws.DeleteCamera");
                        intent.putExtra("com.closeli.cotcloud.aws.src", this.outer.activity.cameraInfo.getSrcId());
                        intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
                        this.outer.activity.sendBroadcast(intent);
                        this.outer.activity.finish();
                        return;
                    }
                } while(!this.outer.activity.cameraInfo.getSrcId().equalsIgnoreCase(iterator.next().sDeviceID));
                Logger.info("Player1Activity", "current device still exist on cloud: " + this.outer.activity.cameraInfo.getDeviceName());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
