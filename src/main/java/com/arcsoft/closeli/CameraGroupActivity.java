/*
 * Lets the user create or change a named set of the account's cameras, stored through
 * GroupDatabase under CloudService.username. onCreate loads the camera list once into cameras, in
 * the same order as the rows of the multiple-choice list, so a row position is an index into
 * cameras in both showEditor and saveGroup. In edit mode, showGroupList reads the stored groups
 * and a tap hands one to showEditor, which sets editingGroup. saveGroup and deleteGroup then act
 * on editingGroup and close through finishWithGroup.
 */
package com.arcsoft.closeli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.GroupCameraItem;
import com.arcsoft.closeli.database.GroupDatabase;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Adds a camera group (extra groupOperationType GROUP_ADD) or edits one (GROUP_EDIT: the user
 * picks a group, then changes its name and cameras or deletes it). A saved group is handed back
 * as the result's groupId; a deleted one gives an empty groupId.
 */
public class CameraGroupActivity extends BaseActivity {
    /**
     * Values of the groupOperationType extra; any value other than GROUP_EDIT, including none,
     * opens the editor for a new group.
     */
    public static final String GROUP_ADD = "add";
    public static final String GROUP_EDIT = "edit";

    private ListView groupList;
    private View editPanel;
    private EditText nameEdit;
    private ListView cameraList;
    private View deleteButton;

    /**
     * Replaced by each showGroupList call; saveGroup looks up an edited group's position in this
     * order.
     */
    private List<CameraGroup> groups = new ArrayList<CameraGroup>();
    /**
     * Filled once in onCreate and never changed, so index i is always row i of cameraList.
     */
    private final List<CameraInfo> cameras = new ArrayList<CameraInfo>();
    /** The group being edited; null while adding. */
    CameraGroup editingGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_group);

        groupList = (ListView) findViewById(R.id.camera_group_lv_groups);
        editPanel = findViewById(R.id.camera_group_ll_edit);
        nameEdit = (EditText) findViewById(R.id.camera_group_et_name);
        cameraList = (ListView) findViewById(R.id.camera_group_lv_cameras);
        deleteButton = findViewById(R.id.camera_group_btn_delete);

        // Row positions follow this order, so cameraNames[i] belongs to cameras.get(i).
        cameras.addAll(CameraManager.getInstance().getCameraList());
        String[] cameraNames = new String[cameras.size()];
        for (int i = 0; i < cameras.size(); i++) {
            cameraNames[i] = cameras.get(i).getDeviceName();
        }
        // Multiple choice mode is what lets saveGroup read the rows' checks through
        // getCheckedItemPositions.
        cameraList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        cameraList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, cameraNames));

        findViewById(R.id.camera_group_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.camera_group_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGroup();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.camera_group_tv_title);
        // The extra picks both the title and the first screen: the group list when editing, an
        // empty editor when adding.
        if (GROUP_EDIT.equals(getIntent().getStringExtra("groupOperationType"))) {
            titleView.setText(R.string.group_edit_title);
            showGroupList();
        } else {
            titleView.setText(R.string.group_add_title);
            showEditor(null);
        }
    }

    private void showGroupList() {
        // Read again each time the list is shown, so the tap handler's position indexes the same
        // groups the adapter displays.
        groups = GroupDatabase.queryGroups(getContentResolver(), CloudService.username);
        String[] names = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            names[i] = groups.get(i).getName();
        }
        groupList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditor(groups.get(position));
            }
        });
        groupList.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.GONE);
        // The empty text shows only when the account has no stored groups.
        findViewById(R.id.camera_group_tv_empty).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Shows the name and camera choices of the group, or empty ones for a new group. */
    final void showEditor(CameraGroup group) {
        editingGroup = group;
        groupList.setVisibility(View.GONE);
        findViewById(R.id.camera_group_tv_empty).setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(group == null ? View.GONE : View.VISIBLE);
        nameEdit.setText(group == null ? "" : group.getName());
        // Each camera row is checked when any item of the group has the same src id, ignoring
        // case, so camera "ABC1" matches item "abc1"; a new group clears every check.
        for (int i = 0; i < cameras.size(); i++) {
            boolean member = false;
            if (group != null && group.getCameraItems() != null) {
                for (GroupCameraItem item : group.getCameraItems()) {
                    if (item.getSrcId().equalsIgnoreCase(cameras.get(i).getSrcId())) {
                        member = true;
                        break;
                    }
                }
            }
            cameraList.setItemChecked(i, member);
        }
    }

    final void saveGroup() {
        // The name is trimmed, so a name of only spaces counts as empty and is rejected.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AppUtils.showToast(this, R.string.invalid_name);
            return;
        }
        ArrayList<GroupCameraItem> items = new ArrayList<GroupCameraItem>();
        // If this is null, no camera counts as chosen and saving stops at the no-camera toast.
        SparseBooleanArray checked = cameraList.getCheckedItemPositions();
        for (int i = 0; i < cameras.size(); i++) {
            if (checked != null && checked.get(i)) {
                items.add(new GroupCameraItem(cameras.get(i).getSrcId()));
            }
        }
        if (items.isEmpty()) {
            AppUtils.showToast(this, R.string.group_no_camera);
            return;
        }
        CameraGroup group = editingGroup;
        int position;
        // A new group gets a random UUID id and goes after the stored groups: with 3 groups
        // stored, its position is 3.
        if (group == null) {
            group = new CameraGroup(UUID.randomUUID().toString(), name, "");
            position = GroupDatabase.queryGroups(getContentResolver(), CloudService.username).size();
        } else {
            group.setName(name);
            // An edited group keeps its index in groups; an index of -1 from indexOf becomes 0.
            position = Math.max(0, groups.indexOf(group));
        }
        // The chosen items replace the group's previous cameras as a whole.
        group.setCameraItems(items);
        GroupDatabase.saveGroup(getContentResolver(), CloudService.username, group, position);
        finishWithGroup(group.getId());
    }

    final void deleteGroup() {
        // The delete button is hidden while adding, and this check keeps the call doing nothing
        // when no group is being edited.
        if (editingGroup != null) {
            GroupDatabase.deleteGroup(getContentResolver(), editingGroup.getId());
            finishWithGroup("");
        }
    }

    private void finishWithGroup(String groupId) {
        Intent data = new Intent();
        data.putExtra("groupId", groupId);
        // Both saving and deleting return RESULT_OK, so the caller tells a delete apart only by
        // the empty groupId.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // While editing a picked group, back returns to the group list.
        if (editingGroup != null && GROUP_EDIT.equals(getIntent().getStringExtra("groupOperationType"))) {
            showGroupList();
            // Cleared after the list is shown, so the next back press falls through and closes the
            // activity.
            editingGroup = null;
            return;
        }
        super.onBackPressed();
    }
}
