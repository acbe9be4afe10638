package com.arcsoft.closeli.cloud;

/**
 * Receives the result of CloudService.downloadFile on the main thread: 0 when the file has been
 * written, else an error code.
 */
public interface DownloadCallback {
    void onComplete(int result);
}
