/*
 * Exercises the cloud sign-in, setting sends and sign-out the way the screens drive them, through
 * CloudService, PurchaseManager and XmppClient. Each asynchronous call appends its answer to a
 * list, and await drains that list by idling Robolectric's main looper, so callbacks posted there
 * run on the test thread. Most tests sign in first because the PurchaseManager and XmppClient
 * calls act on the session that sign-in opens. The settings test writes the seeded values back
 * before it ends, because later tests assert on them.
 */
package com.arcsoft.closeli.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.purchase.ErrorMessageResolver;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Profile;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud clients as the screens call them, against the stand-in cloud's seed (demo account
 * demo@example.com / Demo1234 with three cameras).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudClientsTest {
    /**
     * Credentials of the seeded demo account. signIn always uses USER with whatever password the
     * test passes, so a wrong password can also be tried.
     */
    private static final String USER = "demo@example.com";
    private static final String PASSWORD = "Demo1234";
    private static final String CAMERA = "xxxxS_0a1b2c3d4e01";

    /**
     * Robolectric's application context. Login, the logout receiver and the error-message lookup
     * all use it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshCloud() {
        AppTestSupport.freshStart();
    }

    /** Runs the main looper until the list holds an answer, as the screens' callbacks see it. */
    private static void await(List<?> answers) throws InterruptedException {
        // Polls for at most 5000 ms. Each pass runs the main looper's queued work, where the
        // callbacks land, then sleeps 5 ms so a background thread can answer.
        long end = System.currentTimeMillis() + 5000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // One more idle after an answer arrives runs any work queued behind it. The assertion
        // turns a timeout into a clear failure instead of an index error later.
        ShadowLooper.idleMainLooper();
        assertFalse("no answer", answers.isEmpty());
    }

    private void signIn(String password, final List<Object[]> results) throws InterruptedException {
        // login has to return true before any answer is awaited. The callback's code and account
        // are kept together in one array so a test can read both.
        assertTrue(CloudService.login(context, USER, password, "", "", new CloudCallback() {
            @Override
            public void onResult(int code, AccountBean account) {
                results.add(new Object[] {code, account});
            }
        }));
        await(results);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheCodeTheLoginScreenMaps() throws InterruptedException {
        List<Object[]> results = new ArrayList<Object[]>();
        signIn("wrong", results);
        // The boxed result code is unboxed here, and the same code is fed to ErrorMessageResolver
        // to check the text the login screen would show.
        int code = (Integer) results.get(0)[0];
        assertEquals(LeCam.ERR_PASSWORD_WRONG, code);
        assertNull(results.get(0)[1]);
        assertFalse(CloudService.isLoggedIn());
        assertEquals(context.getString(R.string.username_password_wrong), ErrorMessageResolver.getMessage(context, code));
    }

    @Test
    public void rightPasswordSignsIn() throws InterruptedException {
        List<Object[]> results = new ArrayList<Object[]>();
        signIn(PASSWORD, results);
        // Code 0 is success. The account's cloud token must equal the one CloudService now holds,
        // and the device list must hold the seed's three cameras.
        assertEquals(0, results.get(0)[0]);
        AccountBean account = (AccountBean) results.get(0)[1];
        assertEquals(USER, account.getUsername());
        assertTrue(CloudService.isLoggedIn());
        assertEquals(account.getCloudToken(), CloudService.getToken());
        assertEquals(3, PurchaseManager.getDeviceList(true).size());
    }

    @Test
    public void settingSentIsStoredAndComesBackInTheProfile() throws InterruptedException {
        signIn(PASSWORD, new ArrayList<Object[]>());

        final List<Object[]> replies = new ArrayList<Object[]>();
        // Key 30 with value 2 should later read back as the profile's iHDVideo. The reply echoes
        // the camera id, type 1793 and key 30, with result 0.
        PurchaseManager.send(CAMERA, 30, Integer.valueOf(2), new PurchaseCallback() {
            @Override
            public void onResult(String srcId, int type, int key, Object value, int result) {
                replies.add(new Object[] {srcId, type, key, value, result});
            }
        });
        await(replies);
        assertEquals(CAMERA, replies.get(0)[0]);
        assertEquals(1793, replies.get(0)[1]);
        assertEquals(30, replies.get(0)[2]);
        assertEquals(0, replies.get(0)[4]);

        final List<XmppResponse> responses = new ArrayList<XmppResponse>();
        // Command 1793, sub type 1 with a title renames the camera. The response must carry the
        // same command and sub type, with result code 0.
        XmppClient.send(CAMERA, new XmppMessage2(1793, 1, "Porch"), new XmppCallback() {
            @Override
            public void onResponse(String srcId, XmppMessage request, XmppResponse response) {
                responses.add(response);
            }
        });
        await(responses);
        assertEquals(1793, responses.get(0).getCommand());
        assertEquals(1, responses.get(0).getSubType());
        assertEquals(0, responses.get(0).getResultCode());

        // Both changes must show in the cached profile and in the device list's name, not only in
        // the replies.
        Profile profile = PurchaseManager.getProfile(CAMERA);
        assertNotNull(profile);
        assertEquals(2, profile.iHDVideo);
        assertEquals("Porch", profile.sTitle);
        assertEquals("Porch", PurchaseManager.getDeviceList(true).get(CAMERA).sDeviceName);

        // The seed's values again, for the tests that run after this one.
        final List<Integer> restored = new ArrayList<Integer>();
        // Only the second send has a callback, so the wait covers only that one. The title
        // assertion then shows that the first send, key 1, was applied too.
        PurchaseManager.send(CAMERA, 1, "Living Room", null);
        PurchaseManager.send(CAMERA, 30, Integer.valueOf(1), new PurchaseCallback() {
            @Override
            public void onResult(String srcId, int type, int key, Object value, int result) {
                restored.add(result);
            }
        });
        await(restored);
        assertEquals("Living Room", PurchaseManager.getProfile(CAMERA).sTitle);
    }

    @Test
    public void unknownCameraIsNotFound() throws InterruptedException {
        signIn(PASSWORD, new ArrayList<Object[]>());
        final List<Integer> results = new ArrayList<Integer>();
        // An id the account does not have still gets a callback, with ERR_DEVICE_NOT_FOUND as its
        // result.
        PurchaseManager.send("nope", 30, Integer.valueOf(1), new PurchaseCallback() {
            @Override
            public void onResult(String srcId, int type, int key, Object value, int result) {
                results.add(result);
            }
        });
        await(results);
        assertEquals(LeCam.ERR_DEVICE_NOT_FOUND, (int) results.get(0));
    }

    @Test
    public void logoutEndsTheSessionAndSendsLogoutCompleted() throws InterruptedException {
        signIn(PASSWORD, new ArrayList<Object[]>());
        // The token is read before logout because, afterwards, the cloud must no longer map it to
        // an account.
        final String token = CloudService.getToken();
        // The receiver is registered before logout so the broadcast cannot be missed.
        List<String> actions = logoutsCompleted();

        CloudService.logout();
        await(actions);
        assertFalse(CloudService.isLoggedIn());
        assertNull(LeCam.getAccountByToken(token));
    }

    @Test
    public void signOutDuringASignInEndsTheSessionItOpens() throws InterruptedException {
        List<String> actions = logoutsCompleted();

        // Holding LeCam's class monitor blocks any code synchronized on it until both login, here
        // with no callback, and logout have returned. The sign-in that completes afterwards must
        // still end in a logout-completed broadcast and no session.
        synchronized (LeCam.class) { // the cloud has not answered the sign-in yet
            assertTrue(CloudService.login(context, USER, PASSWORD, "", "", null));
            CloudService.logout();
        }
        await(actions);
        assertFalse(CloudService.isLoggedIn());
    }

    /** Collects the logout-completed broadcasts from now on. */
    private List<String> logoutsCompleted() {
        // Broadcasts reach the receiver on the main looper, which await idles, so the list fills
        // while a test waits on it.
        final List<String> actions = new ArrayList<String>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("com.closeli.cotcloud.aws.logoutcompleted"));
        return actions;
    }
}
