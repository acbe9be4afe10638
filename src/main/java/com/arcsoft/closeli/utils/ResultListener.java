package com.arcsoft.closeli.utils;

/** Told whether a piece of work succeeded. */
public interface ResultListener {
    void onResult(boolean success);
}
