package com.arcsoft.closeli.data;

import java.io.Serializable;

/**
 * A location (geofence) rule that one phone set on a camera: the phone's device id and name, the
 * kind of schedule it drives ("1" camera on/off, "2" cloud recording, "3" alerts), whether it is
 * on, and the address it is centred on.
 */
public class LBSStatusInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String clientDevId;
    private final String clientDevName;
    private final String lbsType;
    private final String address;
    private boolean enabled;

    public LBSStatusInfo(String clientDevId, String clientDevName, String lbsType, boolean enabled, String address) {
        this.clientDevId = clientDevId;
        this.clientDevName = clientDevName;
        this.lbsType = lbsType;
        this.enabled = enabled;
        this.address = address;
    }

    public String getClientDevId() {
        return clientDevId;
    }

    public String getClientDevName() {
        return clientDevName;
    }

    public String getLbsType() {
        return lbsType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAddress() {
        return address;
    }
}
