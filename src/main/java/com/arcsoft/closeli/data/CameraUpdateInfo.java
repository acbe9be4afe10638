package com.arcsoft.closeli.data;

import com.arcsoft.esd.CheckCameraRet;

/**
 * What the update check reports for one camera: the firmware and embedded app versions it runs,
 * and whether a newer one is offered (update type 0 none, 1 firmware and app, 2 app only) and must
 * be installed.
 */
public class CameraUpdateInfo {
    public static final int UPDATE_NONE = 0;
    public static final int UPDATE_FIRMWARE = 1;
    public static final int UPDATE_APP = 2;

    private String firmwareVersion;
    private String appVersion;
    private int updateType = UPDATE_NONE;
    private boolean forceUpdate;

    public CameraUpdateInfo() {
    }

    public CameraUpdateInfo(String firmwareVersion, String appVersion, int updateType, boolean forceUpdate) {
        this.firmwareVersion = firmwareVersion;
        this.appVersion = appVersion;
        this.updateType = updateType;
        this.forceUpdate = forceUpdate;
    }

    /**
     * Takes the running version and the offered update from a check result: a version offered
     * that differs from the running one is a firmware update.
     */
    public void update(CheckCameraRet result) {
        firmwareVersion = result.sCurrentVersion;
        boolean offered = result.ret == 0 && result.sVersion != null && result.sVersion.length() > 0
                && !result.sVersion.equals(result.sCurrentVersion);
        updateType = offered ? UPDATE_FIRMWARE : UPDATE_NONE;
        forceUpdate = offered && result.bForce;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getUpdateType() {
        return updateType;
    }

    public boolean hasUpdate() {
        return updateType == UPDATE_FIRMWARE || updateType == UPDATE_APP;
    }

    /** True when the camera must be upgraded before it can be used. */
    public boolean needsUpgrade() {
        return forceUpdate && hasUpdate();
    }
}
