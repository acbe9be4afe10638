package com.arcsoft.closeli;

/**
 * A request over the recordings link for one device: the command, the device it is about and the
 * command's parameter.
 */
public class Link {
    /** Fetch the device's recording list again (answered by videochanged / videocompleted). */
    public static final int getVideoChanged = 1;
    /** Look for recordings newer than the last sync (answered by checknew). */
    public static final int getVideoLastTimestamp = 2;

    final int command;
    final String deviceId;
    final String param;

    public Link(int command, String deviceId, String param) {
        this.command = command;
        this.deviceId = deviceId;
        this.param = param;
    }
}
