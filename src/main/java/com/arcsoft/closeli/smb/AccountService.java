package com.arcsoft.closeli.smb;

import android.os.Handler;
import android.os.Looper;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.account.PasswordChangeCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.common.crypto.PasswordEncoder;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Ret_CourseInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Account calls of the business products: phone-number login from an authorised phone (with the
 * check code that authorises a new phone), the password by SMS, store login and password change.
 * Calls run on a worker thread; listeners are called on the main thread.
 */
public class AccountService {
    private static final String TAG = "AccountService";
    private static final AccountService instance = new AccountService();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile String account;

    private AccountService() {
    }

    public static AccountService getInstance() {
        return instance;
    }

    /** The account of the last successful phone-number login, or null. */
    public String getAccount() {
        return account;
    }

    /** Phone-number login from the phone with this device id. */
    public void login(final String user, final String password, final String deviceId, final CloudLoginListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int code = LeCam.smbLogin(user, password, deviceId);
                if (code == LeCam.OK) {
                    account = user;
                }
                Logger.info(TAG, "login " + user + " -> " + code);
                final LoginResult result = new LoginResult(new Ret_CourseInfo(code, null), user, password);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginResult(result);
                    }
                });
            }
        });
    }

    /** Store login; the password travels encoded. */
    public void hemuLogin(final String user, final String password, final HemuLoginListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String encoded = PasswordEncoder.encode(password);
                final HemuLoginResult result = new HemuLoginResult(LeCam.hemuLogin(user, encoded), encoded);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginResult(result);
                    }
                });
            }
        });
    }

    /** Has the cloud send the account's password by SMS; returns the pending request. */
    public Future<?> sendPassword(final String user, final SendPasswordListener listener) {
        return worker.submit(new Runnable() {
            @Override
            public void run() {
                final int code = LeCam.sendPassword(user);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(code);
                    }
                });
            }
        });
    }

    /** Has the cloud send a check code that authorises the phone with this device id. */
    public void sendCheckCode(final String user, final String deviceId, final String deviceName,
            final SendCodeListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final int code = LeCam.sendCheckCode(user, deviceId);
                Logger.info(TAG, "check code for " + user + " on " + deviceName + " -> " + code);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(code);
                    }
                });
            }
        });
    }

    /** Authorises the phone with this device id with the check code sent to the account. */
    public void verifyCheckCode(final String user, final String deviceId, final String checkCode,
            final AuthCodeListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final int code = LeCam.verifyCheckCode(user, deviceId, checkCode);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(code);
                    }
                });
            }
        });
    }

    /** Changes the signed-in account's password. */
    public void changePassword(final String oldPassword, final String newPassword, final PasswordChangeCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String token = CloudService.getToken();
                final int code = LeCam.changePassword(token, oldPassword, newPassword);
                if (code == LeCam.ERR_TOKEN_INVALID) {
                    CloudService.onTokenRejected(token);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(code);
                    }
                });
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
