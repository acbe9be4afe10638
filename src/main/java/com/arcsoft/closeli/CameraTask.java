package com.arcsoft.closeli;

/**
 * A status query the page has sent for one camera and not yet had answered. The page keeps one
 * per camera in cameraTasks and drops it when the camera's status arrives; while it is there the
 * camera's row shows that its status is being checked.
 */
public class CameraTask {
    final MainPhonePage page;
    final String srcId;
    final long startTime;

    public CameraTask(MainPhonePage page, String srcId) {
        this.page = page;
        this.srcId = srcId;
        this.startTime = System.currentTimeMillis();
    }

    /** True while this query is the camera's current one and has had no answer. */
    public boolean isPending() {
        return page.cameraTasks.get(srcId) == this;
    }
}
