package com.arcsoft.closeli.analytics;

/** The measurements that StatsSender starts. */
public enum StatsType {
    GetFirstThumbnail
}
