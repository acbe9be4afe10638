/*
 * Plays clips in VideoViewActivity against Robolectric's MediaPlayer shadow. setUp signs in the
 * demo account, loads its cameras and reports a Wi-Fi network. It also runs a VideoRecordSync so
 * the Living Room's recording index exists. A create listener records every MediaPlayer shadow in
 * players, and the info provider gives every source a 60000 ms clip. play() builds the activity
 * and waits until it is finishing, playing or holding an error dialog; playedSource() then reads
 * the newest player's source. The failure tests make one source throw IOException through
 * addException.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.coreapi.sdk.ImageServer;
import com.arcsoft.homelink.recording.VideoRecordSync;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The clip player with each kind of extras its callers build: a recording of the index (type 0,
 * streamed), cloud items (type 1) and a downloaded copy (type 2); a missing record and a clip the
 * player cannot open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceSurfaceView.class, ShadowDeviceSurfaceView.OfVideoView.class})
public class VideoViewJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Shadows of the MediaPlayers created during a test, in creation order; the last one belongs
    // to the clip most recently opened.
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        AppTestSupport.signInDemo(app);
        CameraManager.getInstance().loadCameras(app, AppTestSupport.DEMO_USER);
        // Puts the connectivity shadow on Wi-Fi before any player is opened.
        PlayerJobsTest.useNetwork(app, ConnectivityManager.TYPE_WIFI);
        // The recording index as the recordings screen's sync leaves it.
        VideoRecordSync sync = new VideoRecordSync(app, AppTestSupport.LIVING_ROOM);
        // claim() must return true before run() is called; otherwise setup fails here and the
        // index is never written.
        assertTrue(sync.claim());
        sync.run();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // MediaInfo takes a duration and a preparation delay: a 60000 ms clip that is
                // prepared with no delay.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    // Sets only the component on the caller's intent, so the extras stay exactly as each test
    // built them.
    private VideoViewActivity play(Intent intent) {
        intent.setClass(app, VideoViewActivity.class);
        final VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Any one of three end states stops the wait: the player closed, playback started,
                // or an error dialog was made.
                return activity.isFinishing() || activity.mediaPlayerControl.isPlaying() || activity.errorDialog != null;
            }
        });
        return activity;
    }

    private DataSource playedSource() {
        // Needs at least one player created; with none, get(-1) throws IndexOutOfBoundsException.
        return players.get(players.size() - 1).getDataSource();
    }

    @Test
    public void eachKindOfExtrasPlaysItsClip() throws IOException {
        // Type 0, as RecordedVideosTask opens a recording that is not downloaded.
        Intent recording = new Intent();
        recording.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        recording.putExtra("com.closeli.cotcloud.aws.path", "recordings/rec-1.mp4");
        recording.putExtra("com.closeli.cotcloud.aws.macid", AppTestSupport.LIVING_ROOM);
        recording.putExtra("com.closeli.cotcloud.aws.Title", "rec-1");
        recording.putExtra("record_downingpause", false);
        VideoViewActivity player = play(recording);
        assertTrue(player.mediaPlayerControl.isPlaying());
        // A recording that is not downloaded is streamed from ImageServer's address for its path,
        // with the session token appended as a query parameter.
        String address = ImageServer.urlOf("recordings/rec-1.mp4") + "?token=" + CloudService.getToken();
        assertEquals(DataSource.toDataSource(address), playedSource());
        assertEquals("rec-1", player.playerBar.titleText.getText().toString());

        // Type 1: cloud items by id on their download server.
        Intent items = new Intent();
        items.putExtra("com.closeli.cotcloud.aws.userdeftype", 1);
        items.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        items.putExtra("com.closeli.cotcloud.aws.Title", "Living Room");
        items.putExtra("com.closeli.cotcloud.aws.itemids", new long[] {7L, 8L});
        items.putExtra("com.closeli.cotcloud.aws.starttime", 1700000000000L);
        items.putExtra("com.closeli.cotcloud.aws.downloadserver", "http://cloud.invalid");
        assertTrue(play(items).mediaPlayerControl.isPlaying());
        // The source is built from the download server, the first id (7) and the token.
        assertEquals(DataSource.toDataSource("http://cloud.invalid/video/7?token=" + CloudService.getToken()),
                playedSource());

        // Type 2, as RecordedVideosTask opens a downloaded copy.
        File copy = new File(app.getFilesDir(), "rec-2.mp4");
        // An empty file suffices, because the clip's duration comes from the MediaInfoProvider set
        // in setUp.
        new FileOutputStream(copy).close();
        Intent local = new Intent();
        local.putExtra("com.closeli.cotcloud.aws.userdeftype", 2);
        local.putExtra("com.closeli.cotcloud.aws.path", copy.getAbsolutePath());
        local.putExtra("com.closeli.cotcloud.aws.Title", "rec-2");
        local.putExtra("com.closeli.cotcloud.aws.itemid", 2L);
        local.putExtra("com.closeli.cotcloud.aws.macid", AppTestSupport.LIVING_ROOM);
        local.putExtra("com.closeli.cotcloud.aws.starttime", 1700003600000L);
        assertTrue(play(local).mediaPlayerControl.isPlaying());
        // A downloaded copy plays from its absolute path, with no token added.
        assertEquals(DataSource.toDataSource(copy.getAbsolutePath()), playedSource());
    }

    @Test
    public void aRecordingNotInTheIndexClosesThePlayer() {
        Intent gone = new Intent();
        gone.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        gone.putExtra("com.closeli.cotcloud.aws.path", "recordings/none.mp4");
        // A path missing from the index closes the player before any MediaPlayer is created, so
        // players stays empty.
        assertTrue(play(gone).isFinishing());
        assertTrue(players.isEmpty());
    }

    @Test
    public void aClipThePlayerCannotOpenShowsItsDialogAndClosesOnOk() {
        String url = ImageServer.urlOf("recordings/rec-1.mp4") + "?token=" + CloudService.getToken();
        // Only this exact source, the same address the first test streams, fails to open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreadable"));
        Intent recording = new Intent();
        recording.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        recording.putExtra("com.closeli.cotcloud.aws.path", "recordings/rec-1.mp4");
        VideoViewActivity player = play(recording);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must be the activity's own errorDialog, and it must be showing.
        assertTrue(dialog == player.errorDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.file_open_failed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the OK click run before finishing is checked.
        AppTestSupport.idleFor(10);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aCloudItemThePlayerCannotOpenIsOnlyToldWhileOthersRemain() {
        String url = "http://cloud.invalid/video/7?token=" + CloudService.getToken();
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreadable"));
        Intent items = new Intent(app, VideoViewActivity.class);
        items.putExtra("com.closeli.cotcloud.aws.userdeftype", 1);
        items.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        items.putExtra("com.closeli.cotcloud.aws.itemids", new long[] {7L, 8L});
        items.putExtra("com.closeli.cotcloud.aws.downloadserver", "http://cloud.invalid");
        // Built directly rather than through play(), and idled for 10 ms. With item 8 still left
        // after item 7 fails, the player only shows stop_play_error_video as a toast; it makes no
        // error dialog and stays open.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, items).setup().get();
        AppTestSupport.idleFor(10);
        assertEquals(app.getString(R.string.stop_play_error_video), ShadowToast.getTextOfLatestToast());
        assertTrue(player.errorDialog == null && !player.isFinishing());
    }
}
