package com.arcsoft.closeli.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time zones as the cameras carry them: a zone id, optionally followed by its offset text and
 * "offset <seconds>", for example "Asia/Shanghai GMT+08:00 offset 28800".
 */
public class TimeZoneUtils {
    private static List<HashMap<String, Object>> zoneList;
    private static List<HashMap<String, Object>> fullZoneList;
    private static Locale listLocale;

    /** The zone id at the start of a camera's zone string ("" for none). */
    public static String getTimeZoneId(String zone) {
        if (zone == null) {
            return "";
        }
        String trimmed = zone.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(0, space);
    }

    /** "GMT+08:00" style text of the zone's offset now, daylight saving included. */
    public static String getOffsetText(TimeZone timeZone) {
        int offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /** "(GMT+08:00) Shanghai" for a camera's zone string; "" when it names no zone. */
    public static String getDisplayName(Context context, String zone) {
        String id = getTimeZoneId(zone);
        if (id.length() == 0) {
            return "";
        }
        return "(" + getOffsetText(TimeZone.getTimeZone(id)) + ") " + getCityName(id);
    }

    /**
     * The zones offered for choice, sorted by offset then name. Each entry holds "id", "name"
     * (the display name), "gmt" (the offset text) and "offset" (milliseconds, an Integer). With
     * allZones every zone id is listed; otherwise only "Region/City" zones.
     */
    public static synchronized List<HashMap<String, Object>> getTimeZoneList(Context context, boolean allZones) {
        if (!Locale.getDefault().equals(listLocale)) {
            zoneList = null;
            fullZoneList = null;
        }
        List<HashMap<String, Object>> list = allZones ? fullZoneList : zoneList;
        if (list == null) {
            list = buildList(context, allZones);
            listLocale = Locale.getDefault();
            if (allZones) {
                fullZoneList = list;
            } else {
                zoneList = list;
            }
        }
        return new ArrayList<HashMap<String, Object>>(list);
    }

    /** Offsets move with daylight saving and names with the language: the lists are built again. */
    public static synchronized void update(Context context) {
        zoneList = null;
        fullZoneList = null;
        listLocale = null;
    }

    private static List<HashMap<String, Object>> buildList(Context context, boolean allZones) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        long now = System.currentTimeMillis();
        for (String id : TimeZone.getAvailableIDs()) {
            if (!allZones && !isRegionCity(id)) {
                continue;
            }
            TimeZone timeZone = TimeZone.getTimeZone(id);
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("id", id);
            entry.put("name", getDisplayName(context, id));
            entry.put("gmt", getOffsetText(timeZone));
            entry.put("offset", Integer.valueOf(timeZone.getOffset(now)));
            list.add(entry);
        }
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                int byOffset = ((Integer) a.get("offset")).compareTo((Integer) b.get("offset"));
                return byOffset != 0 ? byOffset : ((String) a.get("name")).compareTo((String) b.get("name"));
            }
        });
        return list;
    }

    private static boolean isRegionCity(String id) {
        int slash = id.indexOf('/');
        if (slash <= 0 || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
            return false;
        }
        String region = id.substring(0, slash);
        return region.equals("Africa") || region.equals("America") || region.equals("Antarctica")
                || region.equals("Asia") || region.equals("Atlantic") || region.equals("Australia")
                || region.equals("Europe") || region.equals("Indian") || region.equals("Pacific");
    }

    private static String getCityName(String id) {
        return id.substring(id.lastIndexOf('/') + 1).replace('_', ' ');
    }
}
