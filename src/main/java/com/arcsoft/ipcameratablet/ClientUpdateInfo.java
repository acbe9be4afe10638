package com.arcsoft.ipcameratablet;

/**
 * The answer of an app version check for one camera (client, its src id): the app version it
 * needs, where to get it (url, urlType, checksum) and whether the update is forced (updateMode 2)
 * or offered (1). While a forced update for a camera is pending, a notification does not open
 * that camera's player.
 */
public class ClientUpdateInfo {
    final MainTabletPage page;
    String client;
    int updateMode;
    String version;
    String url;
    int urlType;
    String checksum;

    public ClientUpdateInfo(MainTabletPage page) {
        this.page = page;
    }
}
