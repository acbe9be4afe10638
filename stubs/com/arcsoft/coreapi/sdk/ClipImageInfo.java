package com.arcsoft.coreapi.sdk;

/**
 * Stand-in for the cloud storage SDK's clip image record (see CoreCloudAPI): its id, name, when
 * it was taken and where its thumbnail and photo are kept.
 */
public class ClipImageInfo {
    public String imageId;
    public String imageName;
    public long time;
    public String thumbnailUrl;
    public String photoUrl;
}
