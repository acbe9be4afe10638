package com.arcsoft.closeli.purchase;

import android.os.Bundle;

import com.closeli.cotcloud.aws.R;

/**
 * The service plan screen of this product: the camera's plan state under the service title.
 */
public class CloseliServiceActivity extends DVRPlanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.player_plan_service_title);
    }
}
