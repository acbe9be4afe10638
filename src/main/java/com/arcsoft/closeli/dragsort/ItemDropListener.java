package com.arcsoft.closeli.dragsort;

/**
 * Told when a dragged list item is dropped. Positions count adapter items only, without the
 * list's header rows.
 */
public interface ItemDropListener {
    void onDrop(int from, int to);
}
