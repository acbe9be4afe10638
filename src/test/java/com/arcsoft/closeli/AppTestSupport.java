package com.arcsoft.closeli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.api.ApiManager;
import com.arcsoft.closeli.appwidget.HomeScreenWidget;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.connect.CameraConnector;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.database.CameraDatabase;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.download.DownloadTask;
import com.arcsoft.closeli.purchase.PurchaseHelper;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.stream.SessionCleaner;
import com.arcsoft.closeli.ui.RecordedVideosPage;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.esd.LeCam;
import com.arcsoft.homelink.recording.VideoRecordSync;
import com.closeli.cotcloud.aws.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers shared by the job tests: a fresh start of the app against the stand-in cloud's
 * seed (its demo account and cameras), signing in as the login screen does, and waiting for the
 * clients' worker threads while the main looper runs.
 */
public final class AppTestSupport {
    public static final String DEMO_USER = "demo@example.com";
    public static final String DEMO_PASSWORD = "Demo1234";
    public static final String LIVING_ROOM = "xxxxS_0a1b2c3d4e01";
    public static final String FRONT_DOOR = "xxxxS_0a1b2c3d4e02";
    public static final String GARAGE = "xxxxS_0a1b2c3d4e03";

    /** Something a test waits for. */
    public interface Condition {
        boolean holds();
    }

    private AppTestSupport() {
    }

    /**
     * Each test starts as a fresh app start. Surefire gives each test class its own JVM, but the
     * methods of a class share the clients' static state and worker threads. The app's own
     * sign-out and exit steps run first, once the clients' workers have done what earlier tests
     * queued; then the static state that only a new process starts afresh is put back; then the
     * stand-in cloud starts again from its seed.
     */
    public static void freshStart() {
        Context app = RuntimeEnvironment.getApplication();
        // An earlier test's screens must not hear this test's events.
        clear(DeviceManager.class, "listeners");
        clear(CameraCheckClient.class, "callbacks");
        // A client keeps the first application it is given; each test has its own.
        set(CloudService.class, "appContext", null);
        set(DeviceManager.class, "appContext", null);
        set(UpnsManager.class, "appContext", null);
        set(CameraConnector.class, "appContext", null);
        set(CameraConnector.class, "networkReceiver", null);
        settle();
        // The sign-out and exit steps of the app (MainPhonePage's quit to login, LoginActivity's exit).
        CloudService.release();
        DeviceManager.logout(app, null);
        UpnsManager.release();
        CameraConnector.setReconnect(false);
        SessionCleaner.clearSessions();
        CameraManager.release();
        PurchaseHelper.release();
        CameraDatabase.getInstance().close();
        CameraCheckClient.setDialogShown(false);
        ActivityTracker.reset(app);
        for (DownloadTask task : DownloadTask.getTasks()) {
            DownloadTask.remove(task);
        }
        settle();
        resetProcessState();
        LeCam.reset();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Static state that no app path resets, as a new process has it: the firmware update's
     * alert mute (60 s of real time) and the check results; ApiManager's refresh thread and its
     * once-per-process first refresh; the connectivity flag; the cached device
     * list; the one-time folder setup of the application; the recordings screen's flags, the
     * recording syncs under way, and the widgets' switch states.
     */
    private static void resetProcessState() {
        set(CameraCheckClient.class, "alertsMutedUntil", 0L);
        clear(CameraCheckClient.class, "lastChecked");
        clear(CameraCheckClient.class, "results");
        HandlerThread refresher = (HandlerThread) get(ApiManager.class, "thread");
        if (refresher != null) {
            refresher.quit();
        }
        set(ApiManager.class, "thread", null);
        set(ApiManager.class, "handler", null);
        set(ApiManager.class, "resumed", false);
        clear(ApiManager.class, "lastStatus");
        set(DeviceManager.class, "networkAvailable", true);
        set(PurchaseManager.class, "devices", null);
        set(IPCamApplication.class, "prepared", false);
        set(IPCamApplication.class, "resumedActivity", null);
        IPCamApplication.appInBackground = false;
        RecordedVideosPage.isClosed = true;
        RecordedVideosPage.isLoading = false;
        clear(VideoRecordSync.class, "running");
        try {
            clear(Class.forName("com.arcsoft.closeli.appwidget.WidgetUpdateRunnable"), "switchEnabled");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        set(HomeScreenWidget.class, "updateCount", 0);
    }

    /** Waits until the clients' workers have run what is queued and no camera check or update runs. */
    private static void settle() {
        for (Class<?> client : new Class<?>[] {CloudService.class, DeviceManager.class, UpnsManager.class,
                PurchaseManager.class, XmppClient.class}) {
            try {
                ((ExecutorService) get(client, "worker")).submit(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(client.getSimpleName() + " worker did not settle", e);
            }
        }
        long end = System.currentTimeMillis() + 5000;
        while (CameraCheckClient.isBusy() || CameraCheckClient.isUpdating() || CameraCheckClient.checkingClient) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("camera checks did not end");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Class<?> owner, String name) {
        try {
            return field(owner, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            field(owner, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Empties a static collection (a map or a collection). */
    private static void clear(Class<?> owner, String name) {
        Object value = get(owner, name);
        synchronized (value) {
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
    }

    /** Signs the demo account in through the cloud client, as the login screen does. */
    public static AccountBean signInDemo(Context context) {
        final List<AccountBean> accounts = new ArrayList<AccountBean>();
        assertTrue(CloudService.login(context, DEMO_USER, DEMO_PASSWORD, "", "", new CloudCallback() {
            @Override
            public void onResult(int code, AccountBean account) {
                accounts.add(account);
            }
        }));
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !accounts.isEmpty();
            }
        });
        assertTrue(CloudService.isLoggedIn());
        return accounts.get(0);
    }

    /** Signs the demo account in on the login screen; returns the main screen's intent that it starts. */
    public static Intent signInOnLoginScreen() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View panel = login.getWindow().getDecorView().findViewWithTag("Login");
        ((EditText) panel.findViewById(R.id.et_username)).setText(DEMO_USER);
        ((EditText) panel.findViewById(R.id.et_password)).setText(DEMO_PASSWORD);
        panel.findViewById(R.id.btn_login).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return login.isFinishing();
            }
        });
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    /** Runs the main looper, and lets worker threads run, until the condition holds (5 s at most). */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Once the phone is registered for the account's alerts, two cameras raise one each and the page's banner gets both. */
    public static void alertsReachTheBanner(final MainPhonePage page) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return LeCam.getAccount(DEMO_USER).pushClientId != null;
            }
        });
        LeCam.raiseAlert(LIVING_ROOM, "Motion detection", "Motion at Living Room");
        LeCam.raiseAlert(FRONT_DOOR, "Sound detection", "Sound at Front Door");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return page.warningItems.size() == 2;
            }
        });
    }

    /** The phone's network becomes this one (null: none), and the system tells the app so. */
    public static void changeNetwork(Context context, NetworkInfo network) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The word drawn on a button: the text of a view beside it that lies within its bounds, once laid out. */
    public static String wordOn(View button) {
        ShadowLooper.idleMainLooper();
        ViewGroup parent = (ViewGroup) button.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && child.getWidth() > 0 && child.getLeft() >= button.getLeft()
                    && child.getRight() <= button.getRight() && child.getTop() >= button.getTop()
                    && child.getBottom() <= button.getBottom()) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    /** Moves the main looper's clock on, running what was posted for that time. */
    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
