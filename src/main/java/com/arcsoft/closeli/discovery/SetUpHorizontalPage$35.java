/*
 * Click handler for going on after the camera check: a camera needing an upgrade is sent to the
 * upgrade screen and the activity closes, otherwise the page submits the camera setup.
 */
package com.arcsoft.closeli.discovery;

import android.content.Intent;
import android.view.View;

class SetUpHorizontalPage$35 implements View.OnClickListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$35(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (this.page.cameraNeedsUpgrade) {
            Intent intent = new Intent(this.page.activity, SetupSimplicamUpdateActivity.class);
            intent.putExtra("com.closeli.cotcloud.aws.src", this.page.sourceId);
            // Passes the width computed by the step-2 layout listener, so the upgrade screen gets
            // the same area width.
            intent.putExtra("com.closeli.cotcloud.aws.UpgradeShowAreaWidth", this.page.pollCount);
            this.page.activity.startActivity(intent);
            // The finishing flag stops a second finish call and makes the page's handler and
            // listeners ignore later events.
            if (!this.page.finishing) {
                this.page.finishing = true;
                this.page.activity.finish();
                return;
            }
            return;
        }
        this.page.submitCameraSetup();
    }
}
