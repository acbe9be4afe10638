/*
 * Robolectric tests that drive DrawerMainActivity and the camera list page it hosts through each
 * of the main screen's jobs. The jobs are list loading, live view, notification playback, adding
 * cameras, warnings, firmware and app updates, sync broadcasts, session loss, power, drawer,
 * groups, exit and network changes. setUp gives every test AppTestSupport's fresh state. Most
 * tests then sign in the demo account, whose cloud holds three cameras: Living Room, Front Door
 * and Garage. They open the main screen with the extras the login screen passes. start stores the
 * controller, activity and page that all helpers share. Cloud work completes off the main thread,
 * so tests poll with AppTestSupport.waitFor or idle briefly before asserting on package-visible
 * fields of the activity and page.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.closeli.api.ApiManager;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.database.AccountDatabase;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.fragment.AccountFragment;
import com.arcsoft.closeli.fragment.GeneralSettingFragment;
import com.arcsoft.closeli.preview.PreviewController;
import com.arcsoft.closeli.setting.CameraSettingActivity;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.widget.LoadingButton;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the phone's main screen (DrawerMainActivity with the camera list page), each from
 * its entry after signing in with the demo account, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPhoneJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can drive the lifecycle later (pause, stop, restart, resume, destroy) and
     * deliver new intents.
     */
    private ActivityController<DrawerMainActivity> controller;
    private DrawerMainActivity activity;
    /**
     * The list page owned by the camera list fragment; helpers read its cameraItems, adapter,
     * dialogs and flags directly.
     */
    private MainPhonePage page;

    @Before
    public void setUp() {
        // Runs before each test, so every test begins from AppTestSupport's fresh state rather
        // than what the previous test left behind.
        AppTestSupport.freshStart();
    }

    /** Signs the demo account in and keeps its name as the login screen does. */
    private void signIn() {
        AppTestSupport.signInDemo(app);
        // The username is written under the same preference key the login screen uses, before the
        // main screen is built.
        PreferenceStore.getInstance(app, "GeneralInfo")
                .putString("com.closeli.cotcloud.aws.username", AppTestSupport.DEMO_USER).commit();
    }

    /** Opens the main screen with the extras the login screen hands it. */
    private void startMain() {
        Intent intent = new Intent(app, DrawerMainActivity.class);
        // A null src with startresult 0 and EventStartTime -1 asks for no event playback; the
        // notification tests pass startresult 1 to get one.
        intent.putExtra("com.closeli.cotcloud.aws.src", (String) null);
        intent.putExtra("com.closeli.cotcloud.aws.startresult", 0);
        intent.putExtra("com.closeli.cotcloud.aws.EventStartTime", -1L);
        start(intent);
    }

    private void start(Intent intent) {
        // setup() runs create, start and resume, so the fragment and its page exist when they are
        // read on the next lines.
        controller = Robolectric.buildActivity(DrawerMainActivity.class, intent).setup();
        activity = controller.get();
        page = activity.cameraListFragment.getPage();
    }

    /** Waits for the first server load of the list to be applied. */
    private void waitForLoad() {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // firstShow stays true until the first server load has been applied to the list.
                return !page.firstShow;
            }
        });
    }

    private void waitForRows(final int count) {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits for an exact count, so it also serves after removals and additions (for
                // example, back to 3 after one camera is deleted and one added).
                return page.cameraItems.size() == count;
            }
        });
    }

    private TextView rowName(int position) {
        // A null convertView makes the adapter inflate a new row, so the result reflects the
        // adapter's current data rather than a recycled on-screen view.
        View row = page.cameraListAdapter.getView(position, null, page.cameraListView);
        return (TextView) row.findViewById(R.id.camera_item_tv_name);
    }

    private Drawable rowPicture(int position) {
        View row = page.cameraListAdapter.getView(position, null, page.cameraListView);
        return ((ImageView) row.findViewById(R.id.camera_item_iv_thumbnail)).getDrawable();
    }

    /** The screens the main screen started since the last call, by class name. */
    private List<String> started() {
        List<String> names = new ArrayList<String>();
        Intent intent;
        // Each call drains the queue of started intents, so later calls see only newer ones; tests
        // call it once purely to clear the queue.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents started by action have no component, so the action stands in for the class
            // name in the returned list.
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    private static AlertDialog latestAlert() {
        // Null when no alert dialog has been shown since Robolectric last reset.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String messageOf(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so the equals checks on it never throw.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    // ---- 1. camera list ----

    @Test
    public void cameraListShowsOneRowPerCamera() {
        signIn();
        startMain();
        waitForLoad();
        // The demo account holds three cameras, in the order Living Room, Front Door, Garage.
        waitForRows(3);
        assertEquals("Living Room", rowName(0).getText().toString());
        assertEquals("Garage", rowName(2).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_device_view).getVisibility());
        // The footer shows only when the list has cameras; the empty-account test expects it gone.
        assertEquals(View.VISIBLE, page.footerView.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onlineRowsShowTheCameraPictureAndTheOfflineRowKeepsItsPlaceholder() {
        signIn();
        startMain();
        waitForRows(3);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Polls until the online Living Room row shows a decoded picture, while the
                // offline Garage row keeps its placeholder drawable.
                return rowPicture(0) instanceof BitmapDrawable;
            }
        });
        assertFalse(rowPicture(2) instanceof BitmapDrawable);
    }

    @Test
    public void emptyAccountShowsNoDeviceView() {
        signIn();
        String token = CloudService.getToken();
        for (String src : new String[] {AppTestSupport.LIVING_ROOM, AppTestSupport.FRONT_DOOR, AppTestSupport.GARAGE}) {
            // Removing all three demo cameras at the cloud leaves the account empty before the
            // main screen loads.
            assertEquals(LeCam.OK, LeCam.unregisterDevice(token, src, true));
        }
        startMain();
        waitForLoad();
        // Gives the page time to apply the empty result to its views after firstShow flips.
        AppTestSupport.idleFor(100);
        assertEquals(0, page.cameraItems.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_device_view).getVisibility());
        assertEquals(View.GONE, page.footerView.getVisibility());
    }

    @Test
    public void failedLoadOffersRetry() {
        signIn();
        startMain();
        waitForRows(3);
        // the cloud no longer takes the session: the list's load fails, and OK loads again
        LeCam.logout(CloudService.getToken());
        // A reload is started directly, so it runs against the ended session.
        page.loadCameraList();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                AlertDialog dialog = latestAlert();
                return dialog != null && dialog.isShowing()
                        && messageOf(dialog).equals(app.getString(R.string.load_camera_failed));
            }
        });
        // The count of shown dialogs before OK is pressed is the index of the first dialog shown
        // after it.
        int shown = ShadowDialog.getShownDialogs().size();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(100);
        // The retry opens a progress dialog, which shows that the load started again.
        assertTrue(ShadowDialog.getShownDialogs().get(shown) instanceof ProgressDialog);
    }

    // ---- 2. live view ----

    @Test
    public void rowOpensLiveViewAndCameraRemovedThereLeavesTheList() {
        signIn();
        startMain();
        waitForRows(3);
        // Position 1 is Front Door.
        page.cameraListView.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Player1Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(AppTestSupport.FRONT_DOOR, started.intent.getStringExtra("com.closeli.cotcloud.aws.src"));

        // the player hands back the camera it found removed (Player1Activity.finish)
        Intent data = new Intent();
        data.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.FRONT_DOOR);
        // Delivers the player's result to onActivityResult; the list then drops Front Door,
        // leaving 2 rows with Garage moved up to row 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(2, page.cameraItems.size());
        // The camera manager loses the camera too, not only the list.
        assertNull(CameraManager.getInstance().getCamera(AppTestSupport.FRONT_DOOR));
        assertEquals("Garage", rowName(1).getText().toString());
    }

    // ---- 3. event playback from a notification ----

    @Test
    public void notificationIntentOpensEventPlayback() {
        signIn();
        // the notification opens the splash screen, which hands its extras to the main screen
        Intent notification = new Intent(app, SplashActivity.class);
        notification.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        notification.putExtra("com.closeli.cotcloud.aws.startresult", 1);
        notification.putExtra("com.closeli.cotcloud.aws.EventStartTime", 1700000000000L);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, notification).setup().get();
        // The splash screen passes the notification's extras on to the main screen it starts.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrawerMainActivity.class.getName(), main.getComponent().getClassName());

        start(main);
        // Playback is only opened after the first load is applied, since the camera must be found
        // in the list first.
        waitForLoad();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Player1Activity.class.getName(), player.getComponent().getClassName());
        assertEquals(AppTestSupport.LIVING_ROOM, player.getStringExtra("com.closeli.cotcloud.aws.src"));
        // The event time arrives at the player unchanged from the notification.
        assertEquals(1700000000000L, player.getLongExtra("com.closeli.cotcloud.aws.EventStartTime", -1));
    }

    @Test
    public void notificationReachingARunningMainScreenOpensPlaybackOnce() {
        signIn();
        startMain();
        waitForLoad();
        Intent notification = new Intent(app, DrawerMainActivity.class);
        notification.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.GARAGE);
        notification.putExtra("com.closeli.cotcloud.aws.startresult", 1);
        notification.putExtra("com.closeli.cotcloud.aws.EventStartTime", 42L);
        // Clears earlier started intents, so the checks below see only what this new intent
        // causes.
        started();
        controller.newIntent(notification);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Player1Activity.class.getName(), player.getComponent().getClassName());
        assertEquals(42L, player.getLongExtra("com.closeli.cotcloud.aws.EventStartTime", -1));
        // After the playback is opened the page's startResultCode reads -1, so the same request is
        // not replayed.
        assertEquals(-1, page.startResultCode);

        // an intent without the event start result opens nothing; an unknown camera neither
        notification.putExtra("com.closeli.cotcloud.aws.startresult", 0);
        controller.newIntent(notification);
        notification.putExtra("com.closeli.cotcloud.aws.startresult", 1);
        notification.putExtra("com.closeli.cotcloud.aws.src", "xxxxS_unknown");
        // This src matches none of the account's cameras.
        controller.newIntent(notification);
        // Only the two intents since the player was read are collected, and neither opened the
        // player.
        assertFalse(started().contains(Player1Activity.class.getName()));
    }

    // ---- 4. add camera ----

    @Test
    public void footerAndEmptyViewButtonOpenCameraSetup() {
        signIn();
        startMain();
        waitForRows(3);
        page.footerView.findViewById(R.id.iv_footer_add).performClick();
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.closeli.ipc.discovery.ChooseCameraTypeActivity", setup.getComponent().getClassName());
        // The page marks an add as pending when setup is opened; the sync test relies on it to
        // take the new camera in on return.
        assertTrue(page.addCameraPending);

        // The empty-view button opens the same setup screen as the footer's add button.
        activity.findViewById(R.id.add_new_camera).performClick();
        setup = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.closeli.ipc.discovery.ChooseCameraTypeActivity", setup.getComponent().getClassName());
    }

    // ---- 5. warning banner ----

    @Test
    public void receivedAlertShowsWarningBannerAndDeleteAsksFirst() {
        // Signs in through the login screen and starts the main screen with the intent the login
        // screen produced.
        start(AppTestSupport.signInOnLoginScreen());
        waitForRows(3);
        // the sign-in registered the phone for the account's alerts
        AppTestSupport.alertsReachTheBanner(page);
        AppTestSupport.idleFor(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main_notification).getVisibility());
        // With two warnings, the banner title carries the count.
        assertEquals("2 Warnings!", ((TextView) activity.findViewById(R.id.tv_notification_title)).getText().toString());
        assertTrue(CameraManager.getInstance().getCamera(AppTestSupport.LIVING_ROOM).hasMotionAlert());
        assertTrue(CameraManager.getInstance().getCamera(AppTestSupport.FRONT_DOOR).hasSoundAlert());

        activity.findViewById(R.id.iv_notification_delete).performClick();
        AlertDialog confirm = latestAlert();
        assertEquals(app.getString(R.string.delete_clip_confirm), messageOf(confirm));
        // Cancel leaves both warnings in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, page.warningItems.size());

        activity.findViewById(R.id.iv_notification_delete).performClick();
        // Confirming clears the warnings, after which the banner is hidden.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(100);
        assertEquals(0, page.warningItems.size());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main_notification).getVisibility());
    }

    @Test
    public void warningBannerCountsAndIgnoresOtherTitles() {
        signIn();
        startMain();
        waitForRows(3);
        // A notification whose title is not one of the alert titles is ignored by the banner.
        Intent other = new Intent("com.closeli.cotcloud.aws.ReceivedNotification");
        other.putExtra("com.closeli.cotcloud.aws.NotificationTitle", "Camera offline");
        other.putExtra("com.closeli.cotcloud.aws.NotificationDeviceId", AppTestSupport.GARAGE);
        app.sendBroadcast(other);
        AppTestSupport.idleFor(100);
        assertEquals(0, page.warningItems.size());

        Intent motion = new Intent("com.closeli.cotcloud.aws.ReceivedNotification");
        // The title must match the motion-detect string exactly for the banner to count it.
        motion.putExtra("com.closeli.cotcloud.aws.NotificationTitle", app.getString(R.string.motion_detect));
        motion.putExtra("com.closeli.cotcloud.aws.NotificationDeviceId", AppTestSupport.GARAGE);
        app.sendBroadcast(motion);
        AppTestSupport.idleFor(100);
        // one warning: the banner shows without its count bar
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main_notification).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_notification_top_bar).getVisibility());
        // Four more motion alerts make five in all, so the title reads "5 Warnings!" and the close
        // control shows.
        for (int i = 0; i < 4; i++) {
            app.sendBroadcast(motion);
        }
        AppTestSupport.idleFor(100);
        assertEquals("5 Warnings!", ((TextView) activity.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_notification_close).getVisibility());
    }

    // ---- 6. firmware update ----

    /** Signs in and opens the list, which offers the firmware update in its dialog. */
    private void startMainWithUpdateDialog() {
        signIn();
        startMain();
        waitForRows(3);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // CameraCheckClient keeps a static flag while its update dialog is up; it is
                // cleared when the dialog is dismissed.
                return CameraCheckClient.isDialogShown();
            }
        });
    }

    @Test
    public void cameraWithNewerFirmwareGetsTheUpdateDialog() {
        // the Garage camera runs 1.0.1 while its model's newest firmware is 1.0.3
        startMainWithUpdateDialog();
        // The page keeps the dialog it shows in currentDialog.
        AlertDialog dialog = (AlertDialog) page.currentDialog;
        assertTrue(dialog.isShowing());
        assertTrue(CameraManager.getInstance().getCamera(AppTestSupport.GARAGE).hasFirmwareUpdate());
        assertFalse(CameraManager.getInstance().getCamera(AppTestSupport.LIVING_ROOM).hasFirmwareUpdate());
        TextView updateAll = (TextView) dialog.findViewById(R.id.tv_update_all);
        // With only Garage needing an update, the button reads the single-camera text.
        assertEquals(app.getString(R.string.update_this), updateAll.getText().toString());
        dialog.findViewById(R.id.tv_update_later).performClick();
        assertFalse(dialog.isShowing());
        // Dismissing with later clears the static shown flag as well.
        assertFalse(CameraCheckClient.isDialogShown());
    }

    @Test
    public void updateFromTheUpdateDialogBringsTheCameraItsFirmware() {
        // Garage is offline in the demo account; it is brought online at the cloud so the firmware
        // command can reach it.
        LeCam.getCamera(AppTestSupport.GARAGE).online = true;
        startMainWithUpdateDialog();
        page.currentDialog.findViewById(R.id.tv_update_all).performClick();
        final CameraInfo garage = CameraManager.getInstance().getCamera(AppTestSupport.GARAGE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits until both the update flag is cleared and a newer alert has replaced the
                // update dialog.
                return !garage.hasFirmwareUpdate() && latestAlert() != page.currentDialog;
            }
        });
        // The cloud's record of the camera now reports the new firmware version.
        assertEquals("1.0.3", LeCam.checkCamera(AppTestSupport.GARAGE).sCurrentVersion);
        assertEquals(app.getString(R.string.update_success_title), shadowOf(latestAlert()).getTitle().toString());
    }

    @Test
    public void aNewerAppReleaseMarksTheAboutEntryOnceAndTheAboutPageOffersIt() {
        startMainWithUpdateDialog();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // clientAvailable turns true once the check finds a newer app release.
                return activity.clientAvailable;
            }
        });
        // pendingGroupNames maps drawer entry keys to positions, so clicks do not rely on fixed
        // indexes.
        int about = activity.pendingGroupNames.indexOf("about");
        View row = activity.leftListView.getAdapter().getView(about, null, activity.leftListView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.left_menu_item_iv_new).getVisibility());
        assertEquals("1.1.0", PreferenceStore.getInstance(app, "GeneralInfo")
                .getString("com.closeli.cotcloud.aws.ClientNewVersion", ""));
        int notices = 0;
        // Counting ClientAvailable broadcasts checks that the release is announced exactly once.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            notices += "com.closeli.cotcloud.aws.ClientAvailable".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, notices);

        // the cameras' firmware offer is put off, then About is opened from the drawer
        page.currentDialog.findViewById(R.id.tv_update_later).performClick();
        activity.leftListView.performItemClick(null, about, about);
        AppTestSupport.idleFor(100);
        // In the About page's content, child 2 is the version notice and child 3 is the row that
        // offers the release.
        ViewGroup content = activity.currentFragment.getView().findViewById(R.id.page_ll_content);
        assertEquals("Version 1.1.0 is available.", ((TextView) content.getChildAt(2)).getText().toString());
        content.getChildAt(3).performClick();
        // The offer dialog's title is the app name followed by the new version.
        assertEquals(app.getString(R.string.app_name) + " 1.1.0", shadowOf(latestAlert()).getTitle().toString());
    }

    // ---- 7. camera sync broadcasts ----

    @Test
    public void cameraSyncBroadcastsKeepTheListInStep() {
        signIn();
        startMain();
        waitForRows(3);
        // rename (the name editor's broadcast)
        Intent rename = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
        rename.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        rename.putExtra("com.closeli.cotcloud.aws.devicename", "Lounge");
        rename.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
        // ConfigResult true marks the rename as having succeeded.
        app.sendBroadcast(rename);
        // status: the camera is turned off elsewhere; the status refresh announces it
        Intent status = new Intent("com.closeli.cotcloud.aws.DeviceStatusChange");
        status.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.FRONT_DOOR);
        // The status broadcast turns Front Door off in the list, so its row should show the
        // turn-on button.
        status.putExtra("com.closeli.cotcloud.aws.DeviceCurrentStatus", CameraInfo.STATUS_OFF);
        app.sendBroadcast(status);
        // time zone (the LAN config client's broadcast)
        Intent zone = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
        zone.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        zone.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
        zone.putExtra("com.closeli.cotcloud.aws.timezone", "Europe/Berlin");
        app.sendBroadcast(zone);
        // delete (the camera settings remove the camera from the account, then announce it)
        assertEquals(LeCam.OK, LeCam.unregisterDevice(CloudService.getToken(), AppTestSupport.GARAGE, true));
        Intent delete = new Intent("com.closeli.cotcloud.aws.DeleteCamera");
        delete.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.GARAGE);
        delete.putExtra("com.closeli.cotcloud.aws.devicename", "Garage");
        app.sendBroadcast(delete);
        // All four broadcasts are processed during this single idle, before any of the checks run.
        AppTestSupport.idleFor(100);

        assertEquals("Lounge", rowName(0).getText().toString());
        View frontDoor = page.cameraListAdapter.getView(1, null, page.cameraListView);
        assertEquals(View.VISIBLE, frontDoor.findViewById(R.id.camera_item_lb_turn_on).getVisibility());
        // The time zone is stored in the phone's database, not only in memory.
        assertEquals("Europe/Berlin", stored(AppTestSupport.LIVING_ROOM).getTimeZoneId());
        assertEquals(2, page.cameraItems.size());
        // The removal toast is the tips string formatted with the camera's name.
        assertEquals(String.format(app.getString(R.string.camera_removed_tips), "Garage"), ShadowToast.getTextOfLatestToast());
        assertNull(stored(AppTestSupport.GARAGE));

        // add: the new camera is bound to the account; setup announces it and the list takes it
        // in when the user comes back from setup
        page.footerView.findViewById(R.id.iv_footer_add).performClick();
        controller.pause().stop();
        String newCamera = "xxxxS_0a1b2c3d4e10";
        assertEquals(LeCam.OK, LeCam.bindDevice(CloudService.getToken(), newCamera, "New Camera"));
        Intent add = new Intent("com.closeli.cotcloud.aws.AddCamera");
        add.putExtra("com.closeli.cotcloud.aws.src", newCamera);
        add.putExtra("com.closeli.cotcloud.aws.Title", "New Camera");
        add.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
        // The AddCamera broadcast arrives while the main screen is stopped; the camera manager
        // takes it in at once.
        app.sendBroadcast(add);
        AppTestSupport.idleFor(100);
        assertNotNull(CameraManager.getInstance().getCamera(newCamera));
        // Coming back to the front lets the list take in the pending camera.
        controller.restart().resume();
        // 3 rows again: Garage was removed above and New Camera added, which lands in row 2.
        waitForRows(3);
        assertEquals("New Camera", rowName(2).getText().toString());
    }

    /** The camera as the phone's database keeps it, or null. */
    private CameraInfo stored(String srcId) {
        // Ids are matched ignoring case.
        for (CameraInfo camera : AccountDatabase.queryCameras(app.getContentResolver(), AppTestSupport.DEMO_USER)) {
            if (camera.getSrcId().equalsIgnoreCase(srcId)) {
                return camera;
            }
        }
        return null;
    }

    // ---- 8. invalid token ----

    @Test
    public void invalidTokenGoesBackToLogin() {
        signIn();
        startMain();
        waitForRows(3);
        // while the user is in camera setup, the session ends at the cloud (the password was
        // changed on another phone); back on the list, the list is loaded again
        activity.findViewById(R.id.add_new_camera).performClick();
        // The session is ended while the screen is stopped, so the reload on restart is the call
        // that gets rejected.
        controller.pause().stop();
        LeCam.logout(CloudService.getToken());
        controller.restart().resume();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told the password changed.
        assertTrue(login.getBooleanExtra("com.closeli.cotcloud.aws.passwordchanged", false));
        // The stored cloud token is cleared along with the in-memory session.
        assertEquals(null, PreferenceStore.getInstance(app, "GeneralInfo").getString("com.closeli.cotcloud.aws.cloudtoken", null));
        assertFalse(CloudService.isLoggedIn());
    }

    @Test
    public void rejectedSessionOpensOneLoginScreen() {
        signIn();
        startMain();
        waitForRows(3);
        // while the list is in the background the session ends at the cloud and its load is
        // rejected; then the list comes back to the front
        controller.pause();
        LeCam.logout(CloudService.getToken());
        // The reload is started while the screen is paused, so the rejection arrives in the
        // background.
        page.loadCameraList();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !CloudService.isLoggedIn();
            }
        });
        // Resuming must not open a second login screen for the same rejection.
        controller.resume();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return CloudService.loginState == CloudService.STATE_FAILED;
            }
        });
        AppTestSupport.idleFor(100);
        // Counts login screens among all intents started since the screen opened; exactly one is
        // expected.
        int logins = 0;
        for (String screen : started()) {
            logins += screen.equals(LoginActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, logins);
    }

    // ---- 9. turn a camera on ----

    @Test
    public void turnOnButtonTurnsTheCameraOnAndFailureShowsToast() {
        signIn();
        // Front Door was turned off on another phone
        assertEquals(LeCam.OK, LeCam.sendMessage(CloudService.getToken(), AppTestSupport.FRONT_DOOR,
                LeCam.CMD_POWER, -1, Integer.valueOf(CameraInfo.STATUS_OFF)).result);
        startMain();
        waitForRows(3);
        final CameraInfo frontDoor = CameraManager.getInstance().getCamera(AppTestSupport.FRONT_DOOR);
        // the status refresh (run at the refresh interval while the app is in front) asks the cameras
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The refresh is forced only after DeviceManager reports a login, and then the
                // test waits for Front Door to read as off.
                return DeviceManager.isLoggedIn();
            }
        });
        ApiManager.refresh();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !frontDoor.isTurnedOn();
            }
        });
        View row = page.cameraListAdapter.getView(1, null, page.cameraListView);
        final View turnOn = row.findViewById(R.id.camera_item_lb_turn_on);
        assertEquals(View.VISIBLE, turnOn.getVisibility());
        // The button is a LoadingButton labelled "Turn on".
        assertEquals("Turn on", ((LoadingButton) turnOn).getText().toString());
        turnOn.performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return frontDoor.isTurnedOn();
            }
        });
        // Once the camera reads as on, the row's button is hidden.
        assertEquals(View.GONE, turnOn.getVisibility());
        // The cloud's record of the camera shows it on as well.
        assertEquals(CameraInfo.STATUS_ON, LeCam.getCamera(AppTestSupport.FRONT_DOOR).status);

        // off again, and the camera drops off line before the tap: the command fails
        frontDoor.setDeviceStatus(CameraInfo.STATUS_OFF);
        LeCam.getCamera(AppTestSupport.FRONT_DOOR).online = false;
        // A new row is inflated so it reflects the camera's local off state.
        row = page.cameraListAdapter.getView(1, null, page.cameraListView);
        row.findViewById(R.id.camera_item_lb_turn_on).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Polls until the latest toast is the msg_18 string, the failure shown when the
                // command cannot reach the camera.
                return app.getString(R.string.msg_18).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(frontDoor.isTurnedOn());
    }

    // ---- 10. drawer ----

    @Test
    public void drawerEntriesSettingsHelpAndMultiScreen() {
        signIn();
        startMain();
        waitForRows(3);
        ListView menu = activity.leftListView;
        // Drawer entries are looked up by key through pendingGroupNames.
        int account = activity.pendingGroupNames.indexOf("account");
        menu.performItemClick(null, account, account);
        AppTestSupport.idleFor(100);
        assertTrue(activity.currentFragment instanceof AccountFragment);
        assertEquals(app.getString(R.string.menu_account),
                ((TextView) activity.findViewById(R.id.topbar_title)).getText().toString());
        int cameras = activity.pendingGroupNames.indexOf("mycameras");
        menu.performItemClick(null, cameras, cameras);
        AppTestSupport.idleFor(100);
        assertTrue(activity.currentFragment == activity.cameraListFragment);

        activity.findViewById(R.id.main_rl_settings).performClick();
        AppTestSupport.idleFor(100);
        assertTrue(activity.currentFragment instanceof GeneralSettingFragment);
        // Back while settings are shown returns to the camera list rather than asking to exit.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idleFor(100);
        assertTrue(activity.currentFragment == activity.cameraListFragment);

        activity.findViewById(R.id.main_rl_help).performClick();
        assertEquals(LauncherGuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_rl_multi_player).performClick();
        assertEquals(MultiPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsButtonOpensSettingsAgainAfterLeavingThemByTheMenu() {
        signIn();
        startMain();
        waitForRows(3);
        View settings = activity.findViewById(R.id.main_rl_settings);
        // Settings are opened, then left through the menu; the second tap below must still open
        // them.
        settings.performClick();
        int cameras = activity.pendingGroupNames.indexOf("mycameras");
        activity.leftListView.performItemClick(null, cameras, cameras);
        assertTrue(activity.currentFragment == activity.cameraListFragment);
        settings.performClick();
        AppTestSupport.idleFor(100);
        assertTrue(activity.currentFragment instanceof GeneralSettingFragment);
    }

    @Test
    public void multiScreenNeedsTwoCameras() {
        signIn();
        String token = CloudService.getToken();
        LeCam.unregisterDevice(token, AppTestSupport.FRONT_DOOR, true);
        // Only Living Room remains, and a single camera is not enough for multi-screen.
        LeCam.unregisterDevice(token, AppTestSupport.GARAGE, true);
        startMain();
        waitForLoad();
        // Clears earlier started intents, so the check below sees only what the tap starts.
        started();
        activity.findViewById(R.id.main_rl_multi_player).performClick();
        assertEquals(app.getString(R.string.multi_player_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(started().contains(MultiPlayerActivity.class.getName()));
    }

    // ---- 12. camera groups ----

    @Test
    public void groupAddedInCameraGroupScreenFiltersTheList() {
        signIn();
        startMain();
        waitForRows(3);
        // Checking the group toggle shows the group dialog.
        activity.groupToggle.setChecked(true);
        assertTrue(activity.groupDialog.isShowing());
        activity.groupDialog.findViewById(R.id.dialog_iv_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraGroupActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CameraGroupActivity.GROUP_ADD, started.intent.getStringExtra("groupOperationType"));

        // the group screen: a name and two cameras, saved
        CameraGroupActivity groupScreen = Robolectric.buildActivity(CameraGroupActivity.class, started.intent).setup().get();
        ((TextView) groupScreen.findViewById(R.id.camera_group_et_name)).setText("Outside");
        ListView cameras = groupScreen.findViewById(R.id.camera_group_lv_cameras);
        // Positions 1 and 2 are Front Door and Garage, so the filtered list has 2 rows with Front
        // Door first.
        cameras.setItemChecked(1, true);
        cameras.setItemChecked(2, true);
        groupScreen.findViewById(R.id.camera_group_btn_save).performClick();
        assertTrue(groupScreen.isFinishing());
        // Robolectric does not link the two activities, so the group screen's result is handed to
        // the main screen by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(groupScreen).getResultCode(),
                shadowOf(groupScreen).getResultIntent());

        assertEquals("Outside", activity.groupToggle.getText().toString());
        assertEquals(2, page.cameraItems.size());
        assertEquals("Front Door", rowName(0).getText().toString());
        // 2 entries: the all-cameras entry at position 0 plus the new group.
        assertEquals(2, activity.groupAdapter.getCount());

        // edit: the group screen lists the groups; the picked one is renamed
        activity.groupToggle.setChecked(true);
        activity.groupDialog.findViewById(R.id.dialog_iv_edit).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraGroupActivity.GROUP_EDIT, started.intent.getStringExtra("groupOperationType"));
        groupScreen = Robolectric.buildActivity(CameraGroupActivity.class, started.intent).setup().get();
        ((ListView) groupScreen.findViewById(R.id.camera_group_lv_groups)).performItemClick(null, 0, 0);
        ((TextView) groupScreen.findViewById(R.id.camera_group_et_name)).setText("Yard");
        groupScreen.findViewById(R.id.camera_group_btn_save).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(groupScreen).getResultCode(),
                shadowOf(groupScreen).getResultIntent());
        assertEquals("Yard", activity.groupToggle.getText().toString());
        assertEquals("Yard", activity.groups.get(0).getName());

        // picking "all cameras" in the dialog shows every camera again
        activity.groupToggle.setChecked(true);
        ListView groups = activity.groupDialog.findViewById(R.id.dialog_lv_group);
        groups.performItemClick(null, 0, 0);
        assertEquals(3, page.cameraItems.size());
        // An empty tag on the toggle marks that no group filter is set.
        assertEquals("", activity.groupToggle.getTag());
    }

    // ---- 13. exit ----

    @Test
    public void backOnTheListAsksBeforeLeaving() {
        signIn();
        startMain();
        waitForRows(3);
        // The key event is sent straight to onKeyDown; on the list it opens the exit confirmation
        // rather than finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) page.currentDialog;
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.confirm_exit2), messageOf(confirm));
        assertEquals(app.getString(R.string.Exit), confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Exit signs out and ends the process (System.exit): only Cancel is pressed here
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleFor(100);
        assertFalse(confirm.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(CloudService.isLoggedIn());
    }

    // ---- 14. network lost and back ----

    @Test
    public void lostNetworkStopsPreviewsAndTakesCamerasOffLineUntilItComesBackAndClosingEndsThem() throws Exception {
        IPCamApplication.prepare(); // as the splash readies the app
        signIn();
        startMain();
        waitForRows(3);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return DeviceManager.isOnline(AppTestSupport.LIVING_ROOM);
            }
        });
        // The preview controller's running flag and worker thread are private, so they are read by
        // reflection.
        Field previewsRunning = PreviewController.class.getDeclaredField("running");
        previewsRunning.setAccessible(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the loss.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // Passing null removes the active network, which should take cameras off line and stop the
        // previews.
        AppTestSupport.changeNetwork(app, null);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !DeviceManager.isOnline(AppTestSupport.LIVING_ROOM);
            }
        });
        assertFalse(previewsRunning.getBoolean(page.previewController));

        // Restoring the saved network brings the cameras back on line and restarts the previews.
        AppTestSupport.changeNetwork(app, network);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return DeviceManager.isOnline(AppTestSupport.LIVING_ROOM);
            }
        });
        assertTrue(previewsRunning.getBoolean(page.previewController));

        // closing the screen ends the previews' worker thread
        Field previewsThread = PreviewController.class.getDeclaredField("thread");
        previewsThread.setAccessible(true);
        // The thread is taken before destroy, so it can be checked after the controller releases
        // it.
        Thread thread = (Thread) previewsThread.get(page.previewController);
        controller.pause().stop().destroy();
        // Joins for up to 5000 ms, then checks that the thread has ended rather than hanging the
        // test.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
