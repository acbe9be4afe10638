package com.arcsoft.closeli.event;

/** What a camera data event reports to the listeners of the device layer. */
public enum EventType {
    /** A camera joined the account; the data is its source id. */
    AddNewCamera,
    /** Adding a camera failed; the data is the server's JSON reply (errorcode, deviceid). */
    AddNewCameraError,
    /** A message from a camera; the data is the XMPP message. */
    CameraMessage
}
