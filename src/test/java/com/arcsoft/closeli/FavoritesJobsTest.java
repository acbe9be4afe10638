package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.calendar.MonthActivity;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.ui.RecordedVideosPage;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.common.data.DateItem;
import com.arcsoft.homelink.LinkService;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The favorites screen as the drawer's "my favorites" entry opens it: the cloud's recordings by
 * mode, the calendar, and the recording plan offer for an account without a paid plan.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    /** The favorites intent the drawer builds, from a signed-in main screen. */
    private Intent favoritesFromDrawer() {
        AppTestSupport.signInDemo(app);
        PreferenceStore.getInstance(app, "GeneralInfo")
                .putString("com.closeli.cotcloud.aws.username", AppTestSupport.DEMO_USER).commit();
        Intent intent = new Intent(app, DrawerMainActivity.class);
        DrawerMainActivity main = Robolectric.buildActivity(DrawerMainActivity.class, intent).setup().get();
        int entry = main.pendingGroupNames.indexOf("myfavorites");
        main.leftListView.performItemClick(null, entry, entry);
        Intent favorites = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
        return favorites;
    }

    /** Android's part: runs the link service for each sync the screen asked for. */
    private void runStartedServices() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (LinkService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(LinkService.class, service).create().startCommand(0, 1);
            }
        }
    }

    private static int recordings(RecordedVideosPage page) {
        int count = 0;
        for (DateItem day : page.getDateList()) {
            count += day.getStatus();
        }
        return count;
    }

    @Test
    public void favoritesShowCloudRecordingsByModeCalendarAndPlanOffer() {
        final FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, favoritesFromDrawer())
                .setup().get();
        assertEquals(4, favorites.pages.size());
        // the cloud connect (posted after onCreate) asks the link service to sync the cloud storage
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
        AppTestSupport.idleFor(500);
        runStartedServices();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !RecordedVideosPage.isLoading && recordings(favorites.pages.get(0)) == 3;
            }
        });
        // the seed's three clips (two cameras) are recordings: the recordings tab has them, the
        // other kinds' tabs none
        favorites.viewPager.setCurrentItem(1);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return recordings(favorites.pages.get(1)) == 3 && !favorites.pages.get(1).isBusy();
            }
        });
        assertEquals(2, favorites.modeForPage(favorites.currentPage));
        assertEquals(0, recordings(favorites.pages.get(2)));

        // the calendar opens at the recordings tab's days
        favorites.findViewById(R.id.recorded_video_ib_calendar).performClick();
        Intent calendar = shadowOf(favorites).getNextStartedActivity();
        assertEquals(MonthActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(2, calendar.getIntExtra("com.closeli.cotcloud.aws.mode", 0));
        assertEquals(favorites.pages.get(1).getDateList(), calendar.getSerializableExtra("com.closeli.cotcloud.aws.datelist"));

        // the plan check answers unpaid: the DVR plan offer, whose Subscribe opens the plan screen
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return favorites.dvrServiceId == 0 && ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(app.getString(R.string.recorded_new_dvr), AppUtils.getAppName(app)),
                String.valueOf(shadowOf(offer).getMessage()));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(100);
        Intent plan = shadowOf(favorites).getNextStartedActivity();
        assertEquals(CloseliServiceActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(View.VISIBLE, favorites.pages.get(2).getView().findViewById(R.id.recorded_page_tv_subscribe).getVisibility());
    }
}
