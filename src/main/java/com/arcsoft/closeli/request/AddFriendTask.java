package com.arcsoft.closeli.request;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

/**
 * Adds a camera to the signed-in account by its id and device password. The answer is the
 * AddFriend broadcast (src, devicename, ConfigResult, NeedSetPassword, NeedCheckAccount,
 * ConfigMessage); once a camera is added, whether it has taken the account is answered by the
 * SetAccountInfo broadcast (src, ConfigResult).
 */
public class AddFriendTask {
    private static final String TAG = "AddFriendTask";

    private final Context context;
    private final String session;
    private final String deviceId;
    private final String password;

    public AddFriendTask(Context context, String session, String deviceId, String password) {
        this.context = context.getApplicationContext();
        this.session = session;
        this.deviceId = deviceId;
        this.password = password;
    }

    /** Sends the request on its own thread. */
    public void send() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, TAG);
        thread.start();
    }

    private void execute() {
        int code = LeCam.addDevice(session, deviceId, password);
        Logger.info(TAG, "add " + deviceId + ": " + code);
        LeCam.Camera camera = LeCam.getCamera(deviceId);
        String srcId = camera == null ? deviceId : camera.srcId;
        Intent intent = new Intent("com.closeli.cotcloud.aws.AddFriend");
        intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
        intent.putExtra("com.closeli.cotcloud.aws.devicename", camera == null ? null : camera.name);
        intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", code == LeCam.OK);
        intent.putExtra("com.closeli.cotcloud.aws.NeedSetPassword", code == LeCam.ERR_NEED_DEVICE_PASSWORD);
        intent.putExtra("com.closeli.cotcloud.aws.NeedCheckAccount", true);
        String message = messageFor(code);
        if (message != null) {
            intent.putExtra("com.closeli.cotcloud.aws.ConfigMessage", message);
        }
        context.sendBroadcast(intent);
        if (code != LeCam.OK) {
            return;
        }
        // The cloud hands the account to the added camera: it has taken it once it is on line
        // among the session's cameras.
        boolean onAccount = false;
        for (LeCam.Camera peer : LeCam.getPeerCameras()) {
            if (peer.srcId.equalsIgnoreCase(srcId)) {
                onAccount = peer.online;
            }
        }
        Intent accountIntent = new Intent("com.closeli.cotcloud.aws.SetAccountInfo");
        accountIntent.putExtra("com.closeli.cotcloud.aws.src", srcId);
        accountIntent.putExtra("com.closeli.cotcloud.aws.ConfigResult", onAccount);
        context.sendBroadcast(accountIntent);
    }

    private String messageFor(int code) {
        switch (code) {
            case LeCam.ERR_DEVICE_NOT_FOUND:
                return context.getString(R.string.invalid_device_id);
            case LeCam.ERR_DEVICE_PASSWORD:
                return context.getString(R.string.invalid_password);
            case LeCam.ERR_DEVICE_BOUND:
                return context.getString(R.string.already_registered);
            default:
                return null;
        }
    }
}
