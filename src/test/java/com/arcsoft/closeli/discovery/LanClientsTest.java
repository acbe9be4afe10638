/*
 * Exercises the LAN discovery, Wi-Fi, configuration, sign-in, add-friend and rename clients
 * directly, with no screens, and checks both the broadcast each one sends back and what LeCam
 * records afterwards. Each test first registers a receiver for one broadcast action through
 * listen, then starts the client, then blocks in await. await pumps the Robolectric main looper
 * until that receiver has collected at least one intent. AppTestSupport.freshStart runs before
 * every test, and the rename test sets the camera's old name back before it ends.
 */
package com.arcsoft.closeli.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.data.WifiEntry;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.request.AddFriendTask;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera-side clients as the setup screens call them, against the stand-in's seed: the demo
 * account demo@example.com / Demo1234 with three cameras on the LAN (the third off line), and one
 * new camera on the LAN that belongs to no account (device password admin).
 */
@RunWith(RobolectricTestRunner.class)
public class LanClientsTest {
    /**
     * The account the cameras are bound to, and the camera ids the tests use: LIVING_ROOM must
     * come out online after sign-in, GARAGE off line, and NEW_CAMERA is the camera the Wi-Fi push
     * goes to.
     */
    private static final String USER = "demo@example.com";
    private static final String PASSWORD = "Demo1234";
    private static final String LIVING_ROOM = "xxxxS_0a1b2c3d4e01";
    private static final String GARAGE = "xxxxS_0a1b2c3d4e03";
    private static final String NEW_CAMERA = "xxxxS_0a1b2c3d4e10";

    /**
     * Receivers registered on this application context in listen are never unregistered, so each
     * one keeps collecting until the test ends.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        AppTestSupport.freshStart();
    }

    /** Runs the main looper until the list holds an answer. */
    private static void await(List<?> answers) throws InterruptedException {
        // The deadline is 5000 ms of wall-clock time; each round idles the main looper and then
        // sleeps 5 ms so work on other threads can post its broadcast.
        long end = System.currentTimeMillis() + 5000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // One last idle runs anything posted after the final check; if the list is still empty
        // after the deadline, the assertion fails the test with "no answer".
        ShadowLooper.idleMainLooper();
        assertFalse("no answer", answers.isEmpty());
    }

    /** Collects the broadcasts of an action. */
    private List<Intent> listen(String action) {
        // The list is synchronized because await polls it while the receiver appends each
        // delivered intent.
        final List<Intent> intents = Collections.synchronizedList(new ArrayList<Intent>());
        // A second listen for the same action adds a second receiver, and its list only sees
        // broadcasts sent after it was registered, which is how tests separate a second answer
        // from the first.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    private int signIn(String password) throws InterruptedException {
        // The receiver is registered before login starts, so the completion broadcast cannot
        // arrive before anything is listening.
        List<Intent> results = listen("com.closeli.cotcloud.aws.logincompleted");
        DeviceManager.login(context, null, null, USER, password, "100001");
        await(results);
        // Only the first completion intent is read; a missing result-code extra yields 1, which
        // the callers compare against the DeviceManager.RESULT_* constants.
        return results.get(0).getIntExtra("com.closeli.cotcloud.aws.resultcode", 1);
    }

    @Test
    public void lanSearchFindsTheSeedCameras() throws InterruptedException {
        // Keyed by srcId, so a camera reported twice keeps only its last event; both collections
        // are synchronized because the callbacks and the test may run on different threads.
        final Map<String, PeerEvent> found = Collections.synchronizedMap(new HashMap<String, PeerEvent>());
        final List<Boolean> finished = Collections.synchronizedList(new ArrayList<Boolean>());
        // The search runs with the account's credentials and false as its last flag; storage
        // devices and image callbacks are ignored here.
        new DeviceSearcher().startSearch(new DeviceDiscoveryCallback() {
            @Override
            public void onDeviceFound(PeerEvent peerEvent) {
                found.put(peerEvent.srcId, peerEvent);
            }

            @Override
            public void onNasFound(PeerEvent peerEvent) {
            }

            @Override
            public void onSearchFinished() {
                finished.add(Boolean.TRUE);
            }

            @Override
            public void onDeviceImageReady(String srcId, String path) {
            }
        }, USER, PASSWORD, false);
        // The test waits for onSearchFinished, not for single devices, so every camera found is
        // already in the map when the checks start.
        await(finished);

        for (String srcId : new String[] {LIVING_ROOM, "xxxxS_0a1b2c3d4e02", GARAGE}) {
            PeerEvent event = found.get(srcId);
            assertNotNull(srcId + " not found", event);
            assertEquals(USER, event.boundAccount);
            assertEquals(LeCam.getCamera(srcId).lanIp, event.ipAddress);
            assertTrue(event.imagePath.startsWith("lecam://"));
        }
        // The display name is checked for the living-room camera only.
        assertEquals(LeCam.getCamera(LIVING_ROOM).name, found.get(LIVING_ROOM).name);
    }

    @Test
    public void wifiListComesBackAsTheSetupScreensReadIt() throws InterruptedException {
        // The receiver is registered before the request so the answer cannot be missed.
        List<Intent> answers = listen("com.closeli.cotcloud.aws.GetWifiInfoCompleted");
        new DeviceSearcher().requestWifiList(context, LeCam.getCamera(LIVING_ROOM).lanIp);
        await(answers);

        // The networks come back as one Serializable extra, so the cast is unchecked; a wrong
        // element type would only fail when an element is read.
        @SuppressWarnings("unchecked")
        ArrayList<DiscoveryMessage.WifiInfo> list = (ArrayList<DiscoveryMessage.WifiInfo>) answers.get(0).getExtras()
                .getSerializable("com.closeli.cotcloud.aws.WifiInfoList");
        assertNotNull(list);
        // HomeNet must appear in the list with connected equal to 1.
        boolean home = false;
        for (DiscoveryMessage.WifiInfo info : list) {
            if ("HomeNet".equals(info.ssid)) {
                home = true;
                assertEquals(1, info.connected);
            }
        }
        // WifiEntry is then built from list.get(0), so the check also requires HomeNet to be the
        // first entry.
        assertTrue(home);
        // a list the Wi-Fi screens turn into their rows
        assertEquals("HomeNet", new WifiEntry(context, list.get(0)).getSsid());

        // This request goes to an address no camera answers on; a broadcast still comes back, so
        // the caller always receives an answer.
        List<Intent> none = listen("com.closeli.cotcloud.aws.GetWifiInfoCompleted");
        new DeviceSearcher().requestWifiList(context, "192.0.2.1");
        await(none);
        // On failure the list extra is null, not an empty list.
        assertEquals(null, none.get(0).getExtras().getSerializable("com.closeli.cotcloud.aws.WifiInfoList"));
    }

    @Test
    public void configPushIsAnsweredWithTheBroadcastTheSetupScreensRead() throws InterruptedException {
        // ConfigSendTask takes an Activity, so a bare one is built by Robolectric; the camera is
        // reached at its LAN address on port 9005.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        String ip = LeCam.getCamera(NEW_CAMERA).lanIp;

        // The first push carries a wrong account password.
        List<Intent> refused = listen("com.closeli.cotcloud.aws.SetWifiAccountCompleted");
        new ConfigSendTask(activity, ip, 9005,
                new CloudAuthRequest(WifiEntry.create(activity, "HomeNet"), "secret", USER, "wrong", "WPA2"),
                NEW_CAMERA, "New Camera").run();
        await(refused);
        // The default of true makes a missing extra fail the check just as a true result would.
        assertFalse(refused.get(0).getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", true));

        // The first receiver also gets the second answer, but only the new list is read from here
        // on.
        List<Intent> answers = listen("com.closeli.cotcloud.aws.SetWifiAccountCompleted");
        // run is called on the test thread; the result still arrives as a broadcast that await
        // picks up.
        new ConfigSendTask(activity, ip, 9005,
                new CloudAuthRequest(WifiEntry.create(activity, "HomeNet"), "secret", USER, PASSWORD, "WPA2"),
                NEW_CAMERA, "New Camera").run();
        await(answers);
        Intent answer = answers.get(0);
        // src and Title are read as CharSequence extras and turned into strings, so the check
        // passes whether they were put as String or CharSequence.
        assertEquals(NEW_CAMERA, String.valueOf(answer.getCharSequenceExtra("com.closeli.cotcloud.aws.src")));
        assertEquals("New Camera", String.valueOf(answer.getCharSequenceExtra("com.closeli.cotcloud.aws.Title")));
        assertTrue(answer.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false));
        // the camera joined the network and the account it was given
        assertEquals("HomeNet", LeCam.getCamera(NEW_CAMERA).ssid);
        // The account the push carried becomes the camera's owner.
        assertEquals(USER, LeCam.getOwner(NEW_CAMERA).user);
    }

    @Test
    public void cameraSessionSignInAnswersWithTheCodesTheScreensMap() throws InterruptedException {
        // The wrong password is tried first so that the second, correct sign-in leaves the session
        // logged in for the checks that follow.
        assertEquals(DeviceManager.RESULT_WRONG_PASSWORD, signIn("wrong"));
        assertEquals(DeviceManager.RESULT_OK, signIn(PASSWORD));
        assertTrue(DeviceManager.isLoggedIn());
        assertEquals(USER, DeviceManager.getCurrentAccount());
        // Sign-in fills deviceMap; online state follows the cameras, LIVING_ROOM on and GARAGE
        // off.
        assertTrue(DeviceManager.deviceMap.containsKey(LIVING_ROOM));
        assertTrue(DeviceManager.isOnline(LIVING_ROOM));
        assertFalse(DeviceManager.isOnline(GARAGE));
    }

    @Test
    public void addFriendWithAWrongDevicePasswordIsRefused() throws InterruptedException {
        // AddFriendTask needs the session that a successful sign-in leaves in DeviceManager.
        assertEquals(DeviceManager.RESULT_OK, signIn(PASSWORD));
        List<Intent> answers = listen("com.closeli.cotcloud.aws.AddFriend");
        // The device id is passed without the prefix the camera constants carry.
        new AddFriendTask(context, DeviceManager.getSession(), "0a1b2c3d4e10", "not-the-password").send();
        await(answers);
        Intent answer = answers.get(0);
        // Both booleans default to true so that a missing extra fails; the message must be the
        // app's invalid_password text.
        assertFalse(answer.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", true));
        assertFalse(answer.getBooleanExtra("com.closeli.cotcloud.aws.NeedSetPassword", true));
        assertEquals(context.getString(R.string.invalid_password),
                answer.getStringExtra("com.closeli.cotcloud.aws.ConfigMessage"));
    }

    @Test
    public void localRenameIsStoredAndAnswered() throws InterruptedException {
        // The old name is kept so it can be set back at the end.
        String ip = LeCam.getCamera(GARAGE).lanIp;
        String before = LeCam.getCamera(GARAGE).name;
        List<Intent> answers = listen("com.closeli.cotcloud.aws.SetDeviceName");
        new DeviceConfigClient(context).setDeviceName(GARAGE, ip, 9005, "Workshop");
        await(answers);
        // Defaulting to false makes a missing ConfigResult fail; the answer echoes the new name,
        // and LeCam holds it too.
        assertTrue(answers.get(0).getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false));
        assertEquals("Workshop", answers.get(0).getStringExtra("com.closeli.cotcloud.aws.devicename"));
        assertEquals("Workshop", LeCam.getCamera(GARAGE).name);

        // The restore waits for its own answer, so the rename back has been answered before the
        // test ends.
        List<Intent> restored = listen("com.closeli.cotcloud.aws.SetDeviceName");
        new DeviceConfigClient(context).setDeviceName(GARAGE, ip, 9005, before);
        await(restored);
    }
}
