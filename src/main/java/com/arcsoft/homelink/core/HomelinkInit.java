package com.arcsoft.homelink.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.arcsoft.homelink.LinkService;
import com.arcsoft.homelink.database.RecordedVideoDao;
import com.arcsoft.homelink.entity.RecordVideoInfo;

/**
 * The entry to the recordings: starts the link service, asks it to sync a device's recording
 * index, and reads the index.
 */
public class HomelinkInit {

    /** Makes sure the link service runs. */
    public static void init(Context context) {
        context.startService(new Intent(context, LinkService.class));
    }

    /** Asks the link service to bring the device's recording index in line with the cloud. */
    public static void requestSync(Context context, String deviceId) {
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(LinkService.ACTION_SYNC);
        intent.putExtra(LinkService.EXTRA_DEVICE_ID, deviceId);
        context.startService(intent);
    }

    /** The record of a camera with this path, or null. */
    public static RecordVideoInfo queryRecordedVideo(Context context, String srcId, String path) {
        return RecordedVideoDao.queryVideo(context, srcId, path);
    }

    /** All records of the device, newest first. */
    public static Cursor queryRecords(Context context, String deviceId) {
        return RecordedVideoDao.query(context, deviceId, null, -1);
    }

    /** The device's records of one kind (RecordVideoInfo.TYPE_...), newest first. */
    public static Cursor queryRecords(Context context, String deviceId, int type) {
        return RecordedVideoDao.query(context, deviceId, null, type);
    }

    /** The device's records from one camera, newest first. */
    public static Cursor queryRecordsByMac(Context context, String deviceId, String macId) {
        return RecordedVideoDao.query(context, deviceId, macId, -1);
    }

    /** The device's records of one kind from one camera, newest first. */
    public static Cursor queryRecordsByMac(Context context, String deviceId, String macId, int type) {
        return RecordedVideoDao.query(context, deviceId, macId, type);
    }
}
