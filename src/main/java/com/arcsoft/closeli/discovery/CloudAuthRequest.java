package com.arcsoft.closeli.discovery;

import com.arcsoft.closeli.data.WifiEntry;

/**
 * The Wi-Fi network a camera is to join, its password and security ("WPA2", "WPA", "WEP" or "" for
 * an open one), and the account it reports to.
 */
public class CloudAuthRequest {
    public final String ssid;
    public final String wifiPassword;
    public final String username;
    public final String password;
    public final String security;

    public CloudAuthRequest(WifiEntry wifi, String wifiPassword, String username, String password, String security) {
        this(wifi.ssid, wifiPassword, username, password, security);
    }

    public CloudAuthRequest(String ssid, String wifiPassword, String username, String password, String security) {
        this.ssid = ssid;
        this.wifiPassword = wifiPassword;
        this.username = username;
        this.password = password;
        this.security = security;
    }
}
