package com.arcsoft.closeli.utils;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

/** Checks on text that the user types. */
public class InputValidator {
    /**
     * Cuts the text to maxLength characters and shows the message when it was longer. text is
     * the field's current content, or null to read it from the field.
     */
    public static void limitLength(Context context, Editable text, EditText editText, String message, int maxLength) {
        Editable content = text != null ? text : editText.getText();
        if (content == null || content.length() <= maxLength) {
            return;
        }
        content.delete(maxLength, content.length());
        editText.setSelection(Math.min(maxLength, editText.length()));
        AppUtils.showToast(context, message);
    }
}
