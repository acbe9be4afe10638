package com.arcsoft.esd;

import com.arcsoft.coreapi.sdk.ImageServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the camera cloud SDK. The real SDK talks to a cloud service, an XMPP server and the
 * cameras; none of them can be had here, so this class keeps an in-process camera cloud instead:
 * accounts (user, password, token), each account's cameras with their settings, schedules, shares,
 * recordings and clip images, the service plans (all unpaid) and the cameras that answer on the
 * LAN side. It starts from seed.json beside this class (read from the class path) and keeps its
 * state in memory while the app runs. Every call answers from that state and its arguments.
 */
public final class LeCam {

    /** Result codes of the stand-in cloud, as its server would send them. */
    public static final int OK = 0;
    public static final int ERR_PARAM = 1;
    public static final int ERR_ACCOUNT_NOT_EXIST = 30003;
    public static final int ERR_SMS_FAILED = 30006;
    public static final int ERR_CODE_EXPIRED = 30007;
    public static final int ERR_CODE_WRONG = 30008;
    public static final int ERR_PASSWORD_WRONG = 30009;
    public static final int ERR_TRY_LATER = 30011;
    public static final int ERR_CLIENT_NOT_AUTHORISED = 30016;
    public static final int ERR_CLIENT_AUTHORISED = 30017;
    public static final int ERR_NOT_ACTIVATED = 30020;
    public static final int ERR_ACCOUNT_EXISTS = 30021;
    public static final int ERR_TOKEN_INVALID = 30030;
    public static final int ERR_OLD_PASSWORD_WRONG = 30040;
    public static final int ERR_ALREADY_ACTIVATED = 11226;
    public static final int ERR_DEVICE_NOT_FOUND = 40001;
    public static final int ERR_DEVICE_BOUND = 40002;
    public static final int ERR_NO_PERMISSION = 40003;
    public static final int ERR_CAMERA_OFFLINE = 40004;
    public static final int ERR_NOT_SUPPORTED = 40005;
    public static final int ERR_FILE_NOT_FOUND = 40404;
    /** Store (business) login codes. */
    public static final int ERR_STORE_USER_NOT_EXIST = 45105;
    public static final int ERR_STORE_PASSWORD_WRONG = 45106;

    /** Share states of a camera. */
    public static final int SHARE_PRIVATE = 1;
    public static final int SHARE_PUBLIC = 2;

    /** Commands sent to a camera. */
    public static final int CMD_SETTING = 1793;
    public static final int CMD_POWER = 1815;
    public static final int CMD_SERVICE_STATUS = 1829;
    /** Commands to a camera that is being added (1: its time zone). */
    public static final int CMD_NEW_CAMERA = 1824;

    /** Setting ids (under CMD_SETTING) that hold schedules. */
    public static final int SCHEDULE_TURN_OFF = 26;
    public static final int SCHEDULE_NOT_SEND_ALERTS = 35;
    public static final int SCHEDULE_MUTE = 55;
    public static final int SCHEDULE_CLOUD_RECORD = 65;

    /**
     * Which profile field each setting id fills: the ids the app sends under CMD_SETTING. A dotted
     * name is a field of a part of the profile.
     */
    static final Object[][] PROFILE_FIELDS = {
            {1, "sTitle"}, {2, "bMotionDetection"}, {15, "iMotionSensitivity"}, {16, "iMotionSensLevel"},
            {18, "sTimeZone"}, {20, "iNightVision"}, {21, "sVideoQuality"}, {22, "bStatusLight"},
            {23, "iCameraImageRotate"}, {24, "iCloudRecord"}, {28, "bSoundDetection"},
            {29, "iSoundSensitivity"}, {30, "iHDVideo"}, {32, "cAlarmBuzz.status"},
            {33, "iFisheyeInstallPos"}, {34, "cSDCard.recordModel"}, {96, "cDeviceLensPTZ.status"}, {36, "iAntiFlicker"},
            {37, "iVolumeMute"}, {38, "iSoundSensLevel"}, {39, "bBackgroundAudioStreaming"},
            {40, "iNightVisionSensitivity_Open"}, {41, "iNightVisionSensitivity_Close"},
            {42, "iNightVisionSensitivity_Level"}, {43, "iMagicZoom_Ratio"}, {44, "cMotionRegions"},
            {66, "bFaceDetection"}, {67, "iNotificationInterval"}, {-4095, "bPhoneNotification"},
            {0xFF0001, "sImageTimingLevel"}, {0xFF0002, "bImage"},
            {SCHEDULE_TURN_OFF, "cScheduleTurnOff"}, {SCHEDULE_NOT_SEND_ALERTS, "cScheduleNotSendAlerts"},
            {SCHEDULE_MUTE, "cScheduleMute"}, {SCHEDULE_CLOUD_RECORD, "cScheduleCloudRecord"}};

    /** Setting ids that are actions on the camera rather than stored values. */
    static final int[] ACTIONS = {5, 31, 82};
    /** Setting id of the camera name. */
    static final int SETTING_NAME = 1;
    /** Setting id of the camera's Wi-Fi network: the name and password as a String[]. */
    static final int SETTING_WIFI = 17;

    /** One account of the stand-in cloud. */
    public static final class Account {
        public String user;
        /** The password as it travels in the encoded form: MD5, lower-case hex. */
        public String passwordHash;
        public String token;
        public String userId;
        public String unifiedId;
        public String displayName;
        public String phone;
        public boolean activated;
        public boolean vip;
        public int newsletter;
        public String pendingCode;
        public int pendingCodeType;
        public final java.util.Set<String> authorisedClients = new java.util.HashSet<String>();
        public String pushClientId;
        public final List<String> alertEmails = new ArrayList<String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** Feedback sent from the app, each as its type and text. */
        public final List<String[]> feedback = new ArrayList<String[]>();
        public final List<Camera> cameras = new ArrayList<Camera>();
    }

    /** One camera, as the cloud and the LAN side know it. */
    public static final class Camera {
        public String srcId;
        public String deviceId;
        public String mac;
        public String name;
        public String model;
        public String firmware;
        public boolean online;
        /** 1 on, 4 turned off (CMD_POWER). */
        public int status = 1;
        public boolean onLan;
        public String lanIp;
        public int lanPort;
        public String devicePassword;
        public String ssid;
        public String wifiPassword;
        public String owner;
        /** Token of the camera's shares; set while it is shared with users or publicly. */
        public String shareToken;
        public int shareState = SHARE_PRIVATE;
        public boolean emailAlerts;
        public boolean phoneAlerts = true;
        public int sdCardStatus;
        /** Whether the camera has a pan-tilt lens (it refuses PTZ moves otherwise). */
        public boolean ptz;
        public int ptzTime;
        public String imageTimingLevels;
        /** A promotion the cloud runs for this camera, as JSON text, or null. */
        public String activityInfo;
        /** Feature names (null: every feature) and the options of some. */
        public java.util.Set<String> features;
        public final Map<String, String> supportKeys = new LinkedHashMap<String, String>();
        /** Settings keyed by the setting id the app sends (see PROFILE_FIELDS). */
        public final Map<Integer, Object> settings = new LinkedHashMap<Integer, Object>();
        /** The last value of each other command sent to the camera. */
        public final Map<Integer, Object> commands = new LinkedHashMap<Integer, Object>();
        public final List<String> shares = new ArrayList<String>();
        public final List<Recording> recordings = new ArrayList<Recording>();
        public final List<ClipImage> images = new ArrayList<ClipImage>();
        public final List<Face> faces = new ArrayList<Face>();
        public final List<Ret_GetLBSStatusList> lbs = new ArrayList<Ret_GetLBSStatusList>();
    }

    /** A storage device (NAS) on the LAN that cameras can record to. */
    public static final class Storage {
        public String id;
        public String name;
        public String model;
        public String lanIp;
    }

    /** One recorded clip of a camera: its path (url) on the server it is kept on. */
    public static final class Recording {
        public String id;
        public long start;
        public long end;
        public String url;
        public String server;
    }

    /** One clip image of a camera. */
    public static final class ClipImage {
        public String id;
        public String name;
        public long time;
        public String url;
    }

    /** A face the camera's face recognition knows, and whether it records and alerts on it. */
    public static final class Face {
        public String id;
        public String name;
        public String nickname;
        public boolean record;
        public boolean alert;
    }

    /** A camera's answer to a command: its result code and the data it sends back. */
    public static final class Reply {
        public final int result;
        public final Object data;

        Reply(int result, Object data) {
            this.result = result;
            this.data = data;
        }
    }

    /** Receives the alerts pushed to a signed-in phone. */
    public interface PushListener {
        void onPush(String srcId, String title, String message);
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final List<Camera> lanOnly = new ArrayList<Camera>();
    private static final List<Storage> lanStorage = new ArrayList<Storage>();
    private static final List<ServicePurInfo> plans = new ArrayList<ServicePurInfo>();
    private static final java.util.Random random = new java.util.Random();
    private static Account current;
    private static PushListener pushListener;
    /** The newest app release and its download address (seed's appRelease). */
    private static String appVersion;
    private static String appUrl;

    static {
        load();
    }

    private LeCam() {
    }

    // ---- seed ----

    /** Forgets all changes and starts again from the seed data, as a fresh start of the app does. */
    public static synchronized void reset() {
        accounts.clear();
        lanOnly.clear();
        lanStorage.clear();
        plans.clear();
        setupButtonPressed.clear();
        current = null;
        pushListener = null;
        peerAccount = null;
        peerSession = null;
        recordDestinations.clear();
        streams.clear();
        playingStreams.clear();
        load();
    }

    private static void load() {
        InputStream in = LeCam.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = ClassLoader.getSystemResourceAsStream("com/arcsoft/esd/seed.json");
        }
        if (in == null) {
            System.err.println("LeCam stand-in: seed.json not on the class path; starting empty");
            return;
        }
        try {
            JSONObject root = new JSONObject(readAll(in));
            JSONArray accs = root.optJSONArray("accounts");
            for (int i = 0; accs != null && i < accs.length(); i++) {
                JSONObject a = accs.getJSONObject(i);
                Account account = new Account();
                account.user = a.getString("user");
                account.passwordHash = md5(a.getString("password"));
                account.userId = a.optString("userId", String.valueOf(100000 + i));
                account.unifiedId = a.optString("unifiedId", account.userId);
                account.displayName = a.optString("displayName", account.user);
                account.phone = a.optString("phone");
                account.activated = a.optBoolean("activated", true);
                account.vip = a.optBoolean("vip");
                account.newsletter = a.optInt("newsletter");
                JSONObject files = a.optJSONObject("files");
                if (files != null) {
                    Iterator<String> names = files.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        account.files.put(name, files.getString(name).getBytes("UTF-8"));
                    }
                }
                JSONArray cams = a.optJSONArray("cameras");
                for (int j = 0; cams != null && j < cams.length(); j++) {
                    Camera camera = parseCamera(cams.getJSONObject(j));
                    camera.owner = account.user;
                    account.cameras.add(camera);
                }
                accounts.put(account.user.toLowerCase(), account);
            }
            JSONArray lan = root.optJSONArray("lanOnly");
            for (int i = 0; lan != null && i < lan.length(); i++) {
                lanOnly.add(parseCamera(lan.getJSONObject(i)));
            }
            JSONArray nas = root.optJSONArray("lanStorage");
            for (int i = 0; nas != null && i < nas.length(); i++) {
                JSONObject n = nas.getJSONObject(i);
                Storage storage = new Storage();
                storage.id = n.getString("id");
                storage.name = n.optString("name", storage.id);
                storage.model = n.optString("model");
                storage.lanIp = n.optString("lanIp", "127.0.0.1");
                lanStorage.add(storage);
            }
            JSONObject release = root.optJSONObject("appRelease");
            appVersion = release == null ? null : release.getString("version");
            appUrl = release == null ? "" : release.optString("url");
            JSONArray ps = root.optJSONArray("plans");
            for (int i = 0; ps != null && i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                ServicePurInfo info = new ServicePurInfo();
                info.iServiceID = p.getInt("serviceId");
                info.sServiceName = p.optString("serviceName");
                info.iDays = p.optInt("days");
                info.sPrice = p.optString("price");
                info.dPrice = p.optDouble("price", 0.0);
                info.sProductId = "plan." + info.iServiceID;
                info.iStatus = ServicePurInfo.STATUS_UNPAID;
                plans.add(info);
            }
        } catch (JSONException e) {
            System.err.println("LeCam stand-in: bad seed.json: " + e);
        } catch (IOException e) {
            System.err.println("LeCam stand-in: cannot read seed.json: " + e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static Camera parseCamera(JSONObject c) throws JSONException {
        Camera camera = new Camera();
        camera.srcId = c.getString("srcId");
        camera.deviceId = c.getString("deviceId");
        camera.mac = c.optString("mac");
        camera.name = c.optString("name", camera.deviceId);
        camera.model = c.optString("model");
        camera.firmware = c.optString("firmware");
        camera.online = c.optBoolean("online");
        camera.onLan = c.optBoolean("onLan");
        camera.lanIp = c.optString("lanIp", "127.0.0.1");
        camera.lanPort = c.optInt("lanPort");
        camera.devicePassword = c.optString("devicePassword");
        camera.ssid = c.optString("ssid");
        camera.sdCardStatus = c.optInt("sdCard");
        JSONObject ptz = c.optJSONObject("ptz");
        camera.ptz = ptz != null && ptz.optBoolean("status");
        camera.ptzTime = ptz == null ? 0 : ptz.optInt("time");
        camera.imageTimingLevels = c.optString("imageTimingLevels");
        JSONObject activity = c.optJSONObject("activity");
        camera.activityInfo = activity == null ? null : activity.toString();
        JSONArray features = c.optJSONArray("features");
        if (features != null) {
            camera.features = new java.util.HashSet<String>();
            for (int i = 0; i < features.length(); i++) {
                camera.features.add(features.getString(i));
            }
        }
        JSONObject keys = c.optJSONObject("supportKeys");
        if (keys != null) {
            Iterator<String> it = keys.keys();
            while (it.hasNext()) {
                String key = it.next();
                camera.supportKeys.put(key, keys.getString(key));
            }
        }
        JSONObject settings = c.optJSONObject("settings");
        if (settings != null) {
            Iterator<String> it = settings.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = settings.get(key);
                if (value instanceof JSONArray) {
                    value = parseSchedules((JSONArray) value);
                }
                camera.settings.put(Integer.valueOf(key), value);
            }
        }
        camera.settings.put(Integer.valueOf(SETTING_NAME), camera.name);
        JSONArray shares = c.optJSONArray("shares");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            camera.shares.add(shares.getString(i));
        }
        if (!camera.shares.isEmpty()) {
            camera.shareToken = newToken();
        }
        JSONArray recs = c.optJSONArray("recordings");
        for (int i = 0; recs != null && i < recs.length(); i++) {
            JSONObject r = recs.getJSONObject(i);
            Recording rec = new Recording();
            rec.id = r.getString("id");
            rec.start = r.getLong("start");
            rec.end = r.getLong("end");
            rec.url = r.optString("url");
            camera.recordings.add(rec);
        }
        JSONArray faces = c.optJSONArray("faces");
        for (int i = 0; faces != null && i < faces.length(); i++) {
            JSONObject f = faces.getJSONObject(i);
            Face face = new Face();
            face.id = f.getString("id");
            face.name = f.optString("name");
            face.nickname = f.optString("nickname");
            face.record = f.optBoolean("record");
            face.alert = f.optBoolean("alert");
            camera.faces.add(face);
        }
        JSONArray imgs = c.optJSONArray("images");
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            JSONObject m = imgs.getJSONObject(i);
            ClipImage img = new ClipImage();
            img.id = m.getString("id");
            img.name = m.optString("name");
            img.time = m.optLong("time");
            img.url = m.optString("url");
            camera.images.add(img);
        }
        return camera;
    }

    private static ValueInfo[] parseSchedules(JSONArray arr) throws JSONException {
        ValueInfo[] list = new ValueInfo[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            JSONObject s = arr.getJSONObject(i);
            list[i] = new ValueInfo(s.optInt("day"), s.optInt("start"), s.optInt("end"), s.optBoolean("enable", true));
        }
        return list;
    }

    // ---- accessors for the other parts of the stand-in ----

    /** The account that is signed in, or null. */
    public static synchronized Account getCurrentAccount() {
        return current;
    }

    /** A camera by its src id, device id or MAC address, among all accounts and the LAN-only ones. */
    public static synchronized Camera getCamera(String id) {
        if (id == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            for (Camera camera : account.cameras) {
                if (matches(camera, id)) {
                    return camera;
                }
            }
        }
        for (Camera camera : lanOnly) {
            if (matches(camera, id)) {
                return camera;
            }
        }
        return null;
    }

    private static boolean matches(Camera camera, String id) {
        return id.equalsIgnoreCase(camera.srcId) || id.equalsIgnoreCase(camera.deviceId)
                || id.equalsIgnoreCase(camera.mac);
    }

    /** The settings map of a camera (live, guarded by LeCam.class), or null for an unknown one. */
    public static synchronized Map<Integer, Object> getSettings(String id) {
        Camera camera = getCamera(id);
        return camera == null ? null : camera.settings;
    }

    /** The cameras that answer on the LAN side, bound to an account or not. */
    public static synchronized List<Camera> getLanCameras() {
        List<Camera> result = new ArrayList<Camera>();
        for (Account account : accounts.values()) {
            for (Camera camera : account.cameras) {
                if (camera.onLan) {
                    result.add(camera);
                }
            }
        }
        for (Camera camera : lanOnly) {
            if (camera.onLan) {
                result.add(camera);
            }
        }
        return result;
    }

    /** The storage devices that answer on the LAN side. */
    public static synchronized List<Storage> getLanStorage() {
        return new ArrayList<Storage>(lanStorage);
    }

    /** The account that holds a camera, or null when it is bound to none. */
    public static synchronized Account getOwner(String id) {
        Camera camera = getCamera(id);
        return camera == null || camera.owner == null ? null : accounts.get(camera.owner.toLowerCase());
    }

    /** The account of a token, or null when the token is unknown. */
    public static synchronized Account getAccountByToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    /** An account by user name or phone number, or null. */
    public static synchronized Account getAccount(String user) {
        if (user == null) {
            return null;
        }
        Account account = accounts.get(user.trim().toLowerCase());
        if (account != null) {
            return account;
        }
        for (Account a : accounts.values()) {
            if (a.phone != null && a.phone.length() > 0 && a.phone.equals(user.trim())) {
                return a;
            }
        }
        return null;
    }

    /** The plans on offer; none is ever paid here. */
    public static synchronized List<ServicePurInfo> getPlans() {
        return Collections.unmodifiableList(plans);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A camera the token's account owns or has been shared, or null. */
    static Camera cameraOf(Account account, String id) {
        Camera camera = getCamera(id);
        if (camera == null || account == null) {
            return null;
        }
        if (account.user.equalsIgnoreCase(camera.owner)) {
            return camera;
        }
        for (String user : camera.shares) {
            if (user.equalsIgnoreCase(account.user)) {
                return camera;
            }
        }
        return null;
    }

    // ---- account ----

    /** Signs in with a password; on success the account holds a fresh token. */
    public static synchronized int login(String user, String password) {
        Account account = getAccount(user);
        if (account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        if (password == null || !md5(password).equals(account.passwordHash)) {
            return ERR_PASSWORD_WRONG;
        }
        if (!account.activated) {
            return ERR_NOT_ACTIVATED;
        }
        account.token = newToken();
        current = account;
        return OK;
    }

    /** Signs in again with the token of an earlier sign-in. */
    public static synchronized int loginWithToken(String user, String token) {
        Account account = getAccountByToken(token);
        if (account == null || (user != null && user.length() > 0 && getAccount(user) != account)) {
            return ERR_TOKEN_INVALID;
        }
        current = account;
        return OK;
    }

    /** Ends the session of a token: the token stops working. */
    public static synchronized int logout(String token) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        account.token = null;
        account.pushClientId = null;
        if (current == account) {
            current = null;
        }
        return OK;
    }

    /** The account data of a token as JSON text, or null for an unknown token. */
    public static synchronized String getAccountData(String token) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("username", account.user);
            o.put("userId", account.userId);
            o.put("unifiedId", account.unifiedId);
            o.put("displayName", account.displayName);
            o.put("phoneNumber", account.phone);
            o.put("vipNumber", account.vip ? "V" + account.userId : "");
            o.put("subscribeNewsletters", account.newsletter);
            o.put("cloudToken", account.token);
            o.put("shortToken", account.token);
            return o.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Registers an account by e-mail; it must be activated before it can sign in. */
    public static synchronized int register(String user, String password, int newsletter) {
        if (user == null || user.trim().length() == 0 || password == null || password.length() == 0) {
            return ERR_PARAM;
        }
        if (getAccount(user) != null) {
            return ERR_ACCOUNT_EXISTS;
        }
        Account account = newAccount(user.trim(), password, newsletter);
        account.activated = false;
        return OK;
    }

    private static Account newAccount(String user, String password, int newsletter) {
        Account account = new Account();
        account.user = user;
        account.passwordHash = md5(password);
        account.userId = String.valueOf(100001 + accounts.size());
        account.unifiedId = "u" + account.userId;
        account.displayName = user;
        account.phone = "";
        account.newsletter = newsletter;
        accounts.put(user.toLowerCase(), account);
        return account;
    }

    /**
     * Sends a verification code to a phone number or address: type 1 to register (the account must
     * not exist), type 2 to reset a password (it must). The stand-in cannot send a message, so it
     * writes the code to the log; getPendingCode reads it back.
     */
    public static synchronized int requestCode(String user, int type) {
        if (user == null || user.trim().length() == 0) {
            return ERR_PARAM;
        }
        Account account = getAccount(user);
        if (type == 1 && account != null) {
            return ERR_ACCOUNT_EXISTS;
        }
        if (type != 1 && account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        pendingCodes.put(user.trim().toLowerCase(), new String[] {code, String.valueOf(type)});
        System.out.println("LeCam stand-in: verification code for " + user + " is " + code);
        return OK;
    }

    private static final Map<String, String[]> pendingCodes = new LinkedHashMap<String, String[]>();

    /** The last code sent to an account by requestCode or sendCheckCode, or null. */
    public static synchronized String getPendingCode(String user) {
        String[] pending = user == null ? null : pendingCodes.get(user.trim().toLowerCase());
        return pending == null ? null : pending[0];
    }

    /** Checks a code sent by requestCode for the same purpose. */
    public static synchronized int verifyCode(String user, String code, int type) {
        String[] pending = user == null ? null : pendingCodes.get(user.trim().toLowerCase());
        if (pending == null || !String.valueOf(type).equals(pending[1])) {
            return ERR_CODE_EXPIRED;
        }
        return pending[0].equals(code) ? OK : ERR_CODE_WRONG;
    }

    /** Registers an account by phone number with the code sent to it; it is active at once. */
    public static synchronized int registerWithCode(String user, String password, String code, int newsletter) {
        int ret = verifyCode(user, code, 1);
        if (ret != OK) {
            return ret;
        }
        if (getAccount(user) != null) {
            return ERR_ACCOUNT_EXISTS;
        }
        pendingCodes.remove(user.trim().toLowerCase());
        Account account = newAccount(user.trim(), password, newsletter);
        account.phone = user.trim();
        account.activated = true;
        return OK;
    }

    /** Sets a new password with the code sent by requestCode(user, 2). */
    public static synchronized int resetPassword(String user, String password, String code) {
        int ret = verifyCode(user, code, 2);
        if (ret != OK) {
            return ret;
        }
        pendingCodes.remove(user.trim().toLowerCase());
        Account account = getAccount(user);
        account.passwordHash = md5(password);
        account.token = null;
        return OK;
    }

    /**
     * Sends a password reset mail. The stand-in cannot send mail: it writes a new password to the
     * log and sets it.
     */
    public static synchronized int resetPasswordByEmail(String user) {
        Account account = getAccount(user);
        if (account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        String password = "Reset" + (100000 + random.nextInt(900000));
        account.passwordHash = md5(password);
        account.token = null;
        System.out.println("LeCam stand-in: new password for " + user + " is " + password);
        return OK;
    }

    /**
     * Sends an activation mail. The stand-in cannot send mail, so the link counts as followed: the
     * account is active afterwards.
     */
    public static synchronized int sendActivationEmail(String user) {
        Account account = getAccount(user);
        if (account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        if (account.activated) {
            return ERR_ALREADY_ACTIVATED;
        }
        account.activated = true;
        return OK;
    }

    /** Changes the password of a token's account; the old one must match. */
    public static synchronized int changePassword(String token, String oldPassword, String newPassword) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        if (oldPassword == null || !md5(oldPassword).equals(account.passwordHash)) {
            return ERR_OLD_PASSWORD_WRONG;
        }
        if (newPassword == null || newPassword.length() == 0) {
            return ERR_PARAM;
        }
        account.passwordHash = md5(newPassword);
        return OK;
    }

    /**
     * Changes a store account's password; both are sent encoded (MD5, hex), as that login sends
     * them.
     */
    public static synchronized int SMBUpdatePassword(String token, String encodedNew, String encodedOld) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        if (encodedOld == null || !encodedOld.equalsIgnoreCase(account.passwordHash)) {
            return ERR_STORE_PASSWORD_WRONG;
        }
        if (encodedNew == null || encodedNew.length() == 0) {
            return ERR_PARAM;
        }
        account.passwordHash = encodedNew.toLowerCase();
        return OK;
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Store (business) login with the encoded password: the session as JSON text in sData. */
    public static synchronized Ret_CourseInfo hemuLogin(String user, String encodedPassword) {
        Account account = getAccount(user);
        if (account == null) {
            return new Ret_CourseInfo(ERR_STORE_USER_NOT_EXIST, null);
        }
        if (encodedPassword == null || !encodedPassword.equalsIgnoreCase(account.passwordHash)) {
            return new Ret_CourseInfo(ERR_STORE_PASSWORD_WRONG, null);
        }
        account.token = newToken();
        current = account;
        try {
            JSONObject data = new JSONObject();
            data.put("username", account.user);
            data.put("storeId", account.userId);
            data.put("sessionid", account.token);
            data.put("privList", new JSONArray());
            return new Ret_CourseInfo(OK, new JSONObject().put("data", data).toString());
        } catch (JSONException e) {
            return new Ret_CourseInfo(ERR_PARAM, null);
        }
    }

    /**
     * Phone-number login of the business app from one phone (clientId): a phone that the account
     * has not authorised gets ERR_CLIENT_NOT_AUTHORISED and must confirm a check code first. The
     * first phone is authorised on its first login.
     */
    public static synchronized int smbLogin(String user, String password, String clientId) {
        Account account = getAccount(user);
        if (account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        if (password == null || !md5(password).equals(account.passwordHash)) {
            return ERR_PASSWORD_WRONG;
        }
        if (account.authorisedClients.isEmpty() && clientId != null) {
            account.authorisedClients.add(clientId);
        }
        if (!account.authorisedClients.contains(clientId)) {
            return ERR_CLIENT_NOT_AUTHORISED;
        }
        return OK;
    }

    /** Sends a check code for authorising a phone; the stand-in writes it to the log. */
    public static synchronized int sendCheckCode(String user, String clientId) {
        Account account = getAccount(user);
        if (account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        if (account.authorisedClients.contains(clientId)) {
            return ERR_CLIENT_AUTHORISED;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        pendingCodes.put(user.trim().toLowerCase(), new String[] {code, "auth:" + clientId});
        System.out.println("LeCam stand-in: check code for " + user + " is " + code);
        return OK;
    }

    /** Authorises a phone with the check code sent to it. */
    public static synchronized int verifyCheckCode(String user, String clientId, String code) {
        Account account = getAccount(user);
        if (account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        String[] pending = pendingCodes.get(user.trim().toLowerCase());
        if (pending == null || !("auth:" + clientId).equals(pending[1])) {
            return ERR_CODE_EXPIRED;
        }
        if (!pending[0].equals(code)) {
            return ERR_CODE_WRONG;
        }
        pendingCodes.remove(user.trim().toLowerCase());
        account.authorisedClients.add(clientId);
        return OK;
    }

    /** Sends the account's password by SMS; the stand-in writes it to the log. */
    public static synchronized int sendPassword(String user) {
        Account account = getAccount(user);
        if (account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        System.out.println("LeCam stand-in: password of " + user + " sent by SMS");
        return OK;
    }

    // ---- devices ----

    /** The cameras of a token's account (own and shared), keyed by src id; null for a bad token. */
    public static synchronized LinkedHashMap<String, DeviceInfo> getDeviceList(String token) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return null;
        }
        LinkedHashMap<String, DeviceInfo> result = new LinkedHashMap<String, DeviceInfo>();
        for (Account owner : accounts.values()) {
            for (Camera camera : owner.cameras) {
                if (cameraOf(account, camera.srcId) == camera) {
                    result.put(camera.srcId, deviceInfo(camera));
                }
            }
        }
        return result;
    }

    private static DeviceInfo deviceInfo(Camera camera) {
        DeviceInfo info = new DeviceInfo();
        info.sDeviceID = camera.srcId;
        info.sDeviceName = camera.name;
        info.sDid = camera.deviceId;
        info.sComment = camera.model + ";" + camera.firmware;
        info.iServiceID = 0;
        info.sServiceName = "";
        info.iStatus = ServicePurInfo.STATUS_UNPAID;
        info.bOnline = camera.online;
        info.sOwner = camera.owner;
        return info;
    }

    /** The profile of a camera the token's account can reach, built from its settings; or null. */
    public static synchronized Profile getProfile(String token, String srcId) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        if (camera == null) {
            return null;
        }
        Profile p = new Profile();
        p.sDeviceId = camera.deviceId;
        p.sMacAddress = camera.mac;
        p.sWifiNetWork = camera.ssid;
        p.sImageTimingLevels = camera.imageTimingLevels;
        p.cSupport = Support.fromFeatures(camera.features, camera.supportKeys);
        p.cSDCard = new Profile.SDCard();
        p.cSDCard.status = camera.sdCardStatus;
        p.cDeviceLensPTZ = new Profile.DeviceLensPTZ();
        p.cDeviceLensPTZ.time = camera.ptzTime;
        p.cAlarmBuzz = new Profile.AlarmBuzz();
        for (Object[] entry : PROFILE_FIELDS) {
            Object value = camera.settings.get((Integer) entry[0]);
            if (value != null) {
                setField(p, (String) entry[1], value);
            }
        }
        return p;
    }

    private static void setField(Object target, String name, Object value) {
        try {
            int dot = name.indexOf('.');
            if (dot > 0) {
                target = Profile.class.getField(name.substring(0, dot)).get(target);
                name = name.substring(dot + 1);
            }
            java.lang.reflect.Field field = target.getClass().getField(name);
            Class<?> type = field.getType();
            if (type == int.class) {
                field.setInt(target, toInt(value));
            } else if (type == boolean.class) {
                field.setBoolean(target, toInt(value) != 0);
            } else if (type == String.class) {
                field.set(target, name.equals("sVideoQuality") && value instanceof Number
                        ? qualityName(((Number) value).intValue()) : String.valueOf(value));
            } else if (type == Schedules.class) {
                field.set(target, new Schedules(copySchedules((ValueInfo[]) value)));
            } else if (type == SETTING_MotionRegions.class) {
                SETTING_MotionRegions regions = new SETTING_MotionRegions();
                regions.list = ((SETTING_MotionRegionInfo[]) value).clone();
                field.set(target, regions);
            }
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String qualityName(int level) {
        return level >= 3 ? "High" : level == 2 ? "Medium" : "Low";
    }

    private static ValueInfo[] copySchedules(ValueInfo[] list) {
        ValueInfo[] copy = new ValueInfo[list.length];
        for (int i = 0; i < list.length; i++) {
            copy[i] = list[i].copy();
        }
        return copy;
    }

    static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        String text = String.valueOf(value).trim();
        if (text.equalsIgnoreCase("true")) {
            return 1;
        }
        if (text.equalsIgnoreCase("false") || text.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sends a command to a camera the token's account can reach and returns its answer. Under
     * CMD_SETTING the key is a setting id: the value is stored (schedules as ValueInfo[], motion
     * regions as SETTING_MotionRegionInfo[]) and sent back; action ids (PTZ, reboot) are carried
     * out. CMD_POWER turns the camera on (1) or off (4). CMD_SERVICE_STATUS answers the camera's
     * plan. Other commands are kept as the camera's last value of that command.
     */
    public static synchronized Reply sendMessage(String token, String srcId, int type, int key, Object value) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return new Reply(ERR_TOKEN_INVALID, null);
        }
        Camera camera = cameraOf(account, srcId);
        if (camera == null) {
            return new Reply(getCamera(srcId) == null ? ERR_DEVICE_NOT_FOUND : ERR_NO_PERMISSION, null);
        }
        if (type == CMD_SERVICE_STATUS) {
            return new Reply(OK, serviceStatus(camera));
        }
        if (!camera.online) {
            return new Reply(ERR_CAMERA_OFFLINE, null);
        }
        if (type == CMD_POWER) {
            int status = toInt(value);
            if (status != 1 && status != 4) {
                return new Reply(ERR_PARAM, null);
            }
            camera.status = status;
            return new Reply(OK, Integer.valueOf(status));
        }
        if (type == CMD_NEW_CAMERA && key == 1) {
            // the time zone a new camera is given: kept as its time zone setting
            type = CMD_SETTING;
            key = 18;
        }
        if (type != CMD_SETTING) {
            camera.commands.put(Integer.valueOf(type), value);
            return new Reply(OK, value);
        }
        for (int action : ACTIONS) {
            if (action == key) {
                if ((key == 5 || key == 82) && !camera.ptz) {
                    return new Reply(ERR_NOT_SUPPORTED, null);
                }
                camera.commands.put(Integer.valueOf(key), value);
                return new Reply(OK, value);
            }
        }
        if (value == null) {
            Object stored = camera.settings.get(Integer.valueOf(key));
            return new Reply(stored == null && key != SETTING_NAME ? ERR_PARAM : OK,
                    key == SETTING_NAME ? camera.name : stored);
        }
        value = normalize(key, value);
        camera.settings.put(Integer.valueOf(key), value);
        if (key == SETTING_NAME) {
            camera.name = String.valueOf(value);
        } else if (key == SETTING_WIFI && value instanceof String[] && ((String[]) value).length == 2) {
            camera.ssid = ((String[]) value)[0];
            camera.wifiPassword = ((String[]) value)[1];
        }
        return new Reply(OK, value);
    }

    /** A sent value in the form the settings map keeps for its setting id. */
    private static Object normalize(int key, Object value) {
        String field = null;
        for (Object[] entry : PROFILE_FIELDS) {
            if (((Integer) entry[0]).intValue() == key) {
                field = (String) entry[1];
            }
        }
        if (value instanceof SETTING_MotionRegions) {
            value = ((SETTING_MotionRegions) value).list;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            if ("cMotionRegions".equals(field)) {
                value = list.toArray(new SETTING_MotionRegionInfo[0]);
            } else if (field != null && field.startsWith("cSchedule")) {
                value = list.toArray(new ValueInfo[0]);
            } else {
                value = new ArrayList<Object>(list);
            }
        }
        if (value instanceof ValueInfo[]) {
            value = copySchedules((ValueInfo[]) value);
        }
        return value;
    }

    private static ServicePurInfo serviceStatus(Camera camera) {
        ServicePurInfo info = new ServicePurInfo();
        info.iServiceID = 0;
        info.sServiceName = "";
        info.sProductId = "";
        info.sPrice = "";
        info.iStatus = ServicePurInfo.STATUS_UNPAID;
        info.sDeviceID = camera.srcId;
        return info;
    }

    /**
     * The plan state of a camera the token's account can reach, or with no camera named that of
     * the account's own cloud storage; always unpaid, with no plan (service id 0). Null if none.
     */
    public static synchronized ServicePurInfo getServiceStatus(String token, String srcId) {
        Account account = getAccountByToken(token);
        if (account != null && (srcId == null || srcId.length() == 0)) {
            Camera storage = new Camera();
            storage.srcId = "";
            return serviceStatus(storage);
        }
        Camera camera = cameraOf(account, srcId);
        return camera == null ? null : serviceStatus(camera);
    }

    /** Removes every recorded clip of a camera that the token's account owns. */
    public static synchronized int deleteRecordings(String token, String srcId) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        Camera camera = cameraOf(account, srcId);
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (!account.user.equalsIgnoreCase(camera.owner)) {
            return ERR_NO_PERMISSION;
        }
        camera.recordings.clear();
        return OK;
    }

    /** The recorded clips of a camera the token can reach (copies), or null. */
    public static synchronized List<Recording> getRecordings(String token, String srcId) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        if (camera == null) {
            return null;
        }
        List<Recording> list = new ArrayList<Recording>();
        for (Recording r : camera.recordings) {
            Recording copy = new Recording();
            copy.id = r.id;
            copy.start = r.start;
            copy.end = r.end;
            copy.url = r.url;
            copy.server = ImageServer.urlOf("");
            list.add(copy);
        }
        return list;
    }

    /** The recorded clip some camera keeps at this path (Recording.url), or null. */
    public static synchronized Recording getRecordingAt(String url) {
        for (Account account : accounts.values()) {
            for (Camera camera : account.cameras) {
                for (Recording recording : camera.recordings) {
                    if (recording.url != null && recording.url.equals(url)) {
                        return recording;
                    }
                }
            }
        }
        return null;
    }

    /** The clip images of a camera (copies), or null for an unknown camera. */
    public static synchronized List<ClipImage> getImages(String srcId) {
        Camera camera = getCamera(srcId);
        if (camera == null) {
            return null;
        }
        List<ClipImage> list = new ArrayList<ClipImage>();
        for (ClipImage m : camera.images) {
            ClipImage copy = new ClipImage();
            copy.id = m.id;
            copy.name = m.name;
            copy.time = m.time;
            copy.url = m.url;
            list.add(copy);
        }
        return list;
    }

    /** The id of the clip image some camera keeps at this path (ClipImage.url), or null. */
    public static synchronized String getImageIdAt(String url) {
        for (Account account : accounts.values()) {
            for (Camera camera : account.cameras) {
                for (ClipImage image : camera.images) {
                    if (image.url != null && image.url.equals(url)) {
                        return image.id;
                    }
                }
            }
        }
        return null;
    }

    /** The faces a camera the token can reach knows (copies), or null. */
    public static synchronized List<Face> getFaces(String token, String srcId) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        if (camera == null) {
            return null;
        }
        List<Face> list = new ArrayList<Face>();
        for (Face f : camera.faces) {
            Face copy = new Face();
            copy.id = f.id;
            copy.name = f.name;
            copy.nickname = f.nickname;
            copy.record = f.record;
            copy.alert = f.alert;
            list.add(copy);
        }
        return list;
    }

    /** Sets whether a camera records and alerts on one of the faces it knows. */
    public static synchronized int setFace(String token, String srcId, String faceId, boolean record, boolean alert) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        if (camera == null) {
            return getAccountByToken(token) == null ? ERR_TOKEN_INVALID : ERR_DEVICE_NOT_FOUND;
        }
        for (Face face : camera.faces) {
            if (face.id.equals(faceId)) {
                face.record = record;
                face.alert = alert;
                return OK;
            }
        }
        return ERR_PARAM;
    }

    /** The promotion running for a camera the token can reach, as JSON text; null when none runs. */
    public static synchronized String getActivityInfo(String token, String srcId) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        return camera == null ? null : camera.activityInfo;
    }

    /** Removes a camera from the account; with delete its recordings and images go too. */
    public static synchronized int unregisterDevice(String token, String srcId, boolean delete) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        Camera camera = cameraOf(account, srcId);
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (!account.user.equalsIgnoreCase(camera.owner)) {
            for (int i = camera.shares.size() - 1; i >= 0; i--) {
                if (camera.shares.get(i).equalsIgnoreCase(account.user)) {
                    camera.shares.remove(i);
                }
            }
            return OK;
        }
        account.cameras.remove(camera);
        camera.owner = null;
        camera.shares.clear();
        camera.shareToken = null;
        camera.shareState = SHARE_PRIVATE;
        if (delete) {
            camera.recordings.clear();
            camera.images.clear();
        }
        lanOnly.add(camera);
        return OK;
    }

    /** Binds a LAN-side camera to the token's account. */
    public static synchronized int bindDevice(String token, String srcId, String name) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        Camera camera = getCamera(srcId);
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (camera.owner != null) {
            return account.user.equalsIgnoreCase(camera.owner) ? OK : ERR_DEVICE_BOUND;
        }
        lanOnly.remove(camera);
        camera.owner = account.user;
        camera.online = true;
        if (name != null && name.length() > 0) {
            camera.name = name;
            camera.settings.put(Integer.valueOf(SETTING_NAME), name);
        }
        account.cameras.add(camera);
        return OK;
    }

    /** Shares a camera publicly: it gets a share token and link. */
    public static synchronized Ret_ShareDevice shareDevice(String token, String srcId) {
        Ret_ShareDevice ret = new Ret_ShareDevice();
        Account account = getAccountByToken(token);
        Camera camera = cameraOf(account, srcId);
        if (account == null) {
            ret.ret = ERR_TOKEN_INVALID;
        } else if (camera == null) {
            ret.ret = ERR_DEVICE_NOT_FOUND;
        } else if (!account.user.equalsIgnoreCase(camera.owner)) {
            ret.ret = ERR_NO_PERMISSION;
        } else {
            if (camera.shareToken == null) {
                camera.shareToken = newToken();
            }
            camera.shareState = SHARE_PUBLIC;
            ret.ret = OK;
            ret.sShareToken = camera.shareToken;
            ret.sShareUrl = "share/" + camera.shareToken;
        }
        return ret;
    }

    /** Sets a camera's share state: SHARE_PRIVATE ends the public share, SHARE_PUBLIC starts it. */
    public static synchronized int changeShareState(String token, String srcId, int state) {
        Account account = getAccountByToken(token);
        Camera camera = cameraOf(account, srcId);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (!account.user.equalsIgnoreCase(camera.owner)) {
            return ERR_NO_PERMISSION;
        }
        if (state != SHARE_PRIVATE && state != SHARE_PUBLIC) {
            return ERR_PARAM;
        }
        camera.shareState = state;
        if (state == SHARE_PRIVATE) {
            camera.shareToken = null;
        } else if (camera.shareToken == null) {
            camera.shareToken = newToken();
        }
        return OK;
    }

    /**
     * Ends a share of the camera with this share token (or src id, as a shared camera's player
     * names it): the target user's share (as the owner or as that user), or, with no target, the
     * public share (as the owner).
     */
    public static synchronized int cancelShare(String token, String shareToken, String target) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        for (Account owner : accounts.values()) {
            for (Camera camera : owner.cameras) {
                if (shareToken == null || !(shareToken.equals(camera.shareToken) || matches(camera, shareToken))) {
                    continue;
                }
                boolean isOwner = account == owner;
                if (target == null || target.length() == 0) {
                    if (!isOwner) {
                        return ERR_NO_PERMISSION;
                    }
                    camera.shareToken = null;
                    camera.shareState = SHARE_PRIVATE;
                    return OK;
                }
                if (!isOwner && !target.equalsIgnoreCase(account.user)) {
                    return ERR_NO_PERMISSION;
                }
                for (int i = camera.shares.size() - 1; i >= 0; i--) {
                    if (camera.shares.get(i).equalsIgnoreCase(target)) {
                        camera.shares.remove(i);
                        return OK;
                    }
                }
                return ERR_DEVICE_NOT_FOUND;
            }
        }
        return ERR_DEVICE_NOT_FOUND;
    }

    /** The users an owned camera is shared with; null when the token's account does not own it. */
    public static synchronized String[] getShares(String token, String srcId) {
        Account account = getAccountByToken(token);
        Camera camera = cameraOf(account, srcId);
        if (camera == null || !account.user.equalsIgnoreCase(camera.owner)) {
            return null;
        }
        return camera.shares.toArray(new String[0]);
    }

    /** Shares an owned camera with another account. */
    public static synchronized int shareWith(String token, String srcId, String user) {
        Account account = getAccountByToken(token);
        Camera camera = cameraOf(account, srcId);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        if (camera == null || !account.user.equalsIgnoreCase(camera.owner)) {
            return ERR_NO_PERMISSION;
        }
        Account target = getAccount(user);
        if (target == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        if (target == account) {
            return ERR_PARAM;
        }
        for (String shared : camera.shares) {
            if (shared.equalsIgnoreCase(target.user)) {
                return OK;
            }
        }
        camera.shares.add(target.user);
        if (camera.shareToken == null) {
            camera.shareToken = newToken();
        }
        return OK;
    }

    /** Stops sharing an owned camera with a user. */
    public static synchronized int unshareWith(String token, String srcId, String user) {
        Account account = getAccountByToken(token);
        Camera camera = cameraOf(account, srcId);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        if (camera == null || !account.user.equalsIgnoreCase(camera.owner)) {
            return ERR_NO_PERMISSION;
        }
        for (int i = camera.shares.size() - 1; i >= 0; i--) {
            if (camera.shares.get(i).equalsIgnoreCase(user)) {
                camera.shares.remove(i);
                return OK;
            }
        }
        return ERR_ACCOUNT_NOT_EXIST;
    }

    /** The location rules of a camera; null for a camera the token cannot reach. */
    public static synchronized Ret_GetLBSStatusList[] getLbsStatusList(String token, String srcId) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        if (camera == null) {
            return null;
        }
        Ret_GetLBSStatusList[] list = new Ret_GetLBSStatusList[camera.lbs.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = copy(camera.lbs.get(i));
        }
        return list;
    }

    private static Ret_GetLBSStatusList copy(Ret_GetLBSStatusList s) {
        Ret_GetLBSStatusList c = new Ret_GetLBSStatusList();
        c.deviceId = s.deviceId;
        c.clientDevId = s.clientDevId;
        c.clientDevName = s.clientDevName;
        c.LBSTypes = s.LBSTypes;
        c.status = s.status;
        c.enable = s.enable;
        return c;
    }

    /** Adds, changes or (enable false) switches off a phone's location rule of one type. */
    public static synchronized int setLbsStatus(String token, String srcId, String clientDevId, String clientDevName,
            String types, boolean enable) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        Ret_GetLBSStatusList rule = null;
        for (Ret_GetLBSStatusList s : camera.lbs) {
            if (s.clientDevId != null && s.clientDevId.equals(clientDevId) && types != null && types.equals(s.LBSTypes)) {
                rule = s;
            }
        }
        if (rule == null) {
            rule = new Ret_GetLBSStatusList();
            rule.deviceId = camera.srcId;
            rule.clientDevId = clientDevId;
            rule.LBSTypes = types;
            camera.lbs.add(rule);
        }
        rule.clientDevName = clientDevName;
        rule.enable = enable;
        rule.status = enable ? 1 : 0;
        return OK;
    }

    // ---- files, images, alerts ----

    /** Stores a file in the token's account space under its name. */
    public static synchronized int uploadFile(String token, String name, byte[] data) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        account.files.put(name, data.clone());
        return OK;
    }

    /** Keeps a feedback message of the token's account: its type and text. */
    public static synchronized int sendFeedback(String token, String type, String text) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        account.feedback.add(new String[] {type, text});
        return OK;
    }

    /** A file from the token's account space, or null when there is none. */
    public static synchronized byte[] downloadFile(String token, String name) {
        Account account = getAccountByToken(token);
        byte[] data = account == null ? null : account.files.get(name);
        return data == null ? null : data.clone();
    }

    /** Renames a clip image of a camera; the name keeps the picture's .jpg ending. */
    public static synchronized int renameImage(String imageId, String srcId, String name) {
        ClipImage image = findImage(imageId, srcId);
        if (image == null) {
            return ERR_FILE_NOT_FOUND;
        }
        image.name = name.endsWith(".jpg") ? name : name + ".jpg";
        return OK;
    }

    /** Deletes a clip image of a camera. */
    public static synchronized int deleteImage(String imageId, String srcId) {
        Camera camera = getCamera(srcId);
        ClipImage image = findImage(imageId, srcId);
        if (image == null) {
            return ERR_FILE_NOT_FOUND;
        }
        camera.images.remove(image);
        return OK;
    }

    private static ClipImage findImage(String imageId, String srcId) {
        Camera camera = getCamera(srcId);
        if (camera == null || imageId == null) {
            return null;
        }
        for (ClipImage image : camera.images) {
            if (imageId.equals(image.id)) {
                return image;
            }
        }
        return null;
    }

    /** Registers a phone for pushed alerts of the token's account. */
    public static synchronized int registerPush(String token, String clientId, PushListener listener) {
        Account account = getAccountByToken(token);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        account.pushClientId = clientId;
        pushListener = listener;
        return OK;
    }

    /** Stops pushed alerts to the phone registered by registerPush. */
    public static synchronized int unregisterPush(String clientId) {
        for (Account account : accounts.values()) {
            if (clientId != null && clientId.equals(account.pushClientId)) {
                account.pushClientId = null;
            }
        }
        pushListener = null;
        return OK;
    }

    /**
     * A camera raises an alert: it reaches the registered phone when the camera's owner has one
     * and phone alerts are on.
     */
    public static void raiseAlert(String srcId, String title, String message) {
        PushListener listener;
        synchronized (LeCam.class) {
            Camera camera = getCamera(srcId);
            Account owner = getOwner(srcId);
            if (camera == null || owner == null || owner.pushClientId == null || !camera.phoneAlerts) {
                return;
            }
            listener = pushListener;
        }
        if (listener != null) {
            listener.onPush(srcId, title, message);
        }
    }

    /** E-mail alerts of a camera: 1 on, 0 off; negative codes for a camera the token cannot reach. */
    public static synchronized int getEmailAlertStatus(String token, String srcId) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        return camera == null ? -ERR_DEVICE_NOT_FOUND : camera.emailAlerts ? 1 : 0;
    }

    /** Switches a camera's e-mail alerts. */
    public static synchronized int setEmailAlertStatus(String token, String srcId, boolean enabled) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        camera.emailAlerts = enabled;
        return OK;
    }

    /** The addresses e-mail alerts go to: the account's own and those it added. */
    public static synchronized List<String> getAlertEmails(String token, String srcId) {
        Account account = getAccountByToken(token);
        if (cameraOf(account, srcId) == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        if (account.user.indexOf('@') > 0) {
            list.add(account.user);
        }
        list.addAll(account.alertEmails);
        return list;
    }

    /** Sets the addresses e-mail alerts go to; the account's own address always stays. */
    public static synchronized int setAlertEmails(String token, String srcId, List<String> emails) {
        Account account = getAccountByToken(token);
        if (cameraOf(account, srcId) == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        account.alertEmails.clear();
        for (String email : emails) {
            if (email != null && !email.equalsIgnoreCase(account.user) && !account.alertEmails.contains(email)) {
                account.alertEmails.add(email);
            }
        }
        return OK;
    }

    /** Phone (push) alerts of a camera: 1 on, 0 off; negative codes for a camera the token cannot reach. */
    public static synchronized int getPhoneAlertStatus(String token, String srcId) {
        Camera camera = cameraOf(getAccountByToken(token), srcId);
        return camera == null ? -ERR_DEVICE_NOT_FOUND : camera.phoneAlerts ? 1 : 0;
    }

    // == camera messaging and LAN side (helper D) ==
    // The camera messaging (peer) session of the signed-in account and the device commands sent
    // over it, live streams, the cameras' LAN side (search, Wi-Fi, account and storage config,
    // local settings) and the firmware and app update checks.

    /** The device password sent does not match the camera's. */
    public static final int ERR_DEVICE_PASSWORD = 40010;
    /** The camera has no device password yet: one must be set before it can be added. */
    public static final int ERR_NEED_DEVICE_PASSWORD = 40011;
    /** No camera answers at that address on the phone's network. */
    public static final int ERR_UNREACHABLE = 40012;

    /** LAN-only settings (no profile field): slow shutter and day/night mode. */
    public static final int LAN_SLOW_SHUTTER = 0xFE0001;
    public static final int LAN_DAY_NIGHT = 0xFE0002;

    /** Told when a camera of the peer session's account goes on or off line or joins it. */
    public interface PeerListener {
        void onPeerChanged(String srcId);
    }

    /** A Wi-Fi network as a camera sees it. */
    public static final class WifiNetwork {
        public String ssid;
        public String bssid;
        public String capabilities;
        /** 0..4 */
        public int level;
        public boolean connected;
    }

    private static PeerListener peerListener;
    private static Account peerAccount;
    private static String peerSession;
    private static final Map<String, String> recordDestinations = new LinkedHashMap<String, String>();
    private static final Map<Integer, String> streams = new LinkedHashMap<Integer, String>();
    private static final java.util.Set<Integer> playingStreams = new java.util.HashSet<Integer>();
    private static int nextStreamId = 1;

    public static synchronized void setPeerListener(PeerListener listener) {
        peerListener = listener;
    }

    private static void peerChanged(String srcId) {
        if (peerListener != null) {
            peerListener.onPeerChanged(srcId);
        }
    }

    /**
     * Opens the camera messaging session of an account, with the token of its cloud sign-in or
     * with user and password.
     */
    public static synchronized int openPeerSession(String token, String user, String password) {
        Account account = getAccountByToken(token);
        if (account == null) {
            Account byUser = getAccount(user);
            boolean hadToken = token != null && token.length() > 0;
            if (byUser == null) {
                return hadToken ? ERR_TOKEN_INVALID : ERR_ACCOUNT_NOT_EXIST;
            }
            if (!passwordMatches(byUser, password)) {
                return hadToken ? ERR_TOKEN_INVALID : ERR_PASSWORD_WRONG;
            }
            account = byUser;
        }
        if (!account.activated) {
            return ERR_NOT_ACTIVATED;
        }
        peerAccount = account;
        peerSession = newToken();
        return OK;
    }

    /** A password in plain text or in its encoded form (MD5, hex) that matches the account's. */
    private static boolean passwordMatches(Account account, String password) {
        return password != null && (md5(password).equals(account.passwordHash)
                || password.equalsIgnoreCase(account.passwordHash));
    }

    /** The id of the open peer session, or null. */
    public static synchronized String getPeerSession() {
        return peerSession;
    }

    /** The user of the open peer session, or null. */
    public static synchronized String getPeerUser() {
        return peerAccount == null ? null : peerAccount.user;
    }

    public static synchronized void closePeerSession() {
        peerSession = null;
        peerAccount = null;
    }

    private static Account peerAccountOf(String session) {
        return session != null && session.equals(peerSession) ? peerAccount : null;
    }

    /** The cameras the peer session's account owns or has been shared; empty with no session. */
    public static synchronized List<Camera> getPeerCameras() {
        List<Camera> result = new ArrayList<Camera>();
        if (peerAccount == null) {
            return result;
        }
        for (Account owner : accounts.values()) {
            for (Camera camera : owner.cameras) {
                if (cameraOf(peerAccount, camera.srcId) == camera) {
                    result.add(camera);
                }
            }
        }
        return result;
    }

    private static void bind(Camera camera, Account account) {
        lanOnly.remove(camera);
        camera.owner = account.user;
        if (!account.cameras.contains(camera)) {
            account.cameras.add(camera);
        }
    }

    /** Adds a camera to the session's account with the camera's device password. */
    public static synchronized int addDevice(String session, String deviceId, String devicePassword) {
        Account account = peerAccountOf(session);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        Camera camera = getCamera(deviceId);
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (camera.owner != null && !camera.owner.equalsIgnoreCase(account.user)) {
            return ERR_DEVICE_BOUND;
        }
        if (camera.devicePassword == null || camera.devicePassword.length() == 0) {
            return ERR_NEED_DEVICE_PASSWORD;
        }
        if (!camera.devicePassword.equals(devicePassword)) {
            return ERR_DEVICE_PASSWORD;
        }
        bind(camera, account);
        // the cloud hands the account to the camera, which then reports on line
        camera.online = true;
        peerChanged(camera.srcId);
        return OK;
    }

    /** Sets the device password of a camera of the session's account, or of an unbound one. */
    public static synchronized int setDevicePassword(String session, String deviceKey, String password) {
        Account account = peerAccountOf(session);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        Camera camera = getCamera(deviceKey);
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (camera.owner != null && !camera.owner.equalsIgnoreCase(account.user)) {
            return ERR_DEVICE_BOUND;
        }
        if (password == null || password.length() == 0) {
            return ERR_PARAM;
        }
        camera.devicePassword = password;
        return OK;
    }

    /**
     * Gives a camera the account it reports to: the camera joins that account (unless another
     * holds it) and comes on line.
     */
    public static synchronized int setDeviceAccount(String session, String deviceKey, String user, String password) {
        if (peerAccountOf(session) == null) {
            return ERR_TOKEN_INVALID;
        }
        Camera camera = getCamera(deviceKey);
        return camera == null ? ERR_DEVICE_NOT_FOUND : giveAccount(camera, user, password);
    }

    private static int giveAccount(Camera camera, String user, String password) {
        Account account = getAccount(user);
        if (account == null) {
            return ERR_ACCOUNT_NOT_EXIST;
        }
        if (!passwordMatches(account, password)) {
            return ERR_PASSWORD_WRONG;
        }
        if (camera.owner != null && !camera.owner.equalsIgnoreCase(account.user)) {
            return ERR_DEVICE_BOUND;
        }
        bind(camera, account);
        camera.online = true;
        peerChanged(camera.srcId);
        return OK;
    }

    /** Sets where a camera of the session's account records to ("ArcSoftCloud" or a NAS id). */
    public static synchronized int setRecordDestination(String session, String deviceKey, String destination,
            String storageIp) {
        Account account = peerAccountOf(session);
        if (account == null) {
            return ERR_TOKEN_INVALID;
        }
        Camera camera = cameraOf(account, deviceKey);
        if (camera == null) {
            return getCamera(deviceKey) == null ? ERR_DEVICE_NOT_FOUND : ERR_NO_PERMISSION;
        }
        if (!camera.online) {
            return ERR_CAMERA_OFFLINE;
        }
        recordDestinations.put(camera.srcId, destination == null ? "" : destination);
        return OK;
    }

    /** Where a camera records to, or null when it was never set. */
    public static synchronized String getRecordDestination(String srcId) {
        Camera camera = getCamera(srcId);
        return camera == null ? null : recordDestinations.get(camera.srcId);
    }

    /** The feature flags of a camera, or null for an unknown one. */
    public static synchronized Support getSupport(String srcId) {
        Camera camera = getCamera(srcId);
        return camera == null ? null : Support.fromFeatures(camera.features, camera.supportKeys);
    }

    /** On (1) or off (4) for a camera the session's account can reach; 0 when it is off line, -1 unknown. */
    public static synchronized int getDeviceStatus(String session, String srcId) {
        Camera camera = cameraOf(peerAccountOf(session), srcId);
        if (camera == null) {
            return -1;
        }
        return camera.online ? camera.status : 0;
    }

    // -- LAN side --

    /** The address a camera's live stream has on the LAN. */
    public static String lanStreamAddress(Camera camera) {
        return "lecam://" + camera.lanIp + ":" + camera.lanPort + "/" + camera.srcId;
    }

    /** A camera that answers at ip on the LAN: the one with that id, or with an empty id the first there. */
    private static Camera lanCamera(String srcId, String ip) {
        for (Camera camera : getLanCameras()) {
            boolean idMatches = srcId == null || srcId.length() == 0 || matches(camera, srcId);
            if (idMatches && camera.lanIp != null && camera.lanIp.equals(ip)) {
                return camera;
            }
        }
        return null;
    }

    /** The LAN address of a camera that answers on the LAN, or null. */
    public static synchronized String findLanAddress(String srcId) {
        Camera camera = getCamera(srcId);
        return camera != null && camera.onLan ? camera.lanIp : null;
    }

    /**
     * The Wi-Fi networks the camera at ip sees: those the cameras of this place use, the camera's
     * own marked connected; null when no camera answers there.
     */
    public static synchronized List<WifiNetwork> lanGetWifiList(String ip) {
        Camera camera = lanCamera(null, ip);
        if (camera == null) {
            return null;
        }
        Map<String, WifiNetwork> networks = new LinkedHashMap<String, WifiNetwork>();
        for (Camera other : getLanCameras()) {
            String ssid = other.ssid;
            if (ssid == null || ssid.length() == 0 || networks.containsKey(ssid)) {
                continue;
            }
            WifiNetwork network = new WifiNetwork();
            network.ssid = ssid;
            int hash = ssid.hashCode() & 0xffffff;
            network.bssid = String.format(java.util.Locale.US, "02:00:00:%02x:%02x:%02x",
                    (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff);
            network.capabilities = "[WPA2-PSK-CCMP][ESS]";
            network.level = 1 + (hash % 4);
            network.connected = ssid.equals(camera.ssid);
            networks.put(ssid, network);
        }
        return new ArrayList<WifiNetwork>(networks.values());
    }

    /**
     * Gives the camera at ip a Wi-Fi network to join and, with a user, the account to report to.
     */
    public static synchronized int lanSetWifi(String srcId, String ip, String ssid, String wifiPassword,
            String user, String password) {
        Camera camera = lanCamera(srcId, ip);
        if (camera == null) {
            return ERR_UNREACHABLE;
        }
        if (ssid == null || ssid.length() == 0) {
            return ERR_PARAM;
        }
        camera.ssid = ssid;
        camera.wifiPassword = wifiPassword;
        return user == null || user.length() == 0 ? OK : giveAccount(camera, user, password);
    }

    /** Gives the camera at ip the account to report to. */
    public static synchronized int lanSetAccount(String srcId, String ip, String user, String password) {
        Camera camera = lanCamera(srcId, ip);
        return camera == null ? ERR_UNREACHABLE : giveAccount(camera, user, password);
    }

    /** How long a camera that has read a setup code takes to join the network and report on line. */
    static final long QR_JOIN_MILLIS = 1500L;
    private static final java.util.Set<String> setupButtonPressed = new java.util.HashSet<String>();

    /** The setup button of a camera is pressed: it waits for a setup QR code. */
    public static synchronized void pressSetupButton(String srcId) {
        Camera camera = getCamera(srcId);
        if (camera != null) {
            setupButtonPressed.add(camera.srcId);
        }
    }

    /**
     * The phone shows a setup QR code to the cameras on its LAN. A camera that waits for one (its
     * setup button pressed, or a new one with no account and no network) reads the text (lines:
     * product id, 1 add / 0 change network, user, password or the account's token, Wi-Fi name,
     * Wi-Fi password, camera type, ...), leaves its network, and QR_JOIN_MILLIS later joins the
     * network and the account that the code names.
     */
    public static synchronized void lanShowQrCode(String text) {
        String[] lines = text == null ? new String[0] : text.split("\n", -1);
        Camera reader = null;
        for (Camera camera : getLanCameras()) {
            boolean isNew = camera.owner == null && (camera.ssid == null || camera.ssid.length() == 0);
            if (reader == null && (isNew || setupButtonPressed.contains(camera.srcId))) {
                reader = camera;
            }
        }
        if (reader == null || lines.length < 7 || lines[4].length() == 0) {
            return;
        }
        final Camera camera = reader;
        final String user = lines[2];
        final String secret = lines[3];
        final String ssid = lines[4];
        final String wifiPassword = lines[5];
        setupButtonPressed.remove(camera.srcId);
        camera.online = false;
        if (camera.owner != null) {
            peerChanged(camera.srcId);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(QR_JOIN_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (LeCam.class) {
                    if (getCamera(camera.srcId) != camera) {
                        return; // the stand-in was reset meanwhile
                    }
                    camera.ssid = ssid;
                    camera.wifiPassword = wifiPassword;
                    Account account = getAccount(user);
                    boolean token = account != null && secret.equals(account.token);
                    giveAccount(camera, user, token ? account.passwordHash : secret);
                }
            }
        }, "LeCamQrReader");
        thread.setDaemon(true);
        thread.start();
    }

    /** Tells the camera at ip where to record to. */
    public static synchronized int lanSetStorage(String srcId, String ip, String destination, String storageIp) {
        Camera camera = lanCamera(srcId, ip);
        if (camera == null) {
            return ERR_UNREACHABLE;
        }
        recordDestinations.put(camera.srcId, destination == null ? "" : destination);
        return OK;
    }

    /** A setting of the camera at ip (setting ids as in PROFILE_FIELDS, or LAN_ ones); null if unreachable. */
    public static synchronized Reply lanGetSetting(String srcId, String ip, int key) {
        Camera camera = lanCamera(srcId, ip);
        if (camera == null) {
            return new Reply(ERR_UNREACHABLE, null);
        }
        Object value = key == SETTING_NAME ? camera.name : camera.settings.get(Integer.valueOf(key));
        return new Reply(OK, value);
    }

    /** Changes a setting of the camera at ip. */
    public static synchronized Reply lanSetSetting(String srcId, String ip, int key, Object value) {
        Camera camera = lanCamera(srcId, ip);
        if (camera == null) {
            return new Reply(ERR_UNREACHABLE, null);
        }
        camera.settings.put(Integer.valueOf(key), value);
        if (key == SETTING_NAME) {
            camera.name = String.valueOf(value);
        } else if (key == SETTING_WIFI && value instanceof String[] && ((String[]) value).length == 2) {
            camera.ssid = ((String[]) value)[0];
            camera.wifiPassword = ((String[]) value)[1];
        }
        return new Reply(OK, value);
    }

    // -- live streams --

    /**
     * Opens a camera's live stream, by its LAN address (lanStreamAddress) or its src id. Returns
     * the stream id, or a negative error code. The stand-in renders no video: an open stream plays
     * without frames, and readFrame hands back the camera's picture.
     */
    public static synchronized int openStream(String address) {
        if (address == null || address.length() == 0) {
            return -ERR_PARAM;
        }
        Camera camera;
        if (address.startsWith("lecam://")) {
            String rest = address.substring("lecam://".length());
            int slash = rest.indexOf('/');
            if (slash < 0) {
                return -ERR_PARAM;
            }
            String host = rest.substring(0, slash);
            int colon = host.indexOf(':');
            camera = lanCamera(rest.substring(slash + 1), colon < 0 ? host : host.substring(0, colon));
            if (camera == null) {
                return -ERR_UNREACHABLE;
            }
        } else {
            camera = getCamera(address);
            if (camera == null) {
                return -ERR_DEVICE_NOT_FOUND;
            }
            if (!camera.online) {
                return -ERR_CAMERA_OFFLINE;
            }
        }
        if (camera.status != 1) {
            return -ERR_CAMERA_OFFLINE;
        }
        int id = nextStreamId++;
        streams.put(Integer.valueOf(id), camera.srcId);
        return id;
    }

    public static synchronized void setStreamPlaying(int streamId, boolean playing) {
        if (!streams.containsKey(Integer.valueOf(streamId))) {
            return;
        }
        if (playing) {
            playingStreams.add(Integer.valueOf(streamId));
        } else {
            playingStreams.remove(Integer.valueOf(streamId));
        }
    }

    public static synchronized boolean isStreamPlaying(int streamId) {
        return playingStreams.contains(Integer.valueOf(streamId));
    }

    public static synchronized void closeStream(int streamId) {
        streams.remove(Integer.valueOf(streamId));
        playingStreams.remove(Integer.valueOf(streamId));
    }

    /**
     * The latest picture of an open stream as JPEG data: the plain picture ImageServer makes for
     * the camera's id; null for a closed stream or a camera that is off line or turned off.
     */
    public static synchronized byte[] readFrame(int streamId) {
        Camera camera = getCamera(streams.get(Integer.valueOf(streamId)));
        if (camera == null || !camera.online || camera.status != 1) {
            return null;
        }
        return ImageServer.picture(camera.srcId);
    }

    /** The number of streams open to a camera. */
    public static synchronized int getOpenStreamCount(String srcId) {
        int count = 0;
        for (String id : streams.values()) {
            if (id.equalsIgnoreCase(srcId)) {
                count++;
            }
        }
        return count;
    }

    // -- update checks --

    private static String latestFirmware(String model) {
        String latest = null;
        for (Account account : accounts.values()) {
            for (Camera camera : account.cameras) {
                latest = newer(latest, camera, model);
            }
        }
        for (Camera camera : lanOnly) {
            latest = newer(latest, camera, model);
        }
        return latest;
    }

    private static String newer(String latest, Camera camera, String model) {
        if (model == null || !model.equals(camera.model) || camera.firmware == null) {
            return latest;
        }
        return latest == null || compareVersions(camera.firmware, latest) > 0 ? camera.firmware : latest;
    }

    /** Compares dotted version numbers part by part. */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? toInt(pa[i]) : 0;
            int y = i < pb.length ? toInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The firmware check of a camera: the newest firmware any camera of its model runs is the one
     * on offer.
     */
    public static synchronized CheckCameraRet checkCamera(String srcId) {
        CheckCameraRet ret = new CheckCameraRet();
        Camera camera = getCamera(srcId);
        ret.sSrcId = srcId;
        if (camera == null) {
            ret.ret = ERR_DEVICE_NOT_FOUND;
            return ret;
        }
        ret.ret = OK;
        ret.sSrcId = camera.srcId;
        ret.sModel = camera.model;
        ret.sCurrentVersion = camera.firmware;
        String latest = latestFirmware(camera.model);
        ret.sVersion = latest == null ? camera.firmware : latest;
        ret.sUrl = "firmware/" + camera.model + "/" + ret.sVersion;
        ret.iUrlType = 0;
        ret.sChecksum = md5(ret.sUrl);
        ret.sDescription = "";
        ret.bForce = false;
        return ret;
    }

    /** Brings a camera of the peer session's account up to the newest firmware of its model. */
    public static synchronized int upgradeFirmware(String session, String srcId) {
        Camera camera = cameraOf(peerAccountOf(session), srcId);
        if (camera == null) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (!camera.online) {
            return ERR_CAMERA_OFFLINE;
        }
        String latest = latestFirmware(camera.model);
        if (latest != null) {
            camera.firmware = latest;
        }
        return OK;
    }

    /**
     * The app release the cloud offers to a client of the given version: the newest release when
     * it is newer, else the client's own version with no address.
     */
    public static synchronized CheckClientRet checkClient(String version) {
        CheckClientRet ret = new CheckClientRet();
        boolean newer = appVersion != null && version != null && compareVersions(appVersion, version) > 0;
        ret.sVersion = newer ? appVersion : version;
        ret.sUrl = newer ? appUrl : "";
        ret.iUrlType = 0;
        ret.sChecksum = newer ? md5(appUrl) : "";
        return ret;
    }
}
