package com.arcsoft.closeli.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.FaceInfo;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.esd.DeviceInfo;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.Profile;
import com.arcsoft.esd.Ret_GetLBSStatusList;
import com.arcsoft.esd.Ret_ShareDevice;
import com.arcsoft.homelink.entity.RecordVideoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The cloud's web channel of the signed-in session: messages to cameras relayed by the cloud
 * (settings, power, plan state), the account's device list, password changes and resets, shares
 * and location rules. send() works on a worker thread and answers on the main thread; the other
 * calls block and are made off the main thread. Results are the cloud's codes (0 success).
 */
public class PurchaseManager {
    private static final String TAG = "PurchaseManager";

    /** The name the cloud storage goes by, as the device of its recording index. */
    public static final String CLOUD_STORAGE = "ArcSoftCloud";

    /** The cloud could not be reached. */
    public static final int ERROR_NETWORK = -3;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private static LinkedHashMap<String, DeviceInfo> devices;

    private PurchaseManager() {
    }

    /** Sends a setting (command 1793) to a camera: key is the setting id. */
    public static void send(String srcId, int key, Object value, PurchaseCallback callback) {
        send(srcId, LeCam.CMD_SETTING, key, value, callback);
    }

    /**
     * Sends a command to a camera through the cloud. The callback, if any, gets the answer on the
     * main thread, with the data the camera sent back or, when it sent none (a refusal), the value
     * that was sent.
     */
    public static void send(final String srcId, final int type, final int key, final Object value,
            final PurchaseCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String token = CloudService.getToken();
                final LeCam.Reply reply = LeCam.sendMessage(token, srcId, type, key, XmppClient.toWire(value));
                checkToken(token, reply.result);
                Logger.debug(TAG, "send " + type + "/" + key + " to " + srcId + " -> " + reply.result);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(srcId, type, key, reply.data != null ? reply.data : value, reply.result);
                        }
                    });
                }
            }
        });
    }

    /**
     * The cameras of the signed-in account, keyed by src id; with refresh false the list read last
     * is reused when there is one. Null when the cloud refuses the session.
     */
    public static LinkedHashMap<String, DeviceInfo> getDeviceList(boolean refresh) {
        synchronized (PurchaseManager.class) {
            if (!refresh && devices != null) {
                return new LinkedHashMap<String, DeviceInfo>(devices);
            }
        }
        String token = CloudService.getToken();
        LinkedHashMap<String, DeviceInfo> list = LeCam.getDeviceList(token);
        if (list == null) {
            CloudService.onTokenRejected(token);
            return null;
        }
        synchronized (PurchaseManager.class) {
            devices = list;
        }
        return new LinkedHashMap<String, DeviceInfo>(list);
    }

    /** A camera's profile as the cloud holds it, or null when the cloud refuses. */
    public static Profile getProfile(String srcId) {
        String token = CloudService.getToken();
        Profile profile = LeCam.getProfile(token, srcId);
        if (profile == null && LeCam.getAccountByToken(token) == null) {
            CloudService.onTokenRejected(token);
        }
        return profile;
    }

    /**
     * The recorded clips of a camera in the cloud's recording index, or null when the cloud refuses;
     * for the cloud storage (CLOUD_STORAGE, the favorites' source) the clips of every camera of
     * the account, numbered in one run.
     */
    public static List<RecordVideoInfo> getRecordings(String srcId) {
        if (CLOUD_STORAGE.equals(srcId)) {
            LinkedHashMap<String, DeviceInfo> list = getDeviceList(true);
            if (list == null) {
                return null;
            }
            List<RecordVideoInfo> all = new ArrayList<RecordVideoInfo>();
            for (String id : list.keySet()) {
                List<RecordVideoInfo> clips = getRecordings(id);
                for (int i = 0; clips != null && i < clips.size(); i++) {
                    clips.get(i).setItemId(all.size() + 1);
                    all.add(clips.get(i));
                }
            }
            return all;
        }
        String token = CloudService.getToken();
        List<LeCam.Recording> recordings = LeCam.getRecordings(token, srcId);
        LeCam.Camera camera = LeCam.getCamera(srcId);
        if (recordings == null || camera == null) {
            if (LeCam.getAccountByToken(token) == null) {
                CloudService.onTokenRejected(token);
            }
            return null;
        }
        List<RecordVideoInfo> list = new ArrayList<RecordVideoInfo>();
        for (int i = 0; i < recordings.size(); i++) {
            LeCam.Recording recording = recordings.get(i);
            RecordVideoInfo info = new RecordVideoInfo();
            info.setItemId(i + 1);
            info.setSrcId(camera.srcId);
            info.setMacId(camera.mac);
            info.setType(RecordVideoInfo.TYPE_VIDEO);
            info.setTitle(recording.id);
            info.setUrl(recording.url);
            info.setServer(recording.server);
            info.setStatus(RecordVideoInfo.STATUS_COMPLETE);
            info.setStartTime(recording.start);
            info.setEndTime(recording.end);
            list.add(info);
        }
        return list;
    }

    /** The faces a camera's face recognition knows, with where they record and alert; or null. */
    public static List<FaceInfo> getFaces(String srcId) {
        String token = CloudService.getToken();
        List<LeCam.Face> faces = LeCam.getFaces(token, srcId);
        if (faces == null) {
            if (LeCam.getAccountByToken(token) == null) {
                CloudService.onTokenRejected(token);
            }
            return null;
        }
        List<FaceInfo> list = new ArrayList<FaceInfo>();
        for (LeCam.Face face : faces) {
            FaceInfo info = new FaceInfo(face.id, face.name, face.nickname);
            info.setRecordedOn(srcId, face.record);
            info.setAlertOn(srcId, face.alert);
            list.add(info);
        }
        return list;
    }

    /** Stores, for each face given, whether the camera records and alerts on it; true when all are stored. */
    public static boolean saveFaces(String srcId, List<FaceInfo> faces) {
        String token = CloudService.getToken();
        for (FaceInfo face : faces) {
            int code = LeCam.setFace(token, srcId, face.getFaceId(), face.isRecordedOn(srcId), face.isAlertOn(srcId));
            checkToken(token, code);
            if (code != LeCam.OK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changes the password of the signed-in account (signed in as loginWith); 0 on success,
     * 30040 when the old password is wrong.
     */
    public static Integer changePassword(Context context, String loginWith, String newPassword, String oldPassword) {
        String token = CloudService.getToken();
        int code = LeCam.changePassword(token, oldPassword, newPassword);
        checkToken(token, code);
        Logger.info(TAG, "changePassword for " + loginWith + " -> " + code);
        if (code == LeCam.OK) {
            CloudService.password = newPassword;
        }
        return Integer.valueOf(code);
    }

    /** Has the cloud mail a new password to the account; 0 on success. */
    public static int resetPassword(String account) {
        return LeCam.resetPasswordByEmail(account);
    }

    /** Removes a camera from the account (with delete, its recordings too); true on success. */
    public static Boolean unregisterDevice(String deviceId, String srcId, boolean delete) {
        String token = CloudService.getToken();
        int code = LeCam.unregisterDevice(token, srcId, delete);
        checkToken(token, code);
        Logger.info(TAG, "unregister " + deviceId + " (" + srcId + ") -> " + code);
        if (code == LeCam.OK) {
            synchronized (PurchaseManager.class) {
                if (devices != null) {
                    devices.remove(srcId);
                }
            }
        }
        return Boolean.valueOf(code == LeCam.OK);
    }

    /** Shares a camera publicly; ret is 0 on success. */
    public static Ret_ShareDevice shareDevice(String srcId) {
        String token = CloudService.getToken();
        Ret_ShareDevice ret = LeCam.shareDevice(token, srcId);
        checkToken(token, ret.ret);
        return ret;
    }

    /**
     * Sets a camera's share state (LeCam.SHARE_PRIVATE ends its public share, SHARE_PUBLIC starts
     * it); cloudId names the camera's storage and is logged. True on success.
     */
    public static Boolean changeShareState(String srcId, String cloudId, int state) {
        String token = CloudService.getToken();
        int code = LeCam.changeShareState(token, srcId, state);
        checkToken(token, code);
        Logger.info(TAG, "share state of " + srcId + " (" + cloudId + ") -> " + state + ": " + code);
        return Boolean.valueOf(code == LeCam.OK);
    }

    /** Ends a share of the camera with this share token for the target user; true on success. */
    public static boolean cancelShare(String shareToken, String target, int shareType) {
        String token = CloudService.getToken();
        int code = LeCam.cancelShare(token, shareToken, target);
        checkToken(token, code);
        Logger.info(TAG, "cancel share type " + shareType + " for " + target + " -> " + code);
        return code == LeCam.OK;
    }

    /** The accounts a camera is shared with, or null when the cloud refuses. */
    public static String[] getSharedAccounts(String srcId) {
        String token = CloudService.getToken();
        String[] accounts = LeCam.getShares(token, srcId);
        if (accounts == null && LeCam.getAccountByToken(token) == null) {
            CloudService.onTokenRejected(token);
        }
        return accounts;
    }

    /** Shares a camera with another account; true on success. */
    public static Boolean shareToAccount(String srcId, String account) {
        String token = CloudService.getToken();
        int code = LeCam.shareWith(token, srcId, account);
        checkToken(token, code);
        return Boolean.valueOf(code == LeCam.OK);
    }

    /** Stops sharing a camera with an account; true on success. */
    public static Boolean removeSharedAccount(String srcId, String account) {
        String token = CloudService.getToken();
        int code = LeCam.unshareWith(token, srcId, account);
        checkToken(token, code);
        return Boolean.valueOf(code == LeCam.OK);
    }

    /** The location rules of a camera, or null when the cloud refuses. */
    public static Ret_GetLBSStatusList[] getLbsStatusList(String srcId) {
        String token = CloudService.getToken();
        Ret_GetLBSStatusList[] list = LeCam.getLbsStatusList(token, srcId);
        if (list == null) {
            checkToken(token, LeCam.getAccountByToken(token) == null ? LeCam.ERR_TOKEN_INVALID : LeCam.ERR_DEVICE_NOT_FOUND);
        }
        return list;
    }

    /** Sets this phone's location rule of a type for a camera; 0 on success. */
    public static Integer setLbsStatus(String srcId, String clientDevId, String clientDevName, String types,
            boolean enable) {
        String token = CloudService.getToken();
        int code = LeCam.setLbsStatus(token, srcId, clientDevId, clientDevName, types, enable);
        checkToken(token, code);
        return Integer.valueOf(code);
    }

    /** The promotion the cloud runs for a camera (JSON text), or null when none runs. */
    public static String getActivityInfo(String token, String srcId) {
        return LeCam.getActivityInfo(token, srcId);
    }

    private static void checkToken(String token, int code) {
        if (code == LeCam.ERR_TOKEN_INVALID) {
            CloudService.onTokenRejected(token);
        }
    }
}
