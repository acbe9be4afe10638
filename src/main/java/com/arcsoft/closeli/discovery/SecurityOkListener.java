/*
 * OK on the security dialog only closes it, because SecurityChoiceListener already put the choice
 * on the hidden network's row.
 */
package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** Keeps the security picked for the hidden network. */
class SecurityOkListener implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage page;

    SecurityOkListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.page.dialog = null;
    }
}
