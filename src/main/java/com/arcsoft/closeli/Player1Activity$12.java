package com.arcsoft.closeli;

import com.arcsoft.closeli.event.EventType;
import com.arcsoft.closeli.xmpp.XmppMessage2;

/**
 * The player's ear on the device layer: a camera status push (1816) is applied on the main thread
 * ($12$4); a camera reported offline is looked up on the cloud off the main thread ($12$2), which
 * closes the player when the camera has left the account.
 */
class Player1Activity$12 extends CameraDataListener {
    final Player1Activity activity;

    Player1Activity$12(Player1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraMessage(EventType eventType, Object data) {
        if (eventType == EventType.CameraMessage && data instanceof XmppMessage2
                && ((XmppMessage2) data).getType() == 1816) {
            this.activity.handler.post(new Player1Activity$12$4(this, (XmppMessage2) data));
        }
    }

    @Override
    public void onXmppReceiveForOffLine(String srcId) {
        if (this.activity.cameraInfo.getSrcId().equalsIgnoreCase(srcId)) {
            new Thread(new Player1Activity$12$2(this, "offline: " + srcId), "Player1CameraCheck").start();
        }
    }
}
