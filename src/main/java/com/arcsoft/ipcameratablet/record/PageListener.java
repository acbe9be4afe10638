package com.arcsoft.ipcameratablet.record;

import com.arcsoft.esd.ServicePurInfo;

import java.util.List;

/**
 * Receives, on the main thread, what a PageLoader found: whether the camera's recording plan is
 * paid, and the plans on offer.
 */
public interface PageListener {
    void onPurchaseState(boolean purchased, List<ServicePurInfo> list);
}
