package com.arcsoft.closeli.dragsort;

/**
 * Scroll speed while an item is dragged near the top or bottom edge of the list. w is how deep
 * the dragged item is in the edge zone, from 0 (its inner border) to 1 (the list's edge); t is
 * the time in milliseconds since the scroll began. The result is in pixels per millisecond.
 */
public interface ScrollSpeedProfile {
    float getSpeed(float w, long t);
}
