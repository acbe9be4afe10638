package com.arcsoft.closeli.analytics;

/** The measurements that StatsReporter starts. */
public enum StatsAction {
    GetFirstThumbnail
}
