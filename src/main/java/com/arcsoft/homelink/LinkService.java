package com.arcsoft.homelink;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.homelink.recording.VideoRecordSync;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background link to the recordings: started with the app, it keeps running while the app
 * wants it, and syncs a device's recording index (VideoRecordSync) each time it is started with
 * ACTION_SYNC and the device id. Syncs run one after another on its own thread.
 */
public class LinkService extends Service {
    public static final String ACTION_SYNC = "com.closeli.cotcloud.aws.SyncRecordedVideos";
    public static final String EXTRA_DEVICE_ID = "com.closeli.cotcloud.aws.devid";

    private ExecutorService worker;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SYNC.equals(intent.getAction())) {
            String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            if (!TextUtils.isEmpty(deviceId)) {
                VideoRecordSync sync = new VideoRecordSync(this, deviceId);
                if (sync.claim()) {
                    worker.execute(sync);
                } else {
                    Logger.info("LinkService", "a sync of " + deviceId + " is already running");
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
