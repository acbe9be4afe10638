package com.arcsoft.closeli.ui.login;

import android.os.Bundle;
import android.view.View;

import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

/**
 * "Try without an account", offered on the login and sign-up panels of the builds that have it:
 * it tells what the app does and that an account opens the user's own cameras; back or the
 * button returns to the login screen.
 */
public class UNNoLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unnologin);
        findViewById(R.id.unnologin_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
