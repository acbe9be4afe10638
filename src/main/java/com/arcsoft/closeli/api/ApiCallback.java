package com.arcsoft.closeli.api;

/** Hears how an {@link ApiRequest} ended; called on the main thread. */
public interface ApiCallback {
    void onOperationResult(ApiRequest request, boolean isSuccess, int errCode);
}
