package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that changes its picture with a flip around its vertical axis. */
public class FlipImageView extends ImageView {

    private static final long HALF_FLIP_MS = 150;

    public FlipImageView(Context context) {
        this(context, null);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the view edge-on, swaps in the drawable resource, and turns it back. */
    public void flipToImage(final int resId) {
        animate().cancel();
        setRotationY(0);
        animate().rotationY(90).setDuration(HALF_FLIP_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setImageResource(resId);
                setRotationY(-90);
                animate().rotationY(0).setDuration(HALF_FLIP_MS);
            }
        });
    }
}
