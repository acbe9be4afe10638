package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's motion detection region (part of the in-process stand-in,
 * see LeCam): its id, its bounds in the image and its sensitivity, and whether it is on.
 */
public class SETTING_MotionRegionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ID;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int sensitivity;
    public boolean enable;

    public SETTING_MotionRegionInfo() {
    }

    public SETTING_MotionRegionInfo(int id, int left, int top, int right, int bottom, int sensitivity, boolean enable) {
        this.ID = id;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.sensitivity = sensitivity;
        this.enable = enable;
    }
}
