package com.arcsoft.closeli.discovery;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A device found on the LAN, as the search screens list it and hand it on (the DeviceList extra):
 * its id, name, address, the address of its live stream, and its snapshot once one has arrived
 * (the snapshot stays with the screen that loaded it).
 */
public class DeviceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String srcId;
    public String name;
    public String ip;
    public String path;
    private transient Bitmap image;

    public DeviceItem(String srcId, String name, String ip, String path) {
        this.srcId = srcId;
        this.name = name;
        this.ip = ip;
        this.path = path;
    }

    public String getSrcId() {
        return srcId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    /** The address of the device's live stream on the LAN. */
    public String getPath() {
        return path;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
