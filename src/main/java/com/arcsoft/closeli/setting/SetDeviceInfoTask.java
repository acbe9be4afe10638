/*
 * Configures a newly found camera by running three camera calls in order on a shared pool and
 * reporting the outcome as a broadcast. An outer task waits for an inner one with a time limit, so
 * send returns at once and a camera that never answers still produces a result. Only when all
 * three calls return OK does ConfigResult come out true; any failure, timeout or exception reports
 * false.
 */
package com.arcsoft.closeli.setting;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.esd.LeCam;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Sets up a new camera over the camera session in one go: its device password, the account it
 * reports to (which it joins) and where it records. Answers with the SetDeviceInfo broadcast
 * (src, ConfigResult); a camera that does not answer within the timeout counts as failed.
 */
public class SetDeviceInfoTask {
    private static final String TAG = "SetDeviceInfoTask";
    /**
     * One cached pool for every task; a send takes two threads, the waiting task and the worker it
     * waits on.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;
    private final String session;
    private final String deviceKey;
    private final String devicePassword;
    private final String username;
    private final String accountPassword;
    private final String destination;
    private final String storageIp;
    private final int timeoutSeconds;

    public SetDeviceInfoTask(Context context, String session, String deviceKey, String devicePassword,
            String username, String accountPassword, String destination, String storageIp, int timeoutSeconds) {
        // The application context is kept, so a task that outlives the screen that started it does
        // not hold that screen.
        this.context = context.getApplicationContext();
        this.session = session;
        this.deviceKey = deviceKey;
        this.devicePassword = devicePassword;
        this.username = username;
        this.accountPassword = accountPassword;
        this.destination = destination;
        this.storageIp = storageIp;
        this.timeoutSeconds = timeoutSeconds;
    }

    /** Sends the settings on their own thread. */
    public void send() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each step runs only after the previous one returned OK, so the code returned is
                // the first failure's or OK from the last step.
                Future<Integer> answer = executor.submit(new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        int code = LeCam.setDevicePassword(session, deviceKey, devicePassword);
                        if (code == LeCam.OK) {
                            code = LeCam.setDeviceAccount(session, deviceKey, username, accountPassword);
                        }
                        if (code == LeCam.OK) {
                            code = LeCam.setRecordDestination(session, deviceKey, destination, storageIp);
                        }
                        return Integer.valueOf(code);
                    }
                });
                int code;
                try {
                    // A timeout, an interrupt or an exception thrown inside the worker all land in
                    // the catch; with a timeout of zero, a worker that has not already finished
                    // fails at once.
                    code = answer.get(timeoutSeconds, TimeUnit.SECONDS).intValue();
                } catch (Exception e) {
                    // The late result, if any, is dropped; the worker is asked to stop through an
                    // interrupt.
                    answer.cancel(true);
                    code = LeCam.ERR_CAMERA_OFFLINE;
                }
                Logger.info(TAG, "device info of " + deviceKey + ": " + code);
                LeCam.Camera camera = LeCam.getCamera(deviceKey);
                Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceInfo");
                // The camera's srcId when the camera is known, otherwise the device key as given,
                // so listeners matching on src may see either form.
                intent.putExtra("com.closeli.cotcloud.aws.src", camera == null ? deviceKey : camera.srcId);
                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", code == LeCam.OK);
                context.sendBroadcast(intent);
            }
        });
    }
}
