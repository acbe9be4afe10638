/*
 * Accept-button handler of the prompt dialog. It opens the plan purchase activity with the given
 * purchase info and the camera's src ID, then dismisses the dialog.
 */
package com.arcsoft.closeli;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.purchase.HemuDVRPlanPurchaseActivity;
import com.arcsoft.closeli.utils.PromptDialog;

class Player1Activity$28 implements View.OnClickListener {
    final Player1Activity activity;
    final String purchaseInfo;
    final PromptDialog dialog;

    Player1Activity$28(Player1Activity activity, String purchaseInfo, PromptDialog dialog) {
        this.activity = activity;
        this.purchaseInfo = purchaseInfo;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, HemuDVRPlanPurchaseActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.CMCCPurchaseActivity", this.purchaseInfo);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.cameraInfo.getSrcId());
        // The activity is started for a result with request code 0, so its result comes back to
        // the player activity with that code. The dialog is dismissed after the launch.
        this.activity.startActivityForResult(intent, 0);
        this.dialog.dismiss();
    }
}
