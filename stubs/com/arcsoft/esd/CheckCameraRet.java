package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's firmware check answer for one camera (part of the
 * in-process stand-in, see LeCam).
 */
public class CheckCameraRet implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ret;
    public String sSrcId;
    public String sModel;
    public String sCurrentVersion;
    public String sVersion;
    public String sUrl;
    public int iUrlType;
    public String sChecksum;
    public String sDescription;
    public boolean bForce;
}
