package com.arcsoft.closeli.manager;

import android.content.Context;

import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.database.GroupDatabase;
import com.arcsoft.closeli.utils.PreferenceStore;

import java.util.List;

/**
 * The signed-in account's camera groups, and the group the camera list is filtered by (saved as
 * "GroupId" in the general settings; empty for all cameras).
 */
public class GroupManager {
    private static final String PREFS = "GeneralInfo";
    private static final String KEY_USERNAME = "com.closeli.cotcloud.aws.username";
    private static final String KEY_GROUP_ID = "GroupId";

    public static List<CameraGroup> getGroups(Context context) {
        String account = PreferenceStore.getInstance(context, PREFS).getString(KEY_USERNAME, "");
        return GroupDatabase.queryGroups(context.getContentResolver(), account);
    }

    public static String getSelectedGroupId(Context context) {
        return PreferenceStore.getInstance(context, PREFS).getString(KEY_GROUP_ID, "");
    }
}
