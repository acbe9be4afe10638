package com.arcsoft.closeli.xmpp;

import java.io.Serializable;

/**
 * A message between the app and a camera: its command (type, e.g. 1793 for a setting), the
 * setting or sub-command it is about, and its value. Messages from a camera also carry the
 * camera's src id.
 */
public class XmppMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int type;
    private final int subType;
    private final Object value;
    private String srcId;

    public XmppMessage(int type, int subType, Object value) {
        this.type = type;
        this.subType = subType;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public Object getValue() {
        return value;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    @Override
    public String toString() {
        return "XmppMessage[" + type + "/" + subType + "=" + value + (srcId == null ? "" : " from " + srcId) + "]";
    }
}
