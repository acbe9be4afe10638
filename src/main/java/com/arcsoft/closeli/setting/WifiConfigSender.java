/*
 * Sets where a camera records and reports the outcome by broadcast. send() queues an outer task on
 * a shared pool. That task checks that the stored session is still the current DeviceManager
 * session. It then runs the LeCam call as a second task so the wait for it can be bounded by
 * timeoutSeconds. Whatever happens, the outer task broadcasts the result with the camera id and
 * destination.
 */
package com.arcsoft.closeli.setting;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.esd.LeCam;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

/**
 * Tells a camera of the signed-in account where to record ("ArcSoftCloud" or a storage device's
 * id at storageIp) over the camera session, and answers with the SetRecordDevice broadcast (src,
 * ConfigResult, StorageDestination). A camera that does not answer within the timeout counts as
 * failed.
 */
public class WifiConfigSender {
    private static final String TAG = "WifiConfigSender";
    /**
     * Shared by every sender. A cached pool adds threads on demand, so the inner call submitted
     * from a running outer task gets its own thread instead of queueing behind it.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;
    private final String session;
    private final String srcId;
    private final String destination;
    private final String storageIp;
    private final int timeoutSeconds;

    public WifiConfigSender(Context context, String session, String srcId, String destination, String storageIp,
            int timeoutSeconds) {
        // The application context is kept so the broadcast can still be sent after the calling
        // screen has closed.
        this.context = context.getApplicationContext();
        this.session = session;
        this.srcId = srcId;
        this.destination = destination;
        this.storageIp = storageIp;
        this.timeoutSeconds = timeoutSeconds;
    }

    /** Sends the setting on its own thread. */
    public void send() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // A null session, or one that no longer matches DeviceManager.getSession(), skips
                // the call, so success stays false.
                if (session != null && session.equals(DeviceManager.getSession())) {
                    // The call runs as its own task so the get below can stop waiting after
                    // timeoutSeconds.
                    Future<Integer> answer = executor.submit(new Callable<Integer>() {
                        @Override
                        public Integer call() {
                            return Integer.valueOf(LeCam.setRecordDestination(session, srcId,
                                    destination, storageIp));
                        }
                    });
                    try {
                        // Only LeCam.OK counts as success. With timeoutSeconds 10, an answer after
                        // 12 s throws TimeoutException and ends in the catch, as does any
                        // exception from the call itself.
                        success = answer.get(timeoutSeconds, TimeUnit.SECONDS).intValue() == LeCam.OK;
                    } catch (Exception e) {
                        // cancel(true) interrupts the thread that is running the call.
                        answer.cancel(true);
                        Logger.warn(TAG, "no answer from " + srcId + ": " + e);
                    }
                }
                // The broadcast is sent in every case, including a skipped call and a timeout,
                // with ConfigResult false for both.
                Intent intent = new Intent("com.closeli.cotcloud.aws.SetRecordDevice");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", success);
                intent.putExtra("com.closeli.cotcloud.aws.StorageDestination", destination);
                context.sendBroadcast(intent);
            }
        });
    }
}
