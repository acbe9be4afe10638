/*
 * Lays its children out edge to edge, one container width each, and moves between them by changing
 * its own scroll offset. currentScreen is the page the view settles on. snapToScreen sets it and
 * starts a Scroller animation that computeScroll advances frame by frame; onLayout jumps straight
 * to it when no animation runs. Touch is split in two. onInterceptTouchEvent claims a gesture once
 * the finger moves past the touch slop. onTouchEvent then drags the offset and, on release, picks
 * the page from the fling speed or from how far the drag went.
 */
package com.arcsoft.ipcameratablet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each, flipped by a horizontal swipe or from code
 * ({@link #snapToScreen(int)}); the page listener hears of each page that is shown.
 */
public class ScrollLayout extends ViewGroup {

    public interface PageListener {
        void page(int which);
    }

    /** A swipe faster than this, in pixels per second, turns the page. */
    private static final int FLING_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private PageListener pageListener;
    private int currentScreen;
    private float lastX;
    private float downX;
    private boolean dragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    public boolean hasPrevious() {
        return currentScreen > 0;
    }

    public boolean hasNext() {
        return currentScreen < getChildCount() - 1;
    }

    /** Shows page whichScreen (kept within the pages there are) and tells the listener. */
    public void snapToScreen(int whichScreen) {
        // With no children the min gives -1 and the max lifts it to 0; with 3 pages a request for
        // 5 gives 2.
        int which = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        currentScreen = which;
        int dx = which * getWidth() - getScrollX();
        // The duration is twice the distance, capped at 600 ms: a 200 px move takes 400 ms, a 1280
        // px page 600 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
        invalidate();
        // The listener is told even when the page was already current, but not when there are no
        // pages.
        if (pageListener != null && getChildCount() > 0) {
            pageListener.page(which);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is forced to exactly the container's size, which is what makes every page
            // one container wide.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Removed pages could leave currentScreen past the end, so it is pulled back to the last
        // page, or 0 when empty.
        if (currentScreen > getChildCount() - 1) {
            currentScreen = Math.max(getChildCount() - 1, 0);
        }
        // The offset is recomputed from the new width, which keeps the right page in view after a
        // size change; a running snap is left to computeScroll.
        if (scroller.isFinished()) {
            scrollTo(currentScreen * (r - l), 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                // A down while a snap is still animating is intercepted at once, so the user can
                // catch a moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last move, so a slow drag still crosses
                // the slop.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                downX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastX - x);
                lastX = x;
                int maxScroll = Math.max(getChildCount() - 1, 0) * getWidth();
                // Clamped to 0..(pages-1)*width so a drag cannot pull past the first or last page.
                scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxScroll)), 0);
                return true;
            case MotionEvent.ACTION_UP:
                // 1000 gives pixels per second, the unit of FLING_VELOCITY; a positive value is a
                // rightward swipe, which goes back a page.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                if (velocity > FLING_VELOCITY && hasPrevious()) {
                    snapToScreen(currentScreen - 1);
                } else if (velocity < -FLING_VELOCITY && hasNext()) {
                    snapToScreen(currentScreen + 1);
                } else {
                    // Rounds the offset to the nearest page: with width 1000 and scrollX 1600,
                    // (1600+500)/1000 gives page 2.
                    snapToScreen(getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : currentScreen);
                }
                releaseVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns to the page it was on.
                snapToScreen(currentScreen);
                releaseVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
