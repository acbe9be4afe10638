/*
 * Acts as the filter for DeviceNameAdapter. The filtering pass collects matches under the
 * adapter's lock, and the publish pass swaps them into the adapter's filteredNames and refreshes
 * it.
 */
package com.arcsoft.closeli.setting;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Narrows the adapter's candidate names to those that start with the typed text, ignoring case.
 * Empty text leaves no suggestions.
 */
class DeviceNameFilter extends Filter {
	final DeviceNameAdapter adapter;

	DeviceNameFilter(DeviceNameAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		ArrayList<String> matches = new ArrayList<String>();
		if (prefix != null && prefix.length() > 0) {
			String typed = prefix.toString().toLowerCase(Locale.getDefault());
			// performFiltering runs on a worker thread, so candidateNames is read under
			// adapter.lock. For example, typed "li" keeps "Living room" but drops "Hall".
			synchronized (adapter.lock) {
				for (String name : adapter.candidateNames) {
					if (name.toLowerCase(Locale.getDefault()).startsWith(typed)) {
						matches.add(name);
					}
				}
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
		// A non-empty result refreshes the rows; an empty one invalidates the adapter instead.
		adapter.filteredNames = (ArrayList<String>) results.values;
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
