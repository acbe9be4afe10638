package com.arcsoft.closeli.data;

import com.arcsoft.closeli.discovery.SetupCameraType;

/**
 * What a camera being set up by QR code needs: the account to bind to (user name and password or
 * short token), the Wi-Fi network to join (SSID, password, encryption), the product id, any extra
 * text for the camera, and the kind of camera chosen for the setup.
 */
public class CameraSetupInfo {
    private final String userName;
    private final String password;
    private final String ssid;
    private final String wifiPassword;
    private final String productId;
    private final String extraInfo;
    private final String encryption;
    private SetupCameraType cameraType;

    public CameraSetupInfo(String userName, String password, String ssid, String wifiPassword,
            String productId, String extraInfo, String encryption) {
        this.userName = userName;
        this.password = password;
        this.ssid = ssid;
        this.wifiPassword = wifiPassword;
        this.productId = productId;
        this.extraInfo = extraInfo;
        this.encryption = encryption;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public String getProductId() {
        return productId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getEncryption() {
        return encryption;
    }

    public SetupCameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(SetupCameraType cameraType) {
        this.cameraType = cameraType;
    }
}
