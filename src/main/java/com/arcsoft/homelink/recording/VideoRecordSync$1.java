package com.arcsoft.homelink.recording;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.homelink.database.RecordedVideoDao;

import java.util.List;

/**
 * Writes one device's recorded video list to the database, broadcasts the change, and on the last
 * chunk runs the final cleanup.
 */
class VideoRecordSync$1 implements Runnable {

	VideoRecordSync$1(VideoRecordSync videorecordsync,
			List list, boolean flag, boolean flag1) {
		this.outerTask = videorecordsync;
		videos = list;
		isLast = flag;
		endWithSuccess = flag1;
	}

	@Override
	public void run() {
		// insertMVPFileToDB
		Context context = this.outerTask.context;

		int totalCount = videos.size();
		int pos = 0;
		// Inserts in slices of at most 100. For example, 250 videos become 0-100, 100-200 and
		// 200-250. An empty list skips the loop.
		while (pos < totalCount) {
			int count = Math.min(pos + 100, totalCount);
			List list = videos.subList(pos, count);
			boolean bRet = RecordedVideoDao.insertVideoBatch(context,
					outerTask.deviceId, list, outerTask.timestamp);

			if (bRet) {
			}

			pos = count;
		}

		boolean success = RecordedVideoDao.insertVideos(context,
				outerTask.deviceId, videos, outerTask.timestamp);

		if (success) {
			Intent localIntent = new Intent("com.closeli.cotcloud.aws.checknew");
			localIntent.putExtra("com.closeli.cotcloud.aws.devid",
					outerTask.deviceId);
			context.sendBroadcast(localIntent);
		}

		Logger.debug("VideoRecordToDBTask", "insertMVPFileToDB: isLast="
				+ isLast + ", endWithSuccess=" + endWithSuccess);
		// Missing videos and photos are removed only after the last chunk of a sync that
		// succeeded. Every other case only announces a change.
		if (isLast && endWithSuccess) {
			int deleted = RecordedVideoDao.deleteMissingVideos(
					outerTask.context, outerTask.deviceId, outerTask.timestamp);
			Logger.info("VideoRecordToDBTask", "deleteNoExistsRecordedVideo: " + deleted + " m_TimeStamp : " + outerTask.timestamp);
			deleted = RecordedVideoDao.deleteMissingPhotos(
					outerTask.context, outerTask.deviceId, outerTask.timestamp);
			Logger.info("VideoRecordToDBTask", "deleteNoExistsRecordedPhoto: " + deleted + " m_TimeStamp : " + outerTask.timestamp);
				Intent localIntent = new Intent(
						"com.closeli.cotcloud.aws.videocompleted");
				localIntent.putExtra("com.closeli.cotcloud.aws.devid",
						outerTask.deviceId);
				context.sendBroadcast(localIntent);
		}
		else {
			Intent localIntent = new Intent(
					"com.closeli.cotcloud.aws.videochanged");
			localIntent.putExtra("com.closeli.cotcloud.aws.devid",
					outerTask.deviceId);
			context.sendBroadcast(localIntent);
		}

		// Runs on the last chunk whether or not the sync succeeded.
		if (isLast) {
			outerTask.onSyncDone();
		}
	}

	final VideoRecordSync outerTask;
	final List videos;
	final boolean isLast;
	final boolean endWithSuccess;

}
