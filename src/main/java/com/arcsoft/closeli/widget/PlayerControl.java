package com.arcsoft.closeli.widget;

import android.widget.MediaController;

/** The player that a {@link PlayerBar} drives: a media player control plus full screen. */
public interface PlayerControl extends MediaController.MediaPlayerControl {
    boolean isFullScreen();

    void toggleFullScreen();
}
