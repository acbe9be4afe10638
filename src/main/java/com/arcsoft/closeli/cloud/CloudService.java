package com.arcsoft.closeli.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's session with the camera cloud: sign-in (password or saved token), sign-out, account
 * registration and recovery, and the account's configuration file. Calls run one after another
 * on a worker thread, so a call made while a sign-in is under way runs after it; results reach
 * their callbacks on the main thread. Result codes are the cloud's (0 success, see
 * ErrorMessageResolver), or ERROR_FAILED / ERROR_NOT_SIGNED_IN from this client.
 */
public class CloudService {
    private static final String TAG = "CloudService";

    /** loginState values. */
    public static final int STATE_SIGNED_OUT = 0;
    public static final int STATE_SIGNED_IN = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_SIGNING_IN = 3;

    /** Client-side result codes. */
    public static final int ERROR_FAILED = -1;
    public static final int ERROR_NOT_SIGNED_IN = -2;

    /** The cloud keeps one device configuration file per account, under this name. */
    public static final String CONFIG_FILE = "devices.xml";

    private static final String PREFS = "GeneralInfo";

    /** Where the session stands: STATE_SIGNED_OUT, STATE_SIGNED_IN, STATE_FAILED or STATE_SIGNING_IN. */
    public static volatile int loginState = STATE_SIGNED_OUT;
    /** The account signed in with (or being signed in with). */
    public static volatile String username;
    public static volatile String password;
    public static volatile String unifiedId;
    /** The account data the cloud sent at sign-in (JSON text, see AccountBean). */
    public static volatile String accountData;

    private static volatile String token;
    private static Context appContext;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "CloudService");
            thread.setDaemon(true);
            return thread;
        }
    });

    private CloudService() {
    }

    /**
     * Signs in with a saved token when one is given, else with the password. Returns false, and
     * calls nothing back, when there is nothing to sign in with; else true, and the callback (if
     * any) gets the result. A saved token the cloud no longer takes also sends
     * com.closeli.cotcloud.aws.InvalidToken.
     */
    public static boolean login(Context context, final String user, final String pass, final String cloudToken,
            final String unified, final CloudCallback callback) {
        remember(context);
        final boolean withToken = !TextUtils.isEmpty(cloudToken);
        if (TextUtils.isEmpty(user) && !withToken || !withToken && TextUtils.isEmpty(pass)) {
            return false;
        }
        username = user;
        password = pass;
        unifiedId = unified;
        loginState = STATE_SIGNING_IN;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int code = withToken ? LeCam.loginWithToken(user, cloudToken) : LeCam.login(user, pass);
                AccountBean account = null;
                if (code == LeCam.OK) {
                    token = withToken ? cloudToken : LeCam.getAccount(user).token;
                    accountData = LeCam.getAccountData(token);
                    account = new AccountBean(accountData, pass);
                    username = account.getUsername();
                    unifiedId = account.getUnifiedId();
                    loginState = STATE_SIGNED_IN;
                } else {
                    token = null;
                    loginState = STATE_FAILED;
                    if (withToken && code == LeCam.ERR_TOKEN_INVALID) {
                        sendInvalidToken();
                    }
                }
                Logger.info(TAG, "login " + user + (withToken ? " with token" : "") + " -> " + code);
                deliver(callback, code, account);
            }
        });
        return true;
    }

    public static boolean isLoggedIn() {
        return loginState == STATE_SIGNED_IN && token != null;
    }

    /** The session token, or null when signed out. */
    public static String getToken() {
        return token;
    }

    /**
     * Takes the saved account and token from the preferences, for work done without a screen and
     * for the main screen's sign-in after a restart.
     */
    public static void loadToken(Context context) {
        remember(context);
        PreferenceStore ps = PreferenceStore.getInstance(context, PREFS);
        String saved = ps.getString("com.closeli.cotcloud.aws.cloudtoken", "");
        if (!TextUtils.isEmpty(saved)) {
            token = saved;
            username = ps.getString("com.closeli.cotcloud.aws.username", "");
            unifiedId = ps.getString("com.closeli.cotcloud.aws.unifiedID", "");
        }
    }

    /** Whether the app may sign in by itself: auto login is on and a token or password is saved. */
    public static boolean isAutoLoginEnabled() {
        Context context = context();
        if (context == null) {
            return false;
        }
        PreferenceStore ps = PreferenceStore.getInstance(context, PREFS);
        if (!ps.getBoolean("AutoLogin", true)
                || TextUtils.isEmpty(ps.getString("com.closeli.cotcloud.aws.username", ""))) {
            return false;
        }
        return !TextUtils.isEmpty(ps.getString("com.closeli.cotcloud.aws.cloudtoken", ""))
                || !TextUtils.isEmpty(ps.getString("com.closeli.cotcloud.aws.password", ""));
    }

    /** Whether the signed-in account is a VIP account (it has a VIP number). */
    public static boolean isVip() {
        return isLoggedIn() && !TextUtils.isEmpty(new AccountBean(accountData, null).getVipNumber());
    }

    /** Whether the signed-in account still has to bind a phone number (the guided first steps). */
    public static boolean needsGuide() {
        return isLoggedIn() && TextUtils.isEmpty(new AccountBean(accountData, null).getPhoneNumber());
    }

    /** The name the account shows: its display name, else its user name. */
    public static String getDisplayName() {
        try {
            if (!TextUtils.isEmpty(accountData) && accountData.trim().startsWith("{")) {
                String name = new JSONObject(accountData).optString("displayName", "");
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "bad account data: " + e);
        }
        return username == null ? "" : username;
    }

    /**
     * Ends the session here, and at the cloud unless the phone keeps its token, then sends
     * com.closeli.cotcloud.aws.logoutcompleted.
     */
    public static void logout() {
        final String oldToken = token;
        Context saved = context();
        // The app's exit keeps the saved token for the next start's sign-in: the cloud session
        // then stays. Sign-out and a changed password forget the token first.
        final boolean kept = saved != null && oldToken != null && oldToken.equals(PreferenceStore
                .getInstance(saved, PREFS).getString("com.closeli.cotcloud.aws.cloudtoken", ""));
        clearSession();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String current = oldToken;
                boolean keep = kept;
                if (current == null && token != null) {
                    // A sign-in that was under way when the session ended has finished since: end it too.
                    current = token;
                    Context ctx = context();
                    keep = ctx != null && current.equals(PreferenceStore.getInstance(ctx, PREFS)
                            .getString("com.closeli.cotcloud.aws.cloudtoken", ""));
                    clearSession();
                }
                if (current != null && !keep) {
                    LeCam.logout(current);
                }
                Logger.info(TAG, "logout");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = context();
                        if (context != null) {
                            context.sendBroadcast(new Intent("com.closeli.cotcloud.aws.logoutcompleted"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Forgets the session in memory when the app exits; the cloud session and the saved token
     * stay, so the next start can sign in again with them.
     */
    public static void release() {
        clearSession();
    }

    private static void clearSession() {
        token = null;
        loginState = STATE_SIGNED_OUT;
        username = null;
        password = null;
        unifiedId = null;
        accountData = null;
    }

    /**
     * Called by the clients when the cloud rejects the session token (for example after the
     * password was changed elsewhere): the session ends and com.closeli.cotcloud.aws.InvalidToken
     * is sent once.
     */
    public static void onTokenRejected(String rejected) {
        if (rejected == null || !rejected.equals(token)) {
            return;
        }
        clearSession();
        sendInvalidToken();
    }

    private static void sendInvalidToken() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = context();
                if (context != null) {
                    context.sendBroadcast(new Intent("com.closeli.cotcloud.aws.InvalidToken"));
                }
            }
        });
    }

    /** Registers an account by e-mail; it must be activated before it can sign in. */
    public static void register(final String account, final String pass, final int newsletter,
            final CloudCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, LeCam.register(account, pass, newsletter), new AccountBean(account, pass));
            }
        });
    }

    /** Registers an account by phone number with the code sent to it. */
    public static void registerWithCode(final String account, final String pass, final String code,
            final int newsletter, final CloudCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, LeCam.registerWithCode(account, pass, code, newsletter), new AccountBean(account, pass));
            }
        });
    }

    /**
     * Asks the cloud to send a verification code: type 1 to register, 2 to reset the password.
     * The captcha, when the screen shows one, is the text the user typed from it.
     */
    public static void requestCode(final String account, final String captcha, final int type,
            final CloudCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "requestCode " + account + " type " + type + (captcha == null ? "" : " with captcha"));
                deliver(callback, LeCam.requestCode(account, type), new AccountBean(account, null));
            }
        });
    }

    /** Checks a verification code sent by requestCode for the same type. */
    public static void verifyCode(final String account, final String code, final int type,
            final CloudCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, LeCam.verifyCode(account, code, type), new AccountBean(account, null));
            }
        });
    }

    /** Sets a new password with the code sent by requestCode(account, null, 2, ...). */
    public static void resetPassword(final String account, final String pass, final String code,
            final CloudCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, LeCam.resetPassword(account, pass, code), new AccountBean(account, pass));
            }
        });
    }

    /** Sends the account's activation mail again. */
    public static void sendActivationEmail(final String account, final ActivateListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final int code = LeCam.sendActivationEmail(account);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(code);
                        }
                    }
                });
            }
        });
    }

    /** Sends the user's feedback, of the chosen type, to the cloud. */
    public static void sendFeedback(final String type, final String text, final CloudCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String current = token;
                int code = current == null ? ERROR_NOT_SIGNED_IN : LeCam.sendFeedback(current, type, text);
                if (code == LeCam.ERR_TOKEN_INVALID) {
                    onTokenRejected(current);
                }
                deliver(callback, code, null);
            }
        });
    }

    /** Uploads the device configuration file at this path; the cloud keeps it as CONFIG_FILE. */
    public static void uploadFile(final String path, final UploadCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final int code = upload(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onUploadComplete(code);
                        }
                    }
                });
            }
        });
    }

    private static int upload(String path) {
        String current = token;
        if (current == null) {
            return ERROR_NOT_SIGNED_IN;
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                int code = LeCam.uploadFile(current, CONFIG_FILE, out.toByteArray());
                if (code == LeCam.ERR_TOKEN_INVALID) {
                    onTokenRejected(current);
                }
                return code;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, "upload " + path + ": " + e);
            return ERROR_FAILED;
        }
    }

    /** Downloads a file of the account into the folder dir (created when missing). */
    public static void downloadFile(Context context, final String dir, final String name,
            final DownloadCallback callback) {
        remember(context);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final int code = download(dir, name);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(code);
                        }
                    }
                });
            }
        });
    }

    private static int download(String dir, String name) {
        String current = token;
        if (current == null) {
            return ERROR_NOT_SIGNED_IN;
        }
        byte[] data = LeCam.downloadFile(current, name);
        if (data == null) {
            return LeCam.getAccountByToken(current) == null ? LeCam.ERR_TOKEN_INVALID : LeCam.ERR_FILE_NOT_FOUND;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return ERROR_FAILED;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            Logger.error(TAG, "download " + name + ": " + e);
            return ERROR_FAILED;
        }
    }

    private static void deliver(final CloudCallback callback, final int code, final AccountBean account) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, account);
            }
        });
    }

    private static synchronized void remember(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    private static synchronized Context context() {
        return appContext != null ? appContext : IPCamApplication.getContext();
    }
}
