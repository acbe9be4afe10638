package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.data.AccountBean;

/**
 * Receives the result of a CloudService account call on the main thread: 0 on success, else the
 * cloud's error code; the account is set when the call produced one.
 */
public interface CloudCallback {
    void onResult(int code, AccountBean account);
}
