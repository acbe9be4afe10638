package com.arcsoft.closeli;

/**
 * A notice the cloud holds for one camera. Type 2 says the camera's events need at least the app
 * version in version; the page then opens no event playback for that camera.
 */
public class CameraNotice {
    final String srcId;
    final int type;
    final String version;

    public CameraNotice(String srcId, int type, String version) {
        this.srcId = srcId;
        this.type = type;
        this.version = version;
    }
}
