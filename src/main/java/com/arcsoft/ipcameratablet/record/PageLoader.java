package com.arcsoft.ipcameratablet.record;

import android.os.Handler;
import android.os.Looper;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.purchase.PurchaseChecker;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.ServicePurInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads what the recordings pages need to know about buying a recording plan: the plans on offer
 * and whether the camera (src, its device serial) already has a paid one. The plans are read off
 * the main thread, the plan state comes from PurchaseChecker; the listener hears both together on
 * the main thread.
 */
public class PageLoader {
    private static final String TAG = "PageLoader";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String src;
    private final String serial;
    private final PageListener listener;

    public PageLoader(String src, String serial, PageListener listener) {
        this.src = src;
        this.serial = serial;
        this.listener = listener;
    }

    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ServicePurInfo> plans = new ArrayList<ServicePurInfo>();
                try {
                    plans.addAll(LeCam.getPlans());
                } catch (Exception e) {
                    Logger.error(TAG, "plans not loaded: " + e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPurchase(plans);
                    }
                });
            }
        }, TAG).start();
    }

    private void checkPurchase(final List<ServicePurInfo> plans) {
        new PurchaseChecker(src, new PurchaseChecker.OnLoadFinished() {
            @Override
            public void onCheckFinished(boolean fromLocal, boolean purchased, ServicePurInfo info) {
                Logger.debug(TAG, "plan of " + src + " (" + serial + "): " + (purchased ? "paid" : "not paid"));
                if (listener != null) {
                    listener.onPurchaseState(purchased, plans);
                }
            }
        }).start();
    }
}
