package com.arcsoft.closeli;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView as on a device: its holder always has a Surface (Robolectric's own holder has
 * none), which the players bind their display to. Used by the player tests through @Config,
 * with OfVideoView for the VideoView that a player's layout holds.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** Robolectric's holder, with the window's Surface. */
    public static class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    /** The same for a VideoView (a SurfaceView), in place of Robolectric's VideoView shadow. */
    @Implements(VideoView.class)
    public static class OfVideoView extends ShadowDeviceSurfaceView {
    }
}
