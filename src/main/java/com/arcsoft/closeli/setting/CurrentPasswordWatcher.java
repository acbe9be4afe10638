/*
 * Filters the current-password field on every edit and copies accepted text into
 * activity.oldPassword, which the submit path sends as the old password.
 */
package com.arcsoft.closeli.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PasswordPolicy;
import com.closeli.cotcloud.aws.R;

class CurrentPasswordWatcher implements TextWatcher {
    final AccountChangePasswordActivity activity;
    final EditText editText;

    CurrentPasswordWatcher(AccountChangePasswordActivity accountChangePasswordActivity, EditText editText) {
        this.activity = accountChangePasswordActivity;
        this.editText = editText;
    }

    /**
     * A multi-byte character anywhere in the text is removed first. Otherwise the first invalid
     * symbol in the text is removed; text without one has the character just before the cursor,
     * which is the one just typed, checked. A cursor at 0 checks index 0. Typing a third character
     * leaves the cursor at 3, so index 2 is checked.
     */
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            int index = editText.getSelectionStart() >= 1 ? editText.getSelectionStart() - 1 : 0;
            // Only the isValidChar test moves index here; the Chinese test applies just to the
            // character that index ends on.
            for (int i = 0; i < editable.length(); i++) {
                if (!PasswordPolicy.isValidChar(editable.charAt(i))) {
                    index = i;
                    break;
                }
            }
            final char _char = editable.charAt(index);
            if (!PasswordPolicy.containsMultiByte(editable.toString())) {
                if (!PasswordPolicy.isValidChar(_char)) {
                    AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_password_symbol));
                    // The delete re-runs this method on the shorter text, so a value is stored
                    // only once no rejection remains.
                    editable.delete(index, index + 1);
                    return;
                } else if (PasswordPolicy.isChinese(_char)) {
                    AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_chinese));
                    editable.delete(index, index + 1);
                    return;
                } else {
                    activity.oldPassword = String.format("%s", editable);
                    return;
                }
            }
            // The walk goes by code point, so a character stored as two chars is removed whole: a
            // flagged code point outside the Basic Multilingual Plane at index 1 gives count 2 and
            // delete(1, 3), leaving no half pair behind.
            AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_multi_bytes));
            for (int i = 0; i < editable.length(); ) {
                final int codePoint = Character.codePointAt(editable, i);
                final int count = Character.charCount(codePoint);
                if (PasswordPolicy.containsMultiByte(new String(Character.toChars(codePoint)))) {
                    editable.delete(i, i + count);
                    return;
                }
                i += count;
            }
            // Reached only when the whole text tested as multi-byte but no single code point did;
            // the character at index is removed instead.
            editable.delete(index, index + 1);
            return;
        }
        // An empty field clears the stored value, so the logout receiver ignores logout
        // broadcasts.
        activity.oldPassword = "";
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
