package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's public share answer (part of the in-process stand-in, see
 * LeCam): a result code and the share token and link.
 */
public class Ret_ShareDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ret;
    public String sShareToken;
    public String sShareUrl;
}
