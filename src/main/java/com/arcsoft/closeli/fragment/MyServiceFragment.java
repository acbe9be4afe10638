/*
 * Lists every camera from CameraManager as one row, "device name: plan". When the list yields no
 * cameras, one notice row is shown instead.
 */
package com.arcsoft.closeli.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.closeli.cotcloud.aws.R;

/** The services page of the home-page builds: each camera with its recording plan. */
public class MyServiceFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "myService";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_my_service;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        // Set inside the loop, so it is true only after at least one row was added.
        boolean any = false;
        for (CameraInfo camera : CameraManager.getInstance().getCameraList()) {
            String plan = camera.getDvrServiceName();
            // A camera named "Porch" with no plan name (null or empty) shows as "Porch: " followed
            // by the service_none string.
            addText(content, camera.getDeviceName() + ": "
                    + (TextUtils.isEmpty(plan) ? getString(R.string.service_none) : plan));
            any = true;
        }
        if (!any) {
            addText(content, getString(R.string.service_no_cameras));
        }
    }
}
