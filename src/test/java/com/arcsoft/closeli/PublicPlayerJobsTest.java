/*
 * Drives PublicCameraPlayerActivity for a camera that another account owns and has shared with the
 * demo account. openSharedCamera shares the camera as the owner, ends that session, and signs the
 * demo account into the cloud. It then signs the demo account into the device layer with the new
 * token, loads the cameras and opens the player on wifi. Every test starts only once playState
 * reaches 1. signIn wraps the callback-based CloudService.login in a blocking wait. The tests
 * cover mute and snapshot, hold-to-talk with a paced fake microphone, and cancelling the share,
 * both when it succeeds and after the owner has already ended it.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.CameraUtils;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player of a public camera another account (friend@example.com) shared with the demo
 * account: live view, mute, hold-to-talk, snapshot and ending the share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class PublicPlayerJobsTest {
    /**
     * Source id of the shared camera in the demo data; it is the player's src extra and the key
     * checked in the device list.
     */
    private static final String PORCH = "xxxxS_0a1b2c3d4e04";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept next to the activity so a test can drive the lifecycle; player is the activity it
     * built.
     */
    private ActivityController<PublicCameraPlayerActivity> controller;
    private PublicCameraPlayerActivity player;

    /**
     * Signs in and blocks until the login callback has fired. The result code is ignored, so a
     * failed login also ends the wait, with whatever account the callback passes.
     */
    private void signIn(String user, String password) {
        // A final list holds the callback's account, because the anonymous callback can only write
        // to a final local.
        final List<AccountBean> accounts = new ArrayList<AccountBean>();
        CloudService.login(app, user, password, "", "", new CloudCallback() {
            @Override
            public void onResult(int code, AccountBean account) {
                accounts.add(account);
            }
        });
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !accounts.isEmpty();
            }
        });
    }

    @Before
    public void openSharedCamera() {
        AppTestSupport.freshStart();
        // The owner shares the camera with the demo account, as the share screen does.
        signIn("friend@example.com", "Friend1234");
        // shareToAccount returns true once the owner's share to the demo account has been stored.
        assertTrue(PurchaseManager.shareToAccount(PORCH, AppTestSupport.DEMO_USER));
        // Ends the owner's session so that signInDemo opens a separate one for the demo account.
        CloudService.release();
        // The demo account signs in; the main page opens the camera session and loads the list.
        AppTestSupport.signInDemo(app);
        // Signs the device layer in with the demo session's cloud token, then waits, because
        // getCurrentAccount only reports the account once the asynchronous login is done. The
        // comparison ignores case.
        DeviceManager.login(app, null, CloudService.getToken(), AppTestSupport.DEMO_USER,
                AppTestSupport.DEMO_PASSWORD, "");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AppTestSupport.DEMO_USER.equalsIgnoreCase(DeviceManager.getCurrentAccount());
            }
        });
        CameraManager.getInstance().loadCameras(app, AppTestSupport.DEMO_USER);
        CameraInfo porch = CameraManager.getInstance().getCamera(PORCH);
        // MainPhonePage.openLivePlayer picks this player for a public model shared with the user.
        assertTrue(CameraUtils.isPublicModel(porch.getModel()) && porch.isShared());

        // Wifi avoids the mobile-network warning that would otherwise hold the player back.
        PlayerJobsTest.useNetwork(app, ConnectivityManager.TYPE_WIFI);
        Intent intent = new Intent(app, PublicCameraPlayerActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", PORCH);
        controller = Robolectric.buildActivity(PublicCameraPlayerActivity.class, intent).setup();
        player = controller.get();
        // No test acts until playState has become 1.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.playState == 1;
            }
        });
    }

    @Test
    public void liveViewMutesAndSavesASnapshot() {
        assertEquals(View.VISIBLE, player.stateText.getVisibility());
        // The mute check box is saved at once as LivePreviewMute in the GeneralInfo store.
        player.muteCheckBox.performClick();
        assertTrue(PreferenceStore.getInstance(app, "GeneralInfo").getBoolean("LivePreviewMute", false));

        // The snapshot is written to external storage, so the test marks that storage as mounted
        // first.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        player.findViewById(R.id.public_player_tv_capture).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.captureTipText.getVisibility() == View.VISIBLE;
            }
        });
        String tip = player.captureTipText.getText().toString();
        // The saved path is cut from the tip, starting at AppConfig.mediaScanPath, and formatted
        // back into capture_saved to check the whole message. If the tip lacks that path, indexOf
        // gives -1 and substring throws StringIndexOutOfBoundsException.
        String path = tip.substring(tip.indexOf(AppConfig.mediaScanPath));
        assertEquals(String.format(player.getString(R.string.capture_saved), path), tip);
        assertTrue(new File(path).isFile());
    }

    @Test
    public void holdToTalkStartsAndReleaseStops() {
        // The permission is granted before the audio button is tapped, so talking can start
        // without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A microphone's read waits for its buffer to fill; the shadow's returns at once, and the
        // talk loop's level updates would then flood the main looper.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInShorts;
            }
        });
        // Turning the audio on must enable the talk button.
        player.findViewById(R.id.public_player_tv_audio).performClick();
        View talk = player.findViewById(R.id.public_player_tv_talk);
        assertTrue(talk.isEnabled());

        long now = SystemClock.uptimeMillis();
        // A press at (1, 1) with no meta state; downTime and eventTime are both now.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The looper is idled first so the talk session gets created.
        AppTestSupport.idleFor(300);
        assertNotNull(player.talkSession);
        // The reads sleep in real time, so real time must pass before the session reports talking;
        // idling the looper's clock alone would not make it pass.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppTestSupport.idleFor(10);
        assertTrue(player.talkSession.isTalking());
        assertEquals(player.getString(R.string.audio_talk_start), player.talkTipText.getText().toString());

        // The release comes one second after the press; the session must end and the field be
        // cleared.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.idleFor(10);
        assertNull(player.talkSession);
    }

    @Test
    public void cancellingTheShareFinishesWithTheCameraToRemove() {
        // Unshare asks for confirmation first; the positive button sends the cancel request.
        player.findViewById(R.id.public_player_tv_unshare).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.isFinishing();
            }
        });
        // The result tells the caller to drop the camera: RESULT_OK, the AddCamera action and the
        // camera's src. The device list then no longer holds PORCH.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals("com.closeli.cotcloud.aws.AddCamera", result.getAction());
        assertEquals(PORCH, result.getStringExtra("com.closeli.cotcloud.aws.src"));
        assertFalse(PurchaseManager.getDeviceList(true).containsKey(PORCH));
    }

    @Test
    public void aShareTheOwnerEndedFirstCannotBeCancelledAndThePlayerStays() {
        // The owner ends the share from the share screen meanwhile.
        String demoToken = CloudService.getToken();
        CloudService.release();
        signIn("friend@example.com", "Friend1234");
        // The owner removes the share, so the player's cancel request has nothing left to end.
        assertTrue(PurchaseManager.removeSharedAccount(PORCH, AppTestSupport.DEMO_USER));
        CloudService.release();
        AppTestSupport.signInDemo(app);
        // The test only goes on once the demo session is really a new one with a different token.
        assertFalse(demoToken.equals(CloudService.getToken()));

        player.findViewById(R.id.public_player_tv_unshare).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cleared progressDialog marks the end of the request. The screen must then show
        // setting_shareCancelFailed and keep the player open.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.progressDialog == null;
            }
        });
        assertEquals(app.getString(R.string.setting_shareCancelFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
    }
}
