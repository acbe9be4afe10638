package com.arcsoft.closeli.discovery;

import android.os.Bundle;

/**
 * The guided camera setup of the Hemu builds (setup type 2): the same guided setup, started for
 * the first kind of camera those builds set up unless the caller names one.
 */
public class HemuDeviceSetupActivity extends DeviceSetupActivity {
    @Override
    public void onCreate(Bundle bundle) {
        if (!getIntent().hasExtra("com.closeli.cotcloud.aws.AddHeMuCameraType")) {
            getIntent().putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", HemuCameraTypes.getTypes()[0]);
        }
        super.onCreate(bundle);
    }
}
