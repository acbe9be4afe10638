package com.arcsoft.closeli.capture;

/**
 * Outcome of a snapshot taken from a live stream: result 0 saved (filePath holds the file),
 * 2 no storage to save it to, anything else failed.
 */
public class CaptureResult {
    public static final int RESULT_SAVED = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_NO_STORAGE = 2;

    public int result;
    public String filePath;

    public CaptureResult(int result, String filePath) {
        this.result = result;
        this.filePath = filePath;
    }
}
