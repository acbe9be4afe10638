/*
 * Backs a list view with the activity's locationList, read anew on every call, so the count and
 * items always follow that list. Each row shows an LBSStatusInfo address, reusing the recycled
 * view when one is given, and the row at the activity's selectedPosition gets the delete
 * background.
 */
package com.arcsoft.closeli.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.data.LBSStatusInfo;
import com.closeli.cotcloud.aws.R;

public class LocationListAdapter extends BaseAdapter
{
  final CameraSettingManageLocationActivity activity;

  public LocationListAdapter(CameraSettingManageLocationActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public int getCount()
  {
    return this.activity.locationList.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.activity.locationList.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The id is just the position, so ids change when the list is reordered.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    LBSStatusInfo item = (LBSStatusInfo)getItem(position);
    Logger.debug("Geofence Detection", "location: getview position " + position + "  " + item);
    // A null entry in the list yields a null view rather than an empty row.
    if (item == null)
    {
      convertView = null;
    }
    else
    {
      if (convertView == null)
        convertView = (LinearLayout)this.activity.getLayoutInflater().inflate(R.layout.location_list_item, null);
      ((TextView)convertView.findViewById(R.id.location_item_tv_address)).setText(item.getAddress());
      // the selected row is highlighted for deletion
      if (position == this.activity.selectedPosition)
        convertView.setBackgroundResource(R.drawable.item_delete_bg);
      else
        convertView.setBackgroundResource(R.drawable.camera_setting_item_style);
    }
    return convertView;
  }
}
