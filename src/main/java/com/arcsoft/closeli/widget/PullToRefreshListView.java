package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down from its top: a header row (list position 0) shows the
 * pull state and the last update time, and a release past it calls
 * {@link XListViewListener#onRefresh()} until {@link #stopRefresh()}. Pulling up past the end
 * calls {@link XListViewListener#onLoadMore()} until {@link #stopLoadMore()}.
 */
public class PullToRefreshListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final PullRefreshHeader pullHeader;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullHeader = new PullRefreshHeader(this);
    }

    public void setXListViewListener(XListViewListener listener) {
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
            // The list's own gesture ends here, so a pull is never taken for a tap or a scroll.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
