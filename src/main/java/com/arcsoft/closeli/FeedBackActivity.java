/*
 * Shows a feedback form with a toggle for picking a type and a text box, and sends both to
 * CloudService. The toggle and a popup list of five types are kept in step. Checking the toggle
 * shows the list just below the header bars, and picking an item sets the toggle's text and
 * unchecks it, which closes the list. Dismissing the list by any other route also unchecks the
 * toggle. submit sends the toggle's current text as the type, together with the trimmed message.
 */
package com.arcsoft.closeli;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {
    private final String tag = "FeedBackActivity";

    /**
     * Filled in a fixed order, so that a list position maps to the same entry.
     */
    List<String> feedbackTypes;

    ToggleButton typeToggle;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feedback_rl_back:
                    finish();
                    break;
                case R.id.feedback_tv_submit:
                    submit();
                    break;
            }
        }
    };

    /**
     * Inflated once in initViews and reused as the dialog content each time the list is shown.
     */
    private View chooseTypeView;

    Dialog typeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initFeedbackTypes();
        initViews();

    }

    private void initFeedbackTypes() {
        feedbackTypes = new ArrayList<String>();
        feedbackTypes.add(getString(R.string.feedback_type_message));
        feedbackTypes.add(getString(R.string.feedback_type_complaint));
        feedbackTypes.add(getString(R.string.feedback_type_question));
        feedbackTypes.add(getString(R.string.feedback_type_after_sale));
        feedbackTypes.add(getString(R.string.feedback_type_buy));
    }

    private void initViews() {
        findViewById(R.id.feedback_rl_back).setOnClickListener(clickListener);
        findViewById(R.id.feedback_tv_submit).setOnClickListener(clickListener);
        typeToggle = (ToggleButton) findViewById(R.id.feedback_tb_feedback_type);
        typeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle's checked state decides whether the type list is shown, so changing
                // the state in code also opens or closes it.
                if (isChecked) showTypeDialog();
                else dismissTypeDialog();
            }
        });
        chooseTypeView = LayoutInflater.from(this).inflate(R.layout.layout_feedback_choose_type, null);
        ListView chooseTypeLV = (ListView) chooseTypeView.findViewById(R.id.feedback_lv_choose_type);
        chooseTypeLV.setAdapter(new FeedbackTypeAdapter(this, feedbackTypes));
        chooseTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen type becomes the toggle's label, and submit reads that label back.
                typeToggle.setText(feedbackTypes.get(position).toString());
                typeToggle.setChecked(false);
            }
        });
        typeDialog = new AlertDialog.Builder(this, R.style.PopupDialog).create();
        typeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Keeps the toggle unchecked when the list is closed by a tap outside or by back;
                // the check stops the listener from firing again after a pick.
                if (typeToggle.isChecked()) typeToggle.setChecked(false);
            }
        });
    }

    final void showTypeDialog() {
        if (typeDialog != null && chooseTypeView != null) {
            // The dialog is shown before it is positioned, so its window is in use when
            // placeDialog sets the gravity, the offset and the content.
            typeDialog.show();

            // Example: a 120 px title bar above a 90 px type bar gives dy = 210, so the list opens
            // directly under the type bar.
            int dy = findViewById(R.id.feedback_rl_title).getHeight() + findViewById(R.id.feedback_rl_choose_type).getHeight();
            placeDialog(typeDialog, chooseTypeView, dy);
        }
    }

    // Sends the chosen type and the text; the screen closes once the cloud has them.
    private void submit() {
        String text = ((EditText) findViewById(R.id.feedback_et_content)).getText().toString().trim();
        // A message that is empty after trimming only shows a toast and sends nothing.
        if (TextUtils.isEmpty(text)) {
            AppUtils.showToast(this, R.string.feedback_empty);
            return;
        }
        CloudService.sendFeedback(typeToggle.getText().toString(), text, new CloudCallback() {
            @Override
            public void onResult(int code, AccountBean account) {
                // A code of 0 counts as success and closes the screen; any other code shows an
                // error toast and keeps the text for another try.
                if (code == 0) {
                    AppUtils.showToast(FeedBackActivity.this, R.string.feedback_sent);
                    finish();
                } else {
                    AppUtils.showToast(FeedBackActivity.this, R.string.error_send_failed);
                }
            }
        });
    }

    final void dismissTypeDialog() {
        if (typeDialog != null) typeDialog.dismiss();
    }

    // Shows the dialog at the top of the screen, right below the title and type bars
    private void placeDialog(Dialog dialog, View content, int top) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setGravity(Gravity.TOP);
        // With TOP gravity, y is measured down from the top of the screen.
        params.y = top;
        window.setAttributes(params);

        // The content is as wide as the display and as tall as the list needs.
        dialog.setContentView(content, new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
}
