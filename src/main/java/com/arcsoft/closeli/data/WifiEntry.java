package com.arcsoft.closeli.data;

import android.content.Context;

import com.arcsoft.closeli.discovery.DiscoveryMessage;

/**
 * A Wi-Fi network offered in the camera setup lists: its SSID, the title shown for it, the
 * security it uses (read from the scan's capabilities), its signal level and frequency, and
 * whether the camera or phone is on it now. The entry made by create() with an empty SSID is the
 * row for typing a hidden network by hand.
 */
public class WifiEntry {
    public String ssid;
    public String title;
    public boolean connected;
    public int frequency;
    public int signalLevel;
    private final String security;

    public WifiEntry(Context context, DiscoveryMessage.WifiInfo wifiInfo) {
        this.ssid = stripQuotes(wifiInfo.ssid);
        this.title = this.ssid;
        this.connected = wifiInfo.connected == 1;
        this.signalLevel = wifiInfo.signalLevel;
        this.security = securityOf(wifiInfo.capabilities);
    }

    private WifiEntry(String ssid) {
        this.ssid = stripQuotes(ssid);
        this.title = this.ssid;
        this.security = "";
    }

    /** An entry for a network known only by name, as typed by the user. */
    public static WifiEntry create(Context context, String ssid) {
        return new WifiEntry(ssid);
    }

    public String getTitle() {
        return title;
    }

    public String getSsid() {
        return ssid;
    }

    /** "WPA2", "WPA", "WEP", or "" for an open network. */
    public String getSecurity() {
        return security;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    static String securityOf(String capabilities) {
        if (capabilities == null) {
            return "";
        }
        String caps = capabilities.toUpperCase();
        if (caps.contains("WPA2") || caps.contains("RSN")) {
            return "WPA2";
        }
        if (caps.contains("WPA")) {
            return "WPA";
        }
        if (caps.contains("WEP")) {
            return "WEP";
        }
        return "";
    }

    static String stripQuotes(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
