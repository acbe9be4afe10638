package com.arcsoft.closeli.dragsort;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Starts and ends drags on a {@link DragSortableList} from the touches it receives (set it as the
 * list's OnTouchListener), and makes the float view, a picture of the dragged row, that the list
 * draws under the finger.
 */
public class DragController implements View.OnTouchListener {

    /** A drag starts as soon as the drag handle is touched. */
    public static final int DRAG_ON_DOWN = 0;
    /** A drag starts when a finger on the drag handle moves. */
    public static final int DRAG_ON_MOVE = 1;
    /** A drag starts when the drag handle is held down. */
    public static final int DRAG_ON_LONG_PRESS = 2;

    /** With removal on, a tap on the drag handle removes the item. */
    public static final int REMOVE_ON_CLICK = 0;
    /** With removal on, an item dragged sideways by more than half the list's width is removed. */
    public static final int REMOVE_ON_FLING = 1;

    private final DragSortableList list;
    private int dragHandleId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = DRAG_ON_DOWN;
    private int removeMode = REMOVE_ON_FLING;

    private int downX;
    private int downY;
    private int downPosition = AdapterView.INVALID_POSITION;
    private boolean onHandle;
    private boolean dragging;
    private boolean moved;

    private final Runnable longPressStart = new Runnable() {
        @Override
        public void run() {
            if (onHandle && !dragging && !moved) {
                dragging = list.startDrag(downPosition, downX, downY);
            }
        }
    };

    public DragController(DragSortableList list) {
        this.list = list;
    }

    /** The id of the view inside a row that starts a drag; 0 or a row without it uses the whole row. */
    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    /** When off, a dropped item goes back to its place. */
    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    /** One of DRAG_ON_DOWN, DRAG_ON_MOVE and DRAG_ON_LONG_PRESS. */
    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    /** One of REMOVE_ON_CLICK and REMOVE_ON_FLING. */
    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /** A picture of the row at position, shown under the finger while it is dragged. */
    public View createFloatView(int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView floatView = new ImageView(row.getContext());
        floatView.setImageBitmap(bitmap);
        floatView.setAlpha(0.8f);
        return floatView;
    }

    public void destroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!list.isDragEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                dragging = false;
                downPosition = list.pointToPosition(x, y);
                onHandle = downPosition != AdapterView.INVALID_POSITION && isOnHandle(downPosition, x, y);
                if (onHandle) {
                    if (dragInitMode == DRAG_ON_DOWN) {
                        dragging = list.startDrag(downPosition, x, y);
                    } else if (dragInitMode == DRAG_ON_LONG_PRESS) {
                        v.postDelayed(longPressStart, ViewConfiguration.getLongPressTimeout());
                    }
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                        moved = true;
                        v.removeCallbacks(longPressStart);
                        if (onHandle && !dragging && dragInitMode == DRAG_ON_MOVE) {
                            dragging = list.startDrag(downPosition, downX, downY);
                        }
                    }
                }
                if (dragging) {
                    list.dragTo(x, y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(longPressStart);
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragging) {
                    dragging = false;
                    boolean remove = up && removeEnabled && (removeMode == REMOVE_ON_FLING
                            ? Math.abs(x - downX) > list.getWidth() / 2
                            : !moved && dragInitMode == DRAG_ON_DOWN);
                    list.stopDrag(remove, up && sortEnabled);
                    return true;
                }
                if (up && !moved && onHandle && removeEnabled && removeMode == REMOVE_ON_CLICK) {
                    list.removeItem(downPosition);
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private boolean isOnHandle(int position, int x, int y) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View handle = dragHandleId != 0 ? row.findViewById(dragHandleId) : null;
        if (handle == null) {
            return true;
        }
        // The handle's bounds in list coordinates: offsets summed from the handle up to the row.
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        View view = handle;
        while (view != null) {
            rect.offset(view.getLeft(), view.getTop());
            view = view != row && view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return rect.contains(x, y);
    }
}
