package com.arcsoft.closeli.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.esd.LeCam;
import com.arcsoft.esd.SETTING_MotionRegionInfo;
import com.arcsoft.esd.ValueInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends messages to cameras over the messaging channel of the signed-in session. Messages go out
 * one after another on a worker thread; each answer reaches its callback on the main thread.
 */
public class XmppClient {
    private static final String TAG = "XmppClient";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "XmppClient");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private XmppClient() {
    }

    /**
     * Sends a message to the camera with this src id. The callback, if any, gets the camera's
     * answer (or the failure) on the main thread.
     */
    public static void send(final String srcId, final XmppMessage message, final XmppCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String token = CloudService.getToken();
                LeCam.Reply reply = LeCam.sendMessage(token, srcId, message.getType(),
                        message.getSubType(), toWire(message.getValue()));
                if (reply.result == LeCam.ERR_TOKEN_INVALID) {
                    CloudService.onTokenRejected(token);
                }
                Logger.debug(TAG, "send " + message + " to " + srcId + " -> " + reply.result);
                final XmppResponse response = new XmppResponse(message.getType(), message.getSubType(),
                        reply.result, reply.data);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(srcId, message, response);
                        }
                    });
                }
            }
        });
    }

    /**
     * The form a value takes on the wire: schedule lists become the camera's schedule entries and
     * motion region lists its region records; other values (and empty lists) go as they are.
     */
    public static Object toWire(Object value) {
        if (!(value instanceof List) || ((List<?>) value).isEmpty()) {
            return value;
        }
        List<?> list = (List<?>) value;
        if (list.get(0) instanceof ScheduleInfo) {
            ValueInfo[] entries = new ValueInfo[list.size()];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = ((ScheduleInfo) list.get(i)).toValueInfo();
            }
            return entries;
        }
        if (list.get(0) instanceof MotionRegionInfo) {
            SETTING_MotionRegionInfo[] regions = new SETTING_MotionRegionInfo[list.size()];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = ((MotionRegionInfo) list.get(i)).toSettingInfo();
            }
            return regions;
        }
        return value;
    }
}
