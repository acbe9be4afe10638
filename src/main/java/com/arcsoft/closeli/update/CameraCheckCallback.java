package com.arcsoft.closeli.update;

import com.arcsoft.esd.CheckCameraRet;
import com.arcsoft.esd.CheckClientRet;

import java.util.List;

/**
 * Hears how a check of {@link CameraCheckClient} goes; a listener overrides what it needs. Every
 * call comes on the main thread.
 */
public abstract class CameraCheckCallback {

    /**
     * A check ended. result 0: an update is on offer (a camera's firmware or the app), 1: none,
     * negative: the check failed. data holds the answers (CheckCameraRet[] or CheckClientRet).
     */
    public void onResult(int result, Object data) {
    }

    /** A camera check: one camera's answer arrived. */
    public void onStatusReceived(String srcId) {
    }

    /** A camera check: the answers for the cameras asked about. */
    public void onCheckResult(List<String> audiences, CheckCameraRet[] response, boolean receivedAll, boolean isTimeout) {
    }

    /** An app update check: the answers. */
    public void onCheckClientResult(CheckClientRet[] results) {
    }
}
