package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's app update check answer (part of the in-process stand-in,
 * see LeCam).
 */
public class CheckClientRet implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sVersion;
    public String sUrl;
    public int iUrlType;
    public String sChecksum;
}
