/*
 * Shows a web page from the intent's url extra in a WebView with JavaScript enabled, and finishes
 * at once when no url is given. The title comes from the title extra or, when that is empty, a
 * loading string. The title view acts as a back control: back first steps through the page history
 * and leaves the activity only when there is none. The close control finishes the activity
 * directly. The two client objects receive this activity, and loadingView, titleView and
 * changeTitle are package-visible.
 */
package com.arcsoft.closeli;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

public class WebViewActivity extends BaseActivity {


    private String title;//标题
    private String url;//地址
    private WebView webView;
    private TextView closeButton;

    View loadingView;
    TextView titleView;//标题控件
    boolean changeTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("com.closeli.cotcloud.aws..title");
        url = getIntent().getStringExtra("com.closeli.cotcloud.aws..url");
        // Defaults to true when the extra is absent.
        changeTitle = getIntent().getBooleanExtra("com.closeli.cotcloud.aws..changetitle", true);

        // An empty url finishes the activity before setContentView, so initViews never runs and
        // webView stays null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        setContentView(R.layout.webview_activity);
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        titleView = (TextView) findViewById(R.id.eula_tv_back_logo);//标题控件
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.loading);
        }
        titleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so a tap on the title also steps back through the
                // web history first.
                onBackPressed();
            }
        });//返回键监听

        webView = (WebView) findViewById(R.id.eula_wv_view);
        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setWebChromeClient(new WebViewActivityChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        loadingView = findViewById(R.id.eula_ll_loading);
        closeButton = (TextView) findViewById(R.id.eula_tv_close);//关闭键控件
        closeButton.setOnClickListener(new OnClickListener() {//设置关闭监听事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history first and leaves the activity only when there is
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
