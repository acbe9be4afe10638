package com.arcsoft.closeli.data;

/**
 * One home screen widget: its app widget id, the account and camera it shows, the camera's on/off
 * state (1 on), whether its switch takes taps, and when it last changed.
 */
public class CameraWidgetItem {
    private final int id;
    private final String user;
    private final String src;
    private final String name;
    private int state;
    private boolean enabled = true;
    private long time;

    public CameraWidgetItem(int id, String user, String src, String name, int state) {
        this.id = id;
        this.user = user;
        this.src = src;
        this.name = name;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
