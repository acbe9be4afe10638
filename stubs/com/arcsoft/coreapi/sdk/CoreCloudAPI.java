package com.arcsoft.coreapi.sdk;

import com.arcsoft.esd.LeCam;

import java.util.List;

/**
 * Stand-in for the cloud storage SDK: its calls on a camera's clip images answer from the
 * in-process camera cloud (LeCam), whose images ImageServer serves on this machine. The cloud key
 * is the camera's storage key; the stand-in keeps one store, so it only has to be present.
 */
public class CoreCloudAPI {
    private static final CoreCloudAPI instance = new CoreCloudAPI();

    private CoreCloudAPI() {
    }

    public static CoreCloudAPI getInstance() {
        return instance;
    }

    /** The clip images of a camera, newest first; null for an unknown camera. */
    public ClipImageInfo[] GetImageList(String deviceId, String cloudKey) {
        if (cloudKey == null) {
            return null;
        }
        List<LeCam.ClipImage> images = LeCam.getImages(deviceId);
        if (images == null) {
            return null;
        }
        ClipImageInfo[] list = new ClipImageInfo[images.size()];
        for (int i = 0; i < list.length; i++) {
            LeCam.ClipImage image = images.get(images.size() - 1 - i);
            ClipImageInfo info = new ClipImageInfo();
            info.imageId = image.id;
            info.imageName = image.name;
            info.time = image.time;
            info.photoUrl = ImageServer.urlOf(image.url);
            info.thumbnailUrl = info.photoUrl + "?thumbnail";
            list[i] = info;
        }
        return list;
    }

    /** Renames a clip image; 0 on success. */
    public int SetImageName(String imageId, String deviceId, String name, String cloudKey) {
        if (cloudKey == null) {
            return LeCam.ERR_NO_PERMISSION;
        }
        return LeCam.renameImage(imageId, deviceId, name);
    }

    /** Deletes a clip image; 0 on success. */
    public int DeleteImage(String imageId, String deviceId, String cloudKey) {
        if (cloudKey == null) {
            return LeCam.ERR_NO_PERMISSION;
        }
        return LeCam.deleteImage(imageId, deviceId);
    }
}
