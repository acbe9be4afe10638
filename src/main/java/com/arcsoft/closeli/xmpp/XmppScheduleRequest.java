package com.arcsoft.closeli.xmpp;

import java.util.ArrayList;

/**
 * A message that sets one of a camera's schedule lists (the setting id names the list).
 */
public class XmppScheduleRequest extends XmppMessage {
    private static final long serialVersionUID = 1L;

    public XmppScheduleRequest(int type, int subType, ArrayList<ScheduleInfo> schedules) {
        super(type, subType, schedules);
    }
}
