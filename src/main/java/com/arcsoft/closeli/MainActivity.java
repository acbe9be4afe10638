/*
 * Hands every lifecycle, key, intent and result event of the main screen to a MainPhonePage built
 * in onCreate. onCreate passes the startresult extra to it as the first page, with 0 when the
 * extra is missing. onCreate has to create the page before any other forwarding call runs, and
 * onDestroy also releases PurchaseHelper.
 */
package com.arcsoft.closeli;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.arcsoft.closeli.purchase.PurchaseHelper;
import com.arcsoft.closeli.utils.BaseActivity2;
import com.closeli.cotcloud.aws.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity2 {
    private final String tag = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.error(tag, "TimeTest MainActivity onCreate start: " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Missing extra defaults to page 0.
        int originPage = getIntent().getIntExtra("com.closeli.cotcloud.aws.startresult", 0);
        mainPage = new MainPhonePage(this, findViewById(R.id.main_container), originPage);
        mainPage.init();
        Logger.error(tag, "TimeTest MainActivity onCreate end: " + System.currentTimeMillis());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go only to the page. A false result leaves them unhandled, which also covers
        // a page that has not been built yet.
        return mainPage != null && mainPage.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        Logger.error(tag, "TimeTest MainActivity onStart end: " + System.currentTimeMillis());
        super.onStart();
        mainPage.onStart();
    }

	@Override
	public void onResume() {
        super.onResume();
        Logger.error(tag, "TimeTest MainActivity onResume end: " + System.currentTimeMillis());
        mainPage.onResume();
	}
	
	@Override
	public void onPause() {
        Logger.error(tag, "TimeTest MainActivity onPause end: " + System.currentTimeMillis());
		super.onPause();
        mainPage.onPause();
	}

	@Override
	public void onStop() {
        Logger.error(tag, "TimeTest MainActivity onStop end: " + System.currentTimeMillis());
		super.onStop();
        mainPage.onStop();
	}

    @Override
    public void onDestroy() {
        Logger.error(tag, "TimeTest MainActivity onDestroy end: " + System.currentTimeMillis() + " is finished by user : " + isFinishing());
        // The page is torn down and the purchase helper released before the activity's own
        // destroy.
        mainPage.onDestroy();
        PurchaseHelper.release();

        super.onDestroy();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.error(tag, "TimeTest MainActivity onNewIntent end: " + System.currentTimeMillis());
        super.onNewIntent(intent);
        mainPage.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The page sees the result before the base class does.
        mainPage.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in onCreate; every later callback except onKeyDown uses it without a null check.
     */
    private MainPhonePage mainPage;
}
