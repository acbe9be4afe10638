/*
 * Lists the camera kinds from HemuCameraTypes by their display names, in the same order as the
 * types array, so a row's position indexes straight back to its kind. Choosing a row starts
 * DeviceSetupActivity with that kind and the account extras, then closes this screen. Back closes
 * the screen without choosing.
 */
package com.arcsoft.closeli.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

/**
 * Which kind of camera to add (HemuCameraTypes): the chosen kind goes to the guided setup in the
 * AddHeMuCameraType extra, with the signed-in account (or the one stored at the last login).
 */
public class HemuAddCameraChooseTypeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hemu_choose_type);
        findViewById(R.id.choose_type_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Final so the click listener can read it; names is built index for index from it, which
        // keeps position and type aligned.
        final int[] types = HemuCameraTypes.getTypes();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = HemuCameraTypes.getName(this, types[i]);
        }
        ListView list = (ListView) findViewById(R.id.choose_type_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HemuAddCameraChooseTypeActivity.this, DeviceSetupActivity.class);
                intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", types[position]);
                PreferenceStore store = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                // A non-empty CloudService.username decides the source for all four values
                // together: every one comes from CloudService, or every one from the GeneralInfo
                // store with "" as default, so values from the two sources are never mixed.
                boolean signedIn = !TextUtils.isEmpty(CloudService.username);
                intent.putExtra("com.closeli.cotcloud.aws.username", signedIn ? CloudService.username
                        : store.getString("com.closeli.cotcloud.aws.username", ""));
                intent.putExtra("com.closeli.cotcloud.aws.password", signedIn ? CloudService.password
                        : store.getString("com.closeli.cotcloud.aws.password", ""));
                intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", signedIn ? CloudService.getToken()
                        : store.getString("com.closeli.cotcloud.aws.cloudtoken", ""));
                intent.putExtra("com.closeli.cotcloud.aws.unifiedID", signedIn ? CloudService.unifiedId
                        : store.getString("com.closeli.cotcloud.aws.unifiedID", ""));
                // Always sent as true from this screen.
                intent.putExtra("com.closeli.cotcloud.aws.FromMain", true);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so leaving the setup
                // does not come back to the chooser.
                finish();
            }
        });
    }
}
