package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's service plan record (part of the in-process stand-in, see
 * LeCam). The stand-in offers the seed's plans and never reports one as paid.
 */
public class ServicePurInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_UNPAID = 0;
    public static final int STATUS_PAID = 1;

    public int iServiceID;
    public String sServiceName;
    public String sProductId;
    public double dPrice;
    public String sPrice;
    public int iDays;
    public int iStatus;
    public String sDeviceID;
}
