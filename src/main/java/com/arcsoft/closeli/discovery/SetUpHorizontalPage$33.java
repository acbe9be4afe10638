/*
 * Click handler that opens the time-zone editor for the camera being added, passing its source id,
 * the current timeZoneId and an add-camera flag of true.
 */
package com.arcsoft.closeli.discovery;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.setting.CameraSettingTimezoneEditActivity;

class SetUpHorizontalPage$33 implements View.OnClickListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$33(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.page.activity, CameraSettingTimezoneEditActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.page.sourceId);
        intent.putExtra("com.closeli.cotcloud.aws.timezone", this.page.timeZoneId);
        intent.putExtra("com.closeli.cotcloud.aws.AddCamera", true);
        // Started for a result with request code 0, so the chosen zone comes back through the
        // activity's onActivityResult.
        this.page.activity.startActivityForResult(intent, 0);
    }
}
