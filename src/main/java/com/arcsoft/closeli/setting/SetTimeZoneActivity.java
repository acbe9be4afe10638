/*
 * Lets the user pick a time zone for one camera, sends it either to the camera on the LAN or
 * through the cloud, and finishes on a confirmed answer. The list is built from TimeZoneUtils and
 * the camera's current zone is ticked. A tap calls sendZone, which builds the zone string, shows a
 * blocking progress dialog and sends it. Either answer path ends in onZoneResult, which closes the
 * progress, then either toasts and stays, or broadcasts when needed, sets the result and finishes.
 */
package com.arcsoft.closeli.setting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.discovery.DeviceConfigClient;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.closeli.cotcloud.aws.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Picks a camera's time zone (extras src and timezone, the camera's zone string). With
 * bLocalSetting the zone goes to the camera on the LAN (extra IpAddress), else through the cloud
 * (setting 18). Once the camera takes it the SetDeviceTimeZone broadcast tells the other screens
 * and the screen closes with the zone as its result (action ResultActionTimezone).
 */
public class SetTimeZoneActivity extends BaseActivity {
    private static final int SETTING_TIME_ZONE = 18;

    String srcId;
    String ipAddress;
    boolean localSetting;
    /**
     * The zone string sent and not yet answered; null when nothing is outstanding, which is how
     * stray broadcasts are ignored.
     */
    String pendingZone;
    private ProgressDialog progressDialog;
    private List<HashMap<String, Object>> zones;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
            // sendZone passes no callback to DeviceConfigClient, so this broadcast is the only way
            // the LAN path is reported here.
            if (srcId != null && srcId.equalsIgnoreCase(src) && pendingZone != null) {
                // Not announced again: this answer already came as the broadcast other screens
                // listen for.
                onZoneResult(intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false), false);
            }
        }
    };

    private final PurchaseCallback purchaseListener = new PurchaseCallback() {
        @Override
        public void onResult(String src, int type, int key, Object value, int result) {
            // Only setting 18 for this camera counts; result 0 is success, and this path announces
            // because nothing else tells the other screens.
            if (srcId != null && srcId.equalsIgnoreCase(src) && key == SETTING_TIME_ZONE) {
                onZoneResult(result == 0, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_time_zone);
        srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        ipAddress = getIntent().getStringExtra("com.closeli.cotcloud.aws.IpAddress");
        localSetting = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.bLocalSetting", false);
        String current = TimeZoneUtils.getTimeZoneId(getIntent().getStringExtra("com.closeli.cotcloud.aws.timezone"));
        findViewById(R.id.set_time_zone_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        zones = TimeZoneUtils.getTimeZoneList(this, false);
        ListView list = (ListView) findViewById(R.id.set_time_zone_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new SimpleAdapter(this, zones, android.R.layout.simple_list_item_single_choice,
                new String[]{"name"}, new int[]{android.R.id.text1}));
        // Ticks and scrolls to the first row whose id matches; if none matches, nothing is ticked.
        for (int i = 0; i < zones.size(); i++) {
            if (current.equals(zones.get(i).get("id"))) {
                list.setItemChecked(i, true);
                list.setSelection(i);
                break;
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap sends at once; there is no confirm step.
                sendZone(String.valueOf(zones.get(position).get("id")));
            }
        });
        IntentFilter filter = new IntentFilter("com.closeli.cotcloud.aws.SetDeviceTimeZone");
        registerReceiver(receiver, filter);
    }

    final void sendZone(String zoneId) {
        // The string sent is "<id> <offset text> offset <seconds>"; for a zone eight hours ahead
        // of UTC at the current time, getOffset gives 28800000 ms, so it ends "offset 28800". The
        // offset includes daylight saving in effect now.
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        pendingZone = timeZone.getID() + " " + TimeZoneUtils.getOffsetText(timeZone) + " offset "
                + (timeZone.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000);
        // Indeterminate and not cancelable, which keeps a second tap from starting another send
        // while one is pending.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.set_time_zone), true, false);
        if (localSetting) {
            new DeviceConfigClient(this).setTimeZone(srcId, ipAddress, 9005, pendingZone);
        } else {
            PurchaseManager.send(srcId, SETTING_TIME_ZONE, pendingZone, purchaseListener);
        }
    }

    final void onZoneResult(boolean success, boolean announce) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Failure clears pendingZone, so late answers are ignored and the list stays open for
        // another pick.
        if (!success) {
            pendingZone = null;
            AppUtils.showToast(this, R.string.dialog_timezone_failed);
            return;
        }
        if (announce) {
            Intent broadcast = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
            broadcast.putExtra("com.closeli.cotcloud.aws.src", srcId);
            broadcast.putExtra("com.closeli.cotcloud.aws.timezone", pendingZone);
            broadcast.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
            IPCamApplication.getContext().sendBroadcast(broadcast);
        }
        Intent data = new Intent();
        data.setAction("com.closeli.cotcloud.aws.ResultActionTimezone");
        // The result carries the same string that was sent to the camera.
        data.putExtra("com.closeli.cotcloud.aws.timezone", pendingZone);
        setResult(RESULT_OK, data);
        pendingZone = null;
        finish();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
