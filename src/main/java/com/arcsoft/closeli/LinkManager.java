package com.arcsoft.closeli;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.homelink.core.HomelinkInit;

/**
 * Sends recordings-link requests to the link service. Both requests bring the device's recording
 * index in line with the cloud; the sync broadcasts videochanged / videocompleted / checknew (or
 * videofailed) with the device id when done.
 */
public class LinkManager {

    private LinkManager() {
    }

    public static void send(Link link) {
        Context context = IPCamApplication.getContext();
        if (context == null || link == null || TextUtils.isEmpty(link.deviceId)) {
            Logger.warn("LinkManager", "cannot send link request");
            return;
        }
        switch (link.command) {
            case Link.getVideoChanged:
            case Link.getVideoLastTimestamp:
                HomelinkInit.requestSync(context, link.deviceId);
                break;
            default:
                Logger.warn("LinkManager", "unknown link command " + link.command);
                break;
        }
    }
}
