package com.arcsoft.closeli;

import android.os.Bundle;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;

/**
 * A camera's events: its recordings screen opened at the time the caller gives (CameraTime), for
 * the camera named by src. FromPlayer tells whether the live view opened it.
 */
public class EventsActivity extends RecordedVideosWithModeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String src = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        getIntent().putExtra("com.closeli.cotcloud.aws.timestamp",
                getIntent().getLongExtra("com.closeli.cotcloud.aws.CameraTime", -1L));
        getIntent().putExtra("com.closeli.cotcloud.aws.fromplayer",
                getIntent().getBooleanExtra("com.closeli.cotcloud.aws.FromPlayer", false));
        CameraInfo camera = CameraManager.getInstance().getCamera(src);
        if (camera != null) {
            getIntent().putExtra("com.closeli.cotcloud.aws.did", camera.getDeviceId());
            getIntent().putExtra("com.closeli.cotcloud.aws.macid", camera.getSrcId());
            getIntent().putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
            getIntent().putExtra("com.closeli.cotcloud.aws.dvrserviceid", camera.getDvrServiceId());
        }
        super.onCreate(savedInstanceState);
    }
}
