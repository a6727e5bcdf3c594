/*
 * Connects DeviceVoiceActivity's annotated fields and its back-button handler to the views inside
 * a given root view, and undoes that on unbind. The constructor looks up each view by id, failing
 * through Utils if a required view is missing or has another type. Clicks on the back view go
 * through a debouncing listener to onBackClicked. unbind nulls every bound field and detaches that
 * listener. It can run only once, since a second call finds no target and throws.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class DeviceVoiceActivity_ViewBinding implements Unbinder {
  private DeviceVoiceActivity target;

  /**
   * Kept so unbind can remove the click listener installed on it.
   */
  private View backView;

  public DeviceVoiceActivity_ViewBinding(final DeviceVoiceActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the click method, for the error raised when this
    // view is absent.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'back' and method 'onBackClicked'");
    target.back = Utils.castView(view, R.id.common_title_back, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
    target.titleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'titleName'", TextView.class);
    target.changingeDeviceVoiceLinear = Utils.findRequiredViewAsType(source, R.id.changeing_device_voice_linear, "field 'changingeDeviceVoiceLinear'", LinearLayout.class);
    target.changeDeviceVoiceTip = Utils.findRequiredViewAsType(source, R.id.change_device_voice_tip, "field 'changeDeviceVoiceTip'", TextView.class);
    target.changeDeviceVoiceProgressBar = Utils.findRequiredViewAsType(source, R.id.change_device_voice_progressbar, "field 'changeDeviceVoiceProgressBar'", ProgressBar.class);
    target.voiceRecyclerView = Utils.findRequiredViewAsType(source, R.id.device_voice_packet_all_linear, "field 'voiceRecyclerView'", RecyclerView.class);
    target.voiceVolumeSeek = Utils.findRequiredViewAsType(source, R.id.device_voice_seek_bar, "field 'voiceVolumeSeek'", SeekBar.class);
    target.textFirmwareSupportTip = Utils.findRequiredViewAsType(source, R.id.text_firmware_not_support, "field 'textFirmwareSupportTip'", TextView.class);
    target.seekBarLinear = Utils.findRequiredViewAsType(source, R.id.seek_bar_linear, "field 'seekBarLinear'", LinearLayout.class);
    target.deviceVoiceVolume = Utils.findRequiredViewAsType(source, R.id.device_voice_volume, "field 'deviceVoiceVolume'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceVoiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.titleName = null;
    target.changingeDeviceVoiceLinear = null;
    target.changeDeviceVoiceTip = null;
    target.changeDeviceVoiceProgressBar = null;
    target.voiceRecyclerView = null;
    target.voiceVolumeSeek = null;
    target.textFirmwareSupportTip = null;
    target.seekBarLinear = null;
    target.deviceVoiceVolume = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
