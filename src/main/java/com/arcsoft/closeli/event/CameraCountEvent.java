package com.arcsoft.closeli.event;

/**
 * Posted on the event bus by the phone camera list and received by the phone drawer. Type 2
 * carries the number of cameras shown (the drawer rechecks its multi-screen entry), type 3 asks
 * the drawer to reload the selected camera group.
 */
public class CameraCountEvent {
    private final int type;
    private final Object value;

    public CameraCountEvent(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
