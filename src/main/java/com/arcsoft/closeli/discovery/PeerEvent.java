package com.arcsoft.closeli.discovery;

/**
 * A device that answered a LAN search: its id, name, address, model, the address of its live
 * stream on the LAN, and the account it reports to (null while it is bound to none).
 */
public class PeerEvent {
    public final String srcId;
    public final String name;
    public final String ipAddress;
    public final String model;
    public final String imagePath;
    public final String boundAccount;

    public PeerEvent(String srcId, String name, String ipAddress, String model, String imagePath,
            String boundAccount) {
        this.srcId = srcId;
        this.name = name;
        this.ipAddress = ipAddress;
        this.model = model;
        this.imagePath = imagePath;
        this.boundAccount = boundAccount;
    }
}
