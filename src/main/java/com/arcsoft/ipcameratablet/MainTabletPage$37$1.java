package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.data.CameraInfo;

/**
 * Applies a preview picture that arrived for a camera of the grid: the camera takes the picture
 * file as its thumbnail, its pending thumbnail task ends, and the grid is redrawn. A picture from
 * the thumbnail cache leaves the camera marked for a fresh preview.
 */
class MainTabletPage$37$1 implements Runnable {
  final MainTabletPage$37 receiver;
  final String path;
  final String srcId;
  final boolean fromCache;

  MainTabletPage$37$1(MainTabletPage$37 receiver, String path, String srcId, boolean fromCache) {
    this.receiver = receiver;
    this.path = path;
    this.srcId = srcId;
    this.fromCache = fromCache;
  }

  @Override
  public void run() {
    MainTabletPage page = this.receiver.page;
    if (page.isFinishing() || this.srcId == null)
      return;
    CameraInfo cameraInfo = page.getCameraInfo(this.srcId);
    if (cameraInfo == null)
      return;
    cameraInfo.setThumbnailPath(this.path);
    cameraInfo.setPreviewLoading(false);
    cameraInfo.setNeedRefresh(this.fromCache);
    page.thumbnailTasks.remove(this.srcId);
    page.requestRefresh();
  }
}
