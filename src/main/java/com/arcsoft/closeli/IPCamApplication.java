package com.arcsoft.closeli;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.analytics.AnalyticsTracker;
import com.arcsoft.closeli.network.NetworkStateReceiver;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The application. It keeps the app-wide context, watches which of its activities are started
 * and resumed (the base activities, and some screens themselves, report through
 * onActivityStarted and the other three calls; a second report of the same state changes
 * nothing), and hands usage events to the product's analytics tracker.
 */
public class IPCamApplication extends Application {
    private static final String TAG = "IPCamApplication";

    private static IPCamApplication instance;
    private static boolean prepared = false;
    private static String resumedActivity = null;

    /** Set while no screen of the app is in front (the main screens keep it). */
    public static boolean appInBackground = false;

    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static IPCamApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /** Class name of the activity that was resumed last and has not paused since. */
    public static String getResumedActivity() {
        return resumedActivity;
    }

    /**
     * Readies what every screen relies on before the first one shows: the folders for camera
     * thumbnails and saved pictures, and the network state broadcasts that the screens listen for.
     * Runs once; later calls return at once.
     */
    public static synchronized void prepare() {
        if (prepared || instance == null) {
            return;
        }
        prepared = true;
        makeDir(new File(instance.getFilesDir(), "thumbnails"));
        makeDir(new File(AppConfig.mediaScanPath));
        instance.registerReceiver(new NetworkStateReceiver(instance),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Logger.info(TAG, "prepared, product " + AppConfig.productType);
    }

    private static void makeDir(File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warn(TAG, "cannot create " + dir.getAbsolutePath());
        }
    }

    /** The user leaves the app: the analytics session ends and the screens count as gone. */
    public static void onExit() {
        if (instance != null) {
            instance.startedActivities.clear();
            ActivityTracker.reset(instance);
        }
        resumedActivity = null;
        AppConfig.isActive = false;
        appInBackground = true;
        Logger.info(TAG, "exit");
    }

    /** A usage event for the product's analytics tracker. */
    public void trackEvent(String event) {
        if ("Flurry".equals(AppConfig.productType.getAnalyticsProvider())) {
            ActivityTracker.logEvent(event);
        } else {
            AnalyticsTracker.onEvent(event);
        }
    }

    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        AppConfig.isActive = true;
        appInBackground = false;
    }

    public void onActivityResumed(Activity activity) {
        resumedActivity = activity.getClass().getName();
    }

    public void onActivityPaused(Activity activity) {
        if (activity.getClass().getName().equals(resumedActivity)) {
            resumedActivity = null;
        }
    }

    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        if (startedActivities.isEmpty()) {
            AppConfig.isActive = false;
            appInBackground = true;
        }
    }
}
