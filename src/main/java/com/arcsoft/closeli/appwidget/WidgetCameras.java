package com.arcsoft.closeli.appwidget;

import android.content.Context;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.database.AccountDatabase;
import com.arcsoft.closeli.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras the widgets may show: the signed-in account's list while the app holds it, else the
 * list stored on the phone for the last account that signed in.
 */
class WidgetCameras {
    static String getAccount(Context context) {
        return PreferenceStore.getInstance(context, "GeneralInfo").getString("com.closeli.cotcloud.aws.username", "");
    }

    static List<CameraInfo> getCameras(Context context) {
        List<CameraInfo> cameras = new ArrayList<CameraInfo>(CameraManager.getInstance().getCameraList());
        if (cameras.isEmpty()) {
            cameras.addAll(AccountDatabase.queryCameras(context.getContentResolver(), getAccount(context)));
        }
        return cameras;
    }

    /** The widget state of a camera: 1 on, 4 off. */
    static int stateOf(CameraInfo camera) {
        return camera.isTurnedOn() ? CameraInfo.STATUS_ON : CameraInfo.STATUS_OFF;
    }
}
