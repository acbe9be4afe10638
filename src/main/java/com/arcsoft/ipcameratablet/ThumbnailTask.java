package com.arcsoft.ipcameratablet;

/**
 * A status and preview request the page has sent for one camera and not yet had answered. The
 * page keeps one per camera in thumbnailTasks and drops it when the camera's preview arrives;
 * while it is there the camera's cell shows that it is being checked.
 */
public class ThumbnailTask {
    final MainTabletPage page;
    final String srcId;

    public ThumbnailTask(MainTabletPage page, String srcId) {
        this.page = page;
        this.srcId = srcId;
    }

    /** True while this request is the camera's current one and has had no answer. */
    public boolean isPending() {
        return page.thumbnailTasks.get(srcId) == this;
    }
}
