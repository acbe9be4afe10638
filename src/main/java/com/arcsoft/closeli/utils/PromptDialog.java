/*
 * Builds a dialog with no title bar from the prompt_dialog layout, entirely in the constructor,
 * and puts the caller's message, button texts and click listeners into the layout's three views.
 * Nothing else is set up, so closing the dialog is left to the given listeners.
 */
package com.arcsoft.closeli.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/**
 * A small offer dialog: a message and two buttons whose click listeners the caller gives (the
 * listeners dismiss the dialog themselves).
 */
public class PromptDialog extends Dialog {
    public PromptDialog(Context context, CharSequence message, CharSequence positiveText,
                        View.OnClickListener positiveListener, CharSequence negativeText,
                        View.OnClickListener negativeListener) {
        super(context);
        // The platform only accepts window features before any content is set, so this call has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.prompt_dialog);
        ((TextView) findViewById(R.id.prompt_dialog_message)).setText(message);
        // The layout must hold all three ids; if one is missing, findViewById returns null and the
        // next call throws a NullPointerException.
        Button positive = (Button) findViewById(R.id.prompt_dialog_positive);
        positive.setText(positiveText);
        positive.setOnClickListener(positiveListener);
        Button negative = (Button) findViewById(R.id.prompt_dialog_negative);
        negative.setText(negativeText);
        negative.setOnClickListener(negativeListener);
    }
}
