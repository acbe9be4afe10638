package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.arcsoft.closeli.data.CameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone keeps per account: the cameras CameraDatabase saved for it (read back in the
 * user's order), and the removal of one camera or of everything the account left behind.
 */
public class AccountDatabase {

    /** The account's saved cameras, in the user's order; empty when there are none. */
    public static List<CameraInfo> queryCameras(ContentResolver resolver, String account) {
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        if (account == null) {
            return cameras;
        }
        Cursor cursor = resolver.query(CameraProvider.uriFor(CameraDatabase.TABLE), null,
                CameraDatabase.ACCOUNT + " = ?", new String[] { account },
                CameraDatabase.SORT_ORDER + " ASC, " + CameraDatabase.ADD_TIME + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    cameras.add(CameraDatabase.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return cameras;
    }

    /** Removes one camera of the account; returns whether a row went. */
    public static boolean deleteCamera(ContentResolver resolver, String account, String srcId) {
        if (account == null || srcId == null) {
            return false;
        }
        return resolver.delete(CameraProvider.uriFor(CameraDatabase.TABLE),
                CameraDatabase.ACCOUNT + " = ? AND " + CameraDatabase.SRC_ID + " = ?",
                new String[] { account, srcId }) > 0;
    }

    /**
     * Removes what the account left on the phone: its cameras, its home screen widgets and its
     * camera groups. Returns how many rows went.
     */
    public static int clearUserData(ContentResolver resolver, String account) {
        if (account == null) {
            return 0;
        }
        String[] args = new String[] { account };
        int count = resolver.delete(CameraProvider.uriFor(CameraDatabase.TABLE),
                CameraDatabase.ACCOUNT + " = ?", args);
        count += resolver.delete(CameraProvider.uriFor(WidgetDatabase.TABLE), WidgetDatabase.USER + " = ?", args);
        count += GroupDatabase.deleteGroups(resolver, account);
        return count;
    }
}
