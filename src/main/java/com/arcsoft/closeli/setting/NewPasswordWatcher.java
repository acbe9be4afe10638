/*
 * Filters the new-password field on every edit and copies accepted text into activity.newPassword,
 * which the submit path sends as the new password.
 */
package com.arcsoft.closeli.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PasswordPolicy;
import com.closeli.cotcloud.aws.R;

class NewPasswordWatcher implements TextWatcher {
    final AccountChangePasswordActivity activity;
    final EditText editText;

    NewPasswordWatcher(AccountChangePasswordActivity accountChangePasswordActivity, EditText editText) {
        this.activity = accountChangePasswordActivity;
        this.editText = editText;
    }

    /**
     * Uses the same checks as the current-password watcher: the whole text for a multi-byte
     * character, then for an invalid symbol, then the character before the cursor for Chinese.
     * A rejected character is removed and the field is
     * not stored on that pass. The deletion re-runs the watcher, which then stores the remaining
     * text.
     */
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            // The index defaults to the character before the cursor and moves to the first
            // character failing isValidChar.
            int index = editText.getSelectionStart() >= 1 ? editText.getSelectionStart() - 1 : 0;
            for (int i = 0; i < editable.length(); i++) {
                if (!PasswordPolicy.isValidChar(editable.charAt(i))) {
                    index = i;
                    break;
                }
            }
            final char _char = editable.charAt(index);
            final String text = editable.toString();
            final int multiByteIndex = findMultiByte(text);
            if (multiByteIndex >= 0) {
                AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_multi_bytes));
                // Removes the whole flagged code point: for text "a" followed by a flagged
                // two-char code point, findMultiByte gives 1 and delete(1, 3) runs.
                editable.delete(multiByteIndex, multiByteIndex + Character.charCount(text.codePointAt(multiByteIndex)));
                return;
            } else if (!PasswordPolicy.isValidChar(_char)) {
                AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_password_symbol));
                editable.delete(index, index + 1);
                return;
            } else if (PasswordPolicy.isChinese(_char)) {
                AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_chinese));
                editable.delete(index, index + 1);
                return;
            }
        }
          // Reached both for accepted text and for an empty field, where the stored value becomes
          // "".
          activity.newPassword = String.format("%s", editable);
    }

    /**
     * Walks the text one code point at a time and returns the char offset of the first code point
     * that tests as multi-byte, or -1 when none does. It returns an offset rather than a code
     * point count because Editable.delete needs one.
     */
    private static int findMultiByte(String text) {
        for (int i = 0; i < text.length(); ) {
            final int codePoint = text.codePointAt(i);
            if (PasswordPolicy.containsMultiByte(new String(Character.toChars(codePoint)))) {
                return i;
            }
            i += Character.charCount(codePoint);
        }
        return -1;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
