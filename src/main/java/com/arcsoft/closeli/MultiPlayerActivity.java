/*
 * Shows up to MAX_TILES cameras from CameraManager in a grid and opens the live view of the tile
 * that is tapped. onResume rebuilds the tile list after onCreate has set up the adapter, so coming
 * back to the screen picks up cameras that were added, removed or changed. The grid's positions
 * index straight into that list. Each tile takes its state from its camera when it is drawn:
 * disconnected comes before switched off, and otherwise no state text shows.
 */
package com.arcsoft.closeli;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Several cameras at once: the account's cameras in a grid of up to MAX_TILES tiles, each with
 * its picture, name and state. A tap on a tile opens that camera's live view.
 */
public class MultiPlayerActivity extends BaseActivity {
    /**
     * Caps how many cameras the grid takes. Cameras past the first four, in the manager's order,
     * are left out.
     */
    static final int MAX_TILES = 4;

    /**
     * Shared by the adapter and the tap listener; only onResume clears and fills it.
     */
    final List<CameraInfo> cameras = new ArrayList<CameraInfo>();
    private TileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_player);
        findViewById(R.id.multi_player_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView grid = (GridView) findViewById(R.id.multi_player_gv_tiles);
        // The adapter must exist before onResume fills the list and calls notifyDataSetChanged on
        // it.
        adapter = new TileAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MultiPlayerActivity.this, Player1Activity.class);
                // The live view learns which camera to show from its src id. The position indexes
                // cameras, which matches the adapter's rows.
                intent.putExtra("com.closeli.cotcloud.aws.src", cameras.get(position).getSrcId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so the grid never keeps cameras from an earlier visit. For example, six
        // cameras in the manager give four tiles, the first four in its order.
        cameras.clear();
        for (CameraInfo camera : CameraManager.getInstance().getCameraList()) {
            if (cameras.size() < MAX_TILES) {
                cameras.add(camera);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class TileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cameras.size();
        }

        @Override
        public Object getItem(int position) {
            return cameras.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(MultiPlayerActivity.this).inflate(R.layout.multi_player_tile, parent, false);
            }
            CameraInfo camera = cameras.get(position);
            ((TextView) view.findViewById(R.id.multi_player_tile_tv_name)).setText(camera.getDeviceName());
            TextView stateView = (TextView) view.findViewById(R.id.multi_player_tile_tv_state);
            // An offline camera shows the disconnect text even if it is also off; the off text
            // shows only for a camera that is online.
            if (!camera.isOnline()) {
                stateView.setText(R.string.camera_list_tips_disconnect);
                stateView.setVisibility(View.VISIBLE);
            } else if (!camera.isTurnedOn()) {
                stateView.setText(R.string.camera_list_tips_off);
                stateView.setVisibility(View.VISIBLE);
            } else {
                // GONE so a recycled tile does not keep the state text of the camera it showed
                // before.
                stateView.setVisibility(View.GONE);
            }
            ImageView picture = (ImageView) view.findViewById(R.id.multi_player_tile_iv_picture);
            Bitmap bitmap = camera.getThumbnail();
            if (bitmap != null) {
                picture.setImageBitmap(bitmap);
            } else {
                picture.setImageResource(R.drawable.camera_item_thumbnail_default);
            }
            return view;
        }
    }
}
