/*
 * Adds a pull header to the video list and lets it see each touch first; the four public methods
 * only pass through to the header.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.arcsoft.ipcameratablet.widget.ExpandableListGridView;

/**
 * The expandable list of recorded videos by date ({@link ExpandableListGridView}) with the same
 * pull-to-refresh and load-more as {@link PullToRefreshListView}.
 */
public class XListView extends ExpandableListGridView {

    private final PullRefreshHeader pullHeader;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header is built once the list itself exists, since it adds its row to this list.
        pullHeader = new PullRefreshHeader(this);
    }

    public void setXListViewListener(PullToRefreshListView.XListViewListener listener) {
        pullHeader.setListener(listener);
    }

    public void stopRefresh() {
        pullHeader.stopRefresh();
    }

    public void stopLoadMore() {
        pullHeader.stopLoadMore();
    }

    public void setRefreshTime(String time) {
        pullHeader.setRefreshTime(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullHeader.onTouchEvent(event)) {
            // The list's own handling gets a cancelled copy of the event, so whatever press or
            // scroll it began stops; the copy is recycled right after.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
