package com.arcsoft.closeli.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.utils.PreferenceStore;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The state these screens start in: the demo account signed in as the login screen leaves it. */
final class DiscoveryTestSupport {

    private DiscoveryTestSupport() {
    }

    /**
     * A fresh start signed in as the login screen does it: the cloud sign-in and what it keeps in
     * the preferences, the main screen's camera list, and the camera session.
     */
    static void signIn(Context context) {
        AppTestSupport.freshStart();
        AccountBean account = AppTestSupport.signInDemo(context);
        PreferenceStore.getInstance(context, "GeneralInfo")
                .putString("com.closeli.cotcloud.aws.username", account.getUsername())
                .putString("com.closeli.cotcloud.aws.password", account.getPassword())
                .putString("com.closeli.cotcloud.aws.shorttoken", account.getShortToken())
                .putString("com.closeli.cotcloud.aws.cloudtoken", account.getCloudToken())
                .putString("com.closeli.cotcloud.aws.unifiedID", account.getUnifiedId())
                .putString("com.closeli.cotcloud.aws.StorageDestination", "ArcSoftCloud")
                .commit();
        CameraManager.getInstance().loadCameras(context, AppTestSupport.DEMO_USER);
        DeviceManager.login(context, null, CloudService.getToken(), AppTestSupport.DEMO_USER,
                AppTestSupport.DEMO_PASSWORD, account.getUnifiedId());
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return DeviceManager.isOnline(AppTestSupport.LIVING_ROOM);
            }
        });
    }

    /** Collects the broadcasts of an action. */
    static List<Intent> listen(Context context, String action) {
        final List<Intent> intents = Collections.synchronizedList(new ArrayList<Intent>());
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    /** As AppTestSupport.waitFor, for the camera's own pace (it joins the network in seconds). */
    static void waitFor(AppTestSupport.Condition condition) {
        long end = System.currentTimeMillis() + 12000;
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
}
