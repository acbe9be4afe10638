/*
 * Filters the confirm-password field on every edit and keeps activity.confirmPassword equal to the
 * last text that passed, which the logout receiver checks.
 */
package com.arcsoft.closeli.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PasswordPolicy;
import com.closeli.cotcloud.aws.R;

class ConfirmPasswordWatcher implements TextWatcher {
    final AccountChangePasswordActivity activity;
    final EditText editText;

    ConfirmPasswordWatcher(AccountChangePasswordActivity accountChangePasswordActivity, EditText editText) {
        this.activity = accountChangePasswordActivity;
        this.editText = editText;
    }

    /**
     * Tests the whole text for multi-byte characters, invalid symbols and Chinese, taking the first
     * offending character (else the one before the cursor). Each rejection removes that one character and shows its toast.
     * Only text that passes every test is stored, and an empty field stores "".
     */
    public void afterTextChanged(Editable editable) {
        int index;
        if (editable.length() > 0) {
            // Defaults to the character just before the cursor, then moves to the first character
            // that fails any of the three tests.
            index = editText.getSelectionStart() >= 1 ? editText.getSelectionStart() - 1 : 0;
            for (int i = 0; i < editable.length(); i++) {
                char c = editable.charAt(i);
                if (PasswordPolicy.containsMultiByte(String.valueOf(c)) || !PasswordPolicy.isValidChar(c) || PasswordPolicy.isChinese(c)) {
                    index = i;
                    break;
                }
            }
            char mChar = editable.charAt(index);
            if (PasswordPolicy.containsMultiByte(editable.toString())) {
                AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_multi_bytes));
                // Deleting from the Editable re-runs afterTextChanged, so several bad characters
                // are removed one per pass; if the third character of "abX" fails, index becomes
                // 2, X is removed and the next pass stores "ab".
                editable.delete(index, index + 1);
            } else if (!PasswordPolicy.isValidChar(mChar)) {
                AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_password_symbol));
                editable.delete(index, index + 1);
            } else if (PasswordPolicy.isChinese(mChar)) {
                AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_chinese));
                editable.delete(index, index + 1);
            } else {
                // Formatting with "%s" turns the Editable into a String snapshot of its current
                // text.
                activity.confirmPassword = String.format("%s", editable);
            }
        } else {
            activity.confirmPassword = "";
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
