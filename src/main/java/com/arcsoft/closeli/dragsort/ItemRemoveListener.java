package com.arcsoft.closeli.dragsort;

/**
 * Told when a dragged list item is removed. The position counts adapter items only, without the
 * list's header rows.
 */
public interface ItemRemoveListener {
    void onRemove(int which);
}
