/*
 * Shows the recordings of one mode as an expandable grid. Each group is one day, and each child
 * row holds up to columns cells. loadVideos reads the index off the main thread through
 * readRecords and groupByDay, then swaps dateList and groups in one step. dateList and groups are
 * parallel lists, so position i of each describes the same day. Tapping a cell leaves the record,
 * its day and a snapshot of its thumbnail in package fields, then starts RecordedVideosTask with
 * this page. refresh is deferred while the calendar is open and runs from onCalendarHidden.
 */
package com.arcsoft.closeli.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.calendar.DayInfo;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.common.data.DateItem;
import com.arcsoft.homelink.core.HomelinkInit;
import com.arcsoft.homelink.database.RecordedVideoDao;
import com.arcsoft.homelink.entity.RecordVideoInfo;
import com.arcsoft.ipcameratablet.widget.ExpandableListGridView;
import com.closeli.cotcloud.aws.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One tab of the recordings screens: the recordings of one mode (-1 all, 1 motion, 2 recordings,
 * 3 person or DVR, 4 photos) from the recording index, grouped by day, newest first. The source
 * comes from the screen's extras: src (the synced device), macid (one camera of it), iscloud.
 * Tapping a recording opens it (RecordedVideosTask): a downloaded copy plays from the phone,
 * anything else streams.
 */
public class RecordedVideosPage {
    /** False while a recordings screen is open; background work stops touching pages once set. */
    public static boolean isClosed = true;
    /** Set while the screen waits for the cloud to sync the recording index. */
    public static boolean isLoading = false;

    final Activity activity;
    /**
     * The mode passed to the index queries; -1 selects every mode.
     */
    final int type;
    final CalendarPopup calendarPopup;
    final DvrCallback dvrCallback;
    final String deviceId;
    final String macId;
    /** Only the recordings of macId, when it names a camera other than the synced device. */
    final boolean filtered;
    final boolean cloud;
    /** A download of the opened recording is paused. */
    boolean downingPause;
    /** A recording is being opened; taps wait until the screen comes back. */
    boolean transitToNextView;
    /**
     * Stays -1 until setDvrServiceId is called; only 0 shows the subscribe link.
     */
    int dvrServiceId = -1;

    /**
     * Both this field and mediaSource are set to the tapped record by openRecord.
     */
    RecordVideoInfo videoRecord;
    RecordVideoInfo mediaSource;
    /**
     * The DateItem date of the tapped record's day.
     */
    String photoDate;
    ArrayList<String> photoUrls;
    ArrayList<String> videoNames;
    /**
     * A picture of the tapped cell's thumbnail, drawn in openRecord.
     */
    Bitmap thumbBitmap;
    /**
     * Set by FileChecker.isDownloaded when it finds the copy.
     */
    LocalFile localFile;
    final FileChecker fileChecker = new FileChecker();

    private final View rootView;
    private final ExpandableListGridView listView;
    private final TextView emptyView;
    private final View progressView;
    private final TextView subscribeView;
    private final GroupAdapter adapter = new GroupAdapter();
    /**
     * Parallel to groups: entry i counts the records of groups entry i. Both are replaced
     * together.
     */
    private ArrayList<DateItem> dateList = new ArrayList<DateItem>();
    private ArrayList<ArrayList<RecordVideoInfo>> groups = new ArrayList<ArrayList<RecordVideoInfo>>();
    /**
     * Recomputed by updateThumbSize; getChildrenCount and getChildView read it, so a change
     * regroups the rows.
     */
    private int columns = 3;
    private boolean busy;
    private boolean calendarShown;
    /**
     * Set when refresh runs while the calendar is open; onCalendarHidden clears it and reloads.
     */
    private boolean refreshPending;
    /**
     * The most recent load; a new load or release cancels it.
     */
    private BackgroundTask<Void, Void, Object[]> loadTask;

    public RecordedVideosPage(Activity activity, int type, CalendarPopup calendarPopup, DvrCallback dvrCallback) {
        this.activity = activity;
        this.type = type;
        this.calendarPopup = calendarPopup;
        this.dvrCallback = dvrCallback;
        CharSequence src = activity.getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        CharSequence mac = activity.getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.macid");
        this.deviceId = src == null ? "" : src.toString();
        this.macId = mac == null ? "" : mac.toString();
        // With src "A" and macid "B", only B's recordings are shown. With macid empty or "A", the
        // whole device is shown.
        this.filtered = !TextUtils.isEmpty(macId) && !macId.equals(deviceId);
        this.cloud = activity.getIntent().getBooleanExtra("com.closeli.cotcloud.aws.iscloud", false);

        rootView = LayoutInflater.from(activity).inflate(R.layout.recorded_videos_page, null);
        listView = (ExpandableListGridView) rootView.findViewById(R.id.video_date_list);
        emptyView = (TextView) rootView.findViewById(R.id.recorded_page_tv_empty);
        progressView = rootView.findViewById(R.id.recorded_page_pb_loading);
        subscribeView = (TextView) rootView.findViewById(R.id.recorded_page_tv_subscribe);
        subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDvrPlan();
            }
        });
        listView.setAdapter(adapter);
        // Sets the column count before the first load, so the first rows are built with it.
        updateThumbSize(type);
        loadVideos(type);
    }

    public View getView() {
        return rootView;
    }

    public int getMode() {
        return type;
    }

    /** The tab title of this page's mode. */
    public String getTitle() {
        switch (type) {
            case 1:
                return activity.getString(R.string.player_mode_motion);
            case 2:
                return activity.getString(R.string.player_mode_recordings);
            case 3:
                return activity.getString(AppConfig.showPerson ? R.string.player_mode_person : R.string.player_mode_dvr);
            case 4:
                return activity.getString(R.string.player_mode_photos);
            default:
                return activity.getString(R.string.player_mode_all);
        }
    }

    /** The camera's plan (0: none); without a plan the page offers the plan screen. */
    public void setDvrServiceId(int dvrServiceId) {
        this.dvrServiceId = dvrServiceId;
        subscribeView.setVisibility(dvrServiceId == 0 ? View.VISIBLE : View.GONE);
    }

    public void openDvrPlan() {
        if (dvrCallback != null) {
            dvrCallback.onSubscribe();
        }
    }

    /** The day the calendar opens at: the first day shown in the list, or today. */
    public long getFromDate() {
        // The first visible flat position maps to a packed position, and its group is taken. A
        // visible child row therefore resolves to its day.
        int group = listView.getFirstVisiblePosition() >= 0
                ? ExpandableListGridView.getPackedPositionGroup(listView.getExpandableListPosition(listView.getFirstVisiblePosition()))
                : -1;
        // An out-of-range group falls back to the first day; with no days at all, the current time
        // is returned.
        if (group < 0 || group >= groups.size()) {
            group = 0;
        }
        if (groups.isEmpty()) {
            return System.currentTimeMillis();
        }
        // The start time of the day's first record.
        return groups.get(group).get(0).getStartTime();
    }

    /** The days that hold recordings, in list order (a day's index is its group position). */
    public List<DateItem> getDateList() {
        return dateList;
    }

    public boolean isBusy() {
        return busy;
    }

    public void showProgress(boolean show) {
        busy = show;
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showCalendar() {
        // INVISIBLE keeps the list's space in the layout while the calendar covers it.
        listView.setVisibility(View.INVISIBLE);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
    }

    public void onCalendarShown() {
        calendarShown = true;
    }

    /** A reload asked for while the calendar was open runs now. */
    public void onCalendarHidden() {
        calendarShown = false;
        if (refreshPending) {
            refreshPending = false;
            loadVideos(type);
        }
    }

    /** Sizes the grid for the screen: more and narrower cells in landscape, wider ones for photos. */
    public void updateThumbSize(int mode) {
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A phone in portrait shows 2 columns for photos and 3 otherwise. Landscape adds 2, giving
        // 4 or 5, and a tablet adds one more, giving 5 or 6.
        int count = mode == 4 ? 2 : 3;
        if (landscape) {
            count += 2;
        }
        if (AppUtils.isTablet(activity)) {
            count += 1;
        }
        // Notifies only when the count changes, since each change regroups every day into new
        // rows.
        if (count != columns) {
            columns = count;
            adapter.notifyDataSetChanged();
        }
    }

    /** Back on screen: a recording may be opened again; the grid follows the orientation. */
    public void resume() {
        // Clears the guard set by openRecord, so a tap opens a recording again.
        transitToNextView = false;
        updateThumbSize(type);
    }

    /** Reloads the list, or after the calendar closes when it is open. */
    public void refresh() {
        if (calendarShown) {
            refreshPending = true;
            return;
        }
        loadVideos(type);
    }

    /** Applies an edited recording (same item id) to the list. */
    public void updateVideoInfo(RecordVideoInfo info) {
        if (info == null) {
            return;
        }
        for (ArrayList<RecordVideoInfo> group : groups) {
            for (int i = 0; i < group.size(); i++) {
                // Matched by item id; only the first match is replaced.
                if (group.get(i).getItemId() == info.getItemId()) {
                    group.set(i, info);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public void release() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        // New empty lists replace the old ones instead of clearing them, so a list handed out
        // earlier by getDateList keeps its contents.
        groups = new ArrayList<ArrayList<RecordVideoInfo>>();
        dateList = new ArrayList<DateItem>();
        adapter.notifyDataSetChanged();
    }

    /** Reads the recordings of a mode from the index off the main thread and shows them by day. */
    public void loadVideos(final int mode) {
        // The previous load is cancelled, and loadTask then refers to the new one.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        showProgress(true);
        // The application context is used for the queries, which run off the main thread.
        final Context context = activity.getApplicationContext();
        loadTask = new BackgroundTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                ArrayList<DateItem> dates = new ArrayList<DateItem>();
                ArrayList<ArrayList<RecordVideoInfo>> days = new ArrayList<ArrayList<RecordVideoInfo>>();
                // A null macId selects the device-wide queries in readRecords.
                groupByDay(readRecords(context, deviceId, filtered ? macId : null, mode), dates, days);
                return new Object[] { dates, days };
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object[] result) {
                // Results are dropped once the screen is closed or finishing.
                if (isClosed || activity.isFinishing()) {
                    return;
                }
                // Both lists are swapped in the same step so the adapter never pairs days with
                // another load's records.
                dateList = (ArrayList<DateItem>) result[0];
                groups = (ArrayList<ArrayList<RecordVideoInfo>>) result[1];
                adapter.notifyDataSetChanged();
                showProgress(false);
                // The empty text is held back while the cloud sync is still running, since more
                // recordings may arrive.
                emptyView.setVisibility(groups.isEmpty() && !isLoading ? View.VISIBLE : View.GONE);
            }
        };
        loadTask.execute();
    }

    /** The days that hold recordings of this device, camera and mode, newest first. */
    public static ArrayList<DateItem> loadDateList(Context context, String deviceId, String macId, int mode) {
        ArrayList<DateItem> dates = new ArrayList<DateItem>();
        // The same rule as the filtered field, applied to the parameters given.
        boolean byCamera = !TextUtils.isEmpty(macId) && !macId.equals(deviceId);
        groupByDay(readRecords(context, deviceId, byCamera ? macId : null, mode), dates,
                new ArrayList<ArrayList<RecordVideoInfo>>());
        return dates;
    }

    static List<RecordVideoInfo> readRecords(Context context, String deviceId, String macId, int mode) {
        ArrayList<RecordVideoInfo> records = new ArrayList<RecordVideoInfo>();
        // Four queries, chosen by whether a camera is given and whether the mode is -1. For
        // example, macId null and mode 2 calls queryRecords(context, deviceId, 2).
        Cursor cursor = macId == null
                ? (mode == -1 ? HomelinkInit.queryRecords(context, deviceId) : HomelinkInit.queryRecords(context, deviceId, mode))
                : (mode == -1 ? HomelinkInit.queryRecordsByMac(context, deviceId, macId)
                        : HomelinkInit.queryRecordsByMac(context, deviceId, macId, mode));
        // A null cursor yields an empty list.
        if (cursor == null) {
            return records;
        }
        try {
            while (cursor.moveToNext()) {
                records.add(RecordedVideoDao.fromCursor(cursor));
            }
        } finally {
            // The cursor is closed even when fromCursor throws.
            cursor.close();
        }
        return records;
    }

    /** Splits records (newest first) into days; each day's DateItem counts its records. */
    static void groupByDay(List<RecordVideoInfo> records, ArrayList<DateItem> dates,
            ArrayList<ArrayList<RecordVideoInfo>> days) {
        Calendar calendar = Calendar.getInstance();
        ArrayList<String> keys = new ArrayList<String>();
        for (RecordVideoInfo record : records) {
            calendar.setTimeInMillis(record.getStartTime());
            String key = DayInfo.dateKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Each key is compared only with the previous one, so records must arrive sorted by
            // time. Keys D1, D1, D2, D1 would give three groups: D1 (2), D2 (1), D1 (1).
            if (keys.isEmpty() || !key.equals(keys.get(keys.size() - 1))) {
                keys.add(key);
                days.add(new ArrayList<RecordVideoInfo>());
            }
            days.get(days.size() - 1).add(record);
        }
        for (int i = 0; i < keys.size(); i++) {
            // Each DateItem carries its day's key and the number of records in it.
            dates.add(new DateItem(keys.get(i), days.get(i).size()));
        }
    }

    /** The names of the cursor's recordings that have a downloaded copy on the phone. */
    ArrayList<String> readVideoNames(Cursor cursor) {
        ArrayList<String> names = new ArrayList<String>();
        // moveToFirst restarts from the first row whatever the cursor's position. The cursor is
        // not closed here; the caller keeps it.
        if (cursor.moveToFirst()) {
            do {
                String name = downloadName(RecordedVideoDao.fromCursor(cursor));
                // Only names whose .mp4 file exists in downloadFile's folder are kept.
                if (downloadFile(name).exists()) {
                    names.add(name);
                }
            } while (cursor.moveToNext());
        }
        return names;
    }

    /** The play addresses of the cursor's photos. */
    ArrayList<String> readPhotoUrls(Cursor cursor) {
        ArrayList<String> urls = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                RecordVideoInfo info = RecordedVideoDao.fromCursor(cursor);
                if (info.getType() == RecordVideoInfo.TYPE_PHOTO) {
                    // The token is read once per photo.
                    urls.add(RecordedVideoDao.getPlayUrl(CloudService.getToken(), info, true));
                }
            } while (cursor.moveToNext());
        }
        return urls;
    }

    /** The name a downloaded copy of the recording is saved under (as the player bar names it). */
    static String downloadName(RecordVideoInfo info) {
        if (!TextUtils.isEmpty(info.getTitle())) {
            return info.getTitle();
        }
        // With an empty title, e.g. srcId "A1" and start time 1000, the name is "A1_1000".
        return info.getSrcId() + "_" + info.getStartTime();
    }

    File downloadFile(String name) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Uses the app's external Movies folder, or internal files when external storage is
        // unavailable. ".mp4" is added to the name.
        return new File(dir == null ? activity.getFilesDir() : dir, name + ".mp4");
    }

    final void openRecord(RecordVideoInfo record, int groupPosition, View thumb) {
        // Ignores further taps until resume clears the flag, so a double tap starts only one task.
        if (transitToNextView) {
            return;
        }
        transitToNextView = true;
        videoRecord = record;
        mediaSource = record;
        // groupPosition indexes dateList, which is parallel to groups.
        photoDate = dateList.get(groupPosition).getDate();
        // At least 1 px per side, because createBitmap throws on a zero width or height, as in a
        // cell not yet laid out.
        thumbBitmap = Bitmap.createBitmap(Math.max(1, thumb.getWidth()), Math.max(1, thumb.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Copies the cell as currently drawn into the bitmap.
        thumb.draw(new Canvas(thumbBitmap));
        Logger.info("RecordedVideosPage", "open " + record.getItemId() + " of " + deviceId);
        new RecordedVideosTask(this).execute();
    }

    /** A downloaded copy of a recording on the phone. */
    static class LocalFile {
        final String path;
        final String title;

        LocalFile(String path, String title) {
            this.path = path;
            this.title = title;
        }
    }

    /** Finds the downloaded copy of the recording being opened; it is kept in localFile. */
    class FileChecker {
        boolean isDownloaded(String playUrl) {
            // False for an empty playUrl or when no record is being opened. Otherwise playUrl is
            // not used here.
            if (TextUtils.isEmpty(playUrl) || videoRecord == null) {
                return false;
            }
            String name = downloadName(videoRecord);
            File file = downloadFile(name);
            if (!file.exists()) {
                return false;
            }
            // localFile is set only when the file exists.
            localFile = new LocalFile(file.getAbsolutePath(), name);
            return true;
        }
    }

    /** Days as groups; each child is one row of the day's grid. */
    class GroupAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Rounds up: 7 records in 3 columns give 3 rows.
            return (groups.get(groupPosition).size() + columns - 1) / columns;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return dateList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A row is represented by its first record.
            return groups.get(groupPosition).get(childPosition * columns);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which change with every reload.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(activity).inflate(R.layout.recorded_videos_group, parent, false);
            ArrayList<RecordVideoInfo> day = groups.get(groupPosition);
            // The header shows the date of the day's first record and the day's count.
            view.setText(DateFormat.getLongDateFormat(activity).format(new java.util.Date(day.get(0).getStartTime()))
                    + "  (" + day.size() + ")");
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // A new row is built on every call and convertView is ignored, so every row reflects
            // the current column count.
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            ArrayList<RecordVideoInfo> day = groups.get(groupPosition);
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (int i = 0; i < columns; i++) {
                View cell = inflater.inflate(R.layout.recorded_videos_cell, row, false);
                // Row 2 with 3 columns holds records 6, 7 and 8.
                int index = childPosition * columns + i;
                if (index < day.size()) {
                    final RecordVideoInfo record = day.get(index);
                    final TextView thumb = (TextView) cell.findViewById(R.id.recorded_cell_tv_thumb);
                    thumb.setText(durationText(record));
                    ((TextView) cell.findViewById(R.id.recorded_cell_tv_time))
                            .setText(DateFormat.getTimeFormat(activity).format(new java.util.Date(record.getStartTime())));
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRecord(record, groupPosition, thumb);
                        }
                    });
                } else {
                    // Empty cells stay INVISIBLE, keeping their width so a short last row lines up
                    // with full ones.
                    cell.setVisibility(View.INVISIBLE);
                }
                row.addView(cell);
            }
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; taps go through each cell's own listener.
            return false;
        }
    }

    static String durationText(RecordVideoInfo record) {
        // Photos and records with no positive duration show no time.
        if (record.getType() == RecordVideoInfo.TYPE_PHOTO || record.getEndTime() <= record.getStartTime()) {
            return "";
        }
        // 125500 ms becomes 125 s, shown as "2:05".
        long seconds = (record.getEndTime() - record.getStartTime()) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
