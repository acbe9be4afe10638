/*
 * Click handler that opens the device-name editor for the camera being added, passing its source
 * id, its current name and an add-camera flag of true.
 */
package com.arcsoft.closeli.discovery;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.setting.CameraSettingDeviceNameEditActivity;

class SetUpHorizontalPage$32 implements View.OnClickListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$32(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.page.activity, CameraSettingDeviceNameEditActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.page.sourceId);
        intent.putExtra("com.closeli.cotcloud.aws.devicename", this.page.deviceName);
        intent.putExtra("com.closeli.cotcloud.aws.AddCamera", true);
        // Request code 0 means the editor's result comes back through the activity's
        // onActivityResult.
        this.page.activity.startActivityForResult(intent, 0);
    }
}
