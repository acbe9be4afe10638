package com.arcsoft.closeli.purchase;

import com.arcsoft.esd.ServicePurInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the plan states the cloud reported for cameras during this run, so that screens opened
 * again read them without asking (PurchaseChecker answers "from local" then). release() forgets
 * them, when the main screen goes away.
 */
public class PurchaseHelper {
    private static final Map<String, ServicePurInfo> states = new HashMap<String, ServicePurInfo>();

    private PurchaseHelper() {
    }

    static synchronized ServicePurInfo get(String srcId) {
        return states.get(srcId);
    }

    static synchronized void put(String srcId, ServicePurInfo info) {
        states.put(srcId, info);
    }

    public static synchronized void release() {
        states.clear();
    }
}
