package com.arcsoft.closeli.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.ipcameratablet.SearchDeviceTabletActivity;
import com.closeli.cotcloud.aws.R;

/**
 * Before a LAN search for cameras: asks the user to power the cameras and keep the phone on the
 * same network, then opens the search screen (the tablet's on a tablet) with the extras it got:
 * the account (username, password, cloudtoken, unifiedID), FromSignUp and DeviceIdList.
 */
public class PrepareSearchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepare_search);
        findViewById(R.id.prepare_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.prepare_search_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getIntent());
                intent.setClass(PrepareSearchActivity.this, AppUtils.isPhone(PrepareSearchActivity.this)
                        ? SearchDeviceActivity.class : SearchDeviceTabletActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
