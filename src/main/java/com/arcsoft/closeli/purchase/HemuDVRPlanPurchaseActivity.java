package com.arcsoft.closeli.purchase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.closeli.cotcloud.aws.R;

/**
 * The plan purchase screen: the camera's plan state, with the offer it was opened for (extra
 * CMCCPurchaseActivity) when there is one.
 */
public class HemuDVRPlanPurchaseActivity extends DVRPlanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.player_plan_purchase_title);
        String offer = getIntent().getStringExtra("com.closeli.cotcloud.aws.CMCCPurchaseActivity");
        if (!TextUtils.isEmpty(offer)) {
            infoText.setText(offer);
            infoText.setVisibility(View.VISIBLE);
        }
    }
}
