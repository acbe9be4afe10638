package com.arcsoft.closeli.utils;

/** The lifecycle states that screens report to ActivityLogger. */
public enum ActivityStatus {
    Status_OnResume,
    Status_OnPause,
    Status_OnDestroy
}
