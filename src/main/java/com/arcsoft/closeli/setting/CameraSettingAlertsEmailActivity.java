/*
 * The emails list backs the adapter directly, so each change clears and refills it, then notifies
 * the adapter. Changes are not applied locally first: adding and removing build a copy, save sends
 * that copy, and only a reply with errCode 0 copies it into emails. Leaving by the title or Back
 * calls returnResult first, so the caller receives the last stored list.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.arcsoft.closeli.upns.UpnsCallback;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * The addresses one camera's e-mail alerts go to (src extra). They come with the
 * AlertsNotificationEmail extra, or from the push service when the caller has none. Adding an
 * address or tapping one to remove it stores the whole list with the push service; leaving returns
 * RESULT_OK with ResultActionNotificationEmail and the list as stored.
 */
public class CameraSettingAlertsEmailActivity extends BaseActivity {
    /**
     * Camera source id from the src extra; both push-service calls use it.
     */
    String srcId;
    /**
     * Only cleared and refilled, never replaced, because the adapter holds this exact list.
     */
    final ArrayList<String> emails = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    EditText addressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting_alerts_email);
        srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");

        findViewById(R.id.alerts_email_tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives it.
                returnResult();
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.alerts_email_lv_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emails);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes emails directly because the adapter shows that list.
                confirmRemove(emails.get(position));
            }
        });
        addressInput = (EditText) findViewById(R.id.alerts_email_et_address);
        findViewById(R.id.alerts_email_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces neither fail the pattern nor create a duplicate.
                addAddress(addressInput.getText().toString().trim());
            }
        });

        ArrayList<String> given = getIntent().getStringArrayListExtra("com.closeli.cotcloud.aws.AlertsNotificationEmail");
        if (given != null) {
            emails.addAll(given);
        } else {
            // If the fetch fails or returns no list, the screen stays empty.
            UpnsManager.a(srcId, new UpnsCallback() {
                @Override
                @SuppressWarnings("unchecked")
                public void onResult(int errCode, Object result) {
                    // A reply arriving after the screen started finishing is dropped.
                    if (!isFinishing() && errCode == 0 && result instanceof ArrayList) {
                        emails.clear();
                        emails.addAll((ArrayList<String>) result);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    final void addAddress(String address) {
        // Empty text or text not matching the platform e-mail pattern only shows invalid_email;
        // the typed text stays for correction.
        if (TextUtils.isEmpty(address) || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            AppUtils.showToast(this, R.string.invalid_email);
            return;
        }
        // A duplicate is not saved; the field is just cleared. The match is exact, so the same
        // address in different case counts as new.
        if (emails.contains(address)) {
            addressInput.setText("");
            return;
        }
        // Copy, so emails stays as it is until the service accepts the new list.
        ArrayList<String> list = new ArrayList<String>(emails);
        list.add(address);
        save(list);
    }

    final void confirmRemove(final String address) {
        AlertDialog dialog = DialogBuilder.newBuilder(this)
                .setTitle(R.string.delete)
                .setMessage(address)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ArrayList<String> list = new ArrayList<String>(emails);
                        // remove(Object) drops the first equal entry, in the copy only.
                        list.remove(address);
                        save(list);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        dialog.show();
    }

    /** Stores the list; the screen shows it once the push service took it. */
    final void save(final ArrayList<String> list) {
        UpnsManager.setAlertEmails(srcId, list, new UpnsCallback() {
            @Override
            public void onResult(int errCode, Object result) {
                if (isFinishing()) {
                    return;
                }
                // On success the input field is cleared too, so a removal also empties whatever
                // was typed.
                if (errCode == 0) {
                    emails.clear();
                    emails.addAll(list);
                    adapter.notifyDataSetChanged();
                    addressInput.setText("");
                } else {
                    // On failure the shown list stays as it was before the attempt.
                    AppUtils.showToast(CameraSettingAlertsEmailActivity.this, R.string.setting_failed);
                }
            }
        });
    }

    final void returnResult() {
        Intent intent = new Intent("com.closeli.cotcloud.aws.ResultActionNotificationEmail");
        // A fresh copy goes into the intent, so later changes to emails do not alter it.
        intent.putStringArrayListExtra("com.closeli.cotcloud.aws.AlertsNotificationEmail", new ArrayList<String>(emails));
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
