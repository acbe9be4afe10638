package com.closeli.ipc.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.discovery.DeviceSetupActivity;
import com.arcsoft.closeli.discovery.HemuCameraTypes;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

/**
 * The first step of adding a camera (or of giving one a new Wi-Fi network): the user picks the
 * kind of camera, and the guided setup starts for it with the extras this screen was given. The
 * account's name, password and tokens are taken from the signed-in session or the stored login
 * when the caller gave none.
 */
public class ChooseCameraTypeActivity extends BaseActivity {
    private int[] types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_camera_type);
        findViewById(R.id.choose_type_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        types = HemuCameraTypes.getTypes();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = HemuCameraTypes.getName(this, types[i]);
        }
        ListView typeList = (ListView) findViewById(R.id.choose_type_lv_types);
        typeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startSetup(types[position]);
            }
        });
    }

    final void startSetup(int type) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, DeviceSetupActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", type);
        PreferenceStore store = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        putIfMissing(intent, "com.closeli.cotcloud.aws.username",
                TextUtils.isEmpty(CloudService.username) ? store.getString("com.closeli.cotcloud.aws.username", "") : CloudService.username);
        putIfMissing(intent, "com.closeli.cotcloud.aws.password",
                TextUtils.isEmpty(CloudService.password) ? store.getString("com.closeli.cotcloud.aws.password", "") : CloudService.password);
        putIfMissing(intent, "com.closeli.cotcloud.aws.cloudtoken",
                TextUtils.isEmpty(CloudService.getToken()) ? store.getString("com.closeli.cotcloud.aws.cloudtoken", "") : CloudService.getToken());
        putIfMissing(intent, "com.closeli.cotcloud.aws.unifiedID",
                TextUtils.isEmpty(CloudService.unifiedId) ? store.getString("com.closeli.cotcloud.aws.unifiedID", "") : CloudService.unifiedId);
        if (!intent.hasExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera")) {
            intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", true);
        }
        // A caller waiting for a result gets it from the setup screen.
        if (getCallingActivity() != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        startActivity(intent);
        finish();
    }

    private static void putIfMissing(Intent intent, String key, String value) {
        if (TextUtils.isEmpty(intent.getStringExtra(key))) {
            intent.putExtra(key, value);
        }
    }
}
