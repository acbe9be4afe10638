package com.arcsoft.closeli.xmpp;

/**
 * A setting or command message to a camera, written as (command, setting id, value).
 */
public class XmppMessage2 extends XmppMessage {
    private static final long serialVersionUID = 1L;

    public XmppMessage2(int type, int subType, Object value) {
        super(type, subType, value);
    }
}
