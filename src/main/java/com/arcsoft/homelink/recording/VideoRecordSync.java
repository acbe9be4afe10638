/*
 * Brings one device's recording index in line with the cloud. claim must succeed before run,
 * because run never adds the device to the running set itself. run fetches the list through
 * PurchaseManager and runs one ChunkWriter per CHUNK_SIZE slice, one after another on the same
 * thread. Each writer stores its slice stamped with this sync's timestamp and broadcasts progress.
 * The last writer deletes the device's older rows and calls onSyncDone, which frees the device.
 */
package com.arcsoft.homelink.recording;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.homelink.database.RecordedVideoDao;
import com.arcsoft.homelink.entity.RecordVideoInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Brings the recording index of one device in line with the cloud: fetches the device's list
 * through the cloud client and hands it in chunks to ChunkWriter, which stores each chunk,
 * announces it, and after the last one removes the rows this sync did not see. Every row written
 * is stamped with this sync's timestamp. Only one sync per device runs at a time.
 */
public class VideoRecordSync implements Runnable {
    private static final String TAG = "VideoRecordSync";
    /** Records handed to one ChunkWriter. */
    static final int CHUNK_SIZE = 500;

    /**
     * Device ids with a sync in progress, shared by all instances and guarded by locking the set
     * itself; HashSet.add returning false is what refuses a second sync of the same device.
     */
    private static final Set<String> running = new HashSet<String>();

    final Context context;
    final String deviceId;
    final long timestamp;

    public VideoRecordSync(Context context, String deviceId) {
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        // Taken once at construction so every row of this sync carries the same value; the final
        // delete removes only rows whose sync_time is below it.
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
        // A null list means the fetch failed: the index stays untouched, listeners get the failure
        // broadcast, and the device is released so a later sync can start.
        if (videos == null) {
            Logger.warn(TAG, "no recording list for " + deviceId);
            Intent intent = new Intent("com.closeli.cotcloud.aws.videofailed");
            intent.putExtra("com.closeli.cotcloud.aws.devid", deviceId);
            context.sendBroadcast(intent);
            onSyncDone();
            return;
        }
        int total = videos.size();
        // An empty list still runs one last writer so the cleanup happens; since no row carries
        // this timestamp, all of the device's clips and photos are deleted.
        if (total == 0) {
            new ChunkWriter(this, videos, true, true).run();
            return;
        }
        // For example, 1200 records give the slices [0,500), [500,1000) and [1000,1200); only the
        // third has end == total, so only it is last.
        for (int pos = 0; pos < total; pos += CHUNK_SIZE) {
            int end = Math.min(pos + CHUNK_SIZE, total);
            new ChunkWriter(this, new ArrayList<RecordVideoInfo>(videos.subList(pos, end)), end == total, true).run();
        }
    }

    /** The last chunk is stored: the device is free for the next sync. */
    void onSyncDone() {
        synchronized (running) {
            running.remove(deviceId);
        }
        Logger.info(TAG, "sync done for " + deviceId);
    }

    static class ChunkWriter implements Runnable {

        ChunkWriter(VideoRecordSync outerTask,
                List videos, boolean isLast, boolean endWithSuccess) {
            this.outerTask = outerTask;
            this.videos = videos;
            this.isLast = isLast;
            this.endWithSuccess = endWithSuccess;
        }

        @Override
        public void run() {
            // insertMVPFileToDB
            Context context = this.outerTask.context;

            int totalCount = videos.size();
            int pos = 0;
            // Writes the chunk in slices of at most 100 rows, each in its own call; a chunk of 500
            // takes five slices.
            while (pos < totalCount) {
                int count = Math.min(pos + 100, totalCount);
                List batch = videos.subList(pos, count);
                boolean bRet = RecordedVideoDao.insertVideoBatch(context,
                        outerTask.deviceId, batch, outerTask.timestamp);

                if (bRet) {
                }

                pos = count;
            }

            // Only the result of this whole-chunk write decides whether the checknew broadcast
            // goes out.
            boolean success = RecordedVideoDao.insertVideos(context,
                    outerTask.deviceId, videos, outerTask.timestamp);

            if (success) {
                Intent intent = new Intent("com.closeli.cotcloud.aws.checknew");
                intent.putExtra("com.closeli.cotcloud.aws.devid",
                        outerTask.deviceId);
                context.sendBroadcast(intent);
            }

            Logger.debug("VideoRecordToDBTask", "insertMVPFileToDB: isLast="
                    + isLast + ", endWithSuccess=" + endWithSuccess);
            // run always passes endWithSuccess as true, so the last chunk cleans up and announces
            // completion, and each earlier chunk announces a change.
            if (isLast && endWithSuccess) {
                int deleted = RecordedVideoDao.deleteMissingVideos(
                        outerTask.context, outerTask.deviceId, outerTask.timestamp);
                Logger.info("VideoRecordToDBTask", "deleteNoExistsRecordedVideo: " + deleted + " m_TimeStamp : " + outerTask.timestamp);
                deleted = RecordedVideoDao.deleteMissingPhotos(
                        outerTask.context, outerTask.deviceId, outerTask.timestamp);
                Logger.info("VideoRecordToDBTask", "deleteNoExistsRecordedPhoto: " + deleted + " m_TimeStamp : " + outerTask.timestamp);
                    Intent intent = new Intent(
                            "com.closeli.cotcloud.aws.videocompleted");
                    intent.putExtra("com.closeli.cotcloud.aws.devid",
                            outerTask.deviceId);
                    context.sendBroadcast(intent);
            }
            else {
                Intent intent = new Intent(
                        "com.closeli.cotcloud.aws.videochanged");
                intent.putExtra("com.closeli.cotcloud.aws.devid",
                        outerTask.deviceId);
                context.sendBroadcast(intent);
            }

            // Because the device is released only here, it stays claimed until the last chunk is
            // written and cleaned up.
            if (isLast) {
                outerTask.onSyncDone();
            }
        }

        final VideoRecordSync outerTask;
        final List videos;
        final boolean isLast;
        final boolean endWithSuccess;

    }
}
