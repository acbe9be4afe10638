/*
 * Drives the change-password screen the way a user reaches it. Each test starts the app afresh,
 * signs in the demo account, opens the main screen, picks the drawer's account entry and presses
 * the change-password button, then builds the screen from the intent that the press started. The
 * tests fill the three fields, press update and check the toasts, the sign-out after a good
 * change, and how unusable characters are dropped.
 */
package com.arcsoft.closeli;

import static com.arcsoft.closeli.AppTestSupport.DEMO_PASSWORD;
import static com.arcsoft.closeli.AppTestSupport.DEMO_USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.setting.AccountChangePasswordActivity;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Changing the account password, from the account page of the signed-in demo account. */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordJobsTest {
    /**
     * Set by openFromAccountPage, so every test calls that before type or update.
     */
    private AccountChangePasswordActivity screen;

    @Before
    public void setUp() {
        // Runs before sign-in because it signs the previous test's account out.
        AppTestSupport.freshStart();
        AppTestSupport.signInDemo(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen as the account page of the main screen opens it. */
    private void openFromAccountPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerMainActivity.class);
        DrawerMainActivity main = Robolectric.buildActivity(DrawerMainActivity.class, intent).setup().get();
        ListView menu = main.findViewById(R.id.left_list);
        // Looks the entry up by its item rather than a fixed position, so reordering the drawer
        // does not break the test.
        int account = 0;
        while (!"account".equals(menu.getAdapter().getItem(account))) {
            account++;
        }
        menu.performItemClick(null, account, account);
        // Moves the looper clock on so the account page's posted work runs before its button is
        // searched for.
        AppTestSupport.idleFor(500);
        ArrayList<View> buttons = new ArrayList<View>();
        // Finds the button by its visible title, so the first view carrying that text is the one
        // pressed.
        main.getWindow().getDecorView().findViewsWithText(buttons, main.getString(R.string.chpw_title),
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountChangePasswordActivity.class.getName(), open.getComponent().getClassName());
        // Empties the main screen's queue of started intents; the empty body is enough because
        // each call removes one.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's own starts are not this job's
        }
        // Builds the screen from the very intent the button sent, so any extras the main screen
        // added reach it.
        screen = Robolectric.buildActivity(AccountChangePasswordActivity.class, open).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void update() {
        screen.findViewById(R.id.account_update).performClick();
    }

    @Test
    public void newPasswordLogsOutToTheLoginScreen() {
        openFromAccountPage();
        type(R.id.chpwd_dlg_tv_cur_password, DEMO_PASSWORD);
        type(R.id.chpwd_dlg_tv_new_password, "Fresh1234");
        type(R.id.chpwd_dlg_tv_confirm_password, "Fresh1234");
        // The change goes to the cloud off the main thread, so the login screen only starts later.
        update();

        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertFalse(CloudService.isLoggedIn());
        // The default "none" tells a missing key apart from the token being cleared to "".
        assertEquals("", PreferenceStore.getInstance(screen, "GeneralInfo")
                .getString("com.closeli.cotcloud.aws.cloudtoken", "none"));
        assertEquals(LeCam.OK, LeCam.login(DEMO_USER, "Fresh1234"));
    }

    @Test
    public void updateChecksTheFieldsTheConfirmAndTheOldPassword() {
        openFromAccountPage();
        update();
        assertEquals(screen.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());

        type(R.id.chpwd_dlg_tv_cur_password, DEMO_PASSWORD);
        type(R.id.chpwd_dlg_tv_new_password, "Fresh1234");
        type(R.id.chpwd_dlg_tv_confirm_password, "Fresh1235");
        update();
        assertEquals(screen.getString(R.string.confirm_password_failed), ShadowToast.getTextOfLatestToast());

        // An empty confirm field gives invalid_password rather than confirm_password_failed, so
        // the empty-field check comes before the match check.
        type(R.id.chpwd_dlg_tv_confirm_password, "");
        update();
        assertEquals(screen.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());

        // The new-password field still holds Fresh1234, so only the old password is wrong and only
        // the cloud can reject it.
        type(R.id.chpwd_dlg_tv_cur_password, "Wrong1234");
        type(R.id.chpwd_dlg_tv_confirm_password, "Fresh1234");
        update();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return screen.getString(R.string.old_password_wrong).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(CloudService.isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pastingDropsOnlyTheCharactersThatAPasswordCannotHold() {
        openFromAccountPage();
        int[] fields = {R.id.chpwd_dlg_tv_cur_password, R.id.chpwd_dlg_tv_new_password, R.id.chpwd_dlg_tv_confirm_password};
        // Each string is Fresh1234 with one bad character (an accented letter or a space) inside
        // it, and only that character is removed.
        for (String pasted : new String[] {"Fre\u00e9sh1234", "Fre sh1234"}) {
            for (int id : fields) {
                type(id, pasted);
                assertEquals("Fresh1234", ((EditText) screen.findViewById(id)).getText().toString());
            }
        }
    }

    @Test
    public void typingDropsCharactersThatAPasswordCannotHold() {
        openFromAccountPage();
        EditText field = screen.findViewById(R.id.chpwd_dlg_tv_new_password);
        field.setText("Fresh1234");
        // With the cursor at the end (index 9), each insertion is checked on its own and leaves
        // the text unchanged.
        field.setSelection(9);
        field.getText().insert(9, "\u00e9");
        assertEquals(screen.getString(R.string.invalid_multi_bytes), ShadowToast.getTextOfLatestToast());
        field.getText().insert(9, " ");
        assertEquals(screen.getString(R.string.invalid_password_symbol), ShadowToast.getTextOfLatestToast());
        assertEquals("Fresh1234", field.getText().toString());
    }
}
