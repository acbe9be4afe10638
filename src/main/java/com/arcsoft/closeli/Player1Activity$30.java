/*
 * Close handler for the timeline intro dialog. It stores false under the intro flag in the given
 * preferences, dismisses the dialog and clears timelineIntroShowing so the activity no longer
 * treats the intro as open.
 */
package com.arcsoft.closeli;

import android.view.View;

import com.arcsoft.closeli.utils.PreferenceStore;

class Player1Activity$30 implements View.OnClickListener {
    final Player1Activity activity;
    final PreferenceStore prefs;

    Player1Activity$30(Player1Activity activity, PreferenceStore prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(View view) {
        this.prefs.putBoolean("com.closeli.cotcloud.aws.SupportTimelineIntroduce", false).commit();
        this.activity.timelineIntroDialog.dismiss();
        this.activity.timelineIntroShowing = false;
    }
}
