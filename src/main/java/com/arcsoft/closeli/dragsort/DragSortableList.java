package com.arcsoft.closeli.dragsort;

import android.view.View;

/**
 * What a {@link DragController} needs from the list it drives. Positions are the list's own
 * (flat) positions, header rows included.
 */
public interface DragSortableList {

    /** The list position under the point, or AdapterView.INVALID_POSITION. */
    int pointToPosition(int x, int y);

    int getFirstVisiblePosition();

    View getChildAt(int index);

    int getWidth();

    boolean isDragEnabled();

    /** Starts dragging the item at position, held at the touch point (x, y). */
    boolean startDrag(int position, int x, int y);

    void dragTo(int x, int y);

    /**
     * Ends the drag. remove drops the item out of the list; otherwise reorder decides whether it
     * moves to the place it was dragged to or goes back.
     */
    void stopDrag(boolean remove, boolean reorder);

    /** Removes the item at position without a drag. */
    void removeItem(int position);
}
