/*
 * Drives RecordedVideosWithModeActivity for the demo Living Room camera, opened with the extras
 * the player sends. Robolectric only records requested services, so the screen's sync request is
 * run by hand in runRequestedSync. Tests count recordings per page through recordings and track
 * the loading ProgressDialog through loadingDialog. They reach the recording player by tapping the
 * first cell, then take the Intent the screen starts. Other tests cover a failed sync, a rename
 * made in the settings, the plan prompt, and how a downloaded copy changes what gets opened.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.setting.CameraSettingActivity;
import com.arcsoft.closeli.ui.RecordedVideosPage;
import com.arcsoft.common.data.DateItem;
import com.arcsoft.coreapi.sdk.ImageServer;
import com.arcsoft.homelink.LinkService;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The recordings screen of a camera, opened from its player: the pages by mode filled by the
 * cloud sync, the plan prompt of a camera without a plan, and opening a recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceSurfaceView.class, ShadowDeviceSurfaceView.OfVideoView.class})
public class RecordingsJobsTest {
    // Robolectric's application; services, started activities and toasts are read through its
    // shadow.
    private final Application app = RuntimeEnvironment.getApplication();
    // Kept so a test can pause and resume the screen, making it look at the recordings again.
    private ActivityController<RecordedVideosWithModeActivity> controller;
    private RecordedVideosWithModeActivity screen;

    @Before
    public void openRecordings() {
        AppTestSupport.freshStart();
        AppTestSupport.signInDemo(app);
        CameraManager.getInstance().loadCameras(app, AppTestSupport.DEMO_USER);
        PlayerJobsTest.useNetwork(app, ConnectivityManager.TYPE_WIFI);
        CameraInfo camera = CameraManager.getInstance().getCamera(AppTestSupport.LIVING_ROOM);
        // The extras of Player1Activity.openRecordings.
        Intent intent = new Intent(app, RecordedVideosWithModeActivity.class);
        // The same srcId fills both the src and macid extras.
        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.macid", camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.did", camera.getDeviceId());
        intent.putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
        intent.putExtra("com.closeli.cotcloud.aws.iscloud", true);
        intent.putExtra("com.closeli.cotcloud.aws.fromplayer", true);
        intent.putExtra("com.closeli.cotcloud.aws.timestamp", System.currentTimeMillis());
        controller = Robolectric.buildActivity(RecordedVideosWithModeActivity.class, intent).setup();
        screen = controller.get();
    }

    /** The sync the screen asks for runs in the link service, which Android starts. */
    private void runRequestedSync() {
        // Lets the screen post its sync request first. The next started service must be the
        // ACTION_SYNC request, or the check fails. The request is then run with flags 0 and
        // startId 1.
        AppTestSupport.idleFor(1000);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(LinkService.ACTION_SYNC, request.getAction());
        Robolectric.buildService(LinkService.class, request).create().startCommand(0, 1);
    }

    // Adds up getStatus of each day on the page as its recording count; for example, days with 1
    // and 1 give 2, and an empty list gives 0.
    private static int recordings(RecordedVideosPage page) {
        int count = 0;
        for (DateItem day : page.getDateList()) {
            count += day.getStatus();
        }
        return count;
    }

    private Dialog loadingDialog() {
        // Dismissed dialogs stay in getShownDialogs, so only a ProgressDialog still showing counts
        // as loading; with none showing, null is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void pagesByModeFillWhenTheCloudSyncCompletes() {
        // The loading dialog is already up before the sync has run.
        assertNotNull(loadingDialog());
        runRequestedSync();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The sync is done only when the dialog is gone and the first page has stopped
                // being busy.
                return loadingDialog() == null && !screen.pages.get(0).isBusy();
            }
        });
        assertFalse(RecordedVideosPage.isLoading);
        // All, recordings and motion pages: the Living Room's two cloud recordings.
        assertEquals(-1, screen.pages.get(0).getMode());
        assertEquals(2, recordings(screen.pages.get(0)));
        assertEquals(2, screen.pages.get(1).getMode());
        assertEquals(2, recordings(screen.pages.get(1)));
        assertEquals(1, screen.pages.get(2).getMode());
        assertEquals(0, recordings(screen.pages.get(2)));
    }

    @Test
    public void aFailedSyncEndsLoadingWithItsToast() {
        CameraInfo camera = CameraManager.getInstance().getCamera(AppTestSupport.LIVING_ROOM);
        // The camera leaves the account before the sync asks for its recordings.
        assertTrue(PurchaseManager.unregisterDevice(camera.getDeviceId(), camera.getSrcId(), false));
        runRequestedSync();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return loadingDialog() == null;
            }
        });
        assertEquals(app.getString(R.string.msg_14), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRenameInTheSettingsOpenedFromTheTitleRetitlesTheScreen() {
        // The title starts CameraSettingActivity, and the name row there starts a rename screen.
        // Its RESULT_OK with the ResultActionDeviceName action and the name Den is handed back
        // through receiveResult.
        screen.findViewById(R.id.recorded_video_tv_title).performClick();
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.camera_setting_rl_camera_name).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent("com.closeli.cotcloud.aws.ResultActionDeviceName").putExtra("com.closeli.cotcloud.aws.devicename", "Den"));
        CameraSettingActivity.getInstance(app).setCameraNameListener(null);
        // The new name must reach this screen's title through the settings.
        assertEquals("Den", ((TextView) screen.findViewById(R.id.recorded_video_tv_title)).getText().toString());
    }

    @Test
    public void aCameraWithoutAPlanIsOfferedThePlanScreen() {
        // The plan prompt appears on its own after opening, so the test waits for the latest
        // dialog to be showing.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.bummer), shadowOf(prompt).getTitle().toString());
        // Accepting the bummer prompt must start CloseliServiceActivity; that plan screen then
        // loads and shows player_plan_none for Living Room.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(10);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CloseliServiceActivity.class.getName(), started.getComponent().getClassName());
        final CloseliServiceActivity plan = Robolectric.buildActivity(CloseliServiceActivity.class, started)
                .setup().get();
        final TextView state = (TextView) plan.findViewById(R.id.dvr_plan_tv_state);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return plan.getString(R.string.player_plan_none).equals(state.getText().toString());
            }
        });
        assertEquals("Living Room", ((TextView) plan.findViewById(R.id.dvr_plan_tv_camera)).getText().toString());
    }

    @Test
    public void aRecordingStreamsOrPlaysItsDownloadedCopy() throws IOException {
        // Without a local copy the newest recording streams: userdeftype 0 and the path relative
        // to the server.
        Intent stream = openFirstSyncedRecording();
        assertEquals(VideoViewActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals(0, stream.getIntExtra("com.closeli.cotcloud.aws.userdeftype", 0));
        // Newest first: rec-2.
        assertEquals("recordings/rec-2.mp4", stream.getStringExtra("com.closeli.cotcloud.aws.path"));
        assertEquals(AppTestSupport.LIVING_ROOM, stream.getStringExtra("com.closeli.cotcloud.aws.src"));

        // An empty rec-2.mp4 in the app's external Movies folder counts as the downloaded copy.
        // Pause and resume make the screen look again, and opening the same cell must give
        // userdeftype 2 with the file's absolute path.
        File movies = screen.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File copy = new File(movies, "rec-2.mp4");
        new FileOutputStream(copy).close();
        controller.pause().resume();
        Intent local = openFirstRecording();
        assertEquals(2, local.getIntExtra("com.closeli.cotcloud.aws.userdeftype", 0));
        assertEquals(copy.getAbsolutePath(), local.getStringExtra("com.closeli.cotcloud.aws.path"));
    }

    @Test
    public void aStreamedRecordingPlaysAndDownloadsFromItsHttpAddress() throws IOException {
        Intent stream = openFirstSyncedRecording();
        // The stream address is the server address of the recording's path, with ?token= and the
        // current cloud token appended. The address must answer with video/mp4.
        String url = ImageServer.urlOf("recordings/rec-2.mp4") + "?token=" + CloudService.getToken();
        assertEquals(url, stream.getStringExtra("com.closeli.cotcloud.aws.DownloadUrl"));
        assertEquals("video/mp4", new URL(url).openConnection().getContentType());
        // the player can open only this address
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The player is built from the screen's Intent and must reach playing on the registered
        // address.
        final VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, stream).setup().get();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.mediaPlayerControl.isPlaying();
            }
        });
        // Child 1 of the portrait panel is the button the test taps to download. An unfiltered
        // DownloadManager query must then return a download queued for the same address.
        player.playerBar.portraitPanel.getChildAt(1).performClick();
        DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals(url, queued.getString(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
    }

    /** Syncs the recordings, then opens the newest one as streamed. */
    private Intent openFirstSyncedRecording() {
        // Waits until the all page holds both recordings and is not busy, then idles so the list
        // lays out its cells before the tap.
        runRequestedSync();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return recordings(screen.pages.get(0)) == 2 && !screen.pages.get(0).isBusy();
            }
        });
        AppTestSupport.idleFor(100);
        return openFirstRecording();
    }

    /** Taps the first cell of the first day on the all page; the screen opens the player. */
    private Intent openFirstRecording() {
        // The parent of the first recorded_cell_tv_thumb in the date list is the clickable cell.
        ViewGroup list = (ViewGroup) screen.pages.get(0).getView().findViewById(R.id.video_date_list);
        ((View) list.findViewById(R.id.recorded_cell_tv_thumb).getParent()).performClick();
        // Each getNextStartedActivity call removes the Intent it returns, so the one that ends the
        // wait is kept in the array to be returned.
        final Intent[] started = new Intent[1];
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                started[0] = shadowOf(screen).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
