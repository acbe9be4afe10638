/*
 * Implements the row drag that the DragController drives through startDrag, dragTo and stopDrag.
 * All of these share the fields dragging, dragPosition, targetPosition and floatTop. startDrag
 * sizes the float view to the row, cancels the list's own gesture and starts scrollStep.
 * scrollStep reposts itself every frame while the drag lasts and scrolls the list when the float's
 * centre is near an edge. dragTo moves the float and recomputes the drop target. dispatchDraw
 * draws the drop mark and the float over the rows. stopDrag ends the loop, frees the float and
 * reports adapter indices without headers. onSizeChanged asks the listener to recalculate camera
 * previews.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.dragsort.DragController;
import com.arcsoft.closeli.dragsort.DragSortableList;
import com.arcsoft.closeli.dragsort.ItemDropListener;
import com.arcsoft.closeli.dragsort.ItemRemoveListener;
import com.arcsoft.closeli.dragsort.ScrollSpeedProfile;
import com.closeli.cotcloud.aws.R;

/**
 * The camera list of the main page. A row can be dragged to another place (or out of the list)
 * through the {@link DragController} set as its float view manager and touch listener; the list
 * draws the dragged row's picture under the finger, marks the drop place, scrolls when the row
 * nears an edge, and reports the drop or removal to its listeners.
 */
public class CameraListView extends ListView implements DragSortableList {

    /**
     * About sixty frames per second.
     */
    private static final int SCROLL_FRAME_MS = 16;

    private DragController floatViewManager;
    private boolean dragEnabled = true;
    private ItemDropListener dropListener;
    private ItemRemoveListener removeListener;
    private ScrollSpeedProfile dragScrollProfile;
    private CameraListListener cameraListListener;

    private boolean dragging;
    private int dragPosition;
    private int targetPosition;
    private View floatView;
    private int floatTop;
    private int touchOffsetY;
    private long scrollStart;
    private long lastScrollTime;
    private final Paint markPaint = new Paint();

    /**
     * The edge zones are the top and bottom sixths of the list. depth is how far the float's
     * centre is into a zone, from 0 up to the edge. For example, height 600 gives a zone of 100; a
     * centre at 40 gives direction -1 and depth 0.6.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                return;
            }
            int height = getHeight();
            int zone = height / 6;
            int center = floatTop + floatHeight() / 2;
            long now = SystemClock.uptimeMillis();
            int direction = 0;
            float depth = 0;
            // zone > 0 prevents a division by zero in a list less than 6px tall.
            if (zone > 0 && center < zone) {
                direction = -1;
                depth = (zone - center) / (float) zone;
            } else if (zone > 0 && center > height - zone) {
                direction = 1;
                depth = (center - (height - zone)) / (float) zone;
            }
            if (direction == 0) {
                // Leaving the zones resets scrollStart, so the profile's elapsed time starts again
                // the next time the float enters a zone.
                scrollStart = 0;
            } else {
                if (scrollStart == 0) {
                    scrollStart = now;
                    lastScrollTime = now;
                }
                // depth is capped at 1 because the centre can pass beyond the edge. Without a
                // profile, the speed is depth pixels per millisecond, for example 0.6 × 16ms ≈ 9px
                // per frame.
                float speed = dragScrollProfile != null
                        ? dragScrollProfile.getSpeed(Math.min(depth, 1f), now - scrollStart) : depth;
                // The first frame in a zone moves 0px, because lastScrollTime was just set to now.
                // Speeds that give less than one pixel per frame are truncated to 0, and the list
                // does not move.
                int dy = (int) (speed * (now - lastScrollTime));
                if (dy > 0) {
                    scrollListBy(direction * dy);
                    // The target is recomputed because the rows have moved under the float, which
                    // has not.
                    updateTarget();
                }
            }
            // Updated on every frame, even outside the zones, so dy never counts time spent
            // outside a zone.
            lastScrollTime = now;
            postDelayed(this, SCROLL_FRAME_MS);
        }
    };

    public CameraListView(Context context) {
        this(context, null);
    }

    public CameraListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(getResources().getColor(R.color.widget_drop_mark));
    }

    public void setFloatViewManager(DragController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(ItemDropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(ItemRemoveListener listener) {
        removeListener = listener;
    }

    public void setDragScrollProfile(ScrollSpeedProfile profile) {
        dragScrollProfile = profile;
    }

    public void setCameraListListener(CameraListListener listener) {
        cameraListListener = listener;
    }

    /**
     * True while a row is dragged: the rows are being rearranged, and the adapter is redrawn once
     * the drop has been reported.
     */
    public boolean isRefreshing() {
        return dragging;
    }

    @Override
    public boolean startDrag(int position, int x, int y) {
        // A drag is refused when dragging is disabled, when a drag is already running, or when the
        // position is a header, a footer or out of range.
        if (!dragEnabled || dragging || !isItemPosition(position)) {
            return false;
        }
        // Only a visible row can be dragged; its child index is its list position minus the first
        // visible position.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        // The drag also works without a float view. Nothing is drawn under the finger then, and
        // floatHeight is 0, so the target is taken at floatTop itself.
        floatView = floatViewManager != null ? floatViewManager.createFloatView(position) : null;
        if (floatView != null) {
            // Measured and laid out by hand to the row's exact size, because this class draws it
            // itself in dispatchDraw and does not add it as a child.
            floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
            floatView.layout(0, 0, row.getWidth(), row.getHeight());
        }
        dragging = true;
        dragPosition = position;
        targetPosition = position;
        floatTop = row.getTop();
        // dragTo places the float's top at y minus this offset, so the point grabbed stays under
        // the finger.
        touchOffsetY = y - row.getTop();
        scrollStart = 0;
        // The list's own scrolling of this gesture stops here; the drag takes over.
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, x, y, 0);
        super.onTouchEvent(cancel);
        // The event came from obtain, so it is handed back to the pool once the list has seen it.
        cancel.recycle();
        // Starts the edge-scroll loop; stopDrag and onDetachedFromWindow stop it.
        post(scrollStep);
        invalidate();
        return true;
    }

    @Override
    public void dragTo(int x, int y) {
        // Calls made while no drag is running are ignored.
        if (!dragging) {
            return;
        }
        floatTop = y - touchOffsetY;
        updateTarget();
        invalidate();
    }

    @Override
    public void stopDrag(boolean remove, boolean reorder) {
        if (!dragging) {
            return;
        }
        dragging = false;
        // With dragging already false, a step that is already queued returns at once even if it
        // runs.
        removeCallbacks(scrollStep);
        if (floatView != null && floatViewManager != null) {
            floatViewManager.destroyFloatView(floatView);
        }
        floatView = null;
        // Header rows are subtracted so listeners get adapter item indices; with one header, list
        // position 3 becomes item 2.
        int from = dragPosition - getHeaderViewsCount();
        int to = targetPosition - getHeaderViewsCount();
        // Removal comes before reordering. A drop is reported even when from equals to, and
        // nothing is reported when both flags are false.
        if (remove) {
            if (removeListener != null) {
                removeListener.onRemove(from);
            }
        } else if (reorder && dropListener != null) {
            dropListener.onDrop(from, to);
        }
        invalidate();
    }

    @Override
    public void removeItem(int position) {
        // Needs no drag. Positions that are not item rows are ignored.
        if (isItemPosition(position) && removeListener != null) {
            removeListener.onRemove(position - getHeaderViewsCount());
        }
    }

    private boolean isItemPosition(int position) {
        ListAdapter adapter = getAdapter();
        // Item rows lie between the headers and the footers. With one header, one footer and 10
        // entries, that is positions 1 to 8.
        return adapter != null && position >= getHeaderViewsCount()
                && position < adapter.getCount() - getFooterViewsCount();
    }

    private int floatHeight() {
        return floatView != null ? floatView.getHeight() : 0;
    }

    /** The drop place is the item row under the middle of the dragged row. */
    private void updateTarget() {
        int middle = floatTop + floatHeight() / 2;
        int position = pointToPosition(getWidth() / 2, middle);
        int first = getHeaderViewsCount();
        // Without an adapter, last equals first, so the target is clamped to the first item
        // position.
        int last = getAdapter() != null ? getAdapter().getCount() - getFooterViewsCount() - 1 : first;
        if (position == INVALID_POSITION) {
            // Used when the middle is over no row. Above the list, it falls back to the first
            // visible item row; otherwise it uses the last visible row, capped at the last item.
            position = middle < 0 ? Math.max(getFirstVisiblePosition(), first) : Math.min(getLastVisiblePosition(), last);
        }
        // Clamping keeps the target off header and footer rows.
        targetPosition = Math.max(first, Math.min(position, last));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dragging) {
            return;
        }
        // The mark is drawn only while the target row is visible.
        View target = getChildAt(targetPosition - getFirstVisiblePosition());
        if (target != null) {
            // The mark sits on the edge the item will be dropped at: above the target row when
            // moving up, below it when moving down.
            int markY = targetPosition > dragPosition ? target.getBottom() : target.getTop();
            // The mark is 3dp thick and centred on markY.
            float thickness = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, markY - thickness / 2, getWidth(), markY + thickness / 2, markPaint);
        }
        // Drawn last so the float covers both the rows and the mark. It is placed at floatTop with
        // its left edge at x 0.
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }

    /** Previews are sized from the row width, so each camera's preview is worked out again. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ListAdapter adapter = getAdapter();
        // Skipped on the first layout (oldw 0), on changes of height alone, and when there is no
        // listener or adapter.
        if (oldw == 0 || w == oldw || cameraListListener == null || adapter == null) {
            return;
        }
        // Entries that are not CameraInfo, such as header or footer data, are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CameraInfo) {
                cameraListListener.onRecalculate(((CameraInfo) item).getSrcId());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending scroll step before detaching, so the loop stops with the view.
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }
}
