/*
 * The search runs on DeviceSearcher's thread. onDeviceFound adds each new camera to devices under
 * that list's lock, and onSearchFinished moves to the UI thread to close the progress dialog, copy
 * the list and either show the not-found dialog or open DeviceSearchActivity. The intent sent
 * there is a copy of this screen's own intent, so the account extras pass through unchanged.
 * onDestroy stops the searcher and closes any dialog this screen opened.
 */
package com.arcsoft.closeli.discovery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.WifiUtils;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * Adding a camera through its own Wi-Fi network (setup type 2): the user joins the network the
 * camera opens, the screen searches it for the camera and hands what it found (the DeviceList
 * extra, with the account extras it got) to DeviceSearchActivity, which gives the camera the
 * home network. Nothing found: the not-found dialog with search again.
 */
public class HemuSetupActivity extends BaseActivity implements DeviceDiscoveryCallback {
    private static final String TAG = "HemuSetupActivity";

    /**
     * Written on the searcher's thread and read on the UI thread, so every access locks on the
     * list itself.
     */
    private final ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
    private DeviceSearcher searcher;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Keeps finish from being called twice when a search result arrives more than once.
     */
    private boolean finishing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hemu_setup);
        ((TextView) findViewById(R.id.hemu_setup_tv_message)).setText(
                getString(R.string.setup_join_camera_network, WifiUtils.getCameraSsid(this, AppConfig.productType)));
        findViewById(R.id.hemu_setup_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.hemu_setup_btn_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        findViewById(R.id.hemu_setup_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
    }

    final void startSearch() {
        // Cleared first so results of an earlier search are not mixed with the new one.
        synchronized (devices) {
            devices.clear();
        }
        // Indeterminate and not cancelable, so the user waits until onSearchFinished closes it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.searching_for_camera), true, false);
        // One searcher is reused; its startSearch stops any search still running before starting
        // the next.
        if (searcher == null) {
            searcher = new DeviceSearcher();
        }
        // The username lets the searcher drop cameras bound to another account; with nas false
        // only cameras are looked for.
        searcher.startSearch(this, getIntent().getStringExtra("com.closeli.cotcloud.aws.username"),
                getIntent().getStringExtra("com.closeli.cotcloud.aws.password"), false);
    }

    @Override
    public void onDeviceFound(PeerEvent peerEvent) {
        synchronized (devices) {
            for (DeviceItem item : devices) {
                // A camera answering more than once is kept once; ids are compared ignoring case.
                if (item.getSrcId().equalsIgnoreCase(peerEvent.srcId)) {
                    return;
                }
            }
            devices.add(new DeviceItem(peerEvent.srcId, peerEvent.name, peerEvent.ipAddress, peerEvent.imagePath));
        }
    }

    @Override
    public void onNasFound(PeerEvent peerEvent) {
        Logger.info(TAG, "storage device " + peerEvent.srcId + " is not a camera to set up");
    }

    @Override
    public void onDeviceImageReady(String srcId, String path) {
        Logger.info(TAG, "snapshot of " + srcId + " at " + path);
    }

    @Override
    public void onSearchFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before isClosed() is checked, so it is dismissed even when
                // the screen is closing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (isClosed()) {
                    return;
                }
                ArrayList<DeviceItem> found;
                synchronized (devices) {
                    // A copy taken under the lock, so the list handed on cannot change with later
                    // callbacks.
                    found = new ArrayList<DeviceItem>(devices);
                }
                if (found.isEmpty()) {
                    showNotFound();
                } else {
                    openDeviceSearch(found);
                }
            }
        });
    }

    private void showNotFound() {
        // Kept in a field so onDestroy can dismiss it if the screen closes while it is shown.
        alertDialog = DialogBuilder.newBuilder(this).setTitle(R.string.oops)
                .setMessage(getString(R.string.confirm_check_wifi, WifiUtils.getCameraSsid(this, AppConfig.productType)))
                .setPositiveButton(R.string.search_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Starts over: the list is cleared and a new progress dialog is shown.
                        startSearch();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null).create();
        alertDialog.show();
    }

    private void openDeviceSearch(ArrayList<DeviceItem> found) {
        // Copying the incoming intent carries the username, password, token and other extras to
        // the next screen without naming each one.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, DeviceSearchActivity.class);
        // DeviceItem is Serializable with a transient image, so any snapshots are not carried in
        // the extra.
        intent.putExtra("com.closeli.cotcloud.aws.DeviceList", found);
        startActivity(intent);
        if (!finishing) {
            finishing = true;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the searcher makes it drop further results for a screen that is going away.
        if (searcher != null) {
            searcher.stop();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onDestroy();
    }
}
