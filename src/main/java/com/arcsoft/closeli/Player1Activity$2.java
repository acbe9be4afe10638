/*
 * Button handler for the mobile-network dialog. If the checkbox is ticked, it stores a true flag
 * in the GeneralInfo preferences, then continues on the mobile network and dismisses the dialog.
 */
package com.arcsoft.closeli;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.arcsoft.closeli.utils.PreferenceStore;

class Player1Activity$2 implements DialogInterface.OnClickListener {
    final Player1Activity activity;
    final CheckBox checkBox;

    Player1Activity$2(Player1Activity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An unticked box writes nothing, so any value stored earlier stays as it was.
        if (this.checkBox.isChecked()) {
            PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo").putBoolean("com.closeli.cotcloud.aws.warnninguse3gnetwork", true).commit();
        }
        this.activity.continueOnMobileNetwork();
        dialog.dismiss();
    }
}
