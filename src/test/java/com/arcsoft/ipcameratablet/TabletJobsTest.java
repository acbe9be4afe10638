/*
 * Runs the tablet screens from the entries the app uses. SplashActivity starts first, its next
 * intent builds DrawerMainActivity, and startTabletHome waits until the camera list fragment holds
 * the expected count. Helpers click drawer rows by tag, read which activity an intent targets,
 * reach the grid page through the view tree (gridOf) and build one camera's cell as the grid
 * adapter does (cellOf). The tests cover sign-in after a restart, drawer navigation and groups,
 * grid paging and previews, empty and refused loads, cell actions, the plan reminder, pushed
 * alerts and firmware updates, the favorites screen, plan prompts and the app version check.
 * controller keeps the home activity's lifecycle so a test can pause and resume it.
 */
package com.arcsoft.ipcameratablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.CameraGroupActivity;
import com.arcsoft.closeli.EventsActivity;
import com.arcsoft.closeli.MultiPlayerActivity;
import com.arcsoft.closeli.Player1Activity;
import com.arcsoft.closeli.SplashActivity;
import com.arcsoft.closeli.api.ApiManager;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.data.GroupCameraItem;
import com.arcsoft.closeli.database.GroupDatabase;
import com.arcsoft.closeli.fragment.AccountFragment;
import com.arcsoft.closeli.fragment.CameraListFragment;
import com.arcsoft.closeli.player.MultiPlayerSupport;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.arcsoft.esd.LeCam;
import com.arcsoft.homelink.LinkService;
import com.arcsoft.ipcameratablet.record.RecordPage;
import com.arcsoft.ipcameratablet.widget.CellLayout;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The tablet screens' jobs, each from its entry as the program reaches it on a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class TabletJobsTest {
    /**
     * Set by startTabletHome; only tests that start through it can drive pause and resume.
     */
    private ActivityController<DrawerMainActivity> controller;

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    /** Signs the demo account in and keeps its name, as the login screen does. */
    private static void signIn() {
        // Both the session and the stored username are in place before startTabletHome; for this
        // account the grid then waits for three cameras.
        AppTestSupport.signInDemo(RuntimeEnvironment.getApplication());
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo")
                .putString("com.closeli.cotcloud.aws.username", AppTestSupport.DEMO_USER).commit();
    }

    /** Starts the app signed in and opens the screen the splash hands on to, once its grid holds count cameras. */
    private DrawerMainActivity startTabletHome(final int count) {
        // On the large-land configuration the splash has to hand on to DrawerMainActivity, and the
        // assertion checks exactly that.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrawerMainActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(DrawerMainActivity.class, next).setup();
        final DrawerMainActivity home = controller.get();
        // Waits until the camera count equals count exactly, so passing a wrong number runs into
        // the wait's limit.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return home.mainFragment.getCameraCount() == count;
            }
        });
        return home;
    }

    /**
     * Each row is built from the adapter, not read from the list's children, and the first row
     * whose tag matches is clicked; after the loop idles, it returns.
     */
    private static void clickRow(ListView list, String tag) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (tag.equals(row.getTag())) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No row carried the tag, which fails the test with the missing tag's name.
        throw new AssertionError("no drawer entry " + tag);
    }

    private static Class<?> nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started or when the intent has no component, so callers can
        // compare class objects directly.
        return intent == null ? null : intent.getComponent() == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera grid page that the home screen hosts, reached through its first page of cells. */
    private static MainTabletPage gridOf(DrawerMainActivity home) {
        ViewGroup pages = (ViewGroup) home.findViewById(R.id.views);
        // Assumes the first page's first child is a CellLayout backed by a GridAdapter; any other
        // layout fails the casts.
        CellLayout first = (CellLayout) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        return ((GridAdapter) first.getAdapter()).page;
    }

    /** The cell of a camera on the page now shown, built as the grid builds it. */
    private static View cellOf(MainTabletPage page, String srcId) {
        // page_index shows a 1-based number, so subtracting 1 selects the CellLayout now shown; it
        // is used as the parent when the cell is built. The add cell is skipped, so only real
        // cameras can match.
        int shown = Integer.parseInt(((TextView) page.findViewById(R.id.page_index)).getText().toString()) - 1;
        for (int i = 0; i < page.gridAdapter.getCount(); i++) {
            CameraItem item = page.gridAdapter.getCameraItem(i);
            if (!item.cameraInfo.isAddItem() && srcId.equals(item.cameraInfo.getSrcId())) {
                return page.gridAdapter.getView(i, null, page.gridPages.get(shown));
            }
        }
        throw new AssertionError("no cell for " + srcId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A horizontal swipe at y 100: down, a halfway move after 20 ms, and up after 40 ms. The idle
     * then runs whatever the swipe posted.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedAccountIsSignedInAgainAfterARestartAndItsCamerasListed() {
        // Signing in on the login screen saves the account, and releasing the cloud session stands
        // for a restart, so the splash has to sign in again from what was saved.
        AppTestSupport.signInOnLoginScreen();
        CloudService.release();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the looper for a second of time before the splash's next intent is read.
        AppTestSupport.idleFor(1000);
        final DrawerMainActivity home = Robolectric.buildActivity(DrawerMainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Both must hold: signed in again, and all three cameras listed.
                return CloudService.isLoggedIn() && home.mainFragment.getCameraCount() == 3;
            }
        });
    }

    @Test
    public void tabletHomeDrawerNavigationSettingsHelpMultiPlayerAndGroups() {
        signIn();
        // A group holding only the garage is saved for the demo user before the home starts, so
        // the group list has an entry to pick.
        ArrayList<GroupCameraItem> garageOnly = new ArrayList<GroupCameraItem>();
        garageOnly.add(new GroupCameraItem(AppTestSupport.GARAGE));
        CameraGroup garage = new CameraGroup("g1", "Outside", "");
        garage.setCameraItems(garageOnly);
        GroupDatabase.saveGroup(RuntimeEnvironment.getApplication().getContentResolver(), AppTestSupport.DEMO_USER, garage, 0);

        DrawerMainActivity home = startTabletHome(3);
        assertTrue(home.drawerItems.contains("myfavorites"));
        assertTrue(home.drawerItems.contains("account"));

        // drawer navigation: account page with sign-out, back to the cameras
        clickRow(home.drawerList, "account");
        // The account row switches the fragment and shows the sign-out view.
        assertTrue(home.currentFragment instanceof AccountFragment);
        assertEquals(View.VISIBLE, home.logoutView.getVisibility());
        // Back on the account page returns to the camera fragment rather than leaving the screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(home.currentFragment == home.mainFragment);

        home.findViewById(R.id.main_rl_help).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.currentFragment instanceof WelcomeFragment);
        // Selects the cameras again, so the settings click below is made from the main fragment.
        home.selectDrawerItem("mycameras");
        ShadowLooper.idleMainLooper();

        home.findViewById(R.id.main_rl_settings).performClick();
        assertEquals(SettingsActivity.class, nextStarted(home));

        // more than one camera: the multi-player button shows (where the device can play several
        // streams) and opens the multi-player
        View multiPlayer = home.findViewById(R.id.main_rl_multi_player);
        // The button's visibility follows MultiPlayerSupport.isSupported, so the test checks
        // whichever the running device reports.
        assertEquals(MultiPlayerSupport.isSupported() ? View.VISIBLE : View.GONE, multiPlayer.getVisibility());
        if (MultiPlayerSupport.isSupported()) {
            multiPlayer.performClick();
            assertEquals(MultiPlayerActivity.class, nextStarted(home));
        }

        // groups: the toggle opens the group list; the group shows only its cameras
        ToggleButton toggle = (ToggleButton) home.findViewById(R.id.main_tb_show_grouplist);
        // The toggle is marked pressed, as a tap would leave it, before its click is performed.
        toggle.setPressed(true);
        toggle.performClick();
        assertTrue(home.groupDialog.isShowing());
        // Row 1 is the saved group: afterwards the toggle shows its name and the grid holds only
        // the garage.
        home.groupListView.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Outside", toggle.getText().toString());
        assertEquals(1, home.mainFragment.getCameraCount());
        home.groupDialog.findViewById(R.id.dialog_iv_add).performClick();
        // The dialog's add icon starts CameraGroupActivity for a result, so it is read through
        // getNextStartedActivityForResult.
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CameraGroupActivity.class, classOf(add));
    }

    @Test
    public void groupToggleOpensTheListAgainAfterAPick() {
        signIn();
        DrawerMainActivity home = startTabletHome(3);
        ToggleButton toggle = (ToggleButton) home.findViewById(R.id.main_tb_show_grouplist);
        toggle.setPressed(true);
        toggle.performClick();
        home.groupListView.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // A pick closes the group dialog, and a second click on the toggle must open it again.
        assertFalse(home.groupDialog.isShowing());
        toggle.performClick();
        assertTrue(home.groupDialog.isShowing());
    }

    @Test
    public void cameraGridShowsFourTilesAPageWithPageIndexArrowsAndSwipe() {
        signIn();
        // A fourth camera is bound to the demo account before the home starts.
        assertEquals(LeCam.OK, LeCam.bindDevice(CloudService.getToken(), "xxxxS_0a1b2c3d4e10", "Porch"));
        DrawerMainActivity home = startTabletHome(4);
        MainTabletPage page = gridOf(home);
        // four cameras and the add cell: two pages, four cells on the first
        assertEquals(2, page.gridPages.size());
        // The adapter counts only the cells of the page shown: four here, and on page 2 its first
        // item is the add cell.
        assertEquals(4, page.gridAdapter.getCount());
        assertEquals("1", text(home, R.id.page_index));
        assertEquals("2", text(home, R.id.page_count));
        // On the first page only the Next arrow is shown; on the last page only Previous.
        assertEquals(View.GONE, home.findViewById(R.id.view_before).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_after).getVisibility());
        assertEquals("Next", AppTestSupport.wordOn(home.findViewById(R.id.after)));

        home.findViewById(R.id.view_after).performClick();
        assertEquals("2", text(home, R.id.page_index));
        assertTrue(page.gridAdapter.getCameraItem(0).cameraInfo.isAddItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_before).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_after).getVisibility());
        assertEquals("Previous", AppTestSupport.wordOn(home.findViewById(R.id.before)));

        View pages = home.findViewById(R.id.views);
        // A swipe to the right (x 100 to 900) goes back a page, and one to the left goes forward.
        swipe(pages, 100, 900);
        assertEquals("1", text(home, R.id.page_index));
        swipe(pages, 900, 100);
        assertEquals("2", text(home, R.id.page_index));
        assertEquals(View.GONE, home.findViewById(R.id.no_device_view).getVisibility());
    }

    @Test
    public void gridOfFourCamerasLoadsPreviewsAcrossPauseAndResume() {
        signIn();
        assertEquals(LeCam.OK, LeCam.bindDevice(CloudService.getToken(), "xxxxS_0a1b2c3d4e10", "Porch"));
        // the online cameras' pictures come from their streams; the offline Garage sends none
        final String[] cameras = {AppTestSupport.LIVING_ROOM, AppTestSupport.FRONT_DOOR, "xxxxS_0a1b2c3d4e10"};
        DrawerMainActivity home = startTabletHome(4);
        final MainTabletPage page = gridOf(home);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                for (String srcId : cameras) {
                    if (page.getCameraInfo(srcId).getPreviewId() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertNull(page.getCameraInfo(AppTestSupport.GARAGE).getPreviewId());
        // the second page holds only the add cell, which has no preview to ask for
        home.findViewById(R.id.view_after).performClick();
        // The refresh broadcast and the pause and resume happen while page 2, holding only the add
        // cell, is shown. Back on page 1 the thumbnail paths are cleared and a refresh is
        // broadcast, and the wait ends once any of the three has a preview id.
        home.sendBroadcast(new Intent("com.closeli.cotcloud.aws.RefreshCamearList"));
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        home.findViewById(R.id.view_before).performClick();
        for (String srcId : cameras) {
            page.getCameraInfo(srcId).setThumbnailPath(null);
        }
        home.sendBroadcast(new Intent("com.closeli.cotcloud.aws.RefreshCamearList"));
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                for (String srcId : cameras) {
                    if (page.getCameraInfo(srcId).getPreviewId() != null) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void cameraGridOfAnEmptyAccountShowsTheNoDeviceView() {
        // A new account with no cameras is registered and activated. Its login completes
        // asynchronously, so the wait follows.
        assertEquals(LeCam.OK, LeCam.register("empty@example.com", "Empty1234", 0));
        assertEquals(LeCam.OK, LeCam.sendActivationEmail("empty@example.com"));
        CloudService.login(RuntimeEnvironment.getApplication(), "empty@example.com", "Empty1234", "", "", null);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return CloudService.isLoggedIn();
            }
        });
        final DrawerMainActivity home = startTabletHome(0);
        // the loading dialog goes once the cloud's (empty) list is in
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // latestDialogOf gives null once no dialog is showing; the loading dialog going
                // away marks the empty list as loaded.
                return TabletTestSupport.latestDialogOf(home) == null;
            }
        });
        // With no cameras, the no-device view shows and both the Next arrow and the multi-player
        // button are gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_device_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_after).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_rl_multi_player).getVisibility());
    }

    @Test
    public void cameraGridLoadRefusedShowsTheRetryDialogAndTheTokenGoesToLogin() {
        signIn();
        // The token is logged out on the cloud side while the app still holds it, so the camera
        // load is refused.
        LeCam.logout(CloudService.getToken());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final DrawerMainActivity home = Robolectric.buildActivity(DrawerMainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        final AlertDialog[] shown = new AlertDialog[1];
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                shown[0] = TabletTestSupport.latestDialogOf(home);
                // A ProgressDialog is the loading one; the wait is for the first other dialog, the
                // failure prompt.
                return shown[0] != null && !(shown[0] instanceof ProgressDialog);
            }
        });
        assertEquals(home.getString(R.string.load_camera_failed), shadowOf(shown[0]).getMessage().toString());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class, classOf(login));
        // The refused token also opens the login screen with the passwordchanged extra set to
        // true.
        assertTrue(login.getBooleanExtra("com.closeli.cotcloud.aws.passwordchanged", false));

        // signed in again, the retry button loads the cameras
        signIn();
        // After a new sign-in, the failure dialog's positive button retries the load, which then
        // lists the three cameras.
        shown[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final CameraListFragment cameras = home.mainFragment;
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return cameras.getCameraCount() == 3;
            }
        });
    }

    @Test
    public void tileOpensTheLiveViewAndARemovedCameraLeavesTheGrid() {
        signIn();
        DrawerMainActivity home = startTabletHome(3);
        MainTabletPage page = gridOf(home);
        CellLayout grid = page.gridPages.get(0);
        // Cell 0 of the first page is the living room, and its src id goes to the player as an
        // extra.
        grid.performItemClick(null, 0, 0);
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(Player1Activity.class, classOf(live));
        assertEquals(AppTestSupport.LIVING_ROOM, live.getStringExtra("com.closeli.cotcloud.aws.src"));

        // the camera is taken off the account: the player tells the screens so
        Intent deleted = new Intent("com.closeli.cotcloud.aws.DeleteCamera");
        deleted.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        // With ConfigResult true, the screens drop the camera, and the front door moves up to the
        // first cell.
        deleted.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
        home.sendBroadcast(deleted);
        ShadowLooper.idleMainLooper();
        assertEquals(2, home.mainFragment.getCameraCount());
        assertEquals(AppTestSupport.FRONT_DOOR, page.gridAdapter.getCameraItem(0).cameraInfo.getSrcId());
    }

    @Test
    public void tileTurnsACameraOnWithCommand1815AndOffersTroubleshootAndEvents() {
        signIn();
        // This status is set before the home starts, and the grid then reads the camera as not
        // turned on; the wait below depends on that.
        LeCam.getCamera(AppTestSupport.LIVING_ROOM).status = 4;
        DrawerMainActivity home = startTabletHome(3);
        final MainTabletPage page = gridOf(home);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !page.cameraManager.getCamera(AppTestSupport.LIVING_ROOM).isTurnedOn();
            }
        });
        View cell = cellOf(page, AppTestSupport.LIVING_ROOM);
        SettingsSwitch turnOn = (SettingsSwitch) cell.findViewById(R.id.tb_cell_ss_turn_on);
        // The turn-on switch is shown only on the cell of a camera that is off.
        assertEquals(View.VISIBLE, turnOn.getVisibility());

        // the camera drops off line before the command reaches it: the failure toast
        LeCam.getCamera(AppTestSupport.LIVING_ROOM).online = false;
        // The camera is offline, so the command fails: the msg_18 toast appears and the switch
        // returns to unchecked.
        turnOn.setChecked(true);
        final String failed = home.getString(R.string.msg_18);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(!turnOn.isChecked());

        LeCam.getCamera(AppTestSupport.LIVING_ROOM).online = true;
        turnOn.setChecked(true);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return page.cameraManager.getCamera(AppTestSupport.LIVING_ROOM).isTurnedOn();
            }
        });
        // On success the camera's status becomes 1 and the switch is hidden.
        assertEquals(1, LeCam.getCamera(AppTestSupport.LIVING_ROOM).status);
        assertEquals(View.GONE, turnOn.getVisibility());

        // an off-line camera offers troubleshooting; every camera its events
        View garage = cellOf(page, AppTestSupport.GARAGE);
        // The help link of the offline garage opens a dialog holding the re_adding_wifi view; OK
        // closes it before events is tried.
        garage.findViewById(R.id.tb_cell_tv_help).performClick();
        assertTrue(page.dialog.isShowing());
        assertTrue(page.dialog.findViewById(R.id.re_adding_wifi) != null);
        page.dialog.findViewById(R.id.btn_ok).performClick();
        garage.findViewById(R.id.tb_cell_tv_events).performClick();
        Intent events = shadowOf(home).getNextStartedActivity();
        assertEquals(EventsActivity.class, classOf(events));
        assertEquals(AppTestSupport.GARAGE, events.getStringExtra("com.closeli.cotcloud.aws.src"));
    }

    @Test
    public void dvrReminderNamesOnlyOwnPaidCamerasWhoseServiceEndsWithinThreeDays() {
        signIn();
        // the stand-in's plans answer unpaid: no camera has a service that ends, no reminder
        DrawerMainActivity unpaid = startTabletHome(3);
        // With unpaid plans no service ends, so the page has no dialog at all.
        assertEquals(null, gridOf(unpaid).dialog);

        // cameras that hold paid plans (as the list loaded before this start carries them)
        AppTestSupport.freshStart();
        signIn();
        // After a fresh start, another account binds a camera and shares it with the demo user, so
        // the list holds one camera the user does not own.
        assertEquals(LeCam.OK, LeCam.register("neighbour@example.com", "Neighbour1234", 0));
        assertEquals(LeCam.OK, LeCam.sendActivationEmail("neighbour@example.com"));
        assertEquals(LeCam.OK, LeCam.login("neighbour@example.com", "Neighbour1234"));
        String friend = LeCam.getAccount("neighbour@example.com").token;
        assertEquals(LeCam.OK, LeCam.bindDevice(friend, "xxxxS_0a1b2c3d4e10", "Porch"));
        assertEquals(LeCam.OK, LeCam.shareWith(friend, "xxxxS_0a1b2c3d4e10", AppTestSupport.DEMO_USER));
        CameraManager manager = CameraManager.getInstance();
        // The cameras are loaded into the shared CameraManager here, so the plans can be set on
        // them before the home reads them.
        manager.loadCameras(RuntimeEnvironment.getApplication(), AppTestSupport.DEMO_USER);
        // End times in seconds: the living room ends in 2 days (type 1), the front door in 1 day
        // (type 3), the garage in 10 days (type 2) and the shared camera in 1 day (type 1). Only
        // the living room is named: the garage ends too late, the shared camera is not the user's
        // own, and the front door with type 3 is left out as well.
        long now = System.currentTimeMillis() / 1000;
        plan(manager, AppTestSupport.LIVING_ROOM, 1, now + 2 * 86400);
        plan(manager, AppTestSupport.FRONT_DOOR, 3, now + 86400);
        plan(manager, AppTestSupport.GARAGE, 2, now + 10 * 86400);
        plan(manager, "xxxxS_0a1b2c3d4e10", 1, now + 86400);
        DrawerMainActivity home = startTabletHome(4);
        AlertDialog reminder = gridOf(home).dialog;
        assertTrue(reminder.isShowing());
        assertEquals(String.format(home.getString(R.string.dvr_expired_reminder_new), "Living Room"),
                shadowOf(reminder).getMessage().toString());
    }

    private static void plan(CameraManager manager, String srcId, int type, long endSeconds) {
        // The end time is stored as a string of epoch seconds.
        manager.getCamera(srcId).setServiceType(type);
        manager.getCamera(srcId).setServiceEndTime(String.valueOf(endSeconds));
    }

    @Test
    public void firmwareUpdateDialogAlertsBarAndBroadcastsKeepTheTilesCurrent() {
        signIn();
        // The garage is brought online so it can answer the firmware check and take the update,
        // and push registration lets the raised alert reach the tablet.
        LeCam.getCamera(AppTestSupport.GARAGE).online = true;
        UpnsManager.register(RuntimeEnvironment.getApplication(), CloudService.unifiedId, null, true, CloudService.getToken());
        DrawerMainActivity home = startTabletHome(3);
        final MainTabletPage page = gridOf(home);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The firmware flag is set by a check that runs after the home has started, hence
                // the wait.
                return page.cameraManager.getCamera(AppTestSupport.GARAGE).hasFirmwareUpdate();
            }
        });

        // a motion alert pushed to the tablet opens the alerts bar and marks the tile
        LeCam.raiseAlert(AppTestSupport.LIVING_ROOM, "Motion detection", "Living Room");
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return page.findViewById(R.id.ll_main_notification).getVisibility() == View.VISIBLE;
            }
        });
        // The alert also marks the living room's own cell, not only the notification bar.
        assertEquals(View.VISIBLE, cellOf(page, AppTestSupport.LIVING_ROOM).findViewById(R.id.tb_cell_iv_alert).getVisibility());

        // the Front Door is turned off elsewhere and renamed: the status poll and the name broadcast
        LeCam.getCamera(AppTestSupport.FRONT_DOOR).status = 4;
        // The status poll picks up the change made on the camera.
        ApiManager.refresh();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !page.cameraManager.getCamera(AppTestSupport.FRONT_DOOR).isTurnedOn();
            }
        });
        Intent renamed = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
        renamed.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.FRONT_DOOR);
        renamed.putExtra("com.closeli.cotcloud.aws.devicename", "Porch Door");
        // The rename arrives only by broadcast. The rebuilt cell shows the new name and the
        // off-status tip from the poll.
        home.sendBroadcast(renamed);
        ShadowLooper.idleMainLooper();
        View door = cellOf(page, AppTestSupport.FRONT_DOOR);
        assertEquals("Porch Door", ((TextView) door.findViewById(R.id.tb_cell_tv_name)).getText().toString());
        assertEquals(home.getString(R.string.camera_list_tips_off),
                ((TextView) door.findViewById(R.id.tb_cell_tv_status)).getText().toString());

        // the Garage (1.0.1) is offered its model's newest firmware (1.0.3) from its tile
        View garage = cellOf(page, AppTestSupport.GARAGE);
        assertEquals(View.VISIBLE, garage.findViewById(R.id.tb_cell_tv_update).getVisibility());
        garage.findViewById(R.id.tb_cell_tv_update).performClick();
        assertTrue(page.dialog.isShowing());
        // The neutral button starts the update, and the wait holds until the camera reports 1.0.3.
        page.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "1.0.3".equals(LeCam.getCamera(AppTestSupport.GARAGE).firmware);
            }
        });
    }

    @Test
    public void favoritesShowTabsFollowTheSyncAndOfferTheDvrPlan() {
        signIn();
        DrawerMainActivity home = startTabletHome(3);
        clickRow(home.drawerList, "myfavorites");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FavoritesActivityEx.class, classOf(open));
        final FavoritesActivityEx favorites = Robolectric.buildActivity(FavoritesActivityEx.class, open).setup().get();
        // Four tabs, the second of which (index 1) is the recordings page.
        assertEquals(4, favorites.pagerAdapter.getCount());
        assertEquals(favorites.getString(R.string.player_mode_recordings), favorites.pagerAdapter.getPageTitle(1));

        // no paid plan (the stand-in answers unpaid): the DVR plan dialog
        final AlertDialog[] offer = new AlertDialog[1];
        // With no paid plan, the first non-progress dialog is the DVR plan offer.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                offer[0] = TabletTestSupport.latestDialogOf(favorites);
                return offer[0] != null && !(offer[0] instanceof ProgressDialog);
            }
        });
        assertEquals(String.format(favorites.getString(R.string.recorded_new_dvr), AppUtils.getAppName(favorites)),
                shadowOf(offer[0]).getMessage().toString());
        // The negative button dismisses the offer, so the loading state can be checked.
        offer[0].getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // the cloud connection started a sync per camera: the host runs them, their broadcasts end the loading
        assertTrue(RecordPage.isLoading);
        // Robolectric only records started services, so the test runs each LinkService sync
        // itself; their broadcasts then clear RecordPage.isLoading.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (sync != null && LinkService.ACTION_SYNC.equals(sync.getAction())) {
                    Robolectric.buildService(LinkService.class, sync).create().startCommand(0, 1);
                }
                return !RecordPage.isLoading;
            }
        });

        // tabs: the chosen tab becomes the current page; an open recording locks them
        favorites.viewPager.setCurrentItem(2);
        // Setting the pager's item makes it the screen's current page.
        ShadowLooper.idleMainLooper();
        assertEquals(2, favorites.currentPage);
        Intent opened = new Intent("recordedvideo.statuschanged");
        opened.putExtra("openstatus", true);
        favorites.sendBroadcast(opened);
        ShadowLooper.idleMainLooper();
        // A recorded video reported as open disables the tab indicator.
        assertTrue(!favorites.tabIndicator.isEnabled());
    }

    /** Waits for the screen's plan prompt, presses Subscribe and sees the plan screen open unpaid. */
    private static CloseliServiceActivity subscribeOpensThePlanScreenUnpaid(final Activity screen) {
        // The prompt is the first non-progress dialog, recognised by the bummer title; its
        // positive button opens the plan screen.
        final AlertDialog[] prompt = new AlertDialog[1];
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                prompt[0] = TabletTestSupport.latestDialogOf(screen);
                return prompt[0] != null && !(prompt[0] instanceof ProgressDialog);
            }
        });
        assertEquals(screen.getString(R.string.bummer), shadowOf(prompt[0]).getTitle().toString());
        prompt[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(screen).getNextStartedActivity();
        while (open.getComponent() == null) { // the screen's permission request
            open = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(CloseliServiceActivity.class, classOf(open));
        final CloseliServiceActivity plan = Robolectric.buildActivity(CloseliServiceActivity.class, open).setup().get();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The plan screen shows player_plan_none once its plan data has loaded.
                return plan.getString(R.string.player_plan_none).equals(text(plan, R.id.dvr_plan_tv_state));
            }
        });
        return plan;
    }

    @Test
    public void eventsOfACameraWithoutAPlanPromptForOneOfThatCamera() {
        signIn();
        DrawerMainActivity home = startTabletHome(3);
        // The living room's events link opens EventsActivity, which is built from that intent.
        cellOf(gridOf(home), AppTestSupport.LIVING_ROOM).findViewById(R.id.tb_cell_tv_events).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        CloseliServiceActivity plan = subscribeOpensThePlanScreenUnpaid(Robolectric.buildActivity(EventsActivity.class, open).setup().get());
        // The plan screen names the camera whose events were opened.
        assertEquals("Living Room", text(plan, R.id.dvr_plan_tv_camera));
    }

    @Test
    public void favoritesSubscribeOpensThePlanScreen() {
        signIn();
        DrawerMainActivity home = startTabletHome(3);
        clickRow(home.drawerList, "myfavorites");
        Intent open = shadowOf(home).getNextStartedActivity();
        subscribeOpensThePlanScreenUnpaid(Robolectric.buildActivity(FavoritesActivityEx.class, open).setup().get());
    }

    @Test
    public void appVersionCheckPairsEveryCameraOfTheGridWithAnAnswer() {
        signIn();
        // The page's camera ids give the order the answers are compared against.
        final MainTabletPage page = gridOf(startTabletHome(3));
        // run after each cloud sign-in of the page; before, only the first camera had an answer
        page.checkClientUpdate();
        // checkClientUpdate fills previewTasks with one ClientUpdateInfo per camera. The wait is
        // for all three, and the clients must match getCameraIds in the same order.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return page.previewTasks.size() == 3;
            }
        });
        ArrayList<String> checked = new ArrayList<String>();
        for (ClientUpdateInfo info : page.previewTasks) {
            checked.add(info.client);
        }
        assertEquals(page.getCameraIds(), checked);
    }
}
