package com.arcsoft.closeli.ui.login;

import android.os.Bundle;

/**
 * Told when the user confirms a VerifyFragment: its type (VerifyFragment.TYPE_...), the result
 * (Activity.RESULT_OK) and its data, the fragment's arguments with what the user entered.
 */
public interface VerifyFragmentFinishListener {
    void onFinish(int type, int result, Bundle data);
}
