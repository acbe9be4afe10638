/*
 * Runs the sign-in screen. It is a ViewPager of panels for registering, logging in and recovering
 * a password; which panels appear depends on AppConfig.productType. There is also a
 * device-authorization view that hides the pager, and a set of shared dialogs. onCreate reads the
 * saved identity from the "GeneralInfo" PreferenceStore through the panel binders and may start an
 * automatic login. A login goes through CloudService.login with a password or a saved cloud token,
 * or through AccountService for the CloseliSMB and HemuPro types, whose listeners report errors or
 * continue toward the main screen. One countdownHandler runs every one-second countdown and the
 * keyboard-driven layout changes. Exactly one progressDialog and one alertDialog field are reused
 * across all flows.
 */
package com.arcsoft.closeli.ui.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.DrawerMainActivity;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.helper.ChangXingHelper;
import com.arcsoft.closeli.cloud.ActivateListener;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.database.AccountDatabase;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.hemu.HemuPrivileges;
import com.arcsoft.closeli.hemu.HemuSession;
import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.purchase.ErrorMessageResolver;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.smb.AccountService;
import com.arcsoft.closeli.smb.AuthCodeListener;
import com.arcsoft.closeli.smb.CloudLoginListener;
import com.arcsoft.closeli.smb.HemuLoginListener;
import com.arcsoft.closeli.smb.HemuLoginResult;
import com.arcsoft.closeli.smb.LoginResult;
import com.arcsoft.closeli.smb.SendCodeListener;
import com.arcsoft.closeli.smb.SendPasswordListener;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.BaseActivity2;
import com.arcsoft.closeli.utils.CacheCleaner;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PasswordPolicy;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.widget.ResizedRelativeLayout;
import com.arcsoft.common.widget.FixedViewPagerScroller;
import com.arcsoft.common.crypto.PasswordEncoder;
import com.arcsoft.esd.Ret_CourseInfo;
import com.closeli.cotcloud.aws.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every login panel, the device-authorization view and the dialogs. Most fields
 * are package-visible so the helper callback classes constructed with this activity can reach
 * them.
 */
public class LoginActivity extends BaseActivity2 {

    /**
     * Account string of the last login attempt, saved under "LoginWith". It is compared with
     * phoneNumber to decide whether the phone number or the username fills the account fields.
     */
    private String loginWith;
    private LayoutInflater inflater;
    /**
     * Created lazily by showProgressDialog and reused afterwards, so every flow updates the same
     * loading dialog instead of stacking new ones.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The single alert currently tracked. Dialog click handlers set it back to null, so the next
     * alert is built fresh rather than reused.
     */
    AlertDialog alertDialog;

    /**
     * Panel views in pager order; a view's list index is its page index. switchToLoginPage,
     * switchToRegisterPage and goToFirstPage hard-code these indexes, so any reordering in
     * initPagers must be mirrored there.
     */
    final ArrayList<View> panels = new ArrayList<>();
    ViewPager pager;
    private PanelPagerAdapter pagerAdapter;
    VerifyFragment verifyFragment;
    SideMenu sideMenu;
    /**
     * Registered in onResume and unregistered in onPause, so it only acts while the activity is in
     * the foreground.
     */
    final LoginStateHandler loginStateHandler = new LoginStateHandler(this);

    ImageView appLogo;
    EditText passwordInput;
    EditText usernameInput;
    EditText forgetAccountInput;
    EditText signupAccountInput;
    Button signupExperienceButton;
    Button loginExperienceButton;
    /**
     * Loaded in onCreate with a default of true. Together with AppConfig.experienceSupported it
     * decides whether both experience buttons may be shown.
     */
    boolean experienceEnabled;

    View signupTipsLayout;
    View newsletterLayout;
    TextView captchaTextView;
    TextView registerPolicyView;
    CheckBox newsletterCheckBox;

    /**
     * Both counters hold 60 while idle. The value 60 is also the signal that no countdown is
     * running: accountWatcher only re-enables the captcha control when captchaCountdown equals 60.
     */
    int sendPasswordCountdown = 60;
    int captchaCountdown = 60;
    View captchaLayout;

    /**
     * Starts false but is overwritten while the panels are bound and again in onCreate. The
     * checkbox listeners also save it straight to preferences.
     */
    boolean autoLogin = false;
    String username;
    String phoneNumber;
    String password;
    /**
     * Saved cloud token. When it is non-empty, loginWithAccount sends it in place of the password.
     * Any edit to the username or password field sets it back to null.
     */
    String cloudToken;

    /**
     * True when this screen was opened after an account deletion; it only triggers the
     * confirmation dialog at the end of onCreate.
     */
    private boolean accountDeleted = false;


    /**
     * Sets up the screen or skips it. The screen is skipped when the user is already logged in, or
     * when the current orientation does not match the one just requested. Otherwise onCreate binds
     * the panels, chooses the start page, reports a password change, and may start an automatic
     * login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any other app singleton is touched, so the application-level state is
        // ready before DeviceManager and CloudService are used below.
        IPCamApplication.prepare();
        // Phones are locked to portrait and tablets to sensor landscape. This request drives the
        // early returns that follow.
        setRequestedOrientation(AppUtils.isPhone(this) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        final Configuration config = getResources().getConfiguration();
        // When the current orientation is not the one just requested, setup stops here. The
        // activity is expected to be recreated in the requested orientation, and the layout is
        // built only in that pass.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && AppUtils.isPhone(this))
            return;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT && !AppUtils.isPhone(this))
            return;

        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        experienceEnabled = preferenceStore.getBoolean("com.closeli.cotcloud.aws.ExperienceHemuRecordedVideo", true);

        // Must run before DeviceManager.getDeviceId is used by the SMB login and
        // device-authorization calls later in this class.
        DeviceManager.init(getApplicationContext());

        // With a session already open, the activity forwards to the main screen and finishes
        // without ever inflating a layout.
        if (CloudService.isLoggedIn()) {
            openMainScreen();
        } else {
            // The value read here is replaced inside initPagers. bindLoginPanel reads "AutoLogin"
            // with a default of true, and bindSmbLoginPanel reads it with a default of false. As a
            // result, a missing preference means automatic login for the standard types and no
            // automatic login for the SMB types.
            autoLogin = preferenceStore.getBoolean("AutoLogin", false);
            Logger.debug("LoginActivity", "onCreate autoLogin is = " + autoLogin);
            setContentView(R.layout.activity_login);
            // Binding the panels also loads username, phoneNumber, loginWith, password and
            // cloudToken. The page choice and the auto-login test below depend on those values, so
            // this call must come first.
            initPagers();

            // Converts 4 dp to pixels for the gap between pages; at a display density of 2.0 this
            // gives 8 px.
            int offscreenPageLimit = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            pager.setPageMargin(offscreenPageLimit);

            // On the CloseliSMB type page 0 is the login panel. On the other types page 0 is
            // registration and page 1 is login, so a user with no saved username and no loginWith
            // value starts on registration.
            if (AppConfig.productType == ProductType.CloseliSMB) {
                pager.setCurrentItem(0);
            } else if (TextUtils.isEmpty(username) && TextUtils.isEmpty(loginWith)) {
                pager.setCurrentItem(0);
            } else {
                pager.setCurrentItem(1);
            }

            // The password-changed alert appears only when the change was not made by the user on
            // this device. The "changed by self" flag is read once and then cleared, so it
            // suppresses the alert a single time.
            boolean passwordChanged = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.passwordchanged", false);
            PreferenceStore passwordChangePS = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
            boolean changedbyself = passwordChangePS.getBoolean("com.closeli.cotcloud.aws.passwordchangebyself", false);
            if (passwordChanged && !changedbyself) {
                showAlert(getResources().getString(R.string.uh_oh), getString(R.string.password_changed));
            }
            if (changedbyself) {
                passwordChangePS.putBoolean("com.closeli.cotcloud.aws.passwordchangebyself", false).commit();
            }

            // Automatic login needs all of the following: the saved flag, a network connection, an
            // identity (username or phone number), and a secret (password or cloud token). If any
            // is missing, the user stays on the chosen page.
            if (autoLogin && NetworkUtils.isConnected() && (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(phoneNumber))
                    && (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(cloudToken))) {
                if (AppConfig.productType == ProductType.CloseliSMB || AppConfig.productType == ProductType.HemuPro) {
                    loginWithCredentials(username, password);
                } else {
                    // The saved phone number is used only when it is the account that last logged
                    // in; otherwise the username is sent.
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(loginWith)) {
                        loginWithAccount(phoneNumber, password, cloudToken);
                    } else {
                        loginWithAccount(username, password, cloudToken);
                    }
                }
            }

            // Shown after the auto-login attempt has started. This dialog is not stored in
            // alertDialog, so it can appear alongside any alert that the login produces.
            accountDeleted = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.DeleteAccountSuccess", false);
            if (accountDeleted) {
                showRegisterSuccessDialog(getString(R.string.delete_account_success_dialog_title),
                        getString(R.string.delete_account_success_dialog_content));
            }
        }
    }

    /**
     * Analytics tracking is notified before the superclass call and application bookkeeping after
     * it; onStop mirrors the same order.
     */
    @Override
    public void onStart() {
        ActivityTracker.onStart(this);
        super.onStart();
        IPCamApplication.getInstance().onActivityStarted(this);
    }

    @Override
    public void onStop() {
        ActivityTracker.onStop(this);
        super.onStop();
        IPCamApplication.getInstance().onActivityStopped(this);
    }

    /**
     * Back first closes the device-authorization view, then an open side menu, and only then falls
     * through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (inDeviceAuth) {
            hideDeviceAuth();
        } else if (sideMenu != null && sideMenu.isShowing()) {
            sideMenu.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the panels in page order for the product type. CloseliSMB gets login then password
     * retrieval. HemuPro gets only login. Every other type gets register, login, then forgot
     * password. Each panel's binder also fills the activity fields that its controls use.
     */
    private void initPagers() {
        inflater = LayoutInflater.from(this);
        View panel;

        if (AppConfig.productType == ProductType.CloseliSMB) {
            panel = createLoginPanel();
            panels.add(panel);
            panel = createForgetPasswordPanel();
            panels.add(panel);
        } else if (AppConfig.productType == ProductType.HemuPro) {
            panel = createLoginPanel();
            panels.add(panel);
        } else {
            panel = createRegisterPanel();
            panels.add(panel);
            panel = createLoginPanel();
            panels.add(panel);
            panel = createForgetPasswordPanel();
            panels.add(panel);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is created after the panel list is complete; it is constructed with this
        // activity as its only argument.
        pagerAdapter = new PanelPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        // Swap the pager's scroller via reflection; "mScroller" is the support ViewPager's scroller field
        try {
            // If the field cannot be found or set, the three reflection exceptions are caught and
            // ignored, and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            AccelerateDecelerateInterpolator sInterpolator = new AccelerateDecelerateInterpolator();
            FixedViewPagerScroller scroller = new FixedViewPagerScroller(pager.getContext(), sInterpolator);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * CloseliSMB and HemuPro use the SMB login layout, whose binder keeps username and password in
     * fields through text watchers. All other types use the standard layout. The "Login" tag is
     * applied in both cases.
     */
    private View createLoginPanel() {
        View view;
        if (AppConfig.productType == ProductType.CloseliSMB || AppConfig.productType == ProductType.HemuPro) {
            view = inflater.inflate(R.layout.loginpanel_login_smb, null);
            bindSmbLoginPanel(view);
        } else {
            view = inflater.inflate(R.layout.loginpanel_login, null);
            bindLoginPanel(view);
        }
        view.setTag("Login");
        return view;
    }

    /**
     * The tag "Register" is the value smbLoginActionListener compares against to choose request
     * type 1 rather than 2.
     */
    private View createRegisterPanel() {
        View view;
        if (AppConfig.productType == ProductType.CloseliSMB) {
            view = inflater.inflate(R.layout.loginpanel_get_password, null);
            bindSmbGetPasswordPanel(view);
        } else {
            view = inflater.inflate(R.layout.loginpanel_signup, null);
            bindRegisterPanel(view);
        }
        view.setTag("Register");
        return view;
    }

    /**
     * Tagged "ForgetPassword". Any tag other than "Register" makes smbLoginActionListener request
     * code type 2.
     */
    private View createForgetPasswordPanel() {
        View view;
        if (AppConfig.productType == ProductType.CloseliSMB) {
            view = inflater.inflate(R.layout.loginpanel_get_password, null);
            bindSmbGetPasswordPanel(view);
        } else {
            view = inflater.inflate(R.layout.loginpanel_setpass, null);
            bindForgetPasswordPanel(view);
        }
        view.setTag("ForgetPassword");
        return view;
    }

    /**
     * Wires the standard login panel. It loads the saved identity, sets up auto-login, the
     * password visibility toggle and the login button, fills the account field, and reports
     * keyboard-driven resizes to countdownHandler.
     */
    private void bindLoginPanel(final View view) {
        appLogo = (ImageView) view.findViewById(R.id.app_logo);
        view.findViewById(R.id.signup_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToFirstPage();
            }
        });

        // This link calls switchToRegisterPage, which on the non-SMB types selects page 2, the
        // forgot-password panel.
        view.findViewById(R.id.resetpw_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                switchToRegisterPage();
            }
        });

        // Loads the identity that prefills this panel and also feeds the auto-login test in
        // onCreate. The password and cloud token are loaded only when auto-login is on, so with
        // auto-login off the user must type the password.
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        username = preferenceStore.getString("com.closeli.cotcloud.aws.username", "");
        phoneNumber = preferenceStore.getString("SmbPhoneNumber", "");
        loginWith = preferenceStore.getString("com.closeli.cotcloud.aws.LoginWith", "");
        autoLogin = preferenceStore.getBoolean("AutoLogin", true);
        if (autoLogin) {
            password = preferenceStore.getString("com.closeli.cotcloud.aws.password", "");
            cloudToken = preferenceStore.getString("com.closeli.cotcloud.aws.cloudtoken", "");
        }

        // The checkbox writes its state to preferences immediately, so the choice survives even if
        // the login attempt then fails.
        if (!AppConfig.hideAutoLogin) {
            CheckBox cbAutoLogin = (CheckBox) view.findViewById(R.id.login_cb_auto_login);
            cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    autoLogin = arg1;
                    preferenceStore.putBoolean("AutoLogin", autoLogin).commit();
                }
            });
            cbAutoLogin.setVisibility(View.VISIBLE);
            cbAutoLogin.setChecked(autoLogin);
        }

        final Button loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setEnabled(!AppConfig.requireInputToLogin);
        // Shared by the password and username fields. Any edit drops the saved token, so the
        // button then needs a non-empty typed password and a non-empty username; the token side of
        // the test is always empty at that point.
        final TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                cloudToken = null;
                passwordInput.setHint(R.string.password);
                loginButton.setEnabled(!AppConfig.requireInputToLogin || (!TextUtils.isEmpty(cloudToken) || !TextUtils.isEmpty(passwordInput.getText().toString()))
                        && !TextUtils.isEmpty(usernameInput.getText().toString()));
            }
        };
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setSelectAllOnFocus(true);
        passwordInput.addTextChangedListener(passwordWatcher);
        // This second watcher on the password field repeats the token reset and hint change,
        // without touching the button state.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                cloudToken = null;
                passwordInput.setHint(R.string.password);
            }
        });

        // The current mode is read from which drawable is showing, compared by identity with the
        // two instances loaded here. Each tap switches the input type and keeps the cursor at the
        // end of the text.
        final ImageView ivShowPassword = (ImageView) view.findViewById(R.id.login_iv_showpassword);
        final Drawable passwordVisibled = getResources().getDrawable(R.drawable.password_visible);
        final Drawable passwordInvisibled = getResources().getDrawable(R.drawable.password_invisible);
        ivShowPassword.setImageDrawable(passwordInvisibled);
        ivShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean tokenEmpty = TextUtils.isEmpty(cloudToken);
                if (ivShowPassword.getDrawable() == passwordVisibled) {
                    ivShowPassword.setImageDrawable(passwordInvisibled);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setTypeface(Typeface.DEFAULT);
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    IPCamApplication.getInstance().trackEvent("1_Login_ShowPwd");
                    ivShowPassword.setImageDrawable(passwordVisibled);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordInput.setTypeface(Typeface.DEFAULT);
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                // Changing the input type clears the token through the text watchers, so restore it
                if (tokenEmpty) {
                    return;
                }
                // The token is re-read from preferences rather than from a local copy, because the
                // watchers have already set the field to null.
                cloudToken = preferenceStore.getString("com.closeli.cotcloud.aws.cloudtoken", "");
                passwordInput.setHint(R.string.unchanged);
            }
        });

        loginExperienceButton = (Button) view.findViewById(R.id.login_login_page_btn_experience_hemu);
        loginExperienceButton.setVisibility(View.GONE);
        loginExperienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UNNoLoginActivity.class));
            }
        });

        usernameInput = (EditText) view.findViewById(R.id.et_username);

        // For the three types listed, a phone number is the account: the field accepts digits
        // only, and the experience entry may appear. Other types with phone login enabled accept
        // either email or phone.
        if (AppConfig.phoneLoginEnabled) {
            if (AppConfig.productType == ProductType.ChinaMobile || AppConfig.productType == ProductType.IPC || AppConfig.productType == ProductType.IPC_GZGD) {
                usernameInput.setHint(R.string.smb_login_phone_number);
                usernameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (AppConfig.experienceSupported && experienceEnabled) {
                    loginExperienceButton.setVisibility(View.VISIBLE);
                }
            } else {
                usernameInput.setHint(R.string.register_email_phone);
            }
        }

        if (AppConfig.productType == ProductType.Gospell) {
            loginButton.setBackgroundResource(R.drawable.statebg_btn_login_gospell);
        } else {
            loginButton.setBackgroundResource(R.drawable.statebg_btn_login);
        }

        // On tap, the login button checks the network, validates the fields, records the identity
        // and starts loginWithAccount.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the activation verify fragment is showing, so a second
                // login cannot start during verification.
                if (verifyFragment != null && verifyFragment.isVisible()) {
                    return;
                }

                if (!NetworkUtils.isConnected()) {
                    loginStateHandler.showNetworkError();
                } else {
                    StatsTracker.track(StatsEvent.CloudLogin, StatsStep.Step1);
                    AppUtils.hideKeyboard(LoginActivity.this, loginButton);
                    final String username = usernameInput.getText().toString().trim();
                    final String password = passwordInput.getText().toString().trim();
                    // Rejects an empty account, and rejects a missing secret when neither a typed
                    // password nor a saved token is present. A blank password is accepted if the
                    // token is still set.
                    if (TextUtils.isEmpty(username) || (TextUtils.isEmpty(password) && TextUtils.isEmpty(cloudToken))) {
                        AppUtils.showToast(LoginActivity.this, R.string.username_password_empty);
                        return;
                    }
                    // Phone-number input updates phoneNumber and any other input updates username.
                    // This keeps the two identities apart for the later prefill comparison with
                    // loginWith.
                    if (AppUtils.isPhoneNumber(username)) {
                        LoginActivity.this.phoneNumber = username;
                    } else {
                        LoginActivity.this.username = username;
                    }
                    LoginActivity.this.password = password;
                    loginWithAccount(username, password, cloudToken);
                }
            }
        });

        // With phone login enabled, the last login account replaces username, so the fallback
        // prefill below shows whatever was used last.
        if (!TextUtils.isEmpty(loginWith) && AppConfig.phoneLoginEnabled) {
            this.username = loginWith;
        }

        // Example: if phoneNumber and loginWith hold the same value, the phone number is shown. If
        // they differ, or no phone number is saved, username is shown.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(loginWith)) {
            usernameInput.setText(phoneNumber);
        } else {
            usernameInput.setText(username);
        }
        usernameInput.setSelection(usernameInput.getText().toString().length());
        // Attached once the saved account is filled in, so that filling it keeps the saved token
        usernameInput.addTextChangedListener(passwordWatcher);
        // Initial state: when input is required, the button starts enabled only if a saved token
        // and a username are present. A saved password alone leaves it disabled until the user
        // edits a field.
        loginButton.setEnabled(!AppConfig.requireInputToLogin || !TextUtils.isEmpty(cloudToken) && !TextUtils.isEmpty(usernameInput.getText().toString()));
        // Recomputes the button state on each username edit. The token has just been cleared, so a
        // non-empty password and a non-empty username are both needed.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                cloudToken = null;
                passwordInput.setHint(R.string.password);
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                loginButton.setEnabled(!AppConfig.requireInputToLogin || (!TextUtils.isEmpty(cloudToken) || !TextUtils.isEmpty(password)) && !TextUtils.isEmpty(username));
            }
        });

        // The "unchanged" hint tells the user that a saved secret will be used even though the
        // field is empty.
        if (!TextUtils.isEmpty(cloudToken) || !TextUtils.isEmpty(password)) {
            passwordInput.setHint(R.string.unchanged);
        } else {
            passwordInput.setHint(R.string.password);
        }

        // The layout shrinking (h less than oldh, the keyboard opening) sends arg1 0, which hides
        // the logo and extras. Growing sends arg1 1, which restores them. See message 3 in
        // countdownHandler.
        final ResizedRelativeLayout resizeArea = (ResizedRelativeLayout) view.findViewById(R.id.resize_area);
        resizeArea.setOnResizeListener(new ResizedRelativeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                Message message = countdownHandler.obtainMessage(3);
                message.arg1 = h < oldh ? 0 : 1;
                countdownHandler.sendMessage(message);
            }
        });
    }

    /**
     * Wires the sign-up panel. It sets up the newsletter option, the clickable policy text, and
     * either email-and-password registration or phone-and-captcha registration, depending on
     * AppConfig.phoneLoginEnabled.
     */
    private void bindRegisterPanel(final View view) {
        view.findViewById(R.id.login_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToLoginPage();
            }
        });

        if (AppConfig.productType != ProductType.Closeli) {
            TextView notice = (TextView) view.findViewById(R.id.sign_up_tv_tips);
            notice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        signupTipsLayout = view.findViewById(R.id.ll_signup_tips);

        // The whole row toggles the checkbox. Its state is later sent as 1 or 0 with register and
        // registerWithCode.
        newsletterLayout = view.findViewById(R.id.ll_book_newsletter);
        newsletterLayout.setVisibility(AppConfig.newsletterSupported ? View.VISIBLE : View.GONE);
        newsletterCheckBox = (CheckBox) view.findViewById(R.id.signup_checkbox);
        newsletterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsletterCheckBox.setChecked(!newsletterCheckBox.isChecked());
            }
        });
        TextView tvNewsletter = (TextView) view.findViewById(R.id.signup_tv_newsletter);
        tvNewsletter.setText(getString(R.string.register_book_newsletter, AppUtils.getAppName(getApplicationContext())));

        view.findViewById(R.id.tv_register_policy).setVisibility(View.VISIBLE);
        SpannableString policySpan;

        String policy;
        if (AppConfig.productType == ProductType.ChinaMobile) {
            policy = getString(R.string.register_policy_hemu);
        } else {
            policy = getString(R.string.register_policy);
        }

        // Finds the localized privacy-policy phrase inside the full policy sentence and makes that
        // range a link and coloured. Example: if the phrase starts at index 40 and is 14
        // characters long, spans cover 40 to 54. If the phrase is not found, indexOf returns -1
        // and no span is added.
        policySpan = new SpannableString(policy);
        int i;
        if (AppConfig.productType == ProductType.ChinaMobile) {
            i = policy.indexOf(getString(R.string.privacy_policy_hemu));
        } else {
            i = policy.indexOf(getString(R.string.privacy_policy));
        }
        if (i != -1) {
            if (AppConfig.productType == ProductType.ChinaMobile) {
                int t = i + getString(R.string.privacy_policy_hemu).length();
                policySpan.setSpan(new LinkSpan(this, "https://www.partner.example/privacy_policy.jsp"), i, t, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int t = i + getString(R.string.privacy_policy).length();
                policySpan.setSpan(new LinkSpan(this, "https://www.vendor.example/about-privacy-policy.html"), i, t, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            policySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clr_share_clickable_text)), i, i
                    + (AppConfig.productType == ProductType.ChinaMobile ? getString(R.string.privacy_policy_hemu) : getString(R.string.privacy_policy)).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The terms-of-service phrase gets a link and a colour over the same start-to-end range.
        // It is searched separately, so either phrase may be missing without affecting the other.
        i = policy.indexOf(getString(R.string.terms_of_service));
        if (i != -1) {
            int t = i + getString(R.string.terms_of_service).length();
            policySpan.setSpan(new LinkSpan(this, "https://www.vendor.example/about-terms-of-service.html"), i, t, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clr_share_clickable_text)), i, t, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        registerPolicyView = (TextView) view.findViewById(R.id.tv_register_policy);
        registerPolicyView.setText(policySpan);
        // Without LinkMovementMethod the TextView would not pass taps to the link spans.
        registerPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        registerPolicyView.setVisibility(View.GONE);

        final EditText accountInput = (EditText) view.findViewById(R.id.et_account);
        final EditText passwordInput = (EditText) view.findViewById(R.id.et_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        final EditText confirmPasswordInput = (EditText) view.findViewById(R.id.et_confirm_password);
        confirmPasswordInput.setTypeface(Typeface.DEFAULT);
        final Button registerButton = (Button) view.findViewById(R.id.btn_ok);
        registerButton.setEnabled(!AppConfig.requireInputToLogin);

        if (AppConfig.productType == ProductType.Gospell) {
            registerButton.setBackgroundResource(R.drawable.statebg_btn_login_gospell);
        } else {
            registerButton.setBackgroundResource(R.drawable.statebg_btn_login);
        }

        // On tap, the register button either verifies a captcha (phone registration) or validates
        // and submits email registration. Either way it first blocks while the verify fragment is
        // visible and when offline.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyFragment != null && verifyFragment.isVisible()) {
                    return;
                }
                if (!NetworkUtils.isConnected()) {
                    loginStateHandler.showNetworkError();
                } else if (AppConfig.phoneLoginEnabled) {
                    AppUtils.hideKeyboard(LoginActivity.this, registerButton);
                    showLoadingMessage(R.string.connecting_message);
                    // Phone registration first checks the captcha against the typed account. Type
                    // 1 is the value this class uses for the registration flow, and
                    // CaptchaCallback handles the result.
                    CloudService.verifyCode(accountInput.getText().toString(), ((EditText) view.findViewById(R.id.et_captcha)).getText().toString(),
                            1, new CaptchaCallback(LoginActivity.this));
                } else {
                    String account = accountInput.getText().toString().trim();
                    String password = passwordInput.getText().toString().trim();
                    String confirmPassword = confirmPasswordInput.getText().toString().trim();
                    // Checks run in this order: empty fields, confirmation mismatch, length
                    // bounds, then complexity. Only the first failing check reports to the user.
                    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                        AppUtils.showToast(LoginActivity.this, R.string.username_password_empty);
                        return;
                    }
                    if (!password.equals(confirmPassword)) {
                        AppUtils.showToast(LoginActivity.this, R.string.invalidconfirmpassword);
                        return;
                    }
                    // Bounds come from PasswordPolicy and are inclusive. With a minimum of 6 and a
                    // maximum of 16, a 5-character password is refused and a 6-character one
                    // passes on to the complexity check.
                    if (password.length() < PasswordPolicy.getMinLength() || password.length() > PasswordPolicy.getMaxLength()) {
                        AppUtils.showToast(getApplicationContext(),
                                getString(R.string.wrong_password_length, PasswordPolicy.getMinLength(), PasswordPolicy.getMaxLength()));
                        return;
                    }
                    // Fails when the password is not complex enough. On Closeli, or when the
                    // config forbids it, it also fails when the password equals the account
                    // ignoring case; for example, the account "bob" with the password "BOB" is
                    // refused.
                    if (!PasswordPolicy.isComplex(password)
                            || (ProductType.Closeli == AppConfig.productType || AppConfig.rejectPasswordSameAsAccount) && account.equalsIgnoreCase(password)) {
                        showAlertById(getString(R.string.hmm), R.string.not_match_complex_password);
                    } else {
                        AppUtils.hideKeyboard(LoginActivity.this, registerButton);
                        showLoadingMessage(R.string.connecting_message);
                        // The confirmation text is sent; by this point it equals the password.
                        CloudService.register(account, confirmPassword, newsletterCheckBox.isChecked() ? 1 : 0,
                                new RegisterCallback(LoginActivity.this));
                    }
                }
            }
        });
        // Attached to all three fields. The button needs every field non-empty after trimming. The
        // captcha control is enabled only while no captcha countdown is running (the counter is
        // 60) and an account is entered.
        TextWatcher accountWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                registerButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString().trim())
                        && !TextUtils.isEmpty(passwordInput.getText().toString().trim())
                        && !TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim()));
                if (captchaLayout != null) {
                    captchaLayout.setEnabled(captchaCountdown == 60 && !TextUtils.isEmpty(accountInput.getText().toString().trim()));
                }
            }
        };
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(accountWatcher);
        confirmPasswordInput.addTextChangedListener(accountWatcher);
        ResizedRelativeLayout resizeArea = (ResizedRelativeLayout) view.findViewById(R.id.signup_resize_area);
        resizeArea.setOnResizeListener(new ResizedRelativeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                Message message = countdownHandler.obtainMessage(3);
                message.arg1 = h < oldh ? 0 : 1;
                countdownHandler.sendMessage(message);
            }
        });

        signupExperienceButton = (Button) view.findViewById(R.id.login_signup_page_btn_experience_hemu);
        signupExperienceButton.setVisibility(View.GONE);
        signupExperienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UNNoLoginActivity.class));
            }
        });

        // Phone registration hides the password area and shows a captcha step instead. The button
        // reads "next" because the password is set later, once the code is verified.
        if (AppConfig.phoneLoginEnabled) {
            signupAccountInput = accountInput;
            TextView tips = (TextView) view.findViewById(R.id.sign_up_tv_tips);
            tips.setText(R.string.register_tips);
            if (AppConfig.productType == ProductType.ChinaMobile || AppConfig.productType == ProductType.IPC || AppConfig.productType == ProductType.IPC_GZGD) {
                accountInput.setHint(R.string.smb_login_phone_number);
                accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (AppConfig.experienceSupported && experienceEnabled) {
                    signupExperienceButton.setVisibility(View.VISIBLE);
                }
            } else {
                accountInput.setHint(R.string.register_email_phone);
            }

            registerButton.setText(R.string.next);

            view.findViewById(R.id.ll_password_area).setVisibility(View.GONE);
            view.findViewById(R.id.ll_captcha_area).setVisibility(View.VISIBLE);

            final EditText captchaEt = (EditText) view.findViewById(R.id.et_captcha);
            // Overrides the enabled state after captcha edits: the account and captcha must both
            // be non-empty. Whichever watcher fired last decides the button state.
            captchaEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    registerButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString().trim())
                            && !TextUtils.isEmpty(captchaEt.getText().toString().trim()));
                }
            });

            captchaTextView = (TextView) view.findViewById(R.id.tv_get_captcha);
            captchaLayout = view.findViewById(R.id.ll_get_captcha);
            captchaLayout.setEnabled(false);
            // Asks the server to send a registration code (type 1) to the typed account, with no
            // captcha. LoginResultCallback receives the reply.
            captchaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isConnected()) {
                        loginStateHandler.showNetworkError();
                    } else {
                        AppUtils.hideKeyboard(LoginActivity.this, registerButton);
                        showLoadingMessage(R.string.connecting_message);
                        String account = accountInput.getText().toString().trim();
                        CloudService.requestCode(account, null, 1, new LoginResultCallback(LoginActivity.this));
                    }
                }
            });
        }
    }

    /**
     * Wires the forgot-password panel. Phone accounts request a reset code, and other accounts
     * request a password reset by email through PurchaseManager.
     */
    private void bindForgetPasswordPanel(View view) {
        view.findViewById(R.id.login_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToLoginPage();
            }
        });

        if (AppConfig.productType != ProductType.Closeli) {
            TextView notice = (TextView) view.findViewById(R.id.forget_pwd_tv_tips);
            notice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        final Button sendButton = (Button) view.findViewById(R.id.btn_send);
        forgetAccountInput = (EditText) view.findViewById(R.id.et_account);
        // The send button follows the trimmed account text. It is attached before the prefill
        // below, so the prefill sets the initial button state.
        forgetAccountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                sendButton.setEnabled(!TextUtils.isEmpty(forgetAccountInput.getText().toString().trim()));
            }
        });

        // Uses the same phone-versus-username rule as the login panel, so both panels start with
        // the same account.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(loginWith)) {
            forgetAccountInput.setText(phoneNumber);
        } else {
            forgetAccountInput.setText(username);
        }

        forgetAccountInput.setSelection(forgetAccountInput.getText().length());

        if (AppConfig.productType == ProductType.Gospell) {
            sendButton.setBackgroundResource(R.drawable.statebg_btn_login_gospell);
        } else {
            sendButton.setBackgroundResource(R.drawable.statebg_btn_login);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    loginStateHandler.showNetworkError();
                } else {
                    final String account = forgetAccountInput.getText().toString().trim();
                    if (TextUtils.isEmpty(account)) {
                        AppUtils.showToast(LoginActivity.this, AppConfig.phoneLoginEnabled ? R.string.smb_login_phone_number_empty : R.string.invalid_email);
                    } else {
                        AppUtils.hideKeyboard(LoginActivity.this, sendButton);
                        showLoadingMessage(R.string.connecting_message);
                        // Phone numbers go through the code flow with type 2. Any other account is
                        // reset on a background task, and its result is handled in onPostExecute.
                        if (AppUtils.isPhoneNumber(account)) {
                            CloudService.requestCode(account, null, 2, new LoginResultCallback(LoginActivity.this));
                        } else {
                            new BackgroundTask<Void, Void, Integer>() {
                                @Override
                                protected Integer doInBackground(Void... params) {
                                    return PurchaseManager.resetPassword(account);
                                }

                                @Override
                                protected void onPostExecute(Integer result) {
                                    dismissProgress();
                                    // A result of 0 shows the reset confirmation, and its button
                                    // returns to the login page. Any other value is turned into
                                    // text by ErrorMessageResolver, which falls back to the
                                    // generic reset error.
                                    if (result.intValue() == 0) {
                                        showCustomAlert(getString(R.string.resetpw_suc), false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                alertDialog = null;
                                                switchToLoginPage();
                                            }
                                        }, getString(R.string.hang_tight));
                                    } else {
                                        String message = ErrorMessageResolver.getMessage(LoginActivity.this, result.intValue(),
                                                R.string.reset_unknow_error);
                                        AppUtils.showToast(LoginActivity.this, message);
                                    }
                                }
                            }.execute((Void[]) null);
                        }
                    }
                }
            }
        });

        if (AppConfig.phoneLoginEnabled) {
            TextView notice = (TextView) view.findViewById(R.id.forget_pwd_tv_tips);
            notice.setText(R.string.forget_password_message_tips);
            if (AppConfig.productType == ProductType.ChinaMobile || AppConfig.productType == ProductType.IPC || AppConfig.productType == ProductType.IPC_GZGD) {
                forgetAccountInput.setHint(R.string.smb_login_phone_number);
                forgetAccountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                forgetAccountInput.setHint(R.string.register_email_phone);
            }
        }
    }

    /**
     * Wires the SMB login panel. Unlike the standard panel, username and password live in activity
     * fields that text watchers keep up to date, and the login button reads those fields rather
     * than the views.
     */
    private void bindSmbLoginPanel(final View view) {
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");

        View resetpwView = view.findViewById(R.id.resetpw_view);
        if (!AppConfig.smbResetPasswordEnabled) {
            resetpwView.setVisibility(View.GONE);
        }

        // Defaults to off for SMB. When on, the saved SMB password is loaded and later written
        // into the field.
        autoLogin = preferenceStore.getBoolean("AutoLogin", false);
        Logger.debug("LoginActivity", "the autoLogin is = " + autoLogin);
        if (autoLogin) {
            password = preferenceStore.getString("com.closeli.cotcloud.aws.SmbLoginPassword", "");
        }

        if (!AppConfig.hideAutoLogin) {
            CheckBox cbAutoLogin = (CheckBox) view.findViewById(R.id.login_cb_auto_login);
            cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    autoLogin = arg1;
                    preferenceStore.putBoolean("AutoLogin", autoLogin).commit();
                }
            });
            cbAutoLogin.setVisibility(View.VISIBLE);
            cbAutoLogin.setChecked(autoLogin);
        }

        resetpwView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                switchToRegisterPage();
            }
        });

        // Starts as the saved SMB phone number. The loginWith prefill below replaces it through
        // the username watcher.
        username = preferenceStore.getString("SmbPhoneNumber", "");
        loginWith = preferenceStore.getString("com.closeli.cotcloud.aws.LoginWith", "");
        final Button loginButton = (Button) view.findViewById(R.id.btn_login);

        // Validates the field values, not the views: a missing phone number or password shows a
        // toast. Otherwise it starts loginWithCredentials.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    loginStateHandler.showNetworkError();
                } else {
                    StatsTracker.track(StatsEvent.CloudLogin, StatsStep.Step1);
                    AppUtils.hideKeyboard(LoginActivity.this, loginButton);
                    if (TextUtils.isEmpty(username)) {
                        AppUtils.showToast(LoginActivity.this, R.string.smb_login_phone_number_empty);
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        AppUtils.showToast(LoginActivity.this, R.string.smb_login_password_empty);
                        return;
                    }
                    loginWithCredentials(username, password);
                }
            }
        });

        final EditText passwordEditText = (EditText) view.findViewById(R.id.et_password);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.setSelectAllOnFocus(true);
        passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        if (!TextUtils.isEmpty(cloudToken) || !TextUtils.isEmpty(password)) {
            passwordEditText.setHint(R.string.unchanged);
        } else {
            passwordEditText.setHint(R.string.password);
        }
        // Each edit restores the normal hint and stores the trimmed text in password. Login then
        // needs both fields non-empty.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                passwordEditText.setHint(R.string.password);
                password = arg0.toString().trim();
                loginButton.setEnabled(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password));
            }
        });
        // Writing the saved password fires the watcher, which sets password to the trimmed text
        // and enables the button if username is already set.
        if (!TextUtils.isEmpty(password)) {
            passwordEditText.setText(password);
            passwordEditText.setSelection(password.length());
        }

        usernameInput = (EditText) view.findViewById(R.id.et_username);
        usernameInput.setSelection(usernameInput.getText().toString().length());
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                username = arg0.toString().trim();
                loginButton.setEnabled(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password));
            }
        });

        // Setting the text fires the username watcher, so username becomes loginWith. Example:
        // with SmbPhoneNumber "A" and loginWith "B", login uses "B". The cursor moves to the end
        // only when no password was prefilled.
        if (!TextUtils.isEmpty(loginWith)) {
            usernameInput.setText(loginWith);
            if (TextUtils.isEmpty(password)) {
                usernameInput.setSelection(loginWith.length());
            }
        }

        // The same drawable-identity toggle as the standard panel, without the token handling,
        // because this panel never uses a cloud token.
        final ImageView ivShowPassword = (ImageView) view.findViewById(R.id.login_iv_showpassword);
        final Drawable passwordVisibled = getResources().getDrawable(R.drawable.password_visible);
        final Drawable passwordInvisibled = getResources().getDrawable(R.drawable.password_invisible);
        ivShowPassword.setImageDrawable(passwordInvisibled);
        ivShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivShowPassword.getDrawable() == passwordVisibled) {
                    ivShowPassword.setImageDrawable(passwordInvisibled);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEditText.setTypeface(Typeface.DEFAULT);
                    passwordEditText.setSelection(passwordEditText.getText().length());
                } else {
                    ivShowPassword.setImageDrawable(passwordVisibled);
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordEditText.setTypeface(Typeface.DEFAULT);
                    passwordEditText.setSelection(passwordEditText.getText().length());
                }
            }
        });
    }

    /**
     * Wires the SMB password-retrieval panel. It asks AccountService to send the password for a
     * phone number, then locks the button through countdown message 2.
     */
    private void bindSmbGetPasswordPanel(View view) {
        view.findViewById(R.id.login_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToLoginPage();
            }
        });
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        String phoneNumber = preferenceStore.getString("SmbPhoneNumber", "");
        final EditText accountInput = (EditText) view.findViewById(R.id.et_account);
        // The text is set before the watcher is attached. The watcher uses sendPasswordButton,
        // which is assigned only a few lines later.
        accountInput.setText(phoneNumber);
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                sendPasswordButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString().trim()));
            }
        });
        sendPasswordButton = (Button) view.findViewById(R.id.btn_ok);
        sendPasswordButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString().trim()));
        sendPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    loginStateHandler.showNetworkError();
                } else {
                    AppUtils.hideKeyboard(LoginActivity.this, sendPasswordButton);
                    String account = accountInput.getText().toString().trim();
                    if (TextUtils.isEmpty(account)) {
                        AppUtils.showToast(LoginActivity.this, R.string.smb_login_phone_number_empty);
                    } else if (AccountService.getInstance().sendPassword(account, new SendPasswordListener() {

                        @Override
                        public void onResult(int responseCode) {
                            dismissProgress();

                            // On success the dialog appears and message 2 starts the 60-second
                            // lock on the send button. Each listed code selects its own message,
                            // and any other value gets the generic failure text.
                            if (responseCode == 0) {
                                showPasswordSentDialog();
                                countdownHandler.sendEmptyMessage(2);
                            } else if (responseCode == 30003) {
                                showAlertById(getResources().getString(R.string.hmm), R.string.smb_login_account_not_exist);
                            } else if (responseCode == 30006) {
                                showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_send_sms_failed);
                            } else {
                                showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_pwd_failed);
                            }
                        }
                    }) != null) {
                        showLoadingMessage(R.string.connecting_message);
                    }
                }
            }
        });
    }

    /**
     * Counters for the device-authorization view. They are reset to 60 by startResendCountdown and
     * startVerifyCountdown and decremented by messages 0 and 1.
     */
    int resendCountdown = 60;
    int verifyCountdown = 60;

    TextView resendCodeView;
    TextView deviceAuthCodeInput;
    Button deviceAuthVerifyButton;
    Button sendPasswordButton;

    /**
     * True while the device-authorization view is visible. It routes the back key to
     * hideDeviceAuth, and only while it is true do the resend and verify countdowns schedule their
     * next tick.
     */
    boolean inDeviceAuth = false;

    /**
     * Replaces the login UI with the device-authorization view for one account. Verifying the code
     * retries the SMB login with the same credentials, and the resend link starts locked behind a
     * 60-second countdown.
     */
    final void showDeviceAuth(final String username, final String password) {
        inDeviceAuth = true;
        // Drops any resend tick still pending from an earlier showing before the countdown
        // restarts at the end of this method.
        countdownHandler.removeMessages(0);
        findViewById(R.id.login_ll_root).setVisibility(View.GONE);
        findViewById(R.id.device_auth_ll_root).setVisibility(View.VISIBLE);
        findViewById(R.id.device_auth_tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeviceAuth();
            }
        });

        deviceAuthCodeInput = (EditText) findViewById(R.id.device_auth_et_check_code);
        deviceAuthCodeInput.setText("");
        // The verify button follows whether any code text is present; the verify countdown can
        // still override that.
        deviceAuthCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                deviceAuthVerifyButton.setEnabled(!TextUtils.isEmpty(deviceAuthCodeInput.getText().toString()));
            }
        });

        TextView deviceAuthPhone = (TextView) findViewById(R.id.device_auth_tv_phone_number);
        deviceAuthPhone.setText(username);

        deviceAuthVerifyButton = (Button) findViewById(R.id.device_auth_btn_verify);
        deviceAuthVerifyButton.setEnabled(false);
        deviceAuthVerifyButton.setText(getString(R.string.smb_login_verify_check_code));
        deviceAuthVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    loginStateHandler.showNetworkError();
                } else {
                    final String code = deviceAuthCodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_check_code_empty);
                    } else {
                        AppUtils.hideKeyboard(LoginActivity.this, resendCodeView);
                        showLoading(R.string.connecting_message, false);
                        // Checks the code for this device's id. On success it repeats
                        // loginWithCredentials. On failure it shows the matching message and locks
                        // the verify button for 60 seconds through startVerifyCountdown.
                        AccountService.getInstance().verifyCheckCode(username, DeviceManager.getDeviceId(LoginActivity.this), code, new AuthCodeListener() {
                            @Override
                            public void onResult(int responseCode) {
                                dismissProgress();

                                if (responseCode == 0) {
                                    loginWithCredentials(username, password);
                                } else {
                                    if (responseCode == 30008) {
                                        showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_checkcode_incorrect);
                                    } else if (responseCode == 30007) {
                                        showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_checkcode_overdue);
                                    } else {
                                        showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_auth_error);
                                    }
                                    startVerifyCountdown();
                                }
                            }
                        });
                    }
                }
            }
        });

        resendCodeView = (TextView) findViewById(R.id.device_auth_tv_resend_check_code);
        resendCodeView.setEnabled(false);
        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    loginStateHandler.showNetworkError();
                } else {
                    showLoading(R.string.connecting_message, false);
                    // Sends the code for the activity's username field, with the device id passed
                    // in both id positions. Success restarts the resend countdown, and other codes
                    // show their messages.
                    AccountService.getInstance().sendCheckCode(LoginActivity.this.username, DeviceManager.getDeviceId(LoginActivity.this),
                            DeviceManager.getDeviceId(LoginActivity.this), new SendCodeListener() {
                        @Override
                        public void onResult(int responseCode) {
                            dismissProgress();

                            if (responseCode == 0) {
                                startResendCountdown();
                            } else if (responseCode == 30003) {
                                showAlertById(getResources().getString(R.string.hmm), R.string.smb_login_account_not_exist);
                            } else if (responseCode == 30006) {
                                showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_send_sms_failed);
                            } else if (responseCode == 30011) {
                                showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_try_later);
                            } else if (responseCode == 30017) {
                                showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_already_authed);
                            } else {
                                showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_send_check_code_failed);
                            }
                        }
                    });
                }
            }
        });

        startResendCountdown();
    }

    /**
     * Clears the flag and removes both countdown message types, so no ticks keep running after the
     * view is hidden.
     */
    final void hideDeviceAuth() {
        inDeviceAuth = false;
        countdownHandler.removeMessages(0);
        countdownHandler.removeMessages(1);
        findViewById(R.id.login_ll_root).setVisibility(View.VISIBLE);
        findViewById(R.id.device_auth_ll_root).setVisibility(View.GONE);
    }

    /**
     * Disables the link and sends message 0 at once. The first tick shows 60, the one at about 59
     * seconds shows 1, and the tick after that re-enables the link.
     */
    final void startResendCountdown() {
        resendCodeView.setEnabled(false);
        resendCountdown = 60;
        countdownHandler.sendEmptyMessage(0);
    }

    /**
     * Same pattern for the verify button through message 1. The button comes back only if code
     * text is present when the count reaches 0.
     */
    final void startVerifyCountdown() {
        deviceAuthVerifyButton.setEnabled(false);
        verifyCountdown = 60;
        countdownHandler.sendEmptyMessage(1);
    }

    /**
     * Runs every one-second countdown and the keyboard layout change, keyed by msg.what: 0 resend
     * link, 1 verify button, 2 send-password button, 3 keyboard show or hide, 4 captcha control.
     * It is created with the activity, so messages are handled on the main thread.
     */
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (resendCountdown > 0) {
                    // Format example: with resendCountdown 42, the pattern "%s %s<label>%s"
                    // becomes "42 <u>label</u>", shown as the number followed by the underlined
                    // label.
                    resendCodeView.setText(Html.fromHtml(String
                            .format("%s %s" + getString(R.string.smb_login_resend_check_code) + "%s", resendCountdown, "<u>", "</u>")));
                    --resendCountdown;
                    // Scheduling stops when the auth view is hidden, which leaves the counter at
                    // its last value until startResendCountdown resets it.
                    if (inDeviceAuth) {
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    resendCodeView.setEnabled(true);
                    resendCodeView.setText(Html.fromHtml("<u>" + getString(R.string.smb_login_resend_check_code) + "</u>"));
                }
            } else if (msg.what == 1) {
                if (verifyCountdown > 0) {
                    deviceAuthVerifyButton.setText(Html.fromHtml(String
                            .format("%s %s" + getString(R.string.smb_login_verify_check_code) + "%s", verifyCountdown, "<u>", "</u>")));
                    --verifyCountdown;
                    if (inDeviceAuth) {
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    deviceAuthVerifyButton.setText(getString(R.string.smb_login_verify_check_code));
                    deviceAuthVerifyButton.setEnabled(!TextUtils.isEmpty(deviceAuthCodeInput.getText().toString()));
                }
            } else if (msg.what == 2) {
                // Unlike messages 0 and 1, this one reschedules unconditionally. At 0 it resets
                // the counter to 60 and re-enables the button.
                if (sendPasswordCountdown > 0) {
                    sendPasswordButton.setEnabled(false);
                    sendPasswordButton.setText(String.format("%s " + getString(R.string.smb_login_send_passwrod), sendPasswordCountdown));
                    --sendPasswordCountdown;
                    countdownHandler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    sendPasswordCountdown = 60;
                    sendPasswordButton.setText(getString(R.string.smb_login_send_passwrod));
                    sendPasswordButton.setEnabled(true);
                }
            } else if (msg.what == 3) {
                // Uses views from both the login and the register panel, so every view referenced
                // here must have been bound; that happens only when both panels exist for the
                // product type.
                if (msg.arg1 == 1) {
                    appLogo.setVisibility(View.VISIBLE);
                    registerPolicyView.setVisibility(View.GONE);
                    signupTipsLayout.setVisibility(View.VISIBLE);
                    newsletterLayout.setVisibility(AppConfig.newsletterSupported ? View.VISIBLE : View.GONE);
                    signupExperienceButton.setVisibility(AppConfig.experienceSupported && experienceEnabled ? View.VISIBLE : View.GONE);
                    loginExperienceButton.setVisibility(AppConfig.experienceSupported && experienceEnabled ? View.VISIBLE : View.GONE);
                } else {
                    appLogo.setVisibility(View.GONE);
                    registerPolicyView.setVisibility(View.GONE);
                    signupTipsLayout.setVisibility(View.GONE);
                    newsletterLayout.setVisibility(View.GONE);
                    signupExperienceButton.setVisibility(View.GONE);
                    loginExperienceButton.setVisibility(View.GONE);
                }
            } else if (msg.what == 4) {
                // At 0 the counter goes back to 60, which accountWatcher reads as idle. The
                // control is re-enabled only if the signup account field has text.
                if (captchaCountdown > 0) {
                    captchaLayout.setEnabled(false);
                    captchaTextView.setText(getString(R.string.smb_login_obtain_captcha) + " " + captchaCountdown + "s");
                    --captchaCountdown;
                    countdownHandler.sendEmptyMessageDelayed(msg.what, 1000);
                } else {
                    captchaCountdown = 60;
                    captchaLayout.setEnabled(!TextUtils.isEmpty(signupAccountInput.getText().toString()));
                    captchaTextView.setText(R.string.smb_login_obtain_captcha);
                }
            }
        }
    };

    /**
     * Receives the AccountService login result for the non-Hemu SMB type. Success saves the
     * credentials and then opens a cloud session through CloudService.login, using the encoded
     * account as the password.
     */
    private final CloudLoginListener cloudLoginCallback = new CloudLoginListener() {
        @Override
        public void onLoginResult(LoginResult result) {
            // The progress dialog stays open on success because CloudService.login continues under
            // it; it is dismissed here only on failure.
            if (result.getResponse().ret == 0) {
                saveCredentials(result);
                CloudService.login(LoginActivity.this, AccountService.getInstance().getAccount(), PasswordEncoder
                        .encode(AccountService.getInstance().getAccount()).toUpperCase(), "", "", new LoginSuccessCallback(LoginActivity.this));
            } else {
                if (result.getResponse().ret == 30009) {
                    showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_account_password_incorrect);
                } else if (result.getResponse().ret == 30008) {
                    showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_checkcode_incorrect);
                } else if (result.getResponse().ret == 30007) {
                    showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_checkcode_overdue);
                } else if (result.getResponse().ret == 30016) {
                    // This response code opens the device-not-authorized dialog, which carries the
                    // account and password so the login can resume after verification.
                    showDeviceNotAuthDialog(result.getAccount(), result.getPassword());
                } else if (result.getResponse().ret == 30003) {
                    showAlertById(getResources().getString(R.string.hmm), R.string.smb_login_account_not_exist);
                } else {
                    showAlertById(getResources().getString(R.string.uh_oh), R.string.smb_login_failed);
                }
                dismissProgress();
            }
        }

        // If a different phone number was saved before (compared ignoring case), that user's data
        // is cleared before the new account is written. An empty saved number clears nothing.
        private void saveCredentials(LoginResult result) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
            String currentPhoneNumber = preferenceStore.getString("SmbPhoneNumber", "");
            String currentUsername = preferenceStore.getString("com.closeli.cotcloud.aws.username", "");
            if (!TextUtils.isEmpty(currentPhoneNumber) && !currentPhoneNumber.equalsIgnoreCase(result.getAccount())) {
                AccountDatabase.clearUserData(getContentResolver(), currentUsername);
            }
            preferenceStore.putString("com.closeli.cotcloud.aws.SmbLoginPassword", result.getPassword())
                    .putString("SmbPhoneNumber", result.getAccount()).commit();
        }
    };

    /**
     * Handles the HemuPro login result. It closes the progress dialog first, fills HemuSession
     * from the returned JSON, saves credentials, and opens the main activity once a store is
     * known. A null result does nothing further.
     */
    private HemuLoginListener hemuLoginCallback = new HemuLoginListener() {
        @Override
        public void onLoginResult(HemuLoginResult result) {
            Logger.debug("IHemuSmbLoginCallback", "result is " + result);
            dismissProgress();
            if (null != result) {
                Ret_CourseInfo courseInfo = result.getCourseInfo();
                // Ends with the numeric ret value. Each error branch below puts its own message in
                // front of this text.
                String msgInfo = String.format(getString(R.string.error_code), courseInfo.ret + "");
                if (courseInfo.ret == 0) {
                    String data = courseInfo.sData;
                    try {
                        // Expects data to hold username, storeId, sessionid and a privList array
                        // of objects with code. If privList is missing, getJSONArray throws before
                        // any HemuSession setter runs.
                        JSONObject objCamera = new JSONObject(data);
                        JSONObject dataObj = objCamera.optJSONObject("data");
                        String userName = dataObj.optString("username");
                        String storeId = dataObj.optString("storeId");
                        String sessionId = dataObj.optString("sessionid");
                        HashSet<String> privileges = new HashSet<>();
                        JSONArray jsonArray = dataObj.getJSONArray("privList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String code = obj.optString("code");
                            privileges.add(code);
                        }

                        HemuSession.setStoreId(storeId);
                        HemuSession.setUserName(userName);
                        HemuSession.setDisplayName(userName);
                        HemuSession.setSessionId(sessionId);
                        HemuSession.setPrivileges(new HemuPrivileges(privileges));

                        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                        String currentUsername = preferenceStore.getString("com.closeli.cotcloud.aws.username", "");

                        preferenceStore.putString("com.closeli.cotcloud.aws.SmbLoginPassword", result.getPassword()).commit();

                        // When the user changes (compared ignoring case), the saved search history
                        // is cleared before the new username is stored.
                        if (!currentUsername.equalsIgnoreCase(userName)) {
                            PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").putString("SearchHistoryListContent", "")
                                    .putInt("SearchHistoryListNumber", 0).commit();
                            preferenceStore.putString("com.closeli.cotcloud.aws.username", userName).commit();
                        }

                        // Push registration and token storage happen only when the virtual user
                        // has both a unified id and a token.
                        JSONObject virtualUserObj = dataObj.optJSONObject("virtualUser");
                        if (virtualUserObj != null) {
                            String unifiedID = virtualUserObj.optString("unifiedId");
                            String cloudToken = virtualUserObj.optString("token");
                            if (!TextUtils.isEmpty(unifiedID) && !TextUtils.isEmpty(cloudToken)) {
                                UpnsManager.register(getApplicationContext(), unifiedID, null, true, cloudToken);
                                preferenceStore.putString("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
                                preferenceStore.putString("com.closeli.cotcloud.aws.unifiedID", unifiedID);
                                preferenceStore.commit();
                            }
                        }
                    } catch (JSONException e) {
                        Logger.debug("hemuSmbLoginCallback", "json_data error");
                    }

                    // The store code is not set in this method; it must already be held by
                    // HemuSession together with the store id, or an invalid-store message is shown
                    // instead.
                    if (!TextUtils.isEmpty(HemuSession.getStoreCode()) && !TextUtils.isEmpty(HemuSession.getStoreId())) {
                        Intent intent = new Intent(LoginActivity.this, DrawerMainActivity.class);
                        intent.putExtra("com.closeli.cotcloud.aws.HemuSmbStoreId", HemuSession.getStoreId());
                        intent.putExtra("com.closeli.cotcloud.aws.HemuSmbStoreName", HemuSession.getStoreName());
                        LoginActivity.this.startActivity(intent);
                        LoginActivity.this.finish();
                    } else {
                        showAlertById(getResources().getString(R.string.info_title), R.string.hemu_smb_error_user_storeid_invalid);
                    }
                } else {
                    // Each listed ret value selects its own message and returns. Any other
                    // non-zero value falls through to the generic account-or-password message.
                    if (courseInfo.ret == 5) {
                        msgInfo = getString(R.string.audio_talk_timeout) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45101) {
                        msgInfo = getString(R.string.hemu_smb_error_username_invalid) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45102) {
                        msgInfo = getString(R.string.hemu_smb_error_password_invalid) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45103) {
                        msgInfo = getString(R.string.hemu_smb_error_user_not_assign_role) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45104) {
                        msgInfo = getString(R.string.hemu_smb_error_user_role_invalid) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45105) {
                        msgInfo = getString(R.string.hemu_smb_error_user_not_exist) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45106) {
                        msgInfo = getString(R.string.hemu_smb_error_password_wrong) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45107) {
                        msgInfo = getString(R.string.hemu_smb_error_username_or_password) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45108) {
                        msgInfo = getString(R.string.hemu_smb_error_user_primkey_invalid) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45109) {
                        msgInfo = getString(R.string.hemu_smb_error_user_storeid_invalid) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45180) {
                        msgInfo = getString(R.string.hemu_smb_error_virtual_user_not_exist) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    if (courseInfo.ret == 45181) {
                        msgInfo = getString(R.string.hemu_smb_error_virtual_user_register_error) + msgInfo;
                        showAlert(getResources().getString(R.string.info_title), msgInfo);
                        return;
                    }

                    msgInfo = getString(R.string.smb_login_account_password_incorrect) + msgInfo;
                    showAlert(getResources().getString(R.string.info_title), msgInfo);
                }
            }
        }
    };


    /**
     * Receives actions from the code-based panels. It shows the loading dialog, then calls the
     * matching CloudService method with a callback bound to this activity.
     */
    final SmbLoginActionListener smbLoginActionListener = new SmbLoginActionListener() {
        @Override
        public void requestCode(String account, String captcha, String panelTag) {
            showLoadingMessage(R.string.connecting_message);
            // The panel tag decides the code type, compared ignoring case: "Register" requests
            // type 1 and any other tag requests type 2.
            if ("Register".equalsIgnoreCase(panelTag)) {
                CloudService.requestCode(account, captcha, 1, new LoginResultCallback(LoginActivity.this));
            } else {
                CloudService.requestCode(account, captcha, 2, new LoginResultCallback(LoginActivity.this));
            }
        }

        @Override
        public void register(String account, String password, String code) {
            showLoadingMessage(R.string.connecting_message);
            // Reads newsletterCheckBox, which is assigned only when the register panel was bound.
            CloudService.registerWithCode(account, password, code, newsletterCheckBox.isChecked() ? 1 : 0, new RegisterCallback(LoginActivity.this));
        }

        @Override
        public void resetPassword(String account, String password, String code) {
            showLoadingMessage(R.string.connecting_message);
            CloudService.resetPassword(account, password, code, new ResetCallback(LoginActivity.this));
        }
    };

    /**
     * Dismisses both shared dialogs before the window goes away, so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginStateHandler.register();
        loginStateHandler.refresh();
        IPCamApplication.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        loginStateHandler.unregister();
        IPCamApplication.getInstance().onActivityPaused(this);
    }

    /**
     * The verify fragment gets the first chance at every key. For back, the order is the auth
     * view, then the side menu, and otherwise the app exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (verifyFragment != null && verifyFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inDeviceAuth) {
                hideDeviceAuth();
            } else if (sideMenu != null && sideMenu.isShowing()) {
                sideMenu.hide();
            } else {
                // exit app
                IPCamApplication.onExit();
                CloudService.release();
                UpnsManager.stop();
                finish();
                // Ends the whole process after the application, cloud service and push manager
                // have been released and the activity finished.
                System.exit(0);
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Switch from different pages
     */
    public void switchToLoginPage() {
        // The login panel is page 0 on CloseliSMB and page 1 elsewhere, matching the order built
        // in initPagers.
        if (AppConfig.productType == ProductType.CloseliSMB) {
            pager.setCurrentItem(0, true);
            focusUsernameInput();
        } else {
            pager.setCurrentItem(1, true);
            focusUsernameInput();
        }
    }

    /**
     * Despite the name, this selects the password-recovery panel: page 1 on CloseliSMB and page 2
     * elsewhere.
     */
    public void switchToRegisterPage() {
        if (AppConfig.productType == ProductType.CloseliSMB) {
            pager.setCurrentItem(1, true);
        } else {
            pager.setCurrentItem(2, true);
        }
    }

    public void goToFirstPage() {
        // The event name is spelled per analytics provider; providers other than the two compared
        // here log nothing.
        if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
            ActivityTracker.logEvent("1st registration screen");
        } else if (AppConfig.productType.getAnalyticsProvider().equals("Umeng")) {
            ActivityTracker.logEvent("1st_registration_screen");
        }
        pager.setCurrentItem(0, true);
        // Focuses the et_account field of page 0; nothing happens if that panel has no such field.
        focusAccountInput(panels.get(0));
    }

    private void focusUsernameInput() {
        usernameInput.requestFocus();
        usernameInput.setSelection(usernameInput.getText().length());
    }

    private void focusAccountInput(View view) {
        EditText accountInput = (EditText) view.findViewById(R.id.et_account);
        if (accountInput != null) {
            accountInput.requestFocus();
            accountInput.setSelection(accountInput.getText().length());
        }
    }


    /**
     * Swallows the search key so it cannot affect the progress dialog; all other keys get default
     * handling.
     */
    final DialogInterface.OnKeyListener progressKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }

            return false;
        }
    };

    /**
     * A non-empty token is sent with an empty password; otherwise the password is sent. The
     * account is mirrored into the forgot-password field and saved as loginWith before the result
     * arrives, so the forgot-password panel must already be bound.
     */
    public void loginWithAccount(String account, String password, String cloudToken) {
        showLoadingWithListener(R.string.loggin_in, false, progressKeyListener);
        if (!TextUtils.isEmpty(cloudToken)) {
            CloudService.login(this, account, "", cloudToken, "", new LoginSuccessCallback(this));
        } else {
            CloudService.login(this, account, password, "", "", new LoginSuccessCallback(this));
        }
        forgetAccountInput.setText(account);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        preferenceStore.putString("com.closeli.cotcloud.aws.LoginWith", account).commit();

    }


    /**
     * HemuPro logins go to hemuLoginCallback and the other SMB type goes to cloudLoginCallback
     * with this device's id. The username is saved as loginWith either way.
     */
    final void loginWithCredentials(String username, String password) {
        showLoadingWithListener(R.string.loggin_in, false, progressKeyListener);
        if (AppConfig.productType == ProductType.HemuPro) {
            AccountService.getInstance().hemuLogin(username, password, hemuLoginCallback);
        } else {
            AccountService.getInstance().login(username, password, DeviceManager.getDeviceId(this), cloudLoginCallback);
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        preferenceStore.putString("com.closeli.cotcloud.aws.LoginWith", username).commit();
    }

    /**
     * Writes the account after a successful login. When the username changes (compared ignoring
     * case), cached data, password policy, push state and per-user config markers are reset first.
     * Password storage depends on whether this login used a token.
     */
    void saveAccountInfo(AccountBean accountInfo) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this, "GeneralInfo");
        if (!accountInfo.getUsername().equalsIgnoreCase(preferenceStore.getString("com.closeli.cotcloud.aws.username", ""))) {
            CacheCleaner.clear(this);
            PasswordPolicy.reset(this);
            UpnsManager.release();
            preferenceStore.putLong("com.closeli.cotcloud.aws.ConfigFileItemId", -100L);
            preferenceStore.putLong("com.closeli.cotcloud.aws.ConfigFileVersion", 1L);
            preferenceStore.putBoolean("com.closeli.cotcloud.aws.FirstLaunch", true);
            preferenceStore.putString("com.closeli.cotcloud.aws.StorageDestination", "");
            preferenceStore.putBoolean("com.closeli.cotcloud.aws.RecvNotification", true);
        }
        // When storage is not user-selectable, the destination is forced after any reset above, so
        // it is never left empty.
        if (!AppConfig.storageSelectable) {
            preferenceStore.putString("com.closeli.cotcloud.aws.StorageDestination", "ArcSoftCloud");
        }
        // Secrets are only updated for password logins. Example: with alwaysSavePassword false, a
        // short token present and savePasswordWithToken false, the token is saved and the password
        // removed. The next auto-login then relies on the cloud token written below.
        if (TextUtils.isEmpty(cloudToken)) {
            if (AppConfig.alwaysSavePassword) {
                preferenceStore.putString("com.closeli.cotcloud.aws.password", accountInfo.getPassword());
                preferenceStore.putString("com.closeli.cotcloud.aws.shorttoken", accountInfo.getShortToken());
            } else {
                if (!TextUtils.isEmpty(accountInfo.getShortToken())) {
                    preferenceStore.putString("com.closeli.cotcloud.aws.shorttoken", accountInfo.getShortToken());
                    if (AppConfig.savePasswordWithToken && !TextUtils.isEmpty(accountInfo.getPassword())) {
                        preferenceStore.putString("com.closeli.cotcloud.aws.password", accountInfo.getPassword());
                    } else {
                        preferenceStore.remove("com.closeli.cotcloud.aws.password");
                    }
                } else if (AppConfig.productType != ProductType.CloseliSMB) {
                    preferenceStore.remove("com.closeli.cotcloud.aws.shorttoken");
                    preferenceStore.putString("com.closeli.cotcloud.aws.password", accountInfo.getPassword());
                }
            }
        }
        // Identity fields and the cloud token are written on every call, and all edits are
        // committed together.
        preferenceStore.putString("com.closeli.cotcloud.aws.username", accountInfo.getUsername());
        preferenceStore.putString("SmbPhoneNumber", accountInfo.getPhoneNumber());
        preferenceStore.putString("com.closeli.cotcloud.aws.cloudtoken", accountInfo.getCloudToken());
        preferenceStore.putString("com.closeli.cotcloud.aws.unifiedID", accountInfo.getUnifiedId());
        preferenceStore.putInt("SubscribeNewsletters", accountInfo.getSubscribeNewsletters());
        preferenceStore.putString("VipNumber", accountInfo.getVipNumber());
        preferenceStore.commit();
        Logger.info("LoginActivity",
                "saveSharedPreferences editor isTokenEmpty?=" + TextUtils.isEmpty(accountInfo.getCloudToken()));
    }

    /**
     * Copies the source, start result and event start time extras from the launching intent, with
     * defaults of null, 0 and -1. It then starts the guide activity or the phone or tablet main
     * activity and finishes this one.
     */
    final void openMainScreen() {
        Intent srcintent = getIntent();
        String ideaFrom = srcintent.getStringExtra("com.closeli.cotcloud.aws.src");
        int result = srcintent.getIntExtra("com.closeli.cotcloud.aws.startresult", 0);
        long connect_start_time = srcintent.getLongExtra("com.closeli.cotcloud.aws.EventStartTime", -1);
        Intent intent = new Intent();
        intent.putExtra("com.closeli.cotcloud.aws.src", ideaFrom);
        intent.putExtra("com.closeli.cotcloud.aws.startresult", result);
        intent.putExtra("com.closeli.cotcloud.aws.EventStartTime", connect_start_time);
        if (AppConfig.productType == ProductType.ChangXing && CloudService.needsGuide()) {
            try {
                // The guide activity class is resolved by name at runtime, and the guide helper
                // starts only if the lookup succeeds.
                Class<?> launchActivity = Class.forName("com.closeli.changxing.ChangXingLeaderActivity");
                intent.setClass(this, launchActivity);
                ChangXingHelper.getInstance().start();
            } catch (ClassNotFoundException e) {
                Logger.debug("LoginActivity", "ClassNotFoundException ChangXingLeaderActivity");
            }
        } else {
            Class<?> launchActivity = AppUtils.isPhone(this) ? DrawerMainActivity.class
                    : com.arcsoft.ipcameratablet.DrawerMainActivity.class;
            intent.setClass(this, launchActivity);
        }
        startActivity(intent);
        finish();
    }

    /**
     * These three helpers pass an empty title, and all share showProgressDialog's single dialog.
     */
    public void showLoadingMessage(int messageId) {
        showProgressDialog("", getString(messageId), false, null);
    }

    public void showLoading(int messageId, boolean cancelable) {
        showProgressDialog("", getString(messageId), cancelable, null);
    }

    public void showLoadingWithListener(int messageId, boolean cancelable, DialogInterface.OnKeyListener listener) {
        showProgressDialog("", getString(messageId), cancelable, listener);
    }

    private final DialogInterface.OnKeyListener defaultKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            return false;
        }
    };

    /**
     * The first call creates an indeterminate dialog. Later calls reuse it and change only the
     * cancelable flag and message; the title passed later is ignored. A null listener falls back
     * to the search-key filter.
     */
    public void showProgressDialog(String title, String message, boolean cancelable, DialogInterface.OnKeyListener listener) {
        if (listener == null) {
            listener = defaultKeyListener;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        } else {
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
        }
        progressDialog.setOnKeyListener(listener);
        progressDialog.show();
    }

    /**
     * Only hides the dialog; the instance is kept, so the next show reuses it.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showAlertById(String title, int messageId) {
        showAlertDialog(title, getString(messageId), true, null);
    }

    public void showAlert(String title, String message) {
        showAlertDialog(title, message, true, null);
    }

    /**
     * Used when no listener is given. Setting alertDialog to null makes the next alert build a new
     * dialog with the new title.
     */
    private final DialogInterface.OnClickListener defaultClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            alertDialog = null;
        }
    };

    /**
     * Reuses an open alert by replacing its button, cancelable flag and message. A reused dialog
     * keeps the title it was built with.
     */
    public void showAlertDialog(String title, String message, boolean cancelable, DialogInterface.OnClickListener clickListener) {
        if (clickListener == null) {
            clickListener = defaultClickListener;
        }
        if (alertDialog == null) {
            alertDialog = DialogBuilder.newBuilder(this).setTitle(title)
                    .setPositiveButton(getResources().getString(R.string.btn_ok), clickListener).create();
        } else {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btn_ok), clickListener);
        }
        alertDialog.setCancelable(cancelable);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * Replaces any current alert. Confirming sends a verification code for this device and, on
     * success, opens the device-authorization view with the same credentials. Other codes show
     * their messages.
     */
    final void showDeviceNotAuthDialog(final String username, final String password) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.smb_login_device_not_auth))
                .setMessage(R.string.smb_login_device_not_authorized).setCancelable(true)
                .setPositiveButton(getString(R.string.smb_login_auth_device), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                        AppUtils.hideKeyboard(LoginActivity.this, resendCodeView);
                        showLoadingWithListener(R.string.connecting_message, false, null);
                        AccountService.getInstance().sendCheckCode(username, DeviceManager.getDeviceId(LoginActivity.this),
                                DeviceManager.getDeviceId(LoginActivity.this), new SendCodeListener() {
                            @Override
                            public void onResult(int responseCode) {
                                dismissProgress();

                                if (responseCode == 0) {
                                    showDeviceAuth(username, password);
                                } else if (responseCode == 30003) {
                                    showAlertById(getResources().getString(R.string.hmm), R.string.smb_login_account_not_exist);
                                } else if (responseCode == 30006) {
                                    showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_send_sms_failed);
                                } else if (responseCode == 30011) {
                                    showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_try_later);
                                } else if (responseCode == 30017) {
                                    showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_already_authed);
                                } else {
                                    showAlertById(getResources().getString(R.string.info_title), R.string.smb_login_send_check_code_failed);
                                }
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                    }
                }).create();

        alertDialog.show();
    }

    /**
     * Replaces any current alert with the password-sent notice; its button clears alertDialog.
     */
    final void showPasswordSentDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = DialogBuilder.newBuilder(this).setTitle(R.string.info_title).setMessage(R.string.smb_login_send_password_success)
                .setCancelable(true).setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                    }
                }).create();

        alertDialog.show();
    }

    /**
     * The current alert is always dismissed and cleared first, so the null check below always
     * passes and a new dialog with this title is built.
     */
    private void showCustomAlert(String content, boolean cancelable, DialogInterface.OnClickListener clickListener, String title) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (clickListener == null) {
            clickListener = defaultClickListener;
        }
        if (alertDialog == null) {
            alertDialog = DialogBuilder.newBuilder(this).setTitle(title)
                    .setPositiveButton(getResources().getString(R.string.btn_ok), clickListener).create();
        }
        alertDialog.setCancelable(cancelable);
        alertDialog.setMessage(content);
        alertDialog.show();
    }

    /**
     * Replaces any current alert. Activate sends an activation email for username; on success it
     * shows the verify fragment, whose finish logs in with the bundled credentials and an empty
     * token.
     */
    final void showActivateAccountDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.hmm))
                .setMessage(R.string.remind_active_account).setCancelable(true)
                .setPositiveButton(getString(R.string.activate_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                        showLoadingWithListener(R.string.sending_email, false, progressKeyListener);
                        CloudService.sendActivationEmail(username, new ActivateListener() {

                            @Override
                            public void onResult(int code) {
                                dismissProgress();
                                if (code == 0) {
                                    Bundle data = new Bundle();
                                    data.putString("com.closeli.cotcloud.aws.username", username);
                                    data.putString("com.closeli.cotcloud.aws.password", password);
                                    verifyFragment = new VerifyFragment(new VerifyFragmentFinishListener() {
                                        @Override
                                        public void onFinish(int type, int result, Bundle data) {
                                            loginWithAccount(data.getString("com.closeli.cotcloud.aws.username"),
                                                    data.getString("com.closeli.cotcloud.aws.password"), "");
                                        }
                                    }, LoginActivity.this);
                                    verifyFragment.setArguments(data);
                                    verifyFragment.show(R.id.loginpanel_login_container);
                                } else if (code == 11226) {
                                    showAlertById(getResources().getString(R.string.info_title), R.string.user_activate);
                                } else {
                                    showAlertById(getResources().getString(R.string.signup_failed), R.string.send_email_failed);
                                }
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                    }
                }).create();

        alertDialog.show();
    }

    /**
     * Held only in a local variable, apart from alertDialog, so other alerts neither replace nor
     * dismiss it. It is not cancelable and closes only through its button.
     */
    private void showRegisterSuccessDialog(String title, String message) {
        AlertDialog dialog = DialogBuilder.newBuilder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
