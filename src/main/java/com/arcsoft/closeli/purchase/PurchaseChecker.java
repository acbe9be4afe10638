package com.arcsoft.closeli.purchase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.ServicePurInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks, off the main thread, whether a camera has a paid recording plan, and reports it on the
 * main thread. The state is taken from PurchaseHelper when this run already has it. The service
 * status is 0 without a paid plan, the plan's service id with one, and -1 when it could not be
 * read. Screens take the answer in one of three forms: OnLoadFinished, a Handler (message obj is
 * the service status as an Integer) or OnDataLoaded (a map with "serviceStatus" as text).
 */
public class PurchaseChecker {
    private static final String TAG = "PurchaseChecker";

    /** Receives the plan state of the camera. */
    public interface OnLoadFinished {
        void onCheckFinished(boolean fromLocal, boolean purchased, ServicePurInfo info);
    }

    /** Receives the plan state as data: "serviceStatus" (text), "purchased" (Boolean), "info". */
    public interface OnDataLoaded {
        void onLoaded(Map<String, Object> data);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String srcId;
    private final OnLoadFinished listener;
    private final Handler handler;
    private final OnDataLoaded dataListener;
    private volatile boolean cancelled;
    private Thread thread;

    public PurchaseChecker(String srcId, OnLoadFinished listener) {
        this(srcId, listener, null, null);
    }

    public PurchaseChecker(String srcId, Handler handler) {
        this(srcId, null, handler, null);
    }

    public PurchaseChecker(String srcId, OnDataLoaded dataListener) {
        this(srcId, null, null, dataListener);
    }

    private PurchaseChecker(String srcId, OnLoadFinished listener, Handler handler, OnDataLoaded dataListener) {
        this.srcId = srcId;
        this.listener = listener;
        this.handler = handler;
        this.dataListener = dataListener;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, TAG);
        thread.start();
    }

    /** Stops the check; nothing is reported afterwards. */
    public void cancel() {
        cancelled = true;
    }

    private void check() {
        ServicePurInfo info = PurchaseHelper.get(srcId);
        boolean fromLocal = info != null;
        if (info == null) {
            String token = CloudService.getToken();
            info = LeCam.getServiceStatus(token, srcId);
            if (info != null) {
                PurchaseHelper.put(srcId, info);
            } else if (LeCam.getAccountByToken(token) == null) {
                CloudService.onTokenRejected(token);
            }
        }
        final boolean purchased = info != null && info.iStatus == ServicePurInfo.STATUS_PAID;
        final int serviceStatus = info == null ? -1 : purchased ? info.iServiceID : 0;
        Logger.debug(TAG, srcId + " service status " + serviceStatus + (fromLocal ? " (local)" : ""));
        final ServicePurInfo result = info;
        final boolean local = fromLocal;
        if (cancelled) {
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(0, Integer.valueOf(serviceStatus));
            handler.sendMessage(msg);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onCheckFinished(local, purchased, result);
                }
                if (dataListener != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("serviceStatus", String.valueOf(serviceStatus));
                    data.put("purchased", Boolean.valueOf(purchased));
                    data.put("info", result);
                    dataListener.onLoaded(data);
                }
            }
        });
    }
}
