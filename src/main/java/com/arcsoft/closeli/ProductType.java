package com.arcsoft.closeli;

import android.content.Context;

import com.closeli.cotcloud.aws.R;

/**
 * The product lines that share this code. Each one names its analytics provider, how a camera is
 * added (1 by ID and password, 2 the Hemu/Bluetooth setup, 3 the guided QR setup), its login
 * mode (1: the server uses plain device ids, otherwise ids carry a four-character "xxxxS_"
 * prefix) and its setup screen scheme (3 hides the step indicator).
 */
public enum ProductType {
    Closeli("Flurry", 3, 0, 0),
    CloseliSMB("Flurry", 3, 0, 0),
    CloseliAli("Umeng", 3, 0, 0),
    CloseliuCloud("Umeng", 3, 0, 0),
    IPCInternational("Flurry", 3, 0, 0),
    HemuPro("Umeng", 2, 0, 0),
    ChinaMobile("Umeng", 3, 1, 0),
    IPC("Umeng", 3, 1, 0),
    IPC_GZGD("Umeng", 3, 1, 0),
    PuJiangHuaShu("Umeng", 3, 0, 3),
    HongTu("Umeng", 3, 0, 0),
    ChangXing("Umeng", 3, 0, 0),
    Kenxen("Flurry", 3, 0, 0),
    Gospell("Umeng", 3, 0, 3),
    Panodic("Flurry", 3, 0, 0),
    NiTVCam("Flurry", 3, 0, 0),
    LeCamPlus("Flurry", 3, 0, 0);

    private final String analyticsProvider;
    private final int setupType;
    private final int loginMode;
    private final int uiScheme;

    ProductType(String analyticsProvider, int setupType, int loginMode, int uiScheme) {
        this.analyticsProvider = analyticsProvider;
        this.setupType = setupType;
        this.loginMode = loginMode;
        this.uiScheme = uiScheme;
    }

    /** "Flurry" or "Umeng": which tracker the screens report to. */
    public String getAnalyticsProvider() {
        return analyticsProvider;
    }

    public int getSetupType() {
        return setupType;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getUiScheme() {
        return uiScheme;
    }

    /** The product id that the setup QR code carries to the camera. */
    public String getProductId() {
        return name();
    }

    /** The name shown to the user: the app's own name for the product this build is. */
    public String getDisplayName(Context context) {
        if (this == AppConfig.productType && context != null) {
            return context.getString(R.string.app_name);
        }
        return name();
    }
}
