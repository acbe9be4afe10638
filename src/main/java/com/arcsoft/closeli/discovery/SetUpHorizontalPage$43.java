/*
 * Camera data listener that tracks the camera being added or reconfigured and moves the setup on.
 * A peer-connected call with a matching id either starts the camera check in add mode, once a
 * device name is known, or posts the code-5 Wi-Fi success message to the page handler. Server
 * events record the new camera's source id, or post the code-2 already-registered message on
 * error. Everything is ignored while the page is finishing or the camera is not ready, and
 * sourceId is only set while empty, so the first reported camera wins.
 */
package com.arcsoft.closeli.discovery;

import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.event.EventType;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.closeli.cotcloud.aws.R;

import java.util.Iterator;

import org.json.JSONObject;

class SetUpHorizontalPage$43 extends CameraDataListener {
    final SetUpHorizontalPage page;

    @Override
    public void onPeerDisconnected(String srcId) {
    }

    SetUpHorizontalPage$43(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onPeerConnected(String srcId) {
        Logger.info("SetUpHorizontalPage", "onPeerConnected srcId: " + srcId);
        if (this.page.finishing || !this.page.isCameraReady) {
            return;
        }
        // Only ids of four word characters followed by "S_" and anything after are handled; all
        // others are ignored.
        if (srcId.matches("\\w{4}+S_.*")) {
            boolean found;
            if (this.page.isAddCamera) {
                if (TextUtils.isEmpty(this.page.sourceId)) {
                    // With no camera list loaded, a connect without a recorded id does nothing.
                    if (this.page.cameraList != null) {
                        // only a camera that is not yet in the list counts as new
                        Iterator it = this.page.cameraList.iterator();
                        // Example: with a list holding abcdS_1, a connect from ABCDS_1 clears
                        // found and is ignored, while abcdS_2 is taken as the new camera.
                        found = true;
                        while (it.hasNext()) {
                            if (((CameraInfo) it.next()).getSrcId().equalsIgnoreCase(srcId)) {
                                found = false;
                                break;
                            }
                        }
                        if (found) {
                            // The timeout is cancelled as soon as the new id is known; the check
                            // only starts if a device name is already set.
                            this.page.handler.removeMessages(4);
                            this.page.sourceId = srcId;
                            Logger.debug("SetUpHorizontalPage", String.format("Received new camera online message, id=[%s]", new Object[]{this.page.sourceId}));
                            if (!TextUtils.isEmpty(this.page.deviceName)) {
                                this.page.startCheckCamera();
                            }
                        }
                    }
                } else if (this.page.sourceId.equalsIgnoreCase(srcId)) {
                    // When an id was already recorded, for example by a server event, only a
                    // connect from that same camera goes on, and only with a device name set.
                    Logger.debug("SetUpHorizontalPage", String.format("Find new camera online message, id=[%s]", new Object[]{this.page.sourceId}));
                    if (!TextUtils.isEmpty(this.page.deviceName)) {
                        this.page.handler.removeMessages(4);
                        this.page.startCheckCamera();
                    }
                }
            } else if (!TextUtils.isEmpty(srcId) && srcId.equalsIgnoreCase(this.page.sourceId)) {
                // Outside add mode a matching connect posts code 5, which shows the success
                // dialog; arg1 holds the success text id and arg2 is 0.
                Logger.debug("SetUpHorizontalPage", "onPeerConnected change wifi");
                Message msg = new Message();
                msg.what = 5;
                msg.arg2 = 0;
                msg.arg1 = R.string.set_wifi_success;
                this.page.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onEvent(EventType eventType, Object data) {
        if (!this.page.finishing && this.page.isCameraReady) {
            if (eventType == EventType.AddNewCamera) {
                // The first AddNewCamera event sets the id; later ones are only logged while an id
                // is held.
                if (TextUtils.isEmpty(this.page.sourceId)) {
                    this.page.sourceId = String.valueOf(data);
                    Logger.debug("SetUpHorizontalPage", String.format("Received new camera xmpp message, id=[%s]", new Object[]{this.page.sourceId}));
                    return;
                }
                Logger.debug("SetUpHorizontalPage", String.format("Still in procss of add %s, skip to process %s", new Object[]{this.page.sourceId, data}));
            } else if (eventType == EventType.AddNewCameraError) {
                if (TextUtils.isEmpty(this.page.sourceId)) {
                    Logger.error("SetUpHorizontalPage", "AddNewCameraError");
                    // Error code 1112 still carries a device id, which is kept as the source id;
                    // any other error code posts the already-registered message.
                    if (((JSONObject) data).optInt("errorcode") == 1112) {
                        this.page.sourceId = ((JSONObject) data).optString("deviceid");
                        Logger.debug("SetUpHorizontalPage", String.format("Received new camera error xmpp message, id=[%s]", new Object[]{this.page.sourceId}));
                        return;
                    }
                    this.page.handler.sendEmptyMessage(2);
                    return;
                }
                Logger.debug("SetUpHorizontalPage", String.format("Still in procss of add %s, skip to process error %s", new Object[]{this.page.sourceId, data}));
            } else if (eventType == EventType.CameraMessage && (data instanceof XmppMessage) && ((XmppMessage) data).getType() == 1820) {
                // Camera messages of type 1820 are only logged with their integer value.
                XmppMessage2 xmppMsg = (XmppMessage2) data;
                if (xmppMsg != null) {
                    Logger.error("SetUpHorizontalPage", "AddNewCameraError: value=" + Integer.parseInt(String.valueOf(xmppMsg.getValue())));
                }
            }
        }
    }

    @Override
    public void onCommandResult(String srcId, int resultCode, Object data) {
    }
}
