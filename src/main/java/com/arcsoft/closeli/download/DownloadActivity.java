/*
 * The tasks field mirrors DownloadTask's list and is what the adapter reads. The refresher reloads
 * it and posts itself again every 1000 ms. It starts in onResume and is removed in onPause, so
 * nothing is polled while the screen is hidden. Retry on a row goes through restart, and stop
 * calls the task directly; the next reload shows the new state.
 */
package com.arcsoft.closeli.download;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.common.FileSizeFormatter;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads screen: every download of the app with its state and progress, updated once a
 * second while the screen shows. A running download can be stopped, and a stopped or failed one
 * started again.
 */
public class DownloadActivity extends BaseActivity {
    /**
     * The snapshot from the last reload; only reload changes it.
     */
    final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private final Handler handler = new Handler();
    private TaskAdapter adapter;
    private TextView emptyView;

    /**
     * Each run reloads and then schedules itself again one second later, so there is one loop for
     * each post made in onResume.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            reload();
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        findViewById(R.id.download_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.download_tv_empty);
        ListView listView = (ListView) findViewById(R.id.download_lv_tasks);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first reload runs through the handler, and the refresher then keeps itself going.
        handler.post(refresher);
    }

    @Override
    protected void onPause() {
        // Removing the pending post ends the loop, because each run schedules the next one.
        handler.removeCallbacks(refresher);
        super.onPause();
    }

    /** Starts a stopped or failed download again from the beginning. */
    final void restart(DownloadTask task) {
        // The old entry is removed before a task with the same title, url and file is started.
        DownloadTask.remove(task);
        DownloadTask.start(task.title, task.url, task.file);
        // Reloads at once, so the row does not wait up to a second for the next tick.
        reload();
    }

    final void reload() {
        tasks.clear();
        tasks.addAll(DownloadTask.getTasks());
        // The empty text shows only when the snapshot holds no task.
        emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps a status code to a string resource. Connecting and downloading share one text, no
     * network uses a network-check text, and any code not listed gets the failed text.
     */
    static int statusText(int status) {
        switch (status) {
            case DownloadTask.STATUS_CONNECTING:
            case DownloadTask.STATUS_DOWNLOADING:
                return R.string.download_status_downloading;
            case DownloadTask.STATUS_DONE:
                return R.string.download_status_done;
            case DownloadTask.STATUS_STOPPED:
                return R.string.download_status_stopped;
            case DownloadTask.STATUS_NO_NETWORK:
                return R.string.qrc_check_network;
            case DownloadTask.STATUS_WAITING:
                return R.string.download_status_waiting;
            default:
                return R.string.download_status_failed;
        }
    }

    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(DownloadActivity.this).inflate(R.layout.download_item, parent, false);
            }
            final DownloadTask task = tasks.get(position);
            ((TextView) view.findViewById(R.id.download_item_tv_title)).setText(task.title);
            ((TextView) view.findViewById(R.id.download_item_tv_progress)).setText(statusText(task.status));
            TextView speedView = (TextView) view.findViewById(R.id.download_item_tv_speed);
            // The speed text is always set but shown only while downloading; INVISIBLE keeps its
            // space, so the row does not shift.
            speedView.setText(FileSizeFormatter.formatSpeed(task.speed));
            speedView.setVisibility(task.status == DownloadTask.STATUS_DOWNLOADING ? View.VISIBLE : View.INVISIBLE);
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.download_item_pb_progress);
            // The bar spins while downloading with an unknown total (totalSize 0 or less);
            // otherwise it shows progressPercent.
            bar.setIndeterminate(task.status == DownloadTask.STATUS_DOWNLOADING && task.totalSize <= 0);
            bar.setProgress(task.progressPercent);
            // Connecting, downloading and waiting count as running.
            boolean running = task.status == DownloadTask.STATUS_CONNECTING || task.status == DownloadTask.STATUS_DOWNLOADING
                    || task.status == DownloadTask.STATUS_WAITING;
            View retryView = view.findViewById(R.id.download_item_tv_retry);
            // Retry shows only when the task is neither running nor done. For example,
            // STATUS_STOPPED shows retry and hides the control.
            retryView.setVisibility(running || task.status == DownloadTask.STATUS_DONE ? View.GONE : View.VISIBLE);
            // Listeners are set again on every bind because rows are recycled; each one captures
            // this position's task.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restart(task);
                }
            });
            View controlView = view.findViewById(R.id.download_item_tv_control);
            controlView.setVisibility(running ? View.VISIBLE : View.GONE);
            controlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No reload happens here; the next refresh tick shows the stopped state.
                    task.stop();
                }
            });
            return view;
        }
    }
}
