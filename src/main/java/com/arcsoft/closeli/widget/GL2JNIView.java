package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the live video renderer (a native OpenGL view in the real build, which this build
 * lacks): a plain SurfaceView, so that the player screens get a surface to hand the player and
 * run. It draws no frames. Cruise mode (the renderer panning the picture by itself) is kept as
 * state that the player screens set and read.
 */
public class GL2JNIView extends SurfaceView {

    private boolean cruiseMode;

    public GL2JNIView(Context context) {
        this(context, null);
    }

    public GL2JNIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCruiseMode(boolean cruise) {
        cruiseMode = cruise;
    }

    public boolean isCruiseMode() {
        return cruiseMode;
    }
}
