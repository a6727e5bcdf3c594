/*
 * Shows the details of one robot in rows: sn, firmware, SSID, IP, MAC, lidar, core and
 * motherboard. The robot is chosen by the "device_id" intent extra. onCreate looks up the
 * DevicePresenter for that id, attaches itself as its view and fills rows from values the
 * presenter already holds. When network values or the software version are missing, it asks the
 * presenter for them, and onNetworkInfo and onFirmwareInfo later write the answers. A long press
 * on a row stores that row's value text and opens a popup whose copy item puts the text on the
 * clipboard. Update results and idle timeouts appear as dialogs, and most other DeviceView
 * callbacks are left empty.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepTrackParamMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareInfoReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareProcessReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceUpgradeProcessMoshi;
import com.dorrinia.android.mqttservice.messages.WaterBoxMoshi;
import com.dorrinia.android.mqttservice.moshi.SmartVacuumPowerUpMoshi;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RebootController;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DeviceInfoActivity extends BaseActivity implements DevicePresenter.DeviceView,
    PopupMenu.OnMenuItemClickListener {


  /**
   * These fields are filled by ButterKnife.bind in onCreate, through
   * DeviceInfoActivity_ViewBinding, and are nulled again when that binding is unbound, so none can
   * be used outside that span.
   */
  @BindView(R.id.common_title_back)
  ImageView common_title_back;
  @BindView(R.id.common_title_name)
  TextView common_title_name;

  @BindView(R.id.networkinfo_sn)
  TextView networkinfo_sn;
  @BindView(R.id.networkinfo_firmware)
  TextView networkinfo_firmware;
  @BindView(R.id.networkinfo_ssid)
  TextView networkinfo_ssid;
  @BindView(R.id.networkinfo_ip)
  TextView networkinfo_ip;
  @BindView(R.id.networkinfo_mac)
  TextView networkinfo_mac;
  @BindView(R.id.networkinfo_lidar)
  TextView networkinfo_lidar;
  @BindView(R.id.networkinfo_core)
  TextView networkinfo_core;
  @BindView(R.id.networkinfo_motherboard)
  TextView networkinfo_motherboard;

  /**
   * Held weakly, so this screen does not keep the presenter reachable. onCreate checks get() for
   * null once and then calls get() again for every value it reads.
   */
  private WeakReference<DevicePresenter> presenterRef;
  private String deviceId = null;
  private DeviceMoshi device;


  /**
   * Written by onLongClick and read by onMenuItemClick, so the copy item copies the value of the
   * row pressed most recently. It stays null until a row with a second child is pressed, and the
   * copy step turns null into an empty string.
   */
  private String copyText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_networkinfo);
    ButterKnife.bind(this);
    // The title is set before the presenter lookup, so it shows even when the early return below
    // leaves every value row at its layout text.
    common_title_name.setText(getResources().getString(R.string.networkinfo_title));
    if (getIntent() != null) {
      deviceId = getIntent().getStringExtra("device_id");
      // A missing extra gives a null deviceId, which is passed to getContainerById unchanged.
      presenterRef = new WeakReference<>(
          DeviceContainerManager.getInstance().getContainerById(deviceId));
    }
    // Without a presenter, no view is attached and nothing is requested, so after this return only
    // the title is filled.
    if (presenterRef == null || presenterRef.get() == null) {
      return;
    }
    presenterRef.get().attachView(this);
    // device supplies the text for the four version rows and is dereferenced there without a null
    // check, so those rows need getDevice to return a device with properties.
    device = presenterRef.get().getDevice();
    // The four version rows are written only when all four presenter getters are non-null. If any
    // getter is null, none of the four rows is written and nothing is requested for them. The text
    // shown comes from device.properties, not from these getters: for example, the sn row shows
    // device.properties.assembly.
    if (presenterRef.get().getAssemblyVersion() != null && presenterRef.get().getRplidarVersion()
        != null && presenterRef.get().getSlamwareCoreVersion() != null
        && presenterRef.get().getMotherboardVersion() != null) {
      networkinfo_sn.setText(presenterRef.get().getAssemblyVersion() != null ? device.properties
          .assembly : "N/A");
      networkinfo_lidar
          .setText(presenterRef.get().getRplidarVersion() != null ? device.properties
              .rplidar : "N/A");
      networkinfo_core
          .setText(presenterRef.get().getSlamwareCoreVersion() != null ? device.properties
              .slamwareCore : "N/A");
      networkinfo_motherboard
          .setText(presenterRef.get().getMotherboardVersion() != null ? device.properties
              .motherboard : "N/A");
    }
    // If any of these three values is missing, the presenter is asked to requestNetworkInfo and
    // the rows are left untouched. showNetworkInfo can fill them later.
    if (presenterRef.get().getSsid() == null || presenterRef.get().getIpAddress() == null
        || presenterRef.get().getMacAddress() == null) {
      presenterRef.get().requestNetworkInfo();
    } else {
      networkinfo_ssid
          .setText(presenterRef.get().getSsid() != null ? presenterRef.get().getSsid()
              : "N/A");
      networkinfo_mac
          .setText(presenterRef.get().getMacAddress() != null ? presenterRef.get().getMacAddress
              () : "N/A");
      networkinfo_ip
          .setText(presenterRef.get().getIpAddress() != null ? presenterRef.get().getIpAddress
              () : "N/A");
    }

    // When no software version is known yet, requestFirmwareVersion is called. The firmware row can
    // still be filled later by showFirmwareInfo.
    if (presenterRef.get().getSoftwareVersion() == null) {
      presenterRef.get().requestFirmwareVersion();
    } else {
      networkinfo_firmware.setText(presenterRef.get().getSoftwareVersion() != null ? presenterRef
          .get().getSoftwareVersion() : "N/A");
    }
  }

  /**
   * Bound to the back icon in the title bar; finish closes only this screen.
   */
  @OnClick(R.id.common_title_back)
  public void backOnClick() {
    finish();
  }

  /**
   * Each listed id is a row container. The binding casts the pressed view to RelativeLayout, so
   * every listed row must be one.
   */
  @OnLongClick({
      R.id.networkinfo_sn_rela, R.id.networkinfo_firmware_rela, R.id.networkinfo_ssid_rela, R
      .id.networkinfo_ip_rela, R.id.networkinfo_mac_rela, R.id.networkinfo_lidar_rela, R
      .id.networkinfo_core_rela, R.id.networkinfo_motherboard_rela
  })
  public boolean onLongClick(RelativeLayout rela) {
    // Remember the value shown in the row so the popup menu can copy it
    if (rela.getChildCount() > 1) {
      // Child index 1 is taken as the value TextView, so the label is expected at index 0. A row
      // with fewer than two children leaves copyText at its earlier value.
      TextView textView = (TextView) (rela.getChildAt(1));
      copyText = textView.getText().toString();
    }
    // The popup opens even when no text was captured from this row.
    showPopupMenu(rela);
    // Returning false reports the long press as not consumed.
    return false;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Only the copy item does anything; any other item falls through, and false is returned in
    // every case.
    if (item.getItemId() == R.id.menu_check_copy) {
      ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      // The clip label is null, and a null copyText becomes an empty string, so the clipboard
      // always receives text.
      clipboard.setPrimaryClip(ClipData.newPlainText(null, copyText == null ? "" : copyText));
      Toast.makeText(DeviceInfoActivity.this, R.string.text_copy_toast, Toast
          .LENGTH_SHORT).show();
    }
    return false;
  }

  /**
   * Each argument is applied on its own and only when non-null, so a partial answer updates the
   * rows it knows and leaves the rest as they were.
   */
  @Override
  public void onNetworkInfo(String ssid, String ip,
      String mac) {
    if (ip != null) {
      networkinfo_ip.setText(ip);
    }
    if (mac != null) {
      networkinfo_mac.setText(mac);
    }
    if (ssid != null) {
      networkinfo_ssid.setText(ssid);
    }
  }

  /**
   * This and the other empty callbacks below satisfy DeviceView. The screen ignores map, pose,
   * cleaning and settings updates and reacts only to network, firmware, timeout and update-result
   * callbacks.
   */
  @Override
  public void onPose(Pose pose) {

  }

  @Override
  public void onMap(Map map) {

  }

  @Override
  public void onBatteryPercent(int percent) {

  }

  @Override
  public void onCleanTime(long millis) {

  }

  @Override
  public void onCleanedArea(float area) {

  }

  @Override
  public void onVoiceId(String voiceId) {

  }

  @Override
  public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {

  }

  @Override
  public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {

  }

  @Override
  public void onCleaningPattern(StatusCode pattern) {

  }

  @Override
  public void onSuctionChanged(SweepMode suction) {

  }

  @Override
  public void onSweepRegions(List<SweepRegionParamMoshi> regions) {

  }

  @Override
  public void onDyeingMap(DyeingMapParamMoshi dyeingMap) {

  }

  @Override
  public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi powerUp) {

  }

  @Override
  public void onWaterBox(WaterBoxMoshi waterBox) {

  }

  @Override
  public void onMopMode(MopModeMoshi mopMode) {

  }

  @Override
  public void onSoundVolume(SoundVolumeParamMoshi soundVolume) {

  }

  @Override
  public void onSilenceParam(SilenceParamMoshi silence) {

  }

  @Override
  public void onLines(Vector<Line> lines) {

  }

  @Override
  public void onCellDecom(CellDecomParamMoshi cellDecom) {

  }

  @Override
  public void onMapUpdate(Map map) {

  }

  @Override
  public void onDockPose(Pose pose) {

  }

  @Override
  public void onMapChoiceAnswer(boolean accepted) {
  }

  @Override
  public void onExtraSweepRegions(List<SweepRegionParamMoshi> regions) {

  }

  @Override
  public void onFirmwareProcess(
      FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi process) {

  }

  /**
   * A null currentVersion leaves the firmware row unchanged; info itself is dereferenced without a
   * check.
   */
  @Override
  public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi info) {
    if (info.currentVersion != null) {
      networkinfo_firmware.setText(info.currentVersion);
    }
  }

  /**
   * Only the VOICE and Firmware modes produce a dialog; any other mode does nothing.
   */
  @Override
  public void onIdleTimeout(RebootController.RunMode mode) {
    if (mode == RebootController.RunMode.VOICE) {
      showErrorDialog(R.string.device_voice_update_timeout);
    } else if (mode == RebootController.RunMode.Firmware) {
      showErrorDialog(R.string.message_firmware_update_timeout);
    }
  }

  /**
   * The message depends on success, but the button does the same thing either way: it dismisses
   * the dialog, then calls finishActivitiesUntil with CenterDeviceActivity.
   */
  @Override
  public void onFirmwareUpdated(boolean success) {
    showMessageDialog(success
            ? R.string.message_firmware_update_finished
            : R.string.message_firmware_update_error,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finishActivitiesUntil(CenterDeviceActivity.class);
          }
        });
  }

  @Override
  public void onVoiceUpgradeProcess(
      VoiceUpgradeProcessMoshi.UpgradeProcessMoshi uprade) {

  }

  /**
   * Same flow as onFirmwareUpdated, using the voice upgrade success and failure messages.
   */
  @Override
  public void onVoiceUpdated(boolean success) {
    showMessageDialog(success
            ? R.string.device_voice_upgrade_success
            : R.string.device_voice_upgrade_fail,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finishActivitiesUntil(CenterDeviceActivity.class);
          }
        });

  }

  /**
   * A new popup is built on each long press. It is anchored to the pressed row and reports item
   * clicks to this activity's onMenuItemClick.
   */
  private void showPopupMenu(RelativeLayout rela) {
    PopupMenu popup = new PopupMenu(DeviceInfoActivity.this, rela);
    popup.getMenuInflater().inflate(R.menu.activity_device_info_menu, popup.getMenu());
    popup.setOnMenuItemClickListener(DeviceInfoActivity.this);
    popup.show();
  }

  @Override
  public void onModeChanged(RebootController.RunMode state) {

  }

  @Override
  public void onDockedChanged(boolean docked) {

  }

  @Override
  public void onChargingChanged(boolean charging) {

  }

  @Override
  public void onChildLockChanged(boolean locked) {

  }

  @Override
  public void onConnectionResult(boolean connected) {

  }

  @Override
  public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi param) {

  }

  /**
   * This is an Activity callback, not part of DeviceView, and is left empty.
   */
  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {

  }
}
