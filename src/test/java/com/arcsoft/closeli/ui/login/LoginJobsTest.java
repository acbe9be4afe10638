/*
 * Drives the login screen through its three pager panels: sign-up at 0, login at 1 and forgot
 * password at 2. Each test fills fields found by id inside a panel looked up by tag, clicks a
 * button, then runs the main looper until a screen starts, the screen's alert shows, a toast
 * appears or a view exists. Accounts live in LeCam and the session in CloudService, both reached
 * through static calls, so each test starts from AppTestSupport.freshStart. A few tests also
 * recreate the screen through the kept controller or run the splash to check a later start.
 */
package com.arcsoft.closeli.ui.login;

import static com.arcsoft.closeli.AppTestSupport.DEMO_PASSWORD;
import static com.arcsoft.closeli.AppTestSupport.DEMO_USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.DrawerMainActivity;
import com.arcsoft.closeli.SplashActivity;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs: log in, auto-login, show password, sign up, reset the password, panels. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * A phone account used by the reset tests; openResetCodePanel registers it before use.
     */
    private static final String PHONE = "5551234567";

    /**
     * Kept so a test can recreate the screen as Android does on a turn.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    /**
     * Resets the shared state first, so one test's sign-in or account cannot carry over into the
     * next.
     */
    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    /** The login screen as the splash opens it. */
    private LoginActivity openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", (String) null);
        intent.putExtra("com.closeli.cotcloud.aws.startresult", 0);
        intent.putExtra("com.closeli.cotcloud.aws.EventStartTime", -1L);
        // setup runs the screen through create, start and resume, so its panels exist when
        // openLogin returns.
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login = controller.get();
        return login;
    }

    /**
     * Panels are found by view tag; the tags used are "Register", "Login" and "ForgetPassword",
     * and any other tag fails the test.
     */
    private View panel(String tag) {
        for (View panel : login.panels) {
            if (tag.equals(panel.getTag())) {
                return panel;
            }
        }
        throw new AssertionError("no panel " + tag);
    }

    private static EditText field(View panel, int id) {
        return (EditText) panel.findViewById(id);
    }

    private void logIn(String user, String password) {
        View panel = panel("Login");
        field(panel, R.id.et_username).setText(user);
        field(panel, R.id.et_password).setText(password);
        // The login button must be enabled once both fields hold text; the answer comes later, so
        // callers wait for it.
        assertTrue(panel.findViewById(R.id.btn_login).isEnabled());
        panel.findViewById(R.id.btn_login).performClick();
    }

    /** Waits until the screen starts this one, and takes that start off the record. */
    private void waitForStart(final Class<?> screen) {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // peek leaves the start on record, so the condition has no side effect while it
                // polls.
                Intent next = shadowOf(login).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(screen.getName());
            }
        });
        // Taking the start off the record means a later assertNull sees only starts made after
        // this point.
        shadowOf(login).getNextStartedActivity();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the button's handler finish before press returns.
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog waitForAlert() {
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits on the screen's own alertDialog field and not on whatever dialog was shown
                // last.
                return login.alertDialog != null && login.alertDialog.isShowing();
            }
        });
        return login.alertDialog;
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static PreferenceStore prefs() {
        // The "GeneralInfo" store is where the test finds the saved username.
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo");
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    // Job 3
    @Test
    public void demoAccountLogsInToTheMainScreen() {
        openLogin();
        logIn(DEMO_USER, DEMO_PASSWORD);

        // Success shows as the main screen starting, the session logged in, the name saved and the
        // login screen finishing.
        waitForStart(DrawerMainActivity.class);
        assertTrue(CloudService.isLoggedIn());
        assertEquals(DEMO_USER, prefs().getString("com.closeli.cotcloud.aws.username", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAWrongPasswordAndNoNetwork() {
        openLogin();
        // Empty fields give a toast at once, with no dialog and no request.
        panel("Login").findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.username_password_empty), ShadowToast.getTextOfLatestToast());

        logIn(DEMO_USER, "Wrong1234");
        assertEquals(login.getString(R.string.username_password_wrong), message(waitForAlert()));
        assertFalse(CloudService.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The wrong-password alert is dismissed first; otherwise the next waitForAlert would
        // return it at once, since it would still be showing.
        press(login.alertDialog, DialogInterface.BUTTON_POSITIVE);

        goOffline();
        logIn(DEMO_USER, DEMO_PASSWORD);
        assertEquals(login.getString(R.string.network_error), message(waitForAlert()));
    }

    // Job 4
    @Test
    public void savedAccountLogsInByItselfOnTheNextStart() {
        openLogin();
        // Auto-login starts checked, so this sign-in is saved for the next start.
        assertTrue(((CheckBox) panel("Login").findViewById(R.id.login_cb_auto_login)).isChecked());
        logIn(DEMO_USER, DEMO_PASSWORD);
        waitForStart(DrawerMainActivity.class);

        // release ends the session, so the splash and the login screen opened next must sign in
        // from what was saved; idleFor(1000) lets the splash's wait pass.
        CloudService.release();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idleFor(1000);
        assertEquals(DrawerMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A login screen opened again signs in by itself, with nothing typed.
        openLogin();
        waitForStart(DrawerMainActivity.class);
        assertTrue(CloudService.isLoggedIn());
    }

    @Test
    public void uncheckedAutoLoginLeavesTheNextStartAtTheLoginScreen() {
        openLogin();
        ((CheckBox) panel("Login").findViewById(R.id.login_cb_auto_login)).performClick();
        logIn(DEMO_USER, DEMO_PASSWORD);
        waitForStart(DrawerMainActivity.class);

        CloudService.release();
        assertFalse(CloudService.isAutoLoginEnabled());
        openLogin();
        // After a second of looper time nothing has started; the name is kept in the field and the
        // pager shows the login panel.
        AppTestSupport.idleFor(1000);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(DEMO_USER, field(panel("Login"), R.id.et_username).getText().toString());
        assertEquals(1, login.pager.getCurrentItem());
    }

    // Job 5
    @Test
    public void eyeShowsAndHidesThePassword() {
        openLogin();
        View panel = panel("Login");
        EditText password = field(panel, R.id.et_password);
        password.setText("Secret12");
        View eye = panel.findViewById(R.id.login_iv_showpassword);

        // The eye swaps the variation between visible and hidden password; the mask drops the
        // input class bits, and the text is kept.
        eye.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInputType() & InputType.TYPE_MASK_VARIATION);
        eye.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals("Secret12", password.getText().toString());
    }

    // Job 6
    @Test
    public void emailSignUpRegistersAndLogsInOnceActivated() {
        openLogin();
        // The screen opens on the sign-up panel.
        assertEquals(0, login.pager.getCurrentItem());
        View panel = panel("Register");
        field(panel, R.id.et_account).setText("new@example.com");
        field(panel, R.id.et_password).setText("Secret123");
        field(panel, R.id.et_confirm_password).setText("Secret123");
        panel.findViewById(R.id.btn_ok).performClick();

        // Sign-up shows the activate-account alert; its positive button leads to a verify view
        // whose OK button signs the new account in.
        AlertDialog activate = waitForAlert();
        assertEquals(login.getString(R.string.remind_active_account), message(activate));
        press(activate, DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return login.findViewById(R.id.verify_btn_ok) != null;
            }
        });
        login.findViewById(R.id.verify_btn_ok).performClick();

        waitForStart(DrawerMainActivity.class);
        assertEquals("new@example.com", CloudService.username);
    }

    @Test
    public void signUpWithATakenEmailSaysTheAccountExists() {
        openLogin();
        View panel = panel("Register");
        // The demo account already exists, so sign-up with it is refused with an alert.
        field(panel, R.id.et_account).setText(DEMO_USER);
        field(panel, R.id.et_password).setText("Secret123");
        field(panel, R.id.et_confirm_password).setText("Secret123");
        panel.findViewById(R.id.btn_ok).performClick();
        assertEquals(login.getString(R.string.account_already_registered), message(waitForAlert()));
    }

    @Test
    public void signUpChecksFieldsConfirmAndPasswordPolicy() {
        openLogin();
        View panel = panel("Register");
        View ok = panel.findViewById(R.id.btn_ok);
        // Checks come in this order: empty fields, mismatched confirm, length of 6 to 32 ("Se1"
        // has 3 characters), then complexity.
        ok.performClick();
        assertEquals(login.getString(R.string.username_password_empty), ShadowToast.getTextOfLatestToast());

        field(panel, R.id.et_account).setText("new@example.com");
        field(panel, R.id.et_password).setText("Secret123");
        field(panel, R.id.et_confirm_password).setText("Secret124");
        ok.performClick();
        assertEquals(login.getString(R.string.invalidconfirmpassword), ShadowToast.getTextOfLatestToast());

        field(panel, R.id.et_password).setText("Se1");
        field(panel, R.id.et_confirm_password).setText("Se1");
        ok.performClick();
        assertEquals(login.getString(R.string.wrong_password_length, 6, 32), ShadowToast.getTextOfLatestToast());

        field(panel, R.id.et_password).setText("secretpassword");
        field(panel, R.id.et_confirm_password).setText("secretpassword");
        ok.performClick();
        // The complexity alert is read right after the click, without waiting, and no account is
        // created for the address.
        assertEquals(login.getString(R.string.not_match_complex_password), message(login.alertDialog));
        assertNull(LeCam.getAccount("new@example.com"));
    }

    // Job 7: AppConfig.phoneLoginEnabled is off for this product, so sign-up shows no code step.
    @Test
    public void phoneSignUpWithACodeIsOffInThisBuild() {
        openLogin();
        View panel = panel("Register");
        assertEquals(View.GONE, panel.findViewById(R.id.ll_captcha_area).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_password_area).getVisibility());
        assertEquals(login.getString(R.string.signup_btn_signup), ((Button) panel.findViewById(R.id.btn_ok)).getText().toString());
    }

    // Job 8
    @Test
    public void forgotPasswordByEmailSendsTheMailAndReturnsToLogin() {
        openLogin();
        // The reset link moves to panel 2; after the success alert the pager is back on login and
        // the old demo password now fails.
        panel("Login").findViewById(R.id.resetpw_view).performClick();
        assertEquals(2, login.pager.getCurrentItem());
        View panel = panel("ForgetPassword");
        field(panel, R.id.et_account).setText(DEMO_USER);
        panel.findViewById(R.id.btn_send).performClick();

        AlertDialog sent = waitForAlert();
        assertEquals(login.getString(R.string.resetpw_suc), message(sent));
        press(sent, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, login.pager.getCurrentItem());
        assertEquals(LeCam.ERR_PASSWORD_WRONG, LeCam.login(DEMO_USER, DEMO_PASSWORD));
    }

    /** A phone account asks for a reset code; the code panel shows. */
    private void openResetCodePanel() {
        // The phone account is created with a code from requestCode, then the reset is sent, and
        // the test waits until the code field exists.
        LeCam.requestCode(PHONE, 1);
        LeCam.registerWithCode(PHONE, "Phone1234", LeCam.getPendingCode(PHONE), 0);
        openLogin();
        panel("Login").findViewById(R.id.resetpw_view).performClick();
        View panel = panel("ForgetPassword");
        field(panel, R.id.et_account).setText(PHONE);
        panel.findViewById(R.id.btn_send).performClick();
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return login.findViewById(R.id.verify_et_code) != null;
            }
        });
    }

    @Test
    public void forgotPasswordByPhoneSetsTheNewPasswordWithTheCode() {
        // After the reset request getPendingCode gives the reset code, which with a matching new
        // password completes the reset.
        openResetCodePanel();

        ((EditText) login.findViewById(R.id.verify_et_code)).setText(LeCam.getPendingCode(PHONE));
        ((EditText) login.findViewById(R.id.verify_et_password)).setText("Fresh1234");
        ((EditText) login.findViewById(R.id.verify_et_confirm_password)).setText("Fresh1234");
        login.findViewById(R.id.verify_btn_ok).performClick();

        // Success returns to the login panel with the phone filled in, and the new password logs
        // in.
        assertEquals(login.getString(R.string.reset_password_success), message(waitForAlert()));
        assertEquals(1, login.pager.getCurrentItem());
        assertEquals(PHONE, field(panel("Login"), R.id.et_username).getText().toString());
        assertEquals(LeCam.OK, LeCam.login(PHONE, "Fresh1234"));
    }

    @Test
    public void turningTheScreenWhileTheCodePanelShowsClosesThePanel() {
        openResetCodePanel();
        // After recreating the screen and idling, the code panel's field is gone.
        login = controller.recreate().get();
        AppTestSupport.idleFor(0);
        assertNull(login.findViewById(R.id.verify_et_code));
    }

    @Test
    public void forgotPasswordChecksTheFieldTheAccountAndTheNetwork() {
        openLogin();
        View panel = panel("ForgetPassword");
        // Sending with an empty field gives the invalid-email toast at once.
        panel.findViewById(R.id.btn_send).performClick();
        assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        field(panel, R.id.et_account).setText("nobody@example.com");
        panel.findViewById(R.id.btn_send).performClick();
        // An unknown address is refused only after the request, so the test waits for its toast.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return login.getString(R.string.user_not_exsit).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        goOffline();
        panel.findViewById(R.id.btn_send).performClick();
        // With no network, sending shows the network-error alert.
        assertEquals(login.getString(R.string.network_error), message(waitForAlert()));
    }

    // Job 9
    @Test
    public void linksSwitchBetweenTheThreePanels() {
        openLogin();
        // Each link moves the pager: login to 1, reset to 2, login from reset to 1, and sign-up to
        // 0.
        panel("Register").findViewById(R.id.login_view).performClick();
        assertEquals(1, login.pager.getCurrentItem());
        panel("Login").findViewById(R.id.resetpw_view).performClick();
        assertEquals(2, login.pager.getCurrentItem());
        panel("ForgetPassword").findViewById(R.id.login_view).performClick();
        assertEquals(1, login.pager.getCurrentItem());
        panel("Login").findViewById(R.id.signup_view).performClick();
        assertEquals(0, login.pager.getCurrentItem());
    }
}
