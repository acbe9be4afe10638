/*
 * Decides how the Wi-Fi row responds. A camera that DeviceManager allows to change Wi-Fi directly
 * opens the change-Wi-Fi screen. So does a HemuPro build whose camera supports the change.
 * Otherwise, when Wi-Fi setting is enabled and the product's setup type is 3, a setup screen
 * chosen by product type is launched with the stored account values and the camera's details.
 * Every other case shows the Wi-Fi change dialog. The tracking event fires before the selected-row
 * guard, so blocked clicks are also recorded.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.discovery.DeviceSetupActivity;
import com.arcsoft.closeli.utils.PreferenceStore;

class CameraSettingActivity$17
  implements View.OnClickListener
{
  final CameraSettingActivity activity;
  
  CameraSettingActivity$17(CameraSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    IPCamApplication.getInstance().trackEvent("1_Settings_EnterChangeWiFi");
    if (this.activity.wifiNetworkItem.isSelected())
    {
      this.activity.showOperationFailedDialog();
      return;
    }
    // Either DeviceManager allows the change and the camera is not an operator camera, or the
    // build is HemuPro and the camera supports the change. Example: a HemuPro camera with
    // supportsWifiChange true enters here even when DeviceManager refuses.
    if (((DeviceManager.canChangeWifi(this.activity.camera.getSrcId())) && (!this.activity.camera.isOperatorCamera()))
        || ((AppConfig.productType == ProductType.HemuPro) && (this.activity.camera.supportsWifiChange())))
    {
      Intent intent = new Intent(this.activity, ChangeWifiActivity.class);
      intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
      this.activity.startActivityForResult(intent, 0);
      return;
    }
    // Reached only when neither direct change path applies.
    if ((AppConfig.supportWifiSetting) && (AppConfig.productType.getSetupType() == 3))
    {
      Intent intent = new Intent();
      // Targets are resolved by class name at run time. A missing class is logged, and the setup
      // flow does not open.
      if ((!AppConfig.addCameraByType) && (AppConfig.productType != ProductType.IPCInternational) && (AppConfig.productType != ProductType.CloseliAli))
      {
        // Builds with addCameraByType set, and IPCInternational or CloseliAli builds, skip this
        // chain and use the camera-type chooser in the else branch.
        if (AppConfig.productType == ProductType.HemuPro)
        {
          try
          {
            intent.setClass(this.activity, Class.forName("com.closeli.hemu_pro.discovery.AddCameraActivity"));
          }
          catch (ClassNotFoundException e)
          {
            Logger.error("CameraSettingActivity", "Not found AddCameraActivity class");
            return;
          }
        }
        else if (AppConfig.productType == ProductType.PuJiangHuaShu)
        {
          try
          {
            intent.setClass(this.activity.getApplicationContext(), Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
          }
          catch (ClassNotFoundException e)
          {
            Logger.error("CameraSettingActivity", "Not found AddCameraActivity class");
            return;
          }
        }
        else if (this.activity.camera.isOperatorCamera())
        {
          try
          {
            intent.setClass(this.activity.getApplicationContext(), Class.forName("com.cmcc.hemuyi.discovery.AddCameraActivity"));
          }
          catch (ClassNotFoundException e)
          {
            Logger.error("CameraSettingActivity", "Not found AddCameraActivity class");
            return;
          }
        }
        else
        {
          // The built-in DeviceSetupActivity is the fallback here and needs no class lookup.
          intent.setClass(this.activity, DeviceSetupActivity.class);
        }
      }
      else
      {
        try
        {
          intent.setClass(this.activity.getApplicationContext(), Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
        }
        catch (ClassNotFoundException e)
        {
          Logger.error("CameraSettingActivity", "Not found AddCameraActivity class");
          return;
        }
      }
      // Values come from the "GeneralInfo" preference store, and each missing one becomes an empty
      // string. All are copied into the intent with the camera's source id and type.
      PreferenceStore preferenceStore = PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo");
      String username = preferenceStore.getString("com.closeli.cotcloud.aws.username", "");
      String unifiedId = preferenceStore.getString("com.closeli.cotcloud.aws.unifiedID", "");
      String password = preferenceStore.getString("com.closeli.cotcloud.aws.password", "");
      String cloudToken = preferenceStore.getString("com.closeli.cotcloud.aws.cloudtoken", "");
      intent.putExtra("com.closeli.cotcloud.aws.username", username);
      intent.putExtra("com.closeli.cotcloud.aws.password", password);
      intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
      intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
      intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedId);
      intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", false);
      intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", this.activity.camera.getCameraType());
      this.activity.startActivityForResult(intent, 0);
      return;
    }
    // Used when Wi-Fi setting is disabled, or when the setup type is not 3.
    this.activity.showWifiChangeDialog();
  }
}
