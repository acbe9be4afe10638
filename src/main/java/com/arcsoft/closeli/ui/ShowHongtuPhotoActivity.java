/*
 * Builds a photo pager from the intent extras. One item view is inflated for each URL, and the
 * views and the URL list go to HongtuPhotoPagerAdapter together. The title shows the date extra,
 * and the back control finishes the activity.
 */
package com.arcsoft.closeli.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * Pages through the photos of one recording day (extras HongtuShowPhotoUrls, the page to open at
 * HongtuShowPhotoCurrentPosition, the day's title HongtuShowPhotoDate).
 */
public class ShowHongtuPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hongtu_show_photo);

        ArrayList<String> urls = getIntent().getStringArrayListExtra("com.closeli.cotcloud.aws.HongtuShowPhotoUrls");
        // A missing URL list becomes an empty one, so the loop inflates nothing and the pager gets
        // no pages instead of failing on null.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        ((TextView) findViewById(R.id.activity_hongtu_show_photo_tv_title))
                .setText(getIntent().getStringExtra("com.closeli.cotcloud.aws.HongtuShowPhotoDate"));
        findViewById(R.id.activity_hongtu_show_photo_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < urls.size(); i++) {
            // The views stay the same length and order as urls, so view i pairs with URL i in the
            // adapter.
            views.add(inflater.inflate(R.layout.activity_hongtu_show_photo_item, null));
        }
        ViewPager pager = (ViewPager) findViewById(R.id.activity_hongtu_show_photo_vp);
        pager.setAdapter(new HongtuPhotoPagerAdapter(this, views, urls));
        int position = getIntent().getIntExtra("com.closeli.cotcloud.aws.HongtuShowPhotoCurrentPosition", 0);
        // Out-of-range positions are ignored and the pager stays on page 0. For example, position
        // 5 with 3 URLs is skipped, and so is any position when the list is empty.
        if (position >= 0 && position < urls.size()) {
            pager.setCurrentItem(position);
        }
    }
}
