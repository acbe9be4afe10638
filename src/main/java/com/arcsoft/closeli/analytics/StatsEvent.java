package com.arcsoft.closeli.analytics;

/** The operations whose steps StatsTracker times. */
public enum StatsEvent {
    AddNewCamera,
    CameraTurnOnOff,
    CloudLogin,
    GetCameraInfo,
    GetCameraList,
    GetFirstThumbnail,
    LivePreview,
    PlayRecordedVideo,
    Rename
}
