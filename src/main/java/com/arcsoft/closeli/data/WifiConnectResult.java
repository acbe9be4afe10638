package com.arcsoft.closeli.data;

/**
 * How sending a Wi-Fi network to one camera ended: the camera's title and whether it joined.
 */
public class WifiConnectResult {
    private final String title;
    private final boolean success;

    public WifiConnectResult(String title, boolean success) {
        this.title = title;
        this.success = success;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSuccess() {
        return success;
    }
}
