/*
 * Turns taps, long presses and releases on the four pan-tilt arrows of
 * CameraSettingMonitorActivity into sendCommand calls, with direction 1 to 4 for left, right, up
 * and down. The longPressed flag ties onLongClick to onTouch, so only a release that follows a
 * long press sends the stop. Outside alternate mode a long press also swaps the arrow to its
 * pressed icon (except for HemuPro) and any release restores the normal icon; in alternate mode
 * the icons are left alone. Buttons are told apart by view id, so one instance can serve all four.
 */
package com.arcsoft.closeli.setting;

import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ProductType;
import com.closeli.cotcloud.aws.R;

// A click sends command 5 (single step); a long press sends command 82, which is stopped by sending direction 0 on release.
class PtzButtonListener
  implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{
  final CameraSettingMonitorActivity activity;
  /**
   * Set by onLongClick and cleared on the next release, so a plain tap never sends the stop
   * command.
   */
  private boolean longPressed;

  PtzButtonListener(CameraSettingMonitorActivity activity)
  {
    this.activity = activity;
    this.longPressed = false;
  }

  @Override
  public void onClick(View view)
  {
    // Alternate mode applies only when both the app config flag and the activity's altPtzMode are
    // set; the directions sent are the same either way.
    if ((AppConfig.supportAltPtzMode) && (this.activity.altPtzMode))
    {
      if (view.getId() == R.id.ib_ptz_left)
        this.activity.sendCommand(5, 1);
      else if (view.getId() == R.id.ib_ptz_right)
        this.activity.sendCommand(5, 2);
      else if (view.getId() == R.id.ib_ptz_up)
        this.activity.sendCommand(5, 3);
      else if (view.getId() == R.id.ib_ptz_down)
        this.activity.sendCommand(5, 4);
    }
    else if (view.getId() == R.id.ib_ptz_left)
      this.activity.sendCommand(5, 1);
    else if (view.getId() == R.id.ib_ptz_right)
      this.activity.sendCommand(5, 2);
    else if (view.getId() == R.id.ib_ptz_up)
      this.activity.sendCommand(5, 3);
    else if (view.getId() == R.id.ib_ptz_down)
      this.activity.sendCommand(5, 4);
  }

  @Override
  public boolean onLongClick(View view)
  {
    this.longPressed = true;
    // The flag is set before the command is sent so the following release sends the stop.
    if ((AppConfig.supportAltPtzMode) && (this.activity.altPtzMode))
    {
      if (view.getId() == R.id.ib_ptz_left)
        this.activity.sendCommand(82, 1);
      else if (view.getId() == R.id.ib_ptz_right)
        this.activity.sendCommand(82, 2);
      else if (view.getId() == R.id.ib_ptz_up)
        this.activity.sendCommand(82, 3);
      else if (view.getId() == R.id.ib_ptz_down)
        this.activity.sendCommand(82, 4);
    }
    else if (view.getId() == R.id.ib_ptz_left)
    {
      if (AppConfig.productType != ProductType.HemuPro)
        this.activity.leftButton.setImageResource(R.drawable.icon_left_longpress);
      this.activity.sendCommand(82, 1);
    }
    else if (view.getId() == R.id.ib_ptz_right)
    {
      if (AppConfig.productType != ProductType.HemuPro)
        this.activity.rightButton.setImageResource(R.drawable.icon_right_longpress);
      this.activity.sendCommand(82, 2);
    }
    else if (view.getId() == R.id.ib_ptz_up)
    {
      if (AppConfig.productType != ProductType.HemuPro)
        this.activity.upButton.setImageResource(R.drawable.icon_up_longpress);
      this.activity.sendCommand(82, 3);
    }
    else if (view.getId() == R.id.ib_ptz_down)
    {
      if (AppConfig.productType != ProductType.HemuPro)
        this.activity.downButton.setImageResource(R.drawable.icon_down_longpress);
      this.activity.sendCommand(82, 4);
    }
    // Returning true consumes the long press, so Android does not also fire onClick and no single
    // step is sent on top of the continuous move.
    return true;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Releasing after a long press sends direction 0 to stop
    // the movement.
    if ((this.longPressed) && (event.getAction() == MotionEvent.ACTION_UP))
    {
      this.activity.sendCommand(82, 0);
      this.longPressed = false;
    }
    // In normal mode every release resets the arrow's icon, even after a short tap where it was
    // never changed.
    if (((!AppConfig.supportAltPtzMode) || (!this.activity.altPtzMode)) && (event.getAction() == MotionEvent.ACTION_UP))
    {
      if (view.getId() == R.id.ib_ptz_left)
        this.activity.leftButton.setImageResource(R.drawable.btn_ptz_left);
      else if (view.getId() == R.id.ib_ptz_right)
        this.activity.rightButton.setImageResource(R.drawable.btn_ptz_right);
      else if (view.getId() == R.id.ib_ptz_up)
        this.activity.upButton.setImageResource(R.drawable.btn_ptz_up);
      else if (view.getId() == R.id.ib_ptz_down)
        this.activity.downButton.setImageResource(R.drawable.btn_ptz_down);
    }
    // Returning false leaves the event to the view, so its click and long-click detection still
    // run.
    return false;
  }
}
