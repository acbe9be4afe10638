/*
 * Turns the touch events its list passes in into a pull-down header and a pull-up trigger. The
 * list calls onTouchEvent for each event and cancels its own gesture when it gets true. A gesture
 * that starts with the list at its top resizes the header by finger travel, and on release it
 * either starts a refresh or collapses. The refreshing and loadingMore flags block repeat listener
 * calls until the owner calls stopRefresh or stopLoadMore.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/**
 * The pull-to-refresh part of {@link PullToRefreshListView} and {@link XListView}: a header row
 * that grows as the list is pulled down from its top and, released far enough, calls the refresh
 * listener; pulling up past the list's end calls the load-more listener.
 */
final class PullRefreshHeader {

    /** The header grows by one pixel for this many pixels of finger travel. */
    private static final float RESISTANCE = 1.8f;

    private final ListView list;
    private final LinearLayout content;
    private final TextView stateText;
    private final TextView timeText;
    private final int triggerHeight;

    private PullToRefreshListView.XListViewListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    /**
     * Minus one means no position is known yet; a move that arrives without a down takes its own
     * y, so its first step is zero.
     */
    private float lastY = -1;
    private int visibleHeight;
    /**
     * Upward finger travel summed while the list sits at its end, cleared at each down and
     * release.
     */
    private float pullUpDistance;

    PullRefreshHeader(ListView list) {
        this.list = list;
        Context context = list.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp, for example 120 px at density 2: the height that arms a refresh, the height the
        // header holds while refreshing, and the pull-up travel that asks for more.
        triggerHeight = (int) (60 * density);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateText.setText(R.string.widget_pull_to_refresh);
        timeText = new TextView(context);
        timeText.setGravity(Gravity.CENTER);
        timeText.setTextColor(context.getResources().getColor(R.color.widget_text_secondary));
        content.addView(stateText);
        content.addView(timeText);

        LinearLayout header = new LinearLayout(context);
        // Height zero keeps the header hidden until a pull resizes it.
        header.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable: a tap on it is no item click, yet it keeps position 0.
        list.addHeaderView(header, null, false);
    }

    void setListener(PullToRefreshListView.XListViewListener listener) {
        this.listener = listener;
    }

    void setRefreshTime(String time) {
        timeText.setText(list.getContext().getString(R.string.widget_last_updated, time));
    }

    void stopRefresh() {
        refreshing = false;
        stateText.setText(R.string.widget_pull_to_refresh);
        setVisibleHeight(0);
    }

    void stopLoadMore() {
        loadingMore = false;
    }

    /** True when the event was used for a pull, and so must not reach the list's own handling. */
    boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh; false lets the list handle the down as usual.
                lastY = y;
                pulling = false;
                pullUpDistance = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = y;
                }
                float dy = y - lastY;
                lastY = y;
                // A pull needs no refresh running, the header row in view, the header already open
                // or the finger moving down, and the list at its top; once pulling, the top check
                // is skipped so the header can shrink back.
                if (!refreshing && list.getFirstVisiblePosition() == 0
                        && (visibleHeight > 0 || dy > 0) && (pulling || atTop())) {
                    pulling = true;
                    // With 1.8 resistance, 90 px down grows the header by 50 px; from 100 px, 30
                    // px up gives 100 - 16.67, cut to 83, and it never goes below zero.
                    setVisibleHeight(Math.max(0, (int) (visibleHeight + dy / RESISTANCE)));
                    stateText.setText(visibleHeight >= triggerHeight
                            ? R.string.widget_release_to_refresh : R.string.widget_pull_to_refresh);
                    return true;
                }
                if (dy < 0 && atBottom()) {
                    pullUpDistance -= dy;
                    // loadingMore allows one call per load until stopLoadMore.
                    if (pullUpDistance >= triggerHeight && !loadingMore && listener != null) {
                        loadingMore = true;
                        listener.onLoadMore();
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                pullUpDistance = 0;
                if (!pulling) {
                    return false;
                }
                pulling = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing
                        && visibleHeight >= triggerHeight) {
                    refreshing = true;
                    stateText.setText(R.string.widget_refreshing);
                    // The header snaps to the trigger height and stays there until stopRefresh.
                    setVisibleHeight(triggerHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setVisibleHeight(refreshing ? triggerHeight : 0);
                }
                return true;
            default:
                return pulling;
        }
    }

    private boolean atTop() {
        // True for an empty list, or when the first child is not scrolled above the top padding.
        return list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean atBottom() {
        int count = list.getCount();
        // The last item is shown and the list cannot scroll any further down.
        return count > 0 && list.getLastVisiblePosition() == count - 1 && !list.canScrollVertically(1);
    }

    private void setVisibleHeight(int height) {
        visibleHeight = height;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        params.height = height;
        content.setLayoutParams(params);
    }
}
