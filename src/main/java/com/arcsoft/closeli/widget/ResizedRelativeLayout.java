/*
 * Passes each size change of the layout on to one listener, after the layout's own handling; with
 * no listener set, nothing else hears of it.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes, as when the soft keyboard opens or closes over
 * a form.
 */
public class ResizedRelativeLayout extends RelativeLayout {

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener onResizeListener;

    public ResizedRelativeLayout(Context context) {
        this(context, null);
    }

    public ResizedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            // Runs after super, so by then the new width and height are already the view's own.
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }
}
