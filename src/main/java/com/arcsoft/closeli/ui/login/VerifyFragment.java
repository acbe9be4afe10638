package com.arcsoft.closeli.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PasswordPolicy;
import com.closeli.cotcloud.aws.R;

/**
 * A panel over the login screen for the account steps that follow a code or a mail: after the
 * activation mail (continue, then log in again), after a sign-up code was checked (choose the
 * password), and after a reset code was sent (enter the code and the new password). Its
 * arguments hold the type (KEY_TYPE, activation when absent), the account and, for sign-up, the
 * code; on confirm the listener gets them together with what the user entered. Back closes it.
 */
public class VerifyFragment extends Fragment {
    public static final int TYPE_ACTIVATE = 0;
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_RESET = 2;

    public static final String KEY_TYPE = "com.closeli.cotcloud.aws.VerifyType";
    public static final String KEY_USERNAME = "com.closeli.cotcloud.aws.username";
    public static final String KEY_PASSWORD = "com.closeli.cotcloud.aws.password";
    public static final String KEY_CODE = "com.closeli.cotcloud.aws.VerifyCode";

    private final VerifyFragmentFinishListener listener;
    private final LoginActivity activity;

    private int type;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText confirmInput;

    public VerifyFragment(VerifyFragmentFinishListener listener, LoginActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * The one the fragment manager uses when it restores the screen. The listener did not outlive
     * the old screen, so the restored panel closes itself.
     */
    public VerifyFragment() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** Shows the panel in the screen's container view of this id. */
    public void show(int containerId) {
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verify_fragment, container, false);
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        type = args.getInt(KEY_TYPE, TYPE_ACTIVATE);
        String account = args.getString(KEY_USERNAME, "");

        TextView title = (TextView) view.findViewById(R.id.verify_tv_title);
        TextView message = (TextView) view.findViewById(R.id.verify_tv_message);
        codeInput = (EditText) view.findViewById(R.id.verify_et_code);
        passwordInput = (EditText) view.findViewById(R.id.verify_et_password);
        confirmInput = (EditText) view.findViewById(R.id.verify_et_confirm_password);
        Button okButton = (Button) view.findViewById(R.id.verify_btn_ok);

        if (type == TYPE_REGISTER) {
            title.setText(R.string.verify_register_title);
            message.setText(getString(R.string.verify_register_message, account));
            codeInput.setVisibility(View.GONE);
            okButton.setText(R.string.done);
        } else if (type == TYPE_RESET) {
            title.setText(R.string.verify_reset_title);
            message.setText(getString(R.string.verify_reset_message, account));
            okButton.setText(R.string.done);
        } else {
            title.setText(R.string.verify_activate_title);
            message.setText(getString(R.string.verify_activate_message, account));
            codeInput.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            confirmInput.setVisibility(View.GONE);
            okButton.setText(R.string.btn_continue);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle(args);
                if (type != TYPE_ACTIVATE) {
                    String code = codeInput.getText().toString().trim();
                    String password = passwordInput.getText().toString().trim();
                    if (!checkInput(code, password, confirmInput.getText().toString().trim())) {
                        return;
                    }
                    data.putString(KEY_PASSWORD, password);
                    if (type == TYPE_RESET) {
                        data.putString(KEY_CODE, code);
                    }
                }
                dismiss();
                listener.onFinish(type, Activity.RESULT_OK, data);
            }
        });
        view.findViewById(R.id.verify_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /** The same rules as the e-mail sign-up: a code (to reset), a password within the policy, confirmed. */
    private boolean checkInput(String code, String password, String confirm) {
        if (type == TYPE_RESET && TextUtils.isEmpty(code)) {
            AppUtils.showToast(activity, R.string.smb_login_check_code_empty);
        } else if (TextUtils.isEmpty(password)) {
            AppUtils.showToast(activity, R.string.invalid_password);
        } else if (!password.equals(confirm)) {
            AppUtils.showToast(activity, R.string.invalidconfirmpassword);
        } else if (password.length() < PasswordPolicy.getMinLength() || password.length() > PasswordPolicy.getMaxLength()) {
            AppUtils.showToast(activity, activity.getString(R.string.wrong_password_length,
                    PasswordPolicy.getMinLength(), PasswordPolicy.getMaxLength()));
        } else if (!PasswordPolicy.isComplex(password)) {
            AppUtils.showToast(activity, R.string.not_match_complex_password);
        } else {
            return true;
        }
        return false;
    }

    private void dismiss() {
        if (getView() != null) {
            AppUtils.hideKeyboard(activity, getView());
        }
        if (isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** Back closes the panel while it shows; other keys go on to the screen. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isVisible()) {
            dismiss();
            return true;
        }
        return false;
    }
}
