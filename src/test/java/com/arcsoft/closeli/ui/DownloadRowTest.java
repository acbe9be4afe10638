/*
 * Checks how a download row's view holder sets its views from a DownloadTask. Each test puts fresh
 * plain views into the holder's fields, sets status and size fields on a task, calls updateStatus
 * and reads visibility and text back. The last test runs the task itself with no active network,
 * so the status it checks comes from the task and not from the test.
 */
package com.arcsoft.closeli.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.download.DownloadTask;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A download row: the progress of a running download, and retry for a failed one. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The holder is built with no layout; bindRow assigns each view field it needs by hand.
     */
    private final DownloadItemViewHolder row = new DownloadItemViewHolder();
    private DownloadTask task;

    /**
     * New views each time, so no test sees the visibility or text another test left behind.
     */
    @Before
    public void bindRow() {
        row.retryLayer = new View(app);
        row.progressLayer = new View(app);
        row.controlLayer = new View(app);
        // The horizontal style gives a bar that holds a progress value the test can read.
        row.progressBar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        row.progressText = new TextView(app);
        row.speedText = new TextView(app);
        // The host is under the reserved .invalid domain, which never resolves; the local file
        // sits in the app's files directory.
        task = new DownloadTask("rec-1", "http://cloud.invalid/recordings/rec-1.mp4",
                new File(app.getFilesDir(), "rec-1.mp4"));
    }

    @Test
    public void aRunningDownloadShowsItsShareAndAFailedOneOffersRetry() {
        task.status = DownloadTask.STATUS_DOWNLOADING;
        // 512 of 2048 bytes is a quarter, so the bar reads 25.
        task.progressState = 1;
        task.totalSize = 2048;
        task.downloadedSize = 512;
        row.updateStatus(app, task);
        assertEquals(View.VISIBLE, row.progressLayer.getVisibility());
        assertEquals(View.GONE, row.retryLayer.getVisibility());
        assertEquals(25, row.progressBar.getProgress());
        // The text is both sizes formatted by Formatter.formatFileSize, joined with "/".
        assertEquals(android.text.format.Formatter.formatFileSize(app, 512) + "/"
                + android.text.format.Formatter.formatFileSize(app, 2048), row.progressText.getText().toString());

        // Only the status changes: the failed row swaps the progress layer for retry while the
        // control layer stays visible.
        task.status = DownloadTask.STATUS_FAILED;
        row.updateStatus(app, task);
        assertEquals(View.VISIBLE, row.retryLayer.getVisibility());
        assertEquals(View.GONE, row.progressLayer.getVisibility());
        assertEquals(View.VISIBLE, row.controlLayer.getVisibility());
    }

    @Test
    public void aDownloadOfUnknownSizeShowsItsSpeed() {
        task.status = DownloadTask.STATUS_DOWNLOADING;
        task.progressState = 1;
        // A totalSize of -1 gives no share to show, so the speed shows instead: 2048 bytes per
        // second reads "2.0 KB/s".
        task.totalSize = -1;
        task.speed = 2048;
        row.updateStatus(app, task);
        assertEquals(View.VISIBLE, row.speedText.getVisibility());
        assertEquals("2.0 KB/s", row.speedText.getText().toString());
    }

    @Test
    public void aDownloadWithoutNetworkOffersRetryAndSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, run ends in STATUS_NO_NETWORK and shows the check-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        task.run();
        assertEquals(DownloadTask.STATUS_NO_NETWORK, task.status);
        row.updateStatus(app, task);
        assertEquals(View.VISIBLE, row.retryLayer.getVisibility());
        // For this status the control layer is INVISIBLE, not GONE as the progress layer is for a
        // failed task.
        assertEquals(View.INVISIBLE, row.controlLayer.getVisibility());
        assertEquals(app.getString(R.string.qrc_check_network), ShadowToast.getTextOfLatestToast());
    }
}
