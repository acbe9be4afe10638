package com.arcsoft.closeli;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

/**
 * The app's guide, opened by the help button: its pages one after another, Next to turn a page
 * and Done on the last one.
 */
public class LauncherGuideActivity extends BaseActivity {
    private String[] pages;
    int pageIndex = 0;
    private TextView pageView;
    private TextView pageNumberView;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_guide);
        pages = getResources().getStringArray(R.array.guide_pages);
        pageView = (TextView) findViewById(R.id.guide_tv_page);
        pageNumberView = (TextView) findViewById(R.id.guide_tv_page_number);
        nextButton = (TextView) findViewById(R.id.guide_btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageIndex + 1 < pages.length) {
                    showPage(pageIndex + 1);
                } else {
                    finish();
                }
            }
        });
        findViewById(R.id.guide_btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showPage(0);
    }

    final void showPage(int index) {
        pageIndex = index;
        pageView.setText(pages[index]);
        pageNumberView.setText(getString(R.string.guide_page_number, index + 1, pages.length));
        nextButton.setText(index + 1 < pages.length ? R.string.next : R.string.done);
    }

    @Override
    public void onBackPressed() {
        // Back turns to the page before; on the first page it leaves the guide.
        if (pageIndex > 0) {
            showPage(pageIndex - 1);
        } else {
            super.onBackPressed();
        }
    }
}
