package com.arcsoft.closeli;

/**
 * One live stream opened by a {@link com.arcsoft.closeli.player.VideoPlayer}: its address, the
 * handle the camera side gave it and the state it is in.
 */
public class PlaybackSession {
    public static final int STATE_IDLE = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_ERROR = 6;

    private final String path;
    private volatile int state = STATE_IDLE;
    private volatile int streamId = -1;

    public PlaybackSession(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
