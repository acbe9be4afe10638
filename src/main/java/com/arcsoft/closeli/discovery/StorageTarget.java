package com.arcsoft.closeli.discovery;

/** Where a camera records to: "ArcSoftCloud" or a storage device's id, at ipAddress ("0.0.0.0" for the cloud). */
public class StorageTarget {
    public String ipAddress;
    public String destination;
}
