package com.arcsoft.closeli.utils;

import com.arcsoft.closeli.Logger;

import java.util.TimeZone;

/**
 * The time zone that the app shows times in. Screens of one camera switch it to the camera's
 * zone, so clip times and the timeline read as the camera's local time.
 */
public class DateTimeConfig {
    /** Makes the zone the app's default; name is the zone's display name, for the log. */
    public static void setTimeZone(TimeZone timeZone, String name) {
        if (timeZone == null) {
            return;
        }
        TimeZone.setDefault(timeZone);
        Logger.info("DateTimeConfig", "time zone " + timeZone.getID() + (name == null ? "" : " " + name));
    }
}
