/*
 * Shows a web page whose address comes from the launching intent in a WebView with JavaScript
 * enabled, and closes at once if no address was given. An optional source string, also taken from
 * the intent, decides whether a settings button appears; tapping it records a tracking event and
 * passes the same source on to CameraSettingActivity. The page reloads every time the activity
 * returns to the foreground, and Back steps through the WebView history before it leaves the
 * screen.
 */
package com.arcsoft.closeli;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.arcsoft.closeli.setting.CameraSettingActivity;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

public class SmartSuiteSettingsActivity extends BaseActivity {

    private WebView webView;
    private TextView backLogoView;
    private TextView settingsView;

    private String url;
    String src;
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("com.closeli.cotcloud.aws..url");
        // The address is required: an empty or missing extra finishes the activity before the
        // layout is set, so initViews never runs and webView stays null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        src = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");

        setContentView(R.layout.activity_smartsuite_settings);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after loadUrl in initViews, and
        // again when CameraSettingActivity closes and this screen comes back.
        webView.reload();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        backLogoView = (TextView) findViewById(R.id.suite_settings_back_logo);
        backLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartSuiteSettingsActivity.this.finish();
            }
        });

        settingsView = (TextView) findViewById(R.id.suite_settings);
        // The settings button shows only when a non-empty source was passed in, because that
        // source is the only value CameraSettingActivity receives from here.
        if (!TextUtils.isEmpty(src)) {
            settingsView.setVisibility(View.VISIBLE);
            settingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IPCamApplication.getInstance().trackEvent("1_Video_CameraSettings");
                    Intent intent = new Intent(SmartSuiteSettingsActivity.this, CameraSettingActivity.class);
                    intent.putExtra("com.closeli.cotcloud.aws.src", src);
                    startActivity(intent);
                }
            });
        } else {
            settingsView.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.suite_settings_wv_view);
        webView.setWebViewClient(new SuiteWebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);

        loadingView = findViewById(R.id.suite_settings_ll_loading);
    }

    @Override
    public void onBackPressed() {
        // Back first moves to the previous page inside the WebView; the activity closes only once
        // that history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
