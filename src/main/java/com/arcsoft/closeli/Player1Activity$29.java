/*
 * Decline-button handler of the same prompt. It writes false to the GeneralInfo flag that gates
 * posting message 21, so later info fetches no longer request the dialog, then dismisses it.
 */
package com.arcsoft.closeli;

import android.view.View;

import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.PromptDialog;

class Player1Activity$29 implements View.OnClickListener {
    final Player1Activity activity;
    final PromptDialog dialog;

    Player1Activity$29(Player1Activity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo").putBoolean("com.closeli.cotcloud.aws.CMCCActivityCall", false).commit();
        this.dialog.dismiss();
    }
}
