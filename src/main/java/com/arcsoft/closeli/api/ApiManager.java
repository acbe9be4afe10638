package com.arcsoft.closeli.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.esd.LeCam;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Keeps the state of the account's cameras (on, off or off line) fresh while the app is in front:
 * once started and resumed it asks the cameras at the refresh interval, and whenever refresh() is
 * called, and announces every change with the DeviceStatusChange broadcast (src,
 * DeviceCurrentStatus). It also fetches the face recognition model of the account.
 */
public class ApiManager {
    private static final String TAG = "ApiManager";
    /** The account file that holds the face recognition model, per cloud. */
    private static final String FACE_MODEL_FILE = "facerec.model";
    private static final String FACE_MODEL_FILE_DIAL = "dial/facerec.model";

    private static HandlerThread thread;
    private static Handler handler;
    private static volatile boolean resumed;
    private static final Map<String, Integer> lastStatus = new ConcurrentHashMap<String, Integer>();
    private static final ExecutorService faceModelLoader = Executors.newSingleThreadExecutor();

    private static final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshNow();
        }
    };

    private static final Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            if (!IPCamApplication.appInBackground) {
                refreshNow();
            }
            Handler h = handler;
            if (h != null && resumed) {
                h.postDelayed(this, AppConfig.statusRefreshInterval);
            }
        }
    };

    private ApiManager() {
    }

    /** Starts the worker that the refreshes run on. */
    public static synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /** Starts the refreshes at the refresh interval (after start()). */
    public static synchronized void resume() {
        start();
        if (!resumed) {
            resumed = true;
            handler.removeCallbacks(periodicTask);
            handler.post(periodicTask);
        }
    }

    /** Asks the cameras for their state now. */
    public static synchronized void refresh() {
        start();
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    static void refreshNow() {
        String session = DeviceManager.getSession();
        Context context = IPCamApplication.getContext();
        if (session == null || context == null) {
            return;
        }
        List<String> srcIds = new ArrayList<String>(DeviceManager.deviceMap.keySet());
        for (String srcId : srcIds) {
            int status = LeCam.getDeviceStatus(session, srcId);
            if (status < 0) {
                continue;
            }
            Integer previous = lastStatus.put(srcId, Integer.valueOf(status));
            CameraInfo camera = CameraManager.getInstance().getCamera(srcId);
            boolean changed = camera != null ? camera.getDeviceStatus() != status
                    : previous != null && previous.intValue() != status;
            if (changed) {
                Logger.info(TAG, "status of " + srcId + ": " + status);
                Intent intent = new Intent("com.closeli.cotcloud.aws.DeviceStatusChange");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                intent.putExtra("com.closeli.cotcloud.aws.DeviceCurrentStatus", status);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Fetches the face recognition model of the signed-in account from the dial-up cloud or the
     * standard one: entries "localId:name:modelId" separated by ';', empty when the account has
     * none.
     */
    public static Future<String> getFaceRecModel(final boolean dialCloud) {
        return faceModelLoader.submit(new Callable<String>() {
            @Override
            public String call() throws UnsupportedEncodingException {
                String token = CloudService.getToken();
                if (token == null) {
                    return "";
                }
                byte[] data = LeCam.downloadFile(token, dialCloud ? FACE_MODEL_FILE_DIAL : FACE_MODEL_FILE);
                return data == null ? "" : new String(data, "UTF-8");
            }
        });
    }
}
