package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's device list entry (part of the in-process stand-in, see
 * LeCam): a camera bound to the signed-in account, with its service plan.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The camera's src id. */
    public String sDeviceID;
    public String sDeviceName;
    /** The account that owns the camera (another one's for a camera shared with this account). */
    public String sOwner;
    /** The camera's hardware id (MAC without colons). */
    public String sDid;
    /** The camera's model and firmware, as "model;firmware". */
    public String sComment;
    public int iServiceID;
    public String sServiceName;
    /** Service plan status: ServicePurInfo.STATUS_UNPAID or STATUS_PAID. */
    public int iStatus;
    public boolean bOnline;
}
