package com.arcsoft.homelink.recording;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.homelink.entity.RecordVideoInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Brings the recording index of one device in line with the cloud: fetches the device's list
 * through the cloud client and hands it in chunks to VideoRecordSync$1, which stores each chunk,
 * announces it, and after the last one removes the rows this sync did not see. Every row written
 * is stamped with this sync's timestamp. Only one sync per device runs at a time.
 */
public class VideoRecordSync implements Runnable {
    private static final String TAG = "VideoRecordSync";
    /** Records handed to one VideoRecordSync$1. */
    static final int CHUNK_SIZE = 500;

    private static final Set<String> running = new HashSet<String>();

    final Context context;
    final String deviceId;
    final long timestamp;

    public VideoRecordSync(Context context, String deviceId) {
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        this.timestamp = System.currentTimeMillis();
    }

    /** Claims the device for this sync; false when a sync of the device is already running. */
    public boolean claim() {
        synchronized (running) {
            return running.add(deviceId);
        }
    }

    @Override
    public void run() {
        List<RecordVideoInfo> videos = PurchaseManager.getRecordings(deviceId);
        if (videos == null) {
            Logger.warn(TAG, "no recording list for " + deviceId);
            Intent intent = new Intent("com.closeli.cotcloud.aws.videofailed");
            intent.putExtra("com.closeli.cotcloud.aws.devid", deviceId);
            context.sendBroadcast(intent);
            onSyncDone();
            return;
        }
        int total = videos.size();
        if (total == 0) {
            new VideoRecordSync$1(this, videos, true, true).run();
            return;
        }
        for (int pos = 0; pos < total; pos += CHUNK_SIZE) {
            int end = Math.min(pos + CHUNK_SIZE, total);
            new VideoRecordSync$1(this, new ArrayList<RecordVideoInfo>(videos.subList(pos, end)), end == total, true).run();
        }
    }

    /** The last chunk is stored: the device is free for the next sync. */
    void onSyncDone() {
        synchronized (running) {
            running.remove(deviceId);
        }
        Logger.info(TAG, "sync done for " + deviceId);
    }
}
