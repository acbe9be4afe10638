package com.arcsoft.closeli.xmpp;

/**
 * A camera's answer to a message: the command and setting id it answers, the result code (0 on
 * success) and the data the camera sent back.
 */
public class XmppResponse {
    private final int command;
    private final int subType;
    private final int resultCode;
    private final Object data;

    public XmppResponse(int command, int subType, int resultCode, Object data) {
        this.command = command;
        this.subType = subType;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getCommand() {
        return command;
    }

    public int getSubType() {
        return subType;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getData() {
        return data;
    }
}
