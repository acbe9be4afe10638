package com.arcsoft.closeli.database;

import com.arcsoft.closeli.data.CameraInfo;

import java.util.Comparator;

/**
 * The order of the camera list: the user's sort order first, then the camera that joined the
 * account earlier, then the name.
 */
public class CameraSortComparator implements Comparator<CameraInfo> {
    @Override
    public int compare(CameraInfo a, CameraInfo b) {
        if (a.getSortOrder() != b.getSortOrder()) {
            return a.getSortOrder() < b.getSortOrder() ? -1 : 1;
        }
        if (a.getAddTime() != b.getAddTime()) {
            return a.getAddTime() < b.getAddTime() ? -1 : 1;
        }
        String nameA = a.getDeviceName() == null ? "" : a.getDeviceName();
        String nameB = b.getDeviceName() == null ? "" : b.getDeviceName();
        return nameA.compareToIgnoreCase(nameB);
    }
}
