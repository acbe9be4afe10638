package com.arcsoft.closeli.api;

import android.os.AsyncTask;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.esd.LeCam;

/**
 * Asks a camera for its current state (on, off or off line) over the camera session and stores it
 * in the camera's info. errCode 0 on success, otherwise the session's error code.
 */
public class ApiRequest extends AsyncTask<Void, Void, Integer> {
    private final String srcId;
    private final CameraInfo camera;
    private final ApiCallback callback;

    public ApiRequest(String srcId, CameraInfo camera, ApiCallback callback) {
        this.srcId = srcId;
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String session = DeviceManager.getSession();
        if (session == null) {
            return Integer.valueOf(LeCam.ERR_TOKEN_INVALID);
        }
        int status = LeCam.getDeviceStatus(session, srcId);
        if (status < 0) {
            return Integer.valueOf(LeCam.ERR_DEVICE_NOT_FOUND);
        }
        if (camera != null) {
            camera.setOnline(status != 0);
            if (status != 0) {
                camera.setDeviceStatus(status);
            }
        }
        return Integer.valueOf(LeCam.OK);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onOperationResult(this, result.intValue() == LeCam.OK, result.intValue());
        }
    }
}
