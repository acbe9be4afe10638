package com.arcsoft.closeli;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.arcsoft.closeli.utils.PreferenceStore;

class PublicCameraPlayerActivity$12 implements DialogInterface.OnClickListener {
    final /* synthetic */ CheckBox val$checkBox;
    final /* synthetic */ PublicCameraPlayerActivity activity;

    PublicCameraPlayerActivity$12(PublicCameraPlayerActivity publicCameraPlayerActivity, CheckBox checkBox) {
        this.activity = publicCameraPlayerActivity;
        this.val$checkBox = checkBox;
    }

    /**
     * A ticked box stores the 3G warning flag in "GeneralInfo". An unticked box leaves any stored
     * value as it is. Either way the current camera goes to startPreview and the dialog closes.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (this.val$checkBox.isChecked()) {
            PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo").putBoolean("com.closeli.cotcloud.aws.warnninguse3gnetwork", true).commit();
        }
        PublicCameraPlayerActivity.startPreview(this.activity, this.activity.cameraInfo);
        dialog.dismiss();
    }
}
