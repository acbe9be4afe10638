/*
 * Lists the camera's cloud snapshots by name and reloads them after a rename in the detail screen.
 * onCreate resolves the camera, wires the list to the names list, and starts loadImages.
 * loadImages fetches the array off the main thread and refills images and names together. A tap
 * uses the row position to pick the matching entry in images and passes its fields as extras.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.coreapi.sdk.ClipImageInfo;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * The timing snapshots the cloud holds for one camera (src extra), by name. A tap opens the
 * snapshot in CameraSettingClipImagesSeeImageActivity; when that screen renamed or deleted it, the
 * list is loaded again.
 */
public class CameraSettingClipImagesActivity extends BaseActivity {
	private CameraInfo camera;
	/**
	 * images and names are kept at the same indices: the adapter shows names, and a tap reads
	 * images at the same position.
	 */
	private final ArrayList<ClipImageInfo> images = new ArrayList<ClipImageInfo>();
	private final ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		camera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		// An unknown camera closes the screen before any view is set up; the return keeps later
		// code from using a null camera.
		if (camera == null) {
			finish();
			return;
		}
		setContentView(R.layout.camera_setting_clip_images);
		findViewById(R.id.clip_images_tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.clip_images_lv_images);
		adapter = new ArrayAdapter<String>(this, R.layout.setting_option_item, names);
		list.setAdapter(adapter);
		// The empty view shows whenever names is empty, including before the first load finishes.
		list.setEmptyView(findViewById(R.id.clip_images_tv_empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClipImageInfo image = images.get(position);
				Intent intent = new Intent(CameraSettingClipImagesActivity.this, CameraSettingClipImagesSeeImageActivity.class);
				intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
				intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_id", image.imageId);
				intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_name", image.imageName);
				intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_thumbnail_url", image.thumbnailUrl);
				intent.putExtra("com.closeli.cotcloud.aws.Setting_clip_image_photo_url", image.photoUrl);
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
			}
		});
		loadImages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK with the rename action reloads; any other return leaves the list as it
		// is.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null
				&& "com.closeli.cotcloud.aws.ResultActionSetClipImageRename".equalsIgnoreCase(data.getAction())) {
			loadImages();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadImages() {
		new AsyncTask<Void, Void, ClipImageInfo[]>() {
			@Override
			protected ClipImageInfo[] doInBackground(Void... params) {
				return CoreCloudAPI.getInstance().GetImageList(camera.getSrcId(), camera.getCloudToken());
			}

			@Override
			protected void onPostExecute(ClipImageInfo[] result) {
				if (isFinishing()) {
					return;
				}
				// A null result keeps the list already shown; an empty array clears it and shows
				// the empty view.
				if (result == null) {
					AppUtils.showToast(CameraSettingClipImagesActivity.this, R.string.network_error);
					return;
				}
				// Both lists are cleared first so a reload replaces the entries instead of adding
				// to them.
				images.clear();
				names.clear();
				for (ClipImageInfo image : result) {
					images.add(image);
					names.add(image.imageName);
				}
				// The adapter was built on the names list itself, so a notify is enough to show
				// the new contents.
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
