package com.arcsoft.closeli;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.esd.LeCam;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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

    /** Static state lives on between tests in one run: start each test as a fresh app start. */
    public static void freshStart() {
        LeCam.reset();
        CloudService.release();
        CameraManager.release();
        forgetContext(CloudService.class);
    }

    /** Each test has its own application: a client must not keep the context of an earlier one. */
    private static void forgetContext(Class<?> client) {
        try {
            Field field = client.getDeclaredField("appContext");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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

    /** Moves the main looper's clock on, running what was posted for that time. */
    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
