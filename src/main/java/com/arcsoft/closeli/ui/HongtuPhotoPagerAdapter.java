/*
 * Pages through prebuilt photo views, loading each page's image from the URL at the same index.
 * The views and urls lists are read in parallel by position and the count comes from views, so
 * urls needs at least as many entries.
 */
package com.arcsoft.closeli.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HongtuPhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<View> views;
    private ArrayList<String> urls;

    public HongtuPhotoPagerAdapter(Context context, ArrayList<View> views, ArrayList<String> urls) {
        super();
        this.context = context;
        this.views = views;
        this.urls = urls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached from the pager but stays in the list, so instantiateItem can add it
        // again.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page view must contain this image id.
        ImageView imageView = (ImageView) views.get(position).findViewById(
                R.id.activity_hongtu_show_photo_item_image);
        // load the photo sized to the screen width at 16:9
        Picasso.with(context).load(urls.get(position)).placeholder(R.drawable.pic_loading)
                .error(R.drawable.pic_loading)
                .resize(AppUtils.getScreenWidth(context), AppUtils.getScreenWidth(context)*9/16)
                .into(imageView);
        container.addView(views.get(position), 0);
        // The page view itself is the key, which is why isViewFromObject compares by identity.
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
