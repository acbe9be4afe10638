/*
 * Shows a swipeable tutorial of either four standard pages or two fisheye pages, chosen by
 * AppConfig.isFisheye, over a background view that is told the scroll position as the user swipes.
 * Opening it clears the ShowTutorialAuto preference that SplashActivity checks, so the tutorial
 * opens by itself only until it has been shown once. Whichever init method runs also finds the
 * start button on its last page, and that button leads to LoginActivity.
 */
package com.arcsoft.closeli;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.utils.BaseFragmentActivity;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.SplashTutorialBackgroundView;
import com.arcsoft.closeli.viewpagerindicator.CirclePageIndicator;
import com.closeli.cotcloud.aws.R;

public class SplashTutorialActivity extends BaseFragmentActivity {

    CirclePageIndicator pageIndicator;
    SplashTutorialBackgroundView backgroundView;
    private ViewPager viewPager;
    /**
     * Sets the length of the standard arrays and has to match the four pages that initDefaultPages
     * fills.
     */
    private static int pageCount = 4;
    private RadioButton[] radioButtons = new RadioButton[pageCount];
    private Button startButton;

    private Drawable[] drawables = new Drawable[pageCount];
    private View[] pages = new View[pageCount];
    /**
     * Sets the length of both fisheye arrays, matching the two pages that initFisheyePages fills.
     */
    private int fisheyePageCount = 2;
    private Drawable[] fisheyeDrawables = new Drawable[fisheyePageCount];
    private View[] fisheyeViews = new View[fisheyePageCount];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.isPhone(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.splash_tutorial_activity);

        PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        // Cleared as soon as the tutorial opens, so later launches skip it even if the user leaves
        // before pressing start.
        ps.putBoolean("com.closeli.cotcloud.aws.ShowTutorialAuto", false).commit();

        viewPager = (ViewPager) findViewById(R.id.splash_tutorial_activity_viewpager);
        backgroundView = (SplashTutorialBackgroundView) findViewById(R.id.splash_tutorial_activity_backgroundview);


        // Each init method has to run before its arrays reach the background view and the adapter,
        // because both arrays are still empty until then.
        if (AppConfig.isFisheye) {
            initFisheyePages();
            backgroundView.setDrawables(fisheyeDrawables);
            viewPager.setAdapter(new TutorialPagerAdapter(this, fisheyeViews));
            // The limit equals the page count, so both fisheye pages stay attached and are not
            // rebuilt while swiping.
            viewPager.setOffscreenPageLimit(fisheyePageCount);
        } else {
            initDefaultPages();
            backgroundView.setDrawables(drawables);
            viewPager.setAdapter(new TutorialPagerAdapter(this, pages));
            // With four pages, a limit of 4 keeps every page attached, matching pageCount.
            viewPager.setOffscreenPageLimit(4);
        }
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Receives the left page index and the fraction moved toward the next page, for
                // example 1 and 0.5 halfway between the second and third pages.
                backgroundView.showPage(position, positionOffset);
            }

            public void onPageSelected(int position) {

            }
        };

        pageIndicator = (CirclePageIndicator)findViewById(R.id.splash_tutorial_activity_indicator);
        pageIndicator.setViewPager(viewPager);
        // The listener is registered on the indicator that was bound to the pager on the line
        // above, not on the pager itself.
        pageIndicator.setOnPageChangeListener(listener);

        // Fisheye pages have a white background, so the indicator gets its own fill and stroke
        // color there.
        if(AppConfig.isFisheye) {
            pageIndicator.setFillColor(getResources().getColor(R.color.clr_fisheye_splash_indicator));
            pageIndicator.setStrokeWidth(0.5f);
            pageIndicator.setStrokeColor(getResources().getColor(R.color.clr_fisheye_splash_indicator));
        }

        // startButton is set by whichever init method ran; the null check covers a last-page
        // layout that has no button with that id.
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(SplashTutorialActivity.this, LoginActivity.class));
                    // Finishing keeps the tutorial out of the back stack, so Back from login does
                    // not return to it.
                    finish();
                }
            });
        }
    }

    public void initDefaultPages(){
        // Drawable i goes with page i, so the background and the pages must stay in the same
        // order.
        drawables[0] = this.getResources().getDrawable(R.drawable.bg_splash_tutorial_first);
        drawables[1] = this.getResources().getDrawable(R.drawable.bg_splash_tutorial_second);
        drawables[2] = this.getResources().getDrawable(R.drawable.bg_splash_tutorial_third);
        drawables[3] = this.getResources().getDrawable(R.drawable.bg_splash_tutorial_forth);

        View one = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_first,null);
        View two = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_second,null);
        View three = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_third,null);
        View four = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_forth,null);

        // The start button lives only on the last page, so the user reaches login after swiping
        // through all four pages.
        startButton = (Button) four.findViewById(R.id.splash_tutorial_fragment_forth_btn_start);

        pages[0] = one;
        pages[1] = two;
        pages[2] = three;
        pages[3] = four;
    }

    public void initFisheyePages(){
        // Both entries use the same white color, so the fisheye background looks the same on both
        // pages.
        fisheyeDrawables[0] = getResources().getDrawable(R.color.clr_white);
        fisheyeDrawables[1] = getResources().getDrawable(R.color.clr_white);

        View one = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_fisheye,null);
        View two = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_cloud_package,null);

        // The start button is on the second and last fisheye page, in the same place as the fourth
        // standard page.
        startButton = (Button) two.findViewById(R.id.splash_tutorial_fragment_cloud_package_start);

        fisheyeViews[0] = one;
        fisheyeViews[1] = two;
    }

}
