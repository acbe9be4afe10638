/*
 * Supplies the suggested device names for CameraSettingDeviceNameEditActivity's list. Candidates
 * come from the setting_device_name_candidate array, but rows come from filteredNames, which
 * starts empty with room for every candidate. getFilter hands out a single DeviceNameFilter built
 * with this adapter.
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

import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

class DeviceNameAdapter extends BaseAdapter implements Filterable {
	final Object lock = new Object();
	final String[] candidateNames;
	ArrayList<String> filteredNames;

	public DeviceNameAdapter(CameraSettingDeviceNameEditActivity activity,Context context) {
		this.activity=activity;
		candidateNames = context.getResources().getStringArray(R.array.setting_device_name_candidate);
		filteredNames = new ArrayList<String>(candidateNames.length);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return filteredNames != null ? filteredNames.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns an empty string instead of throwing.
		return filteredNames != null && position < filteredNames.size() ? filteredNames.get(position) : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the row layout's root is used as a TextView.
		convertView = LayoutInflater.from(activity).inflate(R.layout.camera_setting_device_name_list_item, null);
		((TextView) convertView).setText(String.valueOf(getItem(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused for every later call.
		if (nameFilter == null) {
			nameFilter = new DeviceNameFilter(this);
		}
		return nameFilter;
	}

	private DeviceNameFilter nameFilter;
	final CameraSettingDeviceNameEditActivity activity;
}
