package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's motion detection regions of a camera (part of the
 * in-process stand-in, see LeCam).
 */
public class SETTING_MotionRegions implements Serializable {
    private static final long serialVersionUID = 1L;

    public SETTING_MotionRegionInfo[] list;
}
