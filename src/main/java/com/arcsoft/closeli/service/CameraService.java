package com.arcsoft.closeli.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.arcsoft.closeli.Logger;

/**
 * The bound service that hosts the camera session while the main screens are bound to it: the
 * session's sign-in and sign-out run on its worker thread, so they go on when a screen is paused.
 */
public class CameraService extends Service {
    private static final String TAG = "CameraService";
    private static CameraService running;

    private final IBinder binder = new LocalBinder();
    private HandlerThread workerThread;
    private Handler worker;

    /** The binder handed to bound clients; it gives the service itself. */
    public class LocalBinder extends Binder {
        public CameraService getService() {
            return CameraService.this;
        }
    }

    /** The service while it runs, or null. */
    static synchronized CameraService getRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("CameraServiceWorker");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        synchronized (CameraService.class) {
            running = this;
        }
        Logger.info(TAG, "created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (CameraService.class) {
            if (running == this) {
                running = null;
            }
        }
        worker.removeCallbacksAndMessages(null);
        workerThread.quit();
        Logger.info(TAG, "destroyed");
        super.onDestroy();
    }

    /** Runs a piece of camera session work on the service's worker thread. */
    public void post(Runnable work) {
        worker.post(work);
    }
}
