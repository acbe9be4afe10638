package com.arcsoft.closeli;

import com.arcsoft.closeli.data.CameraInfo;

/**
 * Applies a preview picture that arrived for a listed camera: the camera takes the picture file
 * as its thumbnail and the list is redrawn. A picture from the thumbnail cache leaves the camera
 * marked for a fresh preview.
 */
class MainPhonePage$43$1 implements Runnable
{
    final MainPhonePage$43 receiver;
    final String path;
    final CameraInfo cameraInfo;
    final boolean fromCache;

    MainPhonePage$43$1(MainPhonePage$43 receiver, String path, CameraInfo cameraInfo, boolean fromCache)
    {
        this.receiver = receiver;
        this.path = path;
        this.cameraInfo = cameraInfo;
        this.fromCache = fromCache;
    }

    @Override
    public void run()
    {
        if (receiver.mainPhonePage.isFinishing())
            return;
        cameraInfo.setThumbnailPath(path);
        cameraInfo.setPreviewLoading(false);
        cameraInfo.setNeedRefresh(fromCache);
        receiver.mainPhonePage.requestListRefresh();
    }
}
