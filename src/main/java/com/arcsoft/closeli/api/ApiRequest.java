package com.arcsoft.closeli.api;

import android.os.AsyncTask;

import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.esd.LeCam;

/**
 * Removes a camera's recorded videos from the cloud (the settings screen's "remove recorded
 * videos"), with the signed-in session's token or else the one the camera's info holds. errCode 0
 * on success, otherwise the cloud's error code.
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
        String token = CloudService.getToken();
        if (token == null && camera != null) {
            token = camera.getCloudToken();
        }
        return Integer.valueOf(LeCam.deleteRecordings(token, srcId));
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onOperationResult(this, result.intValue() == LeCam.OK, result.intValue());
        }
    }
}
