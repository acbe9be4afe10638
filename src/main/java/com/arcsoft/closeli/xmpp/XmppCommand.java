package com.arcsoft.closeli.xmpp;

/**
 * A command message to a camera, written as (command, sub-command, value).
 */
public class XmppCommand extends XmppMessage {
    private static final long serialVersionUID = 1L;

    public XmppCommand(int type, int subType, Object value) {
        super(type, subType, value);
    }
}
