/*
 * Backs the time zone editor's list with the rows its filter last produced, starting empty until
 * the filter first runs. Filtering reloads the full list from TimeZoneUtils, keeps the rows that
 * match the typed text, and publishResults swaps them in and notifies. getView ticks the row whose
 * id matches the editor's current timezone, converted to an id on every draw.
 */
package com.arcsoft.closeli.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The time zones a camera can be set to (TimeZoneUtils' list, one map per zone with "id", "name",
 * "gmt" and "offset"), narrowed by its filter to the zones whose name, offset text or id holds the
 * typed text. The zone the editor currently holds is ticked.
 */
public class TimezoneListAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final CameraSettingTimezoneEditActivity activity;
    /**
     * Empty until publishResults runs, so the list shows nothing until the filter has been run,
     * for example with empty text.
     */
    private List<HashMap<String, Object>> zones = new ArrayList<HashMap<String, Object>>();
    private Filter filter;

    public TimezoneListAdapter(Context context, CameraSettingTimezoneEditActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.camera_setting_timezone_list_item, parent, false);
        }
        HashMap<String, Object> zone = getItem(position);
        ((TextView) view.findViewById(R.id.timezone_item_tv_name)).setText((String) zone.get("name"));
        // Converted on each draw, so after the editor changes timezone and notifies, the tick
        // moves to the new row.
        boolean current = zone.get("id").equals(TimeZoneUtils.getTimeZoneId(activity.timezone));
        view.findViewById(R.id.timezone_item_iv_check).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every filter call.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Null or blank text becomes empty, which keeps every zone; matching ignores
                    // case and surrounding spaces.
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    // Runs on the filter's background thread and loads a fresh list each time, so
                    // results never depend on the previous filter.
                    List<HashMap<String, Object>> all = TimeZoneUtils.getTimeZoneList(context, false);
                    List<HashMap<String, Object>> matches = new ArrayList<HashMap<String, Object>>();
                    for (HashMap<String, Object> zone : all) {
                        // For example, typing " asia " keeps every zone whose id, name or offset
                        // text contains "asia", such as an id "Asia/Tokyo".
                        if (text.length() == 0
                                || ((String) zone.get("name")).toLowerCase(Locale.getDefault()).contains(text)
                                || ((String) zone.get("gmt")).toLowerCase(Locale.getDefault()).contains(text)
                                || ((String) zone.get("id")).toLowerCase(Locale.getDefault()).contains(text)) {
                            matches.add(zone);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread and replaces the rows outright with the matches.
                    zones = (List<HashMap<String, Object>>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
