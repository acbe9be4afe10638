/*
 * Looks up a device's recorded items as a cursor, then opens a viewer for the host page's selected
 * record. doInBackground runs loadCursor and onPostExecute passes its result to handleCursor. All
 * inputs, such as filter, type, ids and the selected record, are read from the host page, and
 * results such as URL and name lists or the transition flag are written back to it. A HongTu
 * type-4 record opens the photo viewer. Other records open the video player with either the local
 * file or the remote URL.
 */
package com.arcsoft.closeli.ui;

import android.content.Intent;
import android.database.Cursor;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.VideoViewActivity;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.utils.BackgroundTask;

class RecordedVideosTask extends BackgroundTask {

    /**
     * Supplies the query parameters and the selected record, and receives the lists read from the
     * cursor.
     */
    final RecordedVideosPage host;

    RecordedVideosTask(RecordedVideosPage host) {
        this.host = host;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are ignored; the query depends only on host fields.
        return loadCursor();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleCursor((Cursor)result);
    }

    /**
     * Four queries are possible. When filtered is set, the query is keyed by macId as well as
     * deviceId, and a type of -1 means no type argument is passed.
     */
    protected Cursor loadCursor(Void... params) {
        Cursor cursor;
        if (!host.filtered) {
            if (host.type == -1) {
                cursor = com.arcsoft.homelink.core.HomelinkInit.queryRecords(host.activity, host.deviceId);
            }
            else {
                cursor = com.arcsoft.homelink.core.HomelinkInit.queryRecords(host.activity, host.deviceId, host.type);
            }
        }
        else {
            if (host.type == -1) {
                cursor = com.arcsoft.homelink.core.HomelinkInit.queryRecordsByMac(host.activity, host.deviceId, host.macId);
            }
            else {
                cursor = com.arcsoft.homelink.core.HomelinkInit.queryRecordsByMac(host.activity, host.deviceId, host.macId, host.type);
            }
        }
        return cursor;
    }

    protected void handleCursor(Cursor cursor) {
        // A null cursor starts no activity and only clears the host's transitToNextView.
        if (cursor != null) {
            // HongTu records of type 4 are shown in the photo viewer
            if ((AppConfig.productType == ProductType.HongTu) && (host.type == 4)) {
                // photoUrls is stored on the host before it is passed to the viewer.
                host.photoUrls = host.readPhotoUrls(cursor);
                String playUrl = com.arcsoft.homelink.database.RecordedVideoDao.getPlayUrl(
                        CloudService.getToken(), host.videoRecord, true);
                Intent rIntent = new Intent();
                rIntent.putStringArrayListExtra("com.closeli.cotcloud.aws.HongtuShowPhotoUrls", host.photoUrls);
                // The current-position extra carries the play URL, not an index.
                rIntent.putExtra("com.closeli.cotcloud.aws.HongtuShowPhotoCurrentPosition", playUrl);
                rIntent.putExtra("com.closeli.cotcloud.aws.HongtuShowPhotoDate", host.photoDate);
                rIntent.putExtra("com.closeli.cotcloud.aws.src", host.mediaSource.getSrcId());
                rIntent.putExtra("com.closeli.cotcloud.aws.HongtuShowPhotoRecordVideoInfo", host.videoRecord);
                rIntent.setClass(host.activity, ShowHongtuPhotoActivity.class);
                host.activity.startActivity(rIntent);
            }
            else {
                host.videoNames = host.readVideoNames(cursor);
                String playUrl = com.arcsoft.homelink.database.RecordedVideoDao.getPlayUrl(
                        CloudService.getToken(), host.videoRecord, true);
                // Whether the play URL is already downloaded decides between the local and remote
                // launch.
                boolean bDownloaded = host.fileChecker.isDownloaded(playUrl);
                if (bDownloaded) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("com.closeli.cotcloud.aws.userdeftype", 2);
                    mIntent.putExtra("com.closeli.cotcloud.aws.path", host.localFile.path);
                    Logger.debug("RecordedVideosPage", "path1: " + host.localFile.path);
                    // Without a videoRecord, the title falls back to the local file's, itemId and
                    // startTime stay 0, and the download server extra is left out.
                    String title = host.localFile.title;
                    long itemId = 0;
                    long startTime = 0;
                    if (host.videoRecord != null) {
                        title = host.videoRecord.getTitle();
                        itemId = host.videoRecord.getItemId();
                        startTime = host.videoRecord.getStartTime();
                        mIntent.putExtra("com.closeli.cotcloud.aws.downloadserver",
                                host.videoRecord.getServer());
                    }
                    mIntent.putExtra("com.closeli.cotcloud.aws.Title", title);
                    mIntent.putExtra("com.closeli.cotcloud.aws.itemid", itemId);
                    mIntent.putExtra("com.closeli.cotcloud.aws.macid", host.macId);
                    mIntent.putExtra("com.closeli.cotcloud.aws.starttime", startTime);
                    mIntent.putExtra("thumb_bitmap", host.thumbBitmap);
                    mIntent.putStringArrayListExtra("recordedvideos_name", host.videoNames);
                    mIntent.putExtra("download_flag", bDownloaded);
                    mIntent.putExtra("com.closeli.cotcloud.aws.DownloadUrl", playUrl);
                    mIntent.setClass(host.activity, VideoViewActivity.class);
                    host.activity.startActivity(mIntent);
                }
                else {
                    // Only the remote branch records the play event.
                    StatsTracker.track(com.arcsoft.closeli.analytics.StatsEvent.PlayRecordedVideo, StatsStep.Step1);
                    Intent mIntent = new Intent();
                    // This branch reads host.videoRecord without a check, so it must be set
                    // whenever the file is not downloaded.
                    mIntent.putExtra("com.closeli.cotcloud.aws.src", host.videoRecord.getSrcId());
                    mIntent.putExtra("com.closeli.cotcloud.aws.path", host.videoRecord.getUrl());
                    Logger.debug("RecordedVideosPage", "path2: " + host.videoRecord.getUrl());
                    mIntent.putStringArrayListExtra("recordedvideos_name", host.videoNames);
                    mIntent.putExtra("com.closeli.cotcloud.aws.isnasvideo", true);
                    mIntent.putExtra("com.closeli.cotcloud.aws.iscloud", host.cloud);
                    mIntent.putExtra("record_downingpause", host.downingPause);
                    mIntent.putExtra("com.closeli.cotcloud.aws.Title", host.videoRecord.getTitle());
                    mIntent.putExtra("thumb_bitmap", host.thumbBitmap);
                    mIntent.putExtra("download_flag", bDownloaded);
                    mIntent.putExtra("com.closeli.cotcloud.aws.DownloadUrl", playUrl);
                    mIntent.putExtra("com.closeli.cotcloud.aws.downloadserver",
                            host.videoRecord.getServer());
                    mIntent.putExtra("com.closeli.cotcloud.aws.macid", host.macId);
                    mIntent.setClass(host.activity, VideoViewActivity.class);
                    host.activity.startActivity(mIntent);
                }
            }
        }
        else {
            // This tells the host that no viewer was opened for this selection.
            host.transitToNextView = false;
            Logger.debug("RecordedVideosPage", "cursor=null, transitToNextView="
                    + host.transitToNextView);
        }
    }
}
