package com.arcsoft.closeli.upns;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The phone's link to the cloud's push service: registers the phone for the signed-in account's
 * alerts and turns each pushed alert into the com.closeli.cotcloud.aws.ReceivedNotification
 * broadcast (extras NotificationTitle, NotificationMessage, NotificationDeviceId); reads and sets
 * the alert options of a camera. Calls run on a worker thread; callbacks on the main thread.
 */
public class UpnsManager {
    private static final String TAG = "UpnsManager";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Context appContext;
    private static String clientId;
    private static volatile boolean receiving;

    private static final LeCam.PushListener pushListener = new LeCam.PushListener() {
        @Override
        public void onPush(final String srcId, final String title, final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(srcId, title, message);
                }
            });
        }
    };

    private UpnsManager() {
    }

    /**
     * Registers this phone for the alerts of the account with this unified id and session token.
     * pushToken is the phone's push address when it has one; enable starts receiving at once.
     */
    public static void register(Context context, final String unifiedId, final String pushToken, final boolean enable,
            final String token) {
        synchronized (UpnsManager.class) {
            appContext = context.getApplicationContext();
            clientId = !TextUtils.isEmpty(pushToken) ? pushToken
                    : Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID) + "/" + unifiedId;
        }
        final String id = clientId;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int code = LeCam.registerPush(token, id, pushListener);
                receiving = enable && code == LeCam.OK;
                Logger.info(TAG, "register " + unifiedId + " -> " + code);
            }
        });
    }

    /**
     * Unregisters this phone at sign-out and sends com.closeli.cotcloud.aws.UpnsLogoutCompleted.
     */
    public static void release() {
        final String id;
        synchronized (UpnsManager.class) {
            id = clientId;
            clientId = null;
        }
        receiving = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    LeCam.unregisterPush(id);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = context();
                        if (context != null) {
                            context.sendBroadcast(new Intent("com.closeli.cotcloud.aws.UpnsLogoutCompleted"));
                        }
                    }
                });
            }
        });
    }

    /** Stops handing on alerts when the app exits; the registration stays for the next start. */
    public static void stop() {
        receiving = false;
    }

    /** E-mail alerts of a camera: result is Integer 1 (on) or 0 (off). */
    public static void getAlertStatus(final String srcId, final UpnsCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int status = LeCam.getEmailAlertStatus(CloudService.getToken(), srcId);
                answer(callback, status < 0 ? -status : 0, status < 0 ? null : Integer.valueOf(status));
            }
        });
    }

    /** Switches a camera's e-mail alerts. */
    public static void setAlertStatus(final String srcId, final boolean enabled, final UpnsCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                answer(callback, LeCam.setEmailAlertStatus(CloudService.getToken(), srcId, enabled), Boolean.valueOf(enabled));
            }
        });
    }

    /** The addresses a camera's e-mail alerts go to: result is an ArrayList of String. */
    public static void a(final String srcId, final UpnsCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<String> emails = LeCam.getAlertEmails(CloudService.getToken(), srcId);
                answer(callback, emails == null ? LeCam.ERR_DEVICE_NOT_FOUND : 0,
                        emails == null ? null : new ArrayList<String>(emails));
            }
        });
    }

    /** Sets the addresses a camera's e-mail alerts go to: result is the list stored. */
    public static void setAlertEmails(final String srcId, final ArrayList<String> emails, final UpnsCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                answer(callback, LeCam.setAlertEmails(CloudService.getToken(), srcId, emails), emails);
            }
        });
    }

    /** Phone alerts of a camera: result is Integer 1 (on) or 0 (off). */
    public static void b(final String srcId, final UpnsCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int status = LeCam.getPhoneAlertStatus(CloudService.getToken(), srcId);
                answer(callback, status < 0 ? -status : 0, status < 0 ? null : Integer.valueOf(status));
            }
        });
    }

    private static void answer(final UpnsCallback callback, final int code, final Object result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, result);
            }
        });
    }

    /** Hands a pushed alert on, unless receiving is off or the user turned notifications off. */
    static void deliver(String srcId, String title, String message) {
        Context context = context();
        if (!receiving || context == null
                || !PreferenceStore.getInstance(context, "GeneralInfo").getBoolean("com.closeli.cotcloud.aws.RecvNotification", true)) {
            return;
        }
        Intent intent = new Intent("com.closeli.cotcloud.aws.ReceivedNotification");
        intent.putExtra("com.closeli.cotcloud.aws.NotificationTitle", title);
        intent.putExtra("com.closeli.cotcloud.aws.NotificationMessage", message);
        intent.putExtra("com.closeli.cotcloud.aws.NotificationDeviceId", srcId);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static synchronized Context context() {
        return appContext != null ? appContext : IPCamApplication.getContext();
    }
}
