package com.closeli.ipc.discovery;

import android.content.Intent;
import android.os.Bundle;

import com.arcsoft.closeli.discovery.HemuAddCameraChooseTypeActivity;

/**
 * The choice of camera kind under the name that the add-camera and change-Wi-Fi callers look up
 * at run time: the same screen, which also hands the extras its caller gave (a camera's src, the
 * QR purpose) on to the guided setup, and hands the setup's result back to a caller that waits
 * for one.
 */
public class ChooseCameraTypeActivity extends HemuAddCameraChooseTypeActivity {
    @Override
    public void startActivity(Intent intent) {
        Bundle given = getIntent().getExtras();
        Intent forwarded = new Intent(intent);
        if (given != null) {
            forwarded.replaceExtras(given);
            if (intent.getExtras() != null) {
                forwarded.putExtras(intent.getExtras());
            }
        }
        if (getCallingActivity() != null) {
            forwarded.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        super.startActivity(forwarded);
    }
}
