package com.arcsoft.closeli.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.arcsoft.closeli.WebViewActivity;

/** A link in a text (privacy policy, terms of service) that opens its page in the in-app browser. */
public class LinkSpan extends ClickableSpan {
    private final Context context;
    private final String url;

    public LinkSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws..url", url);
        context.startActivity(intent);
    }
}
