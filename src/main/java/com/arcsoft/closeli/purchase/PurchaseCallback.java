package com.arcsoft.closeli.purchase;

/**
 * Receives a camera's answer to a message sent through PurchaseManager, on the main thread: the
 * camera's src id, the command and setting id answered, the data sent back (for a setting, the
 * value it now holds; on a refusal, the value that was sent) and the result code (0 on success).
 */
public interface PurchaseCallback {
    void onResult(String srcId, int type, int key, Object value, int result);
}
