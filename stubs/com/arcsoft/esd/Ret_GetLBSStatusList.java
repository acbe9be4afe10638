package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's location (geofence) rule of one phone for one camera (part
 * of the in-process stand-in, see LeCam).
 */
public class Ret_GetLBSStatusList implements Serializable {
    private static final long serialVersionUID = 1L;

    public String deviceId;
    public String clientDevId;
    public String clientDevName;
    /** "1" camera on/off, "2" cloud recording, "3" alerts, as the schedule screen names them. */
    public String LBSTypes;
    public int status;
    public boolean enable;
}
