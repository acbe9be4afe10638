package com.arcsoft.closeli.stream;

import android.app.Activity;

import com.arcsoft.closeli.data.CameraInfo;

/** Makes the streams that the main pages open ahead of live view. */
public class StreamFactory {

    private StreamFactory() {
    }

    /** Opens a stream to the camera and returns it. */
    public static CameraStream create(Activity activity, CameraInfo camera) {
        CameraStream stream = new CameraStream(camera.getSrcId());
        stream.open();
        return stream;
    }
}
