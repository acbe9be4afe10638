package com.arcsoft.closeli.utils;

/** Told when a task has finished. */
public interface TaskListener {
    void onFinish();
}
