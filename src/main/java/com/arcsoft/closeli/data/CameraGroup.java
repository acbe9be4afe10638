/*
 * Holds a camera group's fixed id, its editable name and icon URL, and an ordered list of member
 * cameras that callers read and change in place.
 */
package com.arcsoft.closeli.data;

import java.util.ArrayList;

/**
 * A named group of the account's cameras, with an optional icon. Its members are kept in order.
 */
public class CameraGroup {
    private final String id;
    private String name;
    private String iconUrl;
    private ArrayList<GroupCameraItem> cameraItems = new ArrayList<GroupCameraItem>();

    public CameraGroup(String id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Hands out the group's own list rather than a copy, so adding or removing items here changes
     * the group's members directly.
     */
    public ArrayList<GroupCameraItem> getCameraItems() {
        return cameraItems;
    }

    public void setCameraItems(ArrayList<GroupCameraItem> cameraItems) {
        // A null list becomes an empty one, so getCameraItems never returns null.
        this.cameraItems = cameraItems != null ? cameraItems : new ArrayList<GroupCameraItem>();
    }

    @Override
    public String toString() {
        return name;
    }
}
