package com.arcsoft.closeli.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.api.ApiManager;
import com.arcsoft.closeli.event.EventType;
import com.arcsoft.closeli.service.CameraService;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Support;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The camera messaging session of the signed-in account: it signs in and out (answering with the
 * logincompleted and logoutcompleted broadcasts), keeps the account's cameras and which of them
 * are on line, and tells the registered {@link CameraDataListener}s when a camera comes on or goes
 * off line or joins the account.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    /** Result codes of the logincompleted broadcast (extra resultcode). */
    public static final int RESULT_OK = 0;
    public static final int RESULT_RELOGIN = -2;
    public static final int RESULT_NETWORK = -3;
    public static final int RESULT_SERVER = -4;
    public static final int RESULT_WRONG_PASSWORD = -5;
    public static final int RESULT_NOT_ACTIVATED = -6;
    public static final int RESULT_NO_USER = -8;
    public static final int RESULT_PASSWORD_CHANGED = -20;

    /** How often the session looks for cameras that came on or went off line, in milliseconds. */
    private static final long WATCH_INTERVAL = 3000;

    /** The cameras of the signed-in account: src id to name. */
    public static final ConcurrentHashMap<String, String> deviceMap = new ConcurrentHashMap<String, String>();
    /** The cameras of the account that are on line: src id to name. */
    public static final ConcurrentHashMap<String, String> onlineDevices = new ConcurrentHashMap<String, String>();
    /** Whether each camera of the account is switched on (1) or off (0). */
    private static final ConcurrentHashMap<String, Integer> switchedOn = new ConcurrentHashMap<String, Integer>();

    private static final List<CameraDataListener> listeners = new CopyOnWriteArrayList<CameraDataListener>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DeviceManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Context appContext;
    private static volatile String session;
    private static volatile String account;
    private static volatile boolean networkAvailable = true;
    private static volatile Thread watcher;
    private static String deviceId;

    private DeviceManager() {
    }

    public static synchronized void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            LeCam.setPeerListener(new LeCam.PeerListener() {
                @Override
                public void onPeerChanged(String srcId) {
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            refreshDevices();
                        }
                    });
                }
            });
        }
    }

    // ---- sign in and out ----

    /**
     * Opens the session with the token of the cloud sign-in, or with user and password. The
     * result comes as the logincompleted broadcast; the work runs on the camera service's thread
     * when the service runs.
     */
    public static void login(Context context, CameraService service, final String token, final String user,
            final String password, final String userId) {
        init(context);
        Runnable work = new Runnable() {
            @Override
            public void run() {
                int result = openSession(token, user, password);
                Logger.info(TAG, "login " + user + " (" + userId + "): " + result);
                Intent intent = new Intent("com.closeli.cotcloud.aws.logincompleted");
                intent.putExtra("com.closeli.cotcloud.aws.resultcode", result);
                sendBroadcast(intent);
            }
        };
        if (service != null) {
            service.post(work);
        } else {
            worker.execute(work);
        }
    }

    private static int openSession(String token, String user, String password) {
        if (!networkAvailable) {
            return RESULT_NETWORK;
        }
        int ret = LeCam.openPeerSession(token, user, password);
        switch (ret) {
            case LeCam.OK:
                session = LeCam.getPeerSession();
                account = LeCam.getPeerUser();
                refreshDevices();
                startWatching();
                // The cameras' on/off states are read now that the session can ask for them.
                ApiManager.refresh();
                return RESULT_OK;
            case LeCam.ERR_PASSWORD_WRONG:
                return RESULT_WRONG_PASSWORD;
            case LeCam.ERR_ACCOUNT_NOT_EXIST:
                return RESULT_NO_USER;
            case LeCam.ERR_NOT_ACTIVATED:
                return RESULT_NOT_ACTIVATED;
            case LeCam.ERR_TOKEN_INVALID:
                return RESULT_PASSWORD_CHANGED;
            default:
                return RESULT_SERVER;
        }
    }

    /** Closes the session; the logoutcompleted broadcast tells when it is done. */
    public static void logout(Context context, CameraService service) {
        init(context);
        Runnable work = new Runnable() {
            @Override
            public void run() {
                closeSession();
                sendBroadcast(new Intent("com.closeli.cotcloud.aws.logoutcompleted"));
            }
        };
        if (service != null) {
            service.post(work);
        } else {
            worker.execute(work);
        }
    }

    private static synchronized void closeSession() {
        stopWatching();
        LeCam.closePeerSession();
        session = null;
        account = null;
        List<String> wentOff = new ArrayList<String>(onlineDevices.keySet());
        onlineDevices.clear();
        deviceMap.clear();
        switchedOn.clear();
        for (String srcId : wentOff) {
            notifyPeerState(srcId, false);
        }
    }

    public static boolean isLoggedIn() {
        return session != null;
    }

    /** The phone's network came back (true) or was lost (false); a lost network takes every camera off line. */
    public static void setNetworkAvailable(final boolean available) {
        networkAvailable = available;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                refreshDevices();
            }
        });
    }

    // ---- the account's cameras ----

    private static void startWatching() {
        if (watcher != null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (watcher == Thread.currentThread()) {
                    try {
                        Thread.sleep(WATCH_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            refreshDevices();
                        }
                    });
                }
            }
        }, "DeviceWatcher");
        thread.setDaemon(true);
        watcher = thread;
        thread.start();
    }

    private static void stopWatching() {
        Thread thread = watcher;
        watcher = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Reads the account's cameras again and tells the listeners what changed. Runs on the worker. */
    static synchronized void refreshDevices() {
        if (session == null) {
            return;
        }
        List<LeCam.Camera> cameras = LeCam.getPeerCameras();
        Set<String> seen = new HashSet<String>();
        List<String> added = new ArrayList<String>();
        List<String> cameOn = new ArrayList<String>();
        List<String> wentOff = new ArrayList<String>();
        List<String> switched = new ArrayList<String>();
        for (LeCam.Camera camera : cameras) {
            seen.add(camera.srcId);
            String name = camera.name == null ? "" : camera.name;
            if (deviceMap.put(camera.srcId, name) == null) {
                added.add(camera.srcId);
            }
            boolean online = networkAvailable && camera.online;
            if (online) {
                if (onlineDevices.put(camera.srcId, name) == null) {
                    cameOn.add(camera.srcId);
                }
            } else if (onlineDevices.remove(camera.srcId) != null) {
                wentOff.add(camera.srcId);
            }
            Integer state = Integer.valueOf(camera.status == 1 ? 1 : 0);
            Integer before = switchedOn.put(camera.srcId, state);
            if (before != null && !before.equals(state)) {
                switched.add(camera.srcId);
            }
        }
        for (Map.Entry<String, String> entry : deviceMap.entrySet()) {
            if (!seen.contains(entry.getKey())) {
                deviceMap.remove(entry.getKey());
                switchedOn.remove(entry.getKey());
                if (onlineDevices.remove(entry.getKey()) != null) {
                    wentOff.add(entry.getKey());
                }
            }
        }
        for (String srcId : added) {
            notifyAdded(srcId);
        }
        for (String srcId : cameOn) {
            notifyPeerState(srcId, true);
        }
        for (String srcId : wentOff) {
            notifyPeerState(srcId, false);
        }
        for (String srcId : switched) {
            notifyStatus(srcId, switchedOn.get(srcId).intValue());
        }
    }

    public static boolean isOnline(String srcId) {
        return srcId != null && onlineDevices.containsKey(srcId);
    }

    // ---- listeners ----

    public static void addListener(CameraDataListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(CameraDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * A camera came on line (true) or went off line: the listeners hear onPeerConnected or
     * onPeerDisconnected, then that the camera data changed.
     */
    private static void notifyPeerState(final String srcId, final boolean online) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraDataListener listener : listeners) {
                    if (online) {
                        listener.onPeerConnected(srcId);
                    } else {
                        listener.onPeerDisconnected(srcId);
                    }
                    listener.updaeData(true, srcId);
                    listener.handleData(dataMessage(srcId));
                }
            }
        });
    }

    /** A camera joined the account: the new camera's event, and its report that it is on the account. */
    private static void notifyAdded(final String srcId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraDataListener listener : listeners) {
                    listener.onEvent(EventType.AddNewCamera, srcId);
                    listener.onAccountOnLineReceived(srcId, true);
                    listener.handleData(dataMessage(srcId));
                }
            }
        });
    }

    /** A camera was switched on (1) or off (0). */
    private static void notifyStatus(final String srcId, final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraDataListener listener : listeners) {
                    listener.onStateChanged(srcId, state);
                    listener.handleData(dataMessage(srcId));
                }
            }
        });
    }

    private static Message dataMessage(String srcId) {
        Message msg = Message.obtain();
        msg.obj = srcId;
        return msg;
    }

    // ---- what the session knows ----

    /** The session handle the device commands are sent with, or null when signed out. */
    public static String getSession() {
        return session;
    }

    /** The user the session belongs to. */
    public static String getCurrentAccount() {
        return account;
    }

    /** The key a camera is known by in the session: its src id (matched on the device id's end), else the id given. */
    public static String getDeviceKey(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        for (String srcId : deviceMap.keySet()) {
            if (srcId.equalsIgnoreCase(deviceId) || srcId.toLowerCase().endsWith(deviceId.toLowerCase())) {
                return srcId;
            }
        }
        return deviceId;
    }

    /** This phone's id towards the cloud and the cameras: made once and kept. */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences("DeviceManager", Context.MODE_PRIVATE);
            deviceId = prefs.getString("ClientDeviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                prefs.edit().putString("ClientDeviceId", deviceId).apply();
            }
        }
        return deviceId;
    }

    /** Whether a camera takes its name and time zone as settings. */
    public static boolean supportsSettings(String srcId) {
        Support support = supportOf(srcId);
        return support != null && support.title && support.timeZone;
    }

    /** Whether a camera on line can be moved to another Wi-Fi network from the app. */
    public static boolean canChangeWifi(String srcId) {
        Support support = supportOf(srcId);
        return support != null && support.wifiNetWork && isOnline(srcId);
    }

    private static Support supportOf(String srcId) {
        return srcId == null ? null : LeCam.getSupport(srcId);
    }

    private static void sendBroadcast(Intent intent) {
        if (appContext != null) {
            appContext.sendBroadcast(intent);
        } else {
            Logger.warn(TAG, "no context for " + intent.getAction());
        }
    }
}
