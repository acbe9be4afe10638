package com.arcsoft.closeli.widget;

/**
 * Told by {@link CameraListView} when the preview of a camera in the list must be worked out
 * again, because the rows it is drawn in changed size.
 */
public interface CameraListListener {
    void onRecalculate(String srcId);
}
