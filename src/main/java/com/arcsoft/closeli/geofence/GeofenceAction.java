package com.arcsoft.closeli.geofence;

/**
 * The geofence work a screen has asked for and may have to retry once Play services are fixed.
 */
public enum GeofenceAction {
    REMOVE
}
