package com.arcsoft.closeli;

/**
 * Told when the state of a clip being played changes.
 */
public interface PlaybackCallback {
    void onStatusChanged(int status);
}
