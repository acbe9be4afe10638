/*
 * Drives Player1Activity under Robolectric through live view, event playback, network changes and
 * the alerts menu. Each test starts from the state setUp builds: a fresh app, the demo account
 * signed in, its cameras loaded, and every recorded clip reported as one minute long. Every test
 * first sets the active network with useNetwork, then opens the player with open, which builds the
 * same Intent the live and playback entry points build. waitPlaying polls the activity's isPlaying
 * flag, so the checks that follow see the player after its asynchronous start. useNetwork is
 * static because the other player and recordings tests reuse it.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.setting.CameraSettingNotificationActivity;
import com.arcsoft.closeli.utils.PreferenceStore;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The live view jobs: a camera's live stream, an event's recording, the alert settings reached from
 * the player, and the player of a camera shared with the user; each opened with the extras its
 * caller builds, signed in with the demo account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class PlayerJobsTest {
    /**
     * Robolectric's application for the running test; every helper and Intent here uses it as the
     * Context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The order matters: reset first, then sign in, then load the cameras of the account that
        // is now signed in.
        AppTestSupport.freshStart();
        AppTestSupport.signInDemo(app);
        CameraManager.getInstance().loadCameras(app, AppTestSupport.DEMO_USER);
        // Recorded clips play through the shadowed MediaPlayer: every address is a one-minute clip.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Duration 60000 ms and a preparation delay of 0, so prepare completes at once for
                // any data source.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    /**
     * Makes a connected, available network of the given ConnectivityManager type the active one,
     * with subtype 0. Call it before the player is opened so the player starts on that network.
     */
    static void useNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** The player as MainPhonePage.openLivePlayer / openPlaybackPlayer start it. */
    private <T extends android.app.Activity> ActivityController<T> open(Class<T> type, String src, long eventStart) {
        // An eventStart of 0 or less means live view, and no EventStartTime extra is added.
        // setup() runs the activity through create, start and resume before returning the
        // controller.
        Intent intent = new Intent(app, type);
        intent.putExtra("com.closeli.cotcloud.aws.src", src);
        if (eventStart > 0) {
            intent.putExtra("com.closeli.cotcloud.aws.EventStartTime", eventStart);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Blocks through AppTestSupport.waitFor until the given player reports isPlaying. It is static
     * and takes the player as an argument, so it also serves a second player opened in the same
     * test.
     */
    private static void waitPlaying(final Player1Activity player) {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.isPlaying;
            }
        });
    }

    @Test
    public void liveViewPlaysUnderTheCameraNameAndShowsWhenTheCameraIsTurnedOff() {
        useNetwork(app, ConnectivityManager.TYPE_WIFI);
        Player1Activity player = open(Player1Activity.class, AppTestSupport.LIVING_ROOM, 0).get();
        waitPlaying(player);
        assertEquals("Living Room", ((TextView) player.findViewById(R.id.player1_tv_title)).getText().toString());

        // A status change for the same src with status value 4; the player must stop, drop its
        // player object and show camera_turned_off.
        Intent off = new Intent("com.closeli.cotcloud.aws.DeviceStatusChange");
        off.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        off.putExtra("com.closeli.cotcloud.aws.DeviceCurrentStatus", 4);
        app.sendBroadcast(off);
        // Runs the main looper for a short time so the broadcast reaches the player's receiver
        // before the checks.
        AppTestSupport.idleFor(10);
        assertFalse(player.isPlaying);
        assertNull(player.player);
        assertEquals(player.getString(R.string.camera_turned_off), player.statusText.getText().toString());
    }

    @Test
    public void lostNetworkStopsTheLiveViewUntilItComesBack() {
        IPCamApplication.prepare(); // as the splash readies the app
        useNetwork(app, ConnectivityManager.TYPE_WIFI);
        Player1Activity player = open(Player1Activity.class, AppTestSupport.LIVING_ROOM, 0).get();
        waitPlaying(player);
        // Keeps the wifi NetworkInfo that is active now, so the exact same network can be restored
        // after the outage.
        NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // A null network means no connection at all; the player must stop and show lost_connection
        // in a visible status text.
        AppTestSupport.changeNetwork(app, null);
        assertFalse(player.isPlaying);
        assertEquals(player.getString(R.string.lost_connection), player.statusText.getText().toString());
        assertEquals(View.VISIBLE, player.statusText.getVisibility());

        // The same wifi comes back; the player must resume on its own, without being reopened, and
        // hide the status text.
        AppTestSupport.changeNetwork(app, wifi);
        waitPlaying(player);
        assertEquals(View.GONE, player.statusText.getVisibility());
    }

    @Test
    public void mobileNetworkAsksFirstAndDontWarnAgainIsKept() {
        // On a mobile network the warning dialog is already showing once setup returns, and no
        // player object exists until the user confirms.
        useNetwork(app, ConnectivityManager.TYPE_MOBILE);
        Player1Activity player = open(Player1Activity.class, AppTestSupport.LIVING_ROOM, 0).get();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertNull(player.player);

        ((CheckBox) shadowOf(warning).getView()).setChecked(true);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitPlaying(player);
        assertTrue(PreferenceStore.getInstance(app, "GeneralInfo")
                .getBoolean("com.closeli.cotcloud.aws.warnninguse3gnetwork", false));

        // A second player on the same mobile network starts without a new dialog: the latest
        // dialog is still the instance from the first open.
        Player1Activity again = open(Player1Activity.class, AppTestSupport.LIVING_ROOM, 0).get();
        waitPlaying(again);
        assertTrue(warning == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eventPlaybackPlaysTheRecordingFromTheEventTime() {
        useNetwork(app, ConnectivityManager.TYPE_WIFI);
        // rec-1 of the Living Room runs from 1700000000000 for a minute.
        Player1Activity player = open(Player1Activity.class, AppTestSupport.LIVING_ROOM, 1700000030000L).get();
        waitPlaying(player);
        // Playback mode for an event time of 1700000030000, which is 30000 ms into the 60000 ms
        // clip.
        assertFalse(player.isLiveMode);
        long shown = player.player.getShownTime();
        // The shown time must fall in [1700000030000, 1700000031000): it starts at the event time,
        // and the one-second window allows for playback running on before the read.
        assertTrue(shown >= 1700000030000L && shown < 1700000031000L);
    }

    @Test
    public void anEventAfterEveryRecordingIsToldThereIsNone() {
        useNetwork(app, ConnectivityManager.TYPE_WIFI);
        // 1800000000000 lies far past the end of rec-1 (1700000000000 plus 60000 ms), so the
        // player never plays and the test waits for the status text instead.
        final Player1Activity player = open(Player1Activity.class, AppTestSupport.LIVING_ROOM, 1800000000000L).get();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.statusText.getVisibility() == android.view.View.VISIBLE;
            }
        });
        assertEquals(player.getString(R.string.player_no_recording), player.statusText.getText().toString());
        assertNull(player.player);
    }

    @Test
    public void alertSettingsOpenFromThePlayer() {
        useNetwork(app, ConnectivityManager.TYPE_WIFI);
        Player1Activity player = open(Player1Activity.class, AppTestSupport.LIVING_ROOM, 0).get();
        // The more button opens popupWindow; its alerts item must start the notification settings
        // for this camera.
        player.findViewById(R.id.player1_tv_more).performClick();
        player.popupWindow.getContentView().findViewById(R.id.player1_more_tv_alerts).performClick();

        Intent started = shadowOf(player).getNextStartedActivity();
        assertEquals(CameraSettingNotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppTestSupport.LIVING_ROOM, started.getStringExtra("com.closeli.cotcloud.aws.src"));
        assertTrue(started.getBooleanExtra("Start_from_player", false));
        assertNotNull(started.getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo"));
        // The popup is dismissed and its field cleared once the settings screen has been started.
        assertNull(player.popupWindow);
        // Builds the settings screen from the exact Intent the player sent, to check that its
        // extras let the screen stay open.
        CameraSettingNotificationActivity settings = Robolectric.buildActivity(
                CameraSettingNotificationActivity.class, started).setup().get();
        assertFalse(settings.isFinishing());
    }
}
