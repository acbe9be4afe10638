/*
 * Checks where SplashActivity sends the user, and how the first-run tutorial hands on to the login
 * screen. Each test starts from AppTestSupport.freshStart() and signs in where needed. It then
 * builds the splash and reads the activity it queued, through next() or the shadow; idleFor
 * advances the main looper so that the splash's delayed routing can run. The restart test logs out
 * and releases the push and camera singletons before a new splash. It then builds the main screen
 * from the splash's own intent and waits until the saved account is logged in again and its camera
 * list is filled.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start path: the splash's routing and the first-run tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StartPathJobsTest {

    @Before
    public void setUp() {
        // Resets app state before each test, so a sign-in or the tutorial flag left by one test
        // cannot change another's routing.
        AppTestSupport.freshStart();
    }

    /**
     * Returns the class name of the next queued started activity, or null when none is queued;
     * each call takes one entry off the queue.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashSendsASignedInUserToThePhoneMainScreen() {
        AppTestSupport.signInDemo(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrawerMainActivity.class.getName(), main.getComponent().getClassName());
        // The default passed here is 0, so the check fails if the splash sets no event start time
        // rather than the -1 it must send.
        assertEquals(-1L, main.getLongExtra("com.closeli.cotcloud.aws.EventStartTime", 0));
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void splashSendsASignedInTabletUserToTheTabletMainScreen() {
        AppTestSupport.signInDemo(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(com.arcsoft.ipcameratablet.DrawerMainActivity.class.getName(), next(splash));
    }

    @Test
    public void savedAccountIsSignedInAgainAfterARestartItsCamerasListedAndItsAlertsShown() {
        AppTestSupport.signInOnLoginScreen();
        // After logout and the two releases, only the saved account is left, so the new splash has
        // to sign in again from storage.
        CloudService.logout(); // the main page's Exit
        UpnsManager.release();
        CameraManager.release();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the looper 1000 ms so the splash's delayed routing queues its intent before it
        // is read.
        AppTestSupport.idleFor(1000);
        DrawerMainActivity main = Robolectric.buildActivity(DrawerMainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        final MainPhonePage page = main.cameraListFragment.getPage();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Logged in, past the first show and holding all three demo cameras: the list has
                // been filled from the restored session.
                return CloudService.isLoggedIn() && !page.firstShow && page.cameraItems.size() == 3;
            }
        });
        AppTestSupport.alertsReachTheBanner(page);
    }

    @Test
    public void splashShowsTheTutorialOnTheFirstRunAndTheLoginScreenAfterIt() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup the splash has started nothing; the tutorial is queued only once the
        // looper advances 1000 ms.
        assertNull(next(first));
        AppTestSupport.idleFor(1000);
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashTutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        // Only setting up the tutorial lies between the two splashes, so it is what makes the
        // second one route to LoginActivity.
        Robolectric.buildActivity(SplashTutorialActivity.class, tutorial).setup();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idleFor(1000);
        assertEquals(LoginActivity.class.getName(), next(second));
    }

    @Test
    public void tutorialPagesSwipeAndStartGoesOnToLogIn() {
        SplashTutorialActivity tutorial = Robolectric.buildActivity(SplashTutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.splash_tutorial_activity_viewpager);
        // Four pages, indices 0 to 3; the loop moves to 1, 2 and 3, idling 500 ms after each so
        // the page change settles.
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            AppTestSupport.idleFor(500);
        }
        assertEquals(3, pager.getCurrentItem());
        // The default true makes this fail if the tutorial never wrote the flag as false by the
        // time the last page is reached.
        assertFalse(PreferenceStore.getInstance(tutorial, "GeneralInfo")
                .getBoolean("com.closeli.cotcloud.aws.ShowTutorialAuto", true));

        // The start button sits on the fourth page and is found through the pager; its click goes
        // to the login screen and closes the tutorial.
        pager.findViewById(R.id.splash_tutorial_fragment_forth_btn_start).performClick();
        assertEquals(LoginActivity.class.getName(), next(tutorial));
        assertTrue(tutorial.isFinishing());
    }
}
