package com.arcsoft.closeli.utils;

import android.content.Context;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ProductType;
import com.closeli.cotcloud.aws.R;

/** Wi-Fi names that belong to the product's cameras. */
public class WifiUtils {
    /**
     * The start of the network name that a camera of the product opens while it waits to be set
     * up (for example "IPCAM-1A2B"). The user joins that network for a LAN setup, and the Wi-Fi
     * list for the camera leaves it out. Products other than this build's have none.
     */
    public static String getCameraSsid(Context context, ProductType product) {
        if (product != AppConfig.productType) {
            return null;
        }
        return context.getString(R.string.camera_wifi_prefix);
    }
}
