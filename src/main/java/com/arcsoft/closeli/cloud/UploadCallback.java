package com.arcsoft.closeli.cloud;

/**
 * Receives the result of CloudService.uploadFile on the main thread: 0 when the cloud holds the
 * file, else an error code.
 */
public interface UploadCallback {
    void onUploadComplete(int code);
}
