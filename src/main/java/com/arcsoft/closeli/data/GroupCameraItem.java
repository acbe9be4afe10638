package com.arcsoft.closeli.data;

/**
 * One camera in a camera group, named by its src id.
 */
public class GroupCameraItem {
    private final String srcId;

    public GroupCameraItem(String srcId) {
        this.srcId = srcId;
    }

    public String getSrcId() {
        return srcId;
    }
}
