package com.arcsoft.esd;

import java.io.Serializable;

/**
 * Stand-in for the camera cloud SDK's store (business) login answer (part of the in-process
 * stand-in, see LeCam): a result code and, on success, the session as JSON text.
 */
public class Ret_CourseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ret;
    public String sData;

    public Ret_CourseInfo() {
    }

    public Ret_CourseInfo(int ret, String sData) {
        this.ret = ret;
        this.sData = sData;
    }
}
