package com.arcsoft.closeli.discovery;

import java.io.Serializable;

/** What cameras send back on the LAN. */
public class DiscoveryMessage {

    private DiscoveryMessage() {
    }

    /**
     * A Wi-Fi network a camera sees (the GetWifiInfoCompleted broadcast carries a list of them):
     * signalLevel 0..4, connected 1 for the network the camera is on, else 0.
     */
    public static class WifiInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String ssid;
        public String bssid;
        public String capabilities;
        public int signalLevel;
        public int connected;
    }
}
