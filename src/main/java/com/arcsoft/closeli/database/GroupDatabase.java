/*
 * Stores camera groups in two tables through a ContentResolver. One holds a row per group with its
 * account, name, icon and place; the other holds a row per member camera with its place in the
 * group. Reading takes one query for the group rows and then one per group for its members, while
 * saving replaces the group row and rewrites its member rows. Groups and members are joined only
 * by group id, so removal goes through deleteGroup to clear both.
 */
package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.data.GroupCameraItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's camera groups and, for each, its cameras in order.
 */
public class GroupDatabase {
    /**
     * Both tables share the group_id and position column names; position orders groups within the
     * account and cameras within a group.
     */
    static final String TABLE_GROUPS = "camera_groups";
    static final String TABLE_MEMBERS = "group_cameras";
    static final String GROUP_ID = "group_id";
    static final String ACCOUNT = "account";
    static final String NAME = "name";
    static final String ICON_URL = "icon_url";
    static final String SRC_ID = "src_id";
    static final String POSITION = "position";

    /** The group with this id and its cameras, or null when there is none. */
    public static CameraGroup queryGroup(ContentResolver resolver, String groupId) {
        if (groupId == null) {
            return null;
        }
        List<CameraGroup> groups = query(resolver, GROUP_ID + " = ?", new String[] { groupId });
        // group_id is the table's key, so at most one row matches.
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** The account's groups in their order, each with its cameras. */
    public static List<CameraGroup> queryGroups(ContentResolver resolver, String account) {
        return query(resolver, ACCOUNT + " = ?", new String[] { account == null ? "" : account });
    }

    private static List<CameraGroup> query(ContentResolver resolver, String selection, String[] args) {
        List<CameraGroup> groups = new ArrayList<CameraGroup>();
        Cursor cursor = resolver.query(CameraProvider.uriFor(TABLE_GROUPS), null, selection, args,
                POSITION + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    groups.add(new CameraGroup(cursor.getString(cursor.getColumnIndexOrThrow(GROUP_ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(NAME)),
                            cursor.getString(cursor.getColumnIndexOrThrow(ICON_URL))));
                }
            } finally {
                cursor.close();
            }
        }
        // Members are read after the group cursor is closed, so only one cursor is open at a time;
        // n groups cost n + 1 queries.
        for (CameraGroup group : groups) {
            group.setCameraItems(queryMembers(resolver, group.getId()));
        }
        return groups;
    }

    private static ArrayList<GroupCameraItem> queryMembers(ContentResolver resolver, String groupId) {
        ArrayList<GroupCameraItem> items = new ArrayList<GroupCameraItem>();
        Cursor cursor = resolver.query(CameraProvider.uriFor(TABLE_MEMBERS), new String[] { SRC_ID },
                GROUP_ID + " = ?", new String[] { groupId }, POSITION + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The projection asks for src_id alone, so it is column 0.
                    items.add(new GroupCameraItem(cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /** Stores a group of the account at the given place, with its cameras in their order. */
    public static void saveGroup(ContentResolver resolver, String account, CameraGroup group, int position) {
        ContentValues values = new ContentValues();
        values.put(GROUP_ID, group.getId());
        values.put(ACCOUNT, account);
        values.put(NAME, group.getName());
        values.put(ICON_URL, group.getIconUrl());
        values.put(POSITION, position);
        // The group_id key replaces an existing row, so this one insert both adds and updates a
        // group.
        resolver.insert(CameraProvider.uriFor(TABLE_GROUPS), values);
        // Old members are removed before the new ones go in; without this a re-saved group would
        // list its cameras twice. Cameras a, b and c are written with positions 0, 1 and 2, which
        // queryMembers sorts on.
        resolver.delete(CameraProvider.uriFor(TABLE_MEMBERS), GROUP_ID + " = ?", new String[] { group.getId() });
        ArrayList<GroupCameraItem> items = group.getCameraItems();
        ContentValues[] rows = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            rows[i] = new ContentValues();
            rows[i].put(GROUP_ID, group.getId());
            rows[i].put(SRC_ID, items.get(i).getSrcId());
            rows[i].put(POSITION, i);
        }
        resolver.bulkInsert(CameraProvider.uriFor(TABLE_MEMBERS), rows);
    }

    /** Removes a group and its camera list; returns whether the group was there. */
    public static boolean deleteGroup(ContentResolver resolver, String groupId) {
        String[] args = new String[] { groupId };
        // Members go first. The result reflects only the group row, so a group id with members but
        // no group row returns false.
        resolver.delete(CameraProvider.uriFor(TABLE_MEMBERS), GROUP_ID + " = ?", args);
        return resolver.delete(CameraProvider.uriFor(TABLE_GROUPS), GROUP_ID + " = ?", args) > 0;
    }

    /** Removes all groups of the account; returns how many rows went. */
    static int deleteGroups(ContentResolver resolver, String account) {
        int count = 0;
        // Each group is removed through deleteGroup, so its members go too; the count is one per
        // group row removed and leaves member rows out.
        for (CameraGroup group : queryGroups(resolver, account)) {
            if (deleteGroup(resolver, group.getId())) {
                count++;
            }
        }
        return count;
    }
}
