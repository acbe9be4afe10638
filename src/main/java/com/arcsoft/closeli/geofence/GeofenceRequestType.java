package com.arcsoft.closeli.geofence;

/**
 * How the geofences of a request are named: LIST, by a list of geofence ids (camera src ids).
 */
public enum GeofenceRequestType {
    LIST
}
