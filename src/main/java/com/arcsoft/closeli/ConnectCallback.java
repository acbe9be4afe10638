package com.arcsoft.closeli;

import android.view.View;

import com.arcsoft.closeli.appwidget.HomeScreenWidget;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.widget.LoadingButton;

/**
 * The answer to turning a camera on from its row (command 1815). The row's button (actionView)
 * spins while the command runs; on success the camera is on, the button goes and the list and the
 * home screen widget show the new state, otherwise the button takes taps again.
 */
public class ConnectCallback {
    final MainPhonePage page;
    final CameraInfo camera;
    final LoadingButton actionView;

    public ConnectCallback(MainPhonePage page, CameraInfo camera, LoadingButton actionView) {
        this.page = page;
        this.camera = camera;
        this.actionView = actionView;
    }

    public void onCommandResponse(boolean success) {
        if (success) {
            actionView.setVisibility(View.GONE);
            camera.setDeviceStatus(CameraInfo.STATUS_ON);
            HomeScreenWidget.updateForCamera(page.activity, camera);
            page.requestListRefresh();
        } else {
            actionView.setLoading(false, false);
        }
    }
}
