package com.arcsoft.closeli.setting;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.esd.LeCam;

/**
 * Gives a camera that has none a device password and adds it to the session's account with that
 * password. Answers with the SetDeviceInfo broadcast (src, ConfigResult).
 */
public class SetDevicePasswordTask {
    private static final String TAG = "SetDevicePasswordTask";

    private final Context context;
    private final String session;
    private final String deviceKey;
    private final String password;

    public SetDevicePasswordTask(Context context, String session, String deviceKey, String password) {
        this.context = context.getApplicationContext();
        this.session = session;
        this.deviceKey = deviceKey;
        this.password = password;
    }

    /** Sends the password on its own thread. */
    public void send() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = LeCam.setDevicePassword(session, deviceKey, password);
                if (code == LeCam.OK) {
                    code = LeCam.addDevice(session, deviceKey, password);
                }
                Logger.info(TAG, "password of " + deviceKey + ": " + code);
                LeCam.Camera camera = LeCam.getCamera(deviceKey);
                Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceInfo");
                intent.putExtra("com.closeli.cotcloud.aws.src", camera == null ? deviceKey : camera.srcId);
                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", code == LeCam.OK);
                context.sendBroadcast(intent);
            }
        }, TAG);
        thread.start();
    }
}
