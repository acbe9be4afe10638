/*
 * Collects the cameras from CameraManager whose isPublic is true and adds a button for each one. A
 * tap opens PublicCameraPlayerActivity for that camera's src id. When none are public, one notice
 * row is shown instead.
 */
package com.arcsoft.closeli.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.arcsoft.closeli.PublicCameraPlayerActivity;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

/** The public cameras page: the account's cameras that are shared publicly; a tap plays one. */
public class PublicCameraFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "publiccamera";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_public_cameras;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        // Filtering first means the empty check below counts only public cameras.
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        for (CameraInfo camera : CameraManager.getInstance().getCameraList()) {
            if (camera.isPublic()) {
                cameras.add(camera);
            }
        }
        if (cameras.isEmpty()) {
            addText(content, getString(R.string.public_cameras_none));
            return;
        }
        for (final CameraInfo camera : cameras) {
            // addButton needs a resource id, so it gets R.string.live here; the device name
            // replaces that text right after.
            Button button = addButton(content, R.string.live, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PublicCameraPlayerActivity.class);
                    // The player reads the camera's src id under this extra key.
                    intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                    // Started from the activity with request code 1, so the result arrives in the
                    // activity's onActivityResult, not in this fragment's.
                    getActivity().startActivityForResult(intent, 1);
                }
            });
            button.setText(camera.getDeviceName());
        }
    }
}
