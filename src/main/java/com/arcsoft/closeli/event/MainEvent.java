package com.arcsoft.closeli.event;

/**
 * Posted on the event bus by the tablet camera grid and received by the tablet drawer. Type 2
 * carries the number of cameras shown (the drawer rechecks its multi-screen button), type 3 asks
 * the drawer to reload the selected camera group.
 */
public class MainEvent {
    private final int type;
    private final Object value;

    public MainEvent(int type, Object value) {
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
