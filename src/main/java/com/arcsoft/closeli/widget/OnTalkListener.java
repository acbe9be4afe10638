package com.arcsoft.closeli.widget;

/** Told when the user presses (start) and releases (stop) the hold-to-talk control. */
public interface OnTalkListener {
    void onTalkStart();

    void onTalkStop();
}
