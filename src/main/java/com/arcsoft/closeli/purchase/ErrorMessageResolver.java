package com.arcsoft.closeli.purchase;

import android.content.Context;

import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

/**
 * Turns a result code of the cloud (or of the app's cloud clients) into the message the user
 * reads.
 */
public class ErrorMessageResolver {
    private static final int[][] MESSAGES = {
            {LeCam.ERR_ACCOUNT_NOT_EXIST, R.string.user_not_exsit},
            {LeCam.ERR_PASSWORD_WRONG, R.string.username_password_wrong},
            {LeCam.ERR_NOT_ACTIVATED, R.string.remind_active_account},
            {LeCam.ERR_ACCOUNT_EXISTS, R.string.account_already_registered},
            {LeCam.ERR_CODE_WRONG, R.string.smb_login_checkcode_incorrect},
            {LeCam.ERR_CODE_EXPIRED, R.string.smb_login_checkcode_overdue},
            {LeCam.ERR_OLD_PASSWORD_WRONG, R.string.old_password_wrong},
            {LeCam.ERR_ALREADY_ACTIVATED, R.string.user_activate},
            {LeCam.ERR_TOKEN_INVALID, R.string.login_failed},
            {PurchaseManager.ERROR_NETWORK, R.string.network_error}};

    private ErrorMessageResolver() {
    }

    /** The message for a code, or "" when the code has none. */
    public static String getMessage(Context context, int code) {
        for (int[] entry : MESSAGES) {
            if (entry[0] == code) {
                return context.getString(entry[1]);
            }
        }
        return "";
    }

    /** The message for a code, or the text of defaultRes when the code has none. */
    public static String getMessage(Context context, int code, int defaultRes) {
        String message = getMessage(context, code);
        return message.length() > 0 ? message : context.getString(defaultRes);
    }
}
