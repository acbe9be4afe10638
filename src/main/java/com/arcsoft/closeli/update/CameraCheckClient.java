package com.arcsoft.closeli.update;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraUpdateInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.CheckCameraRet;
import com.arcsoft.esd.CheckClientRet;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks the cameras for new firmware and the app for a new release, runs firmware updates, and
 * keeps the state the main screens share about them: whether a check or an update runs and
 * whether an update dialog is on screen. Checks run on their own threads; callbacks come on the
 * main thread.
 */
public class CameraCheckClient {
    private static final String TAG = "CameraCheckClient";
    /** A camera is checked again only after this long unless the check is forced, in milliseconds. */
    private static final long RECHECK_INTERVAL = 60 * 1000;
    /** Alerts stay muted this long after a firmware update, while the camera restarts. */
    private static final long ALERT_MUTE_AFTER_UPDATE = 60 * 1000;

    /** True while an app update check runs. */
    public static volatile boolean checkingClient = false;

    private static final AtomicInteger runningChecks = new AtomicInteger();
    private static int runningClientChecks;
    private static final AtomicInteger runningUpdates = new AtomicInteger();
    private static volatile boolean dialogShown;
    private static volatile long alertsMutedUntil;
    private static final Map<String, Long> lastChecked = new ConcurrentHashMap<String, Long>();
    private static final Map<String, CheckCameraRet> results = new ConcurrentHashMap<String, CheckCameraRet>();
    private static final List<CameraCheckCallback> callbacks = new CopyOnWriteArrayList<CameraCheckCallback>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraCheckClient() {
    }

    // ---- camera checks ----

    /** Checks one camera; the camera's update info is brought up to date. */
    public static void checkCamera(String srcId, CameraCheckCallback callback) {
        checkCameras(Collections.singletonList(srcId), callback, true, true);
    }

    /**
     * Checks cameras on a background thread. A camera checked within the last minute is skipped
     * unless force is set; with withUpdate the firmware offers are applied to the cameras' update
     * info, otherwise only their answers are reported.
     */
    public static void checkCameras(List<String> srcIds, final CameraCheckCallback callback, final boolean force,
            final boolean withUpdate) {
        final List<String> ids = new ArrayList<String>(srcIds);
        runningChecks.incrementAndGet();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runChecks(ids, callback, force, withUpdate);
                } finally {
                    runningChecks.decrementAndGet();
                }
            }
        }, TAG);
        thread.start();
    }

    private static void runChecks(final List<String> ids, final CameraCheckCallback callback, boolean force,
            boolean withUpdate) {
        final List<String> asked = new ArrayList<String>();
        final List<CheckCameraRet> answers = new ArrayList<CheckCameraRet>();
        boolean updateOnOffer = false;
        boolean failed = false;
        long now = System.currentTimeMillis();
        for (final String srcId : ids) {
            if (TextUtils.isEmpty(srcId)) {
                continue;
            }
            Long last = lastChecked.get(srcId);
            CheckCameraRet ret;
            CheckCameraRet cached = results.get(srcId);
            if (!force && last != null && now - last.longValue() < RECHECK_INTERVAL && cached != null) {
                ret = cached;
            } else {
                ret = LeCam.checkCamera(srcId);
                lastChecked.put(srcId, Long.valueOf(now));
                results.put(srcId, ret);
            }
            asked.add(srcId);
            answers.add(ret);
            if (ret.ret != LeCam.OK) {
                failed = true;
            } else {
                boolean newer = isNewer(ret.sVersion, ret.sCurrentVersion);
                updateOnOffer |= newer;
                if (withUpdate) {
                    applyToCamera(srcId, ret);
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStatusReceived(srcId);
                    }
                }
            });
        }
        final CheckCameraRet[] response = answers.toArray(new CheckCameraRet[answers.size()]);
        final int result = updateOnOffer ? 0 : (failed && answers.size() > 0 && allFailed(response)) ? -1 : 1;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCheckResult(asked, response, true, false);
                    callback.onResult(result, response);
                }
                for (CameraCheckCallback registered : callbacks) {
                    if (registered != callback) {
                        registered.onResult(result, response);
                    }
                }
            }
        });
    }

    private static boolean allFailed(CheckCameraRet[] response) {
        for (CheckCameraRet ret : response) {
            if (ret.ret == LeCam.OK) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNewer(String offered, String current) {
        return !TextUtils.isEmpty(offered) && !TextUtils.isEmpty(current)
                && LeCam.compareVersions(offered, current) > 0;
    }

    private static void applyToCamera(String srcId, CheckCameraRet ret) {
        CameraInfo camera = CameraManager.getInstance().getCamera(srcId);
        if (camera == null) {
            return;
        }
        CameraUpdateInfo info = camera.getUpdateInfo();
        if (info == null) {
            info = new CameraUpdateInfo();
            camera.setUpdateInfo(info);
        }
        info.update(ret);
    }

    /** Registers a listener that hears the end of every camera check. */
    public static void addCallback(CameraCheckCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(CameraCheckCallback callback) {
        callbacks.remove(callback);
    }

    /** True while a camera check runs. */
    public static boolean isBusy() {
        return runningChecks.get() > 0;
    }

    // ---- firmware updates ----

    /**
     * Updates a camera to the newest firmware of its model; blocks until the camera answers, so
     * it is called off the main thread. Announces the update with the UpdateCameraFirmware
     * broadcast.
     */
    public static boolean updateFirmware(CameraInfo camera) {
        runningUpdates.incrementAndGet();
        try {
            String srcId = camera.getSrcId();
            int code = LeCam.upgradeFirmware(DeviceManager.getSession(), srcId);
            Logger.info(TAG, "firmware update " + srcId + ": " + code);
            if (code != LeCam.OK) {
                return false;
            }
            alertsMutedUntil = System.currentTimeMillis() + ALERT_MUTE_AFTER_UPDATE;
            lastChecked.remove(srcId);
            results.remove(srcId);
            Context context = IPCamApplication.getContext();
            if (context != null) {
                Intent intent = new Intent("com.closeli.cotcloud.aws.UpdateCameraFirmware");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                context.sendBroadcast(intent);
            }
            return true;
        } finally {
            runningUpdates.decrementAndGet();
        }
    }

    /** True while a firmware update runs. */
    public static boolean isUpdating() {
        return runningUpdates.get() > 0;
    }

    /** Camera alerts are dropped while an update runs and shortly after, while the cameras restart. */
    public static boolean isAlertMuted() {
        return isUpdating() || System.currentTimeMillis() < alertsMutedUntil;
    }

    /** The text of the update dialog, naming the cameras with new firmware. */
    public static String getUpdateTip(Context context) {
        StringBuilder names = new StringBuilder();
        for (Map.Entry<String, CheckCameraRet> entry : results.entrySet()) {
            CheckCameraRet ret = entry.getValue();
            if (ret.ret == LeCam.OK && isNewer(ret.sVersion, ret.sCurrentVersion)) {
                String name = DeviceManager.deviceMap.get(entry.getKey());
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(TextUtils.isEmpty(name) ? entry.getKey() : name);
            }
        }
        return context.getString(R.string.update_available_fw_app, names.toString());
    }

    // ---- update dialogs ----

    public static boolean isDialogShown() {
        return dialogShown;
    }

    public static void setDialogShown(boolean shown) {
        dialogShown = shown;
    }

    // ---- app updates ----

    /**
     * Asks the cloud whether a newer release of the app than version is on offer. A newer one is
     * kept in the GeneralInfo preferences and announced with the ClientAvailable broadcast. The
     * cameras' firmware offers are taken in as checkCameras does. The callback hears
     * onCheckClientResult (one answer for each camera id, in their order) and onResult (0 a newer
     * app or camera firmware, 1 none).
     */
    public static void checkClientUpdate(final String version, final String[] srcIds, final CameraCheckCallback callback) {
        synchronized (CameraCheckClient.class) {
            runningClientChecks++;
            checkingClient = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final CheckClientRet ret;
                final boolean newer;
                final boolean firmware;
                try {
                    ret = LeCam.checkClient(version);
                    newer = isNewer(ret.sVersion, version);
                    if (newer) {
                        announceClient(ret);
                    }
                    firmware = takeFirmwareOffers(srcIds);
                } finally {
                    synchronized (CameraCheckClient.class) {
                        checkingClient = --runningClientChecks > 0;
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            CheckClientRet[] rets = new CheckClientRet[srcIds.length];
                            java.util.Arrays.fill(rets, ret);
                            callback.onCheckClientResult(rets);
                            callback.onResult(newer || firmware ? 0 : 1, ret);
                        }
                    }
                });
            }
        }, "CheckClientUpdate");
        thread.start();
    }

    /** Checks the cameras and keeps their firmware offers; true when one offers newer firmware. */
    private static boolean takeFirmwareOffers(String[] srcIds) {
        boolean offered = false;
        for (String srcId : srcIds) {
            CheckCameraRet ret = LeCam.checkCamera(srcId);
            if (ret.ret == LeCam.OK) {
                lastChecked.put(srcId, Long.valueOf(System.currentTimeMillis()));
                results.put(srcId, ret);
                applyToCamera(srcId, ret);
                offered |= isNewer(ret.sVersion, ret.sCurrentVersion);
            }
        }
        return offered;
    }

    private static void announceClient(CheckClientRet ret) {
        Context context = IPCamApplication.getContext();
        if (context == null) {
            return;
        }
        PreferenceStore.getInstance(context, "GeneralInfo")
                .putString("com.closeli.cotcloud.aws.ClientNewVersion", ret.sVersion)
                .putString("com.closeli.cotcloud.aws.ClientUrl", ret.sUrl)
                .putString("com.closeli.cotcloud.aws.ClientChecksum", ret.sChecksum)
                .putInt("com.closeli.cotcloud.aws.ClientUrlType", ret.iUrlType).commit();
        Intent intent = new Intent("com.closeli.cotcloud.aws.ClientAvailable");
        intent.putExtra("com.closeli.cotcloud.aws.ClientNewVersion", ret.sVersion);
        intent.putExtra("com.closeli.cotcloud.aws.ClientUrl", ret.sUrl);
        intent.putExtra("com.closeli.cotcloud.aws.ClientUrlType", ret.iUrlType);
        intent.putExtra("com.closeli.cotcloud.aws.ClientChecksum", ret.sChecksum);
        intent.putExtra("com.closeli.cotcloud.aws.ForceUpdateApp", false);
        context.sendBroadcast(intent);
    }

    /**
     * Offers a new release of the app: Update opens its address; without force the user may put
     * it off, with force the dialog cannot be left another way.
     */
    public static void showUpdateDialog(final Context context, String version, final String url, int urlType,
            String checksum, boolean force) {
        if (dialogShown) {
            return;
        }
        String appName = context.getString(R.string.app_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(appName + " " + version)
                .setMessage(context.getString(R.string.update_available_app, appName))
                .setCancelable(!force)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogShown = false;
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                Logger.warn(TAG, "no viewer for " + url);
                            }
                        }
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialogShown = false;
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShown = false;
            }
        });
        dialogShown = true;
        builder.show();
        Logger.info(TAG, "app update offered: " + version + " (" + urlType + ", " + checksum + ")");
    }
}
