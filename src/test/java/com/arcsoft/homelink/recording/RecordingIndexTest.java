/*
 * Checks the recording index kept behind the app's content provider. Rows are written with
 * RecordedVideoDao.insertVideos, read back through the HomelinkInit query helpers, and pruned by
 * VideoRecordSync when a final chunk is written. record derives the title, url and srcId from its
 * arguments, so lookups can be matched by value.
 */
package com.arcsoft.homelink.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.arcsoft.closeli.database.CameraProvider;
import com.arcsoft.homelink.core.HomelinkInit;
import com.arcsoft.homelink.database.RecordedVideoDao;
import com.arcsoft.homelink.entity.RecordVideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording index: its queries by device, camera and kind, and a sync removing the records
 * the cloud no longer has.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingIndexTest {
    private static final String DEVICE = "0a1b2c3d4e01";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers CameraProvider under its authority, so the resolver calls the DAO and queries
        // make reach it inside the test.
        Robolectric.setupContentProvider(CameraProvider.class, CameraProvider.AUTHORITY);
    }

    /**
     * srcId is the mac prefixed with "xxxxS_", which is why entry 3 is later looked up as
     * "xxxxS_mac2".
     */
    private static RecordVideoInfo record(long id, String mac, int type, long start) {
        RecordVideoInfo info = new RecordVideoInfo();
        info.setItemId(id);
        info.setSrcId("xxxxS_" + mac);
        info.setMacId(mac);
        info.setType(type);
        info.setTitle("clip " + id);
        info.setUrl("recordings/" + id + ".mp4");
        info.setServer("http://127.0.0.1:8080");
        info.setStartTime(start);
        return info;
    }

    /**
     * Closes the cursor in every case, so count has to be the last use of any cursor passed to it.
     */
    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void recordsAreFoundByDeviceCameraAndKind() {
        List<RecordVideoInfo> list = new ArrayList<RecordVideoInfo>();
        list.add(record(1, "mac1", RecordVideoInfo.TYPE_VIDEO, 100));
        list.add(record(2, "mac1", RecordVideoInfo.TYPE_PHOTO, 300));
        list.add(record(3, "mac2", RecordVideoInfo.TYPE_VIDEO, 200));
        // All three records go under DEVICE with sync id 10.
        assertTrue(RecordedVideoDao.insertVideos(context, DEVICE, list, 10L));
        // The first record also goes under another device id, yet the DEVICE queries below still
        // see three rows, so every query is scoped to its device.
        assertTrue(RecordedVideoDao.insertVideos(context, "other", list.subList(0, 1), 10L));

        Cursor all = HomelinkInit.queryRecords(context, DEVICE);
        assertTrue(all.moveToFirst());
        // The first row is item 2, the one with the latest start time of the three (300).
        assertEquals(2, RecordedVideoDao.fromCursor(all).getItemId());
        assertEquals(3, count(all));
        // Each filter narrows the same three rows: 1 photo, 2 rows for mac1, and 1 video for mac1.
        assertEquals(1, count(HomelinkInit.queryRecords(context, DEVICE, RecordVideoInfo.TYPE_PHOTO)));
        assertEquals(2, count(HomelinkInit.queryRecordsByMac(context, DEVICE, "mac1")));
        assertEquals(1, count(HomelinkInit.queryRecordsByMac(context, DEVICE, "mac1", RecordVideoInfo.TYPE_VIDEO)));

        RecordVideoInfo found = HomelinkInit.queryRecordedVideo(context, "xxxxS_mac2", "recordings/3.mp4");
        assertNotNull(found);
        assertEquals("clip 3", found.getTitle());
        // The server and url are joined with a slash, and the token is appended URL-encoded, so "t
        // 1" becomes token=t%201.
        assertEquals("http://127.0.0.1:8080/recordings/3.mp4?token=t%201",
                RecordedVideoDao.getPlayUrl("t 1", found, true));
        // An unknown url gives null, not an exception.
        assertNull(HomelinkInit.queryRecordedVideo(context, "xxxxS_mac2", "recordings/9.mp4"));
    }

    @Test
    public void finishedSyncRemovesRecordsTheCloudNoLongerHas() {
        List<RecordVideoInfo> old = new ArrayList<RecordVideoInfo>();
        old.add(record(1, "mac1", RecordVideoInfo.TYPE_VIDEO, 100));
        old.add(record(2, "mac1", RecordVideoInfo.TYPE_PHOTO, 200));
        old.add(record(3, "mac1", RecordVideoInfo.TYPE_VIDEO, 300));
        // Three old records, 1 to 3, are stored under sync id 1; the sync keeps only those the
        // final chunk still lists.
        assertTrue(RecordedVideoDao.insertVideos(context, DEVICE, old, 1L));

        VideoRecordSync sync = new VideoRecordSync(context, DEVICE);
        // claim succeeds before writing and again after the final chunk, so a finished sync
        // releases its claim.
        assertTrue(sync.claim());
        List<RecordVideoInfo> now = new ArrayList<RecordVideoInfo>();
        now.add(record(3, "mac1", RecordVideoInfo.TYPE_VIDEO, 300));
        now.add(record(4, "mac1", RecordVideoInfo.TYPE_VIDEO, 400));
        // The ChunkWriter runs on the test thread, so its effects can be read at once. The chunk
        // lists 3, which is kept, and 4, which is added; 1 and 2 are missing and are removed.
        new VideoRecordSync.ChunkWriter(sync, now, true, true).run();

        Cursor cursor = HomelinkInit.queryRecords(context, DEVICE);
        List<Long> ids = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            ids.add(RecordedVideoDao.fromCursor(cursor).getItemId());
        }
        cursor.close();
        assertEquals(2, ids.size());
        assertTrue(ids.contains(3L));
        assertTrue(ids.contains(4L));

        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast announces the finished sync and carries the device id as an
        // extra.
        assertEquals("com.closeli.cotcloud.aws.videocompleted", sent.get(sent.size() - 1).getAction());
        assertEquals(DEVICE, sent.get(sent.size() - 1).getStringExtra("com.closeli.cotcloud.aws.devid"));
        assertTrue(sync.claim());
    }
}
