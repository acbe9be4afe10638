package com.arcsoft.closeli;

import android.os.Bundle;
import android.os.Message;

import com.arcsoft.closeli.event.EventType;

/**
 * Told about the account's cameras by DeviceManager (register with its add / remove listener
 * calls). Every method does nothing here: a listener overrides the ones it needs. DeviceManager
 * calls the first group; each of those also calls the other names screens use for the same event.
 * <ul>
 * <li>onPeerConnected / onPeerDisconnected: a live connection to a camera came up or went down
 * (also onPeerConnected2, onCameraConnected / onPeerDisconnected2, onCameraLost, and cameraChanged
 * for both).</li>
 * <li>onEvent: an event of the given type (also onCameraMessage).</li>
 * <li>handleData: any camera data changed; updaeData(status, params): the same with its result.</li>
 * <li>onCommandResult(src, result, data) and onCameraDataSuccess / Fail / Timeout(src, action, ...):
 * the answer to a command sent to a camera.</li>
 * <li>onStateChanged(src, state): the cloud switched a camera's service on (1) or off (0).</li>
 * <li>onUpdated / onProgress / onStatus: a firmware update on a camera moved on.</li>
 * <li>onPeerChanged(oper, peer), onPeerMessage(data, peer, peers): the peer list changed or a peer
 * sent data; onAccountOnLineReceived, onMessageReceiveForStartLive, onXmppReceiveForOffLine: a
 * camera being added came online, asked to start live view, or went offline;
 * onAccessTokenExpired: the session must sign in again.</li>
 * </ul>
 */
public abstract class CameraDataListener {

    public void onPeerConnected(String srcId) {
        onPeerConnected2(srcId);
        onCameraConnected(srcId);
        cameraChanged(srcId);
    }

    public void onPeerDisconnected(String srcId) {
        onPeerDisconnected2(srcId);
        onCameraLost(srcId);
        cameraChanged(srcId);
    }

    public void onEvent(EventType eventType, Object data) {
        onCameraMessage(eventType, data);
    }

    public void onPeerConnected2(String srcId) {
    }

    public void onCameraConnected(String srcId) {
    }

    public void onPeerDisconnected2(String srcId) {
    }

    public void onCameraLost(String srcId) {
    }

    public void cameraChanged(String srcId) {
    }

    public void onCameraMessage(EventType eventType, Object data) {
    }

    public void handleData(Message msg) {
    }

    public void updaeData(boolean status, Object params) {
    }

    public void onCommandResult(String srcId, int resultCode, Object data) {
    }

    public void onCameraDataSuccess(String srcId, int action, Object data) {
    }

    public void onCameraDataFail(String srcId, int action, int errCode) {
    }

    public void onCameraDataTimeout(String srcId, int action) {
    }

    public void onStateChanged(String srcId, int state) {
    }

    public void onUpdated(String srcId, int dataId) {
    }

    public void onProgress(String srcId, int dataId, long progress) {
    }

    public void onStatus(String srcId, int dataId, int status, String info) {
    }

    public void onPeerChanged(int oper, Bundle peer) {
    }

    public void onPeerMessage(String data, int peer, Object peers) {
    }

    public void onAccountOnLineReceived(String srcId, boolean success) {
    }

    public void onMessageReceiveForStartLive(String srcId, String msg) {
    }

    public void onXmppReceiveForOffLine(String srcId) {
    }

    public void onAccessTokenExpired() {
    }
}
