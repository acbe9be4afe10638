/*
 * Builds the devices page as two stacked columns inside the content that MainFragment's
 * onCreateView passes in: one lists each camera's device name, the other the scene names, and only
 * one column is visible at a time. showSceneList and showDeviceList swap the columns and tell the
 * listener which one shows. onBuildPage hands the listener the scene list once both columns are
 * filled.
 */
package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.arcsoft.closeli.SceneList;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.closeli.cotcloud.aws.R;

/**
 * The devices page of the home-page builds: the account's cameras, or the place's scenes when the
 * top bar's scene toggle is on. The listener hears which of the two shows.
 */
public class DeviceManageFragment extends MainFragment {
    /**
     * Created once per fragment, so every rebuild of the view reads this same list object.
     */
    private final SceneList sceneList = new SceneList();
    private SceneListener listener;
    private LinearLayout deviceList;
    private LinearLayout sceneListView;

    @Override
    public String getFragmentId() {
        return "deviceManage";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_device_manage;
    }

    public void setListener(SceneListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        deviceList = new LinearLayout(getActivity());
        deviceList.setOrientation(LinearLayout.VERTICAL);
        sceneListView = new LinearLayout(getActivity());
        sceneListView.setOrientation(LinearLayout.VERTICAL);
        // Scenes start hidden, so each fresh build shows the device column first, whatever was
        // toggled before.
        sceneListView.setVisibility(View.GONE);
        content.addView(deviceList);
        content.addView(sceneListView);
        for (CameraInfo camera : CameraManager.getInstance().getCameraList()) {
            addText(deviceList, camera.getDeviceName());
        }
        // When size reports zero, a placeholder row goes in before the names loop.
        if (sceneList.size() == 0) {
            addText(sceneListView, getString(R.string.scenes_none));
        }
        for (String name : sceneList.getNames()) {
            addText(sceneListView, name);
        }
        // Only a listener set before the view is built hears this update.
        if (listener != null) {
            listener.onSceneListUpdated(sceneList);
        }
    }

    public void showSceneList() {
        showScenes(true);
    }

    public void showDeviceList() {
        showScenes(false);
    }

    private void showScenes(boolean shown) {
        // Both columns are null until onBuildPage runs, and they are set together, so checking one
        // is enough. Before the build this only skips the view change; the listener below is still
        // told.
        if (deviceList != null) {
            deviceList.setVisibility(shown ? View.GONE : View.VISIBLE);
            sceneListView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (listener != null) {
            listener.onSceneListShown(shown);
        }
    }
}
