/*
 * Connects a SetActivity to its layout. The constructor stores thirty views in the activity's
 * fields and attaches click listeners to nineteen views that call the activity's handler methods.
 * Each click-bound view is also kept in a private field of this class, so unbind can remove its
 * listener after the activity's fields are nulled. A missing id or wrong view type makes the
 * constructor throw IllegalStateException, and unbind may run only once.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class SetActivity_ViewBinding implements Unbinder {
  private SetActivity target;

  /**
   * The nineteen fields from here down hold the views that carry click listeners; each is set once
   * in the constructor and cleared in unbind.
   */
  private View cleanHistoryView;

  private View scheduleTimeView;

  private View suppliesStatusView;

  private View locationStatusView;

  private View checkUpdateView;

  private View shareDeviceView;

  private View cleanMapView;

  private View helpView;

  private View networkInfoView;

  private View silenceModeView;

  private View titleBackView;

  private View childLockView;

  private View loadHistoryMapView;

  private View voicePacketView;

  private View personalizedMapView;

  private View pressurizationView;

  private View sweepPartitionView;

  private View unbindDeviceView;

  private View changeNameView;

  public SetActivity_ViewBinding(SetActivity target, View source) {
    this.target = target;

    View view;
    // center_root has no handler, so it is found and cast in one step.
    target.center_root = Utils.findRequiredViewAsType(source, R.id.center_root, "field 'center_root'", LinearLayout.class);
    // Views with both a field and a handler are found untyped, cast into the field, then given the
    // listener; the description lists both, so a failure names what needed the view.
    view = Utils.findRequiredView(source, R.id.clean_history, "field 'clean_history' and method 'cleanHistoryOnclick'");
    target.clean_history = Utils.castView(view, R.id.clean_history, "field 'clean_history'", RelativeLayout.class);
    cleanHistoryView = view;
    // ButterKnife's DebouncingOnClickListener shares one enabled flag across all such listeners. A
    // tap on any row blocks further taps on every row until the main thread re-enables it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cleanHistoryOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedule_time, "field 'schedule_time' and method 'scheduleTimeOnclick'");
    target.schedule_time = Utils.castView(view, R.id.schedule_time, "field 'schedule_time'", RelativeLayout.class);
    scheduleTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scheduleTimeOnclick();
      }
    });
    // The handler name suppliedStatusOnclick differs from the field supplies_status; the call uses
    // the method exactly as named.
    view = Utils.findRequiredView(source, R.id.supplies_status, "field 'supplies_status' and method 'suppliedStatusOnclick'");
    target.supplies_status = Utils.castView(view, R.id.supplies_status, "field 'supplies_status'", RelativeLayout.class);
    suppliesStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.suppliedStatusOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_status, "field 'location_status' and method 'locationStatusOnclick'");
    // location_status is cast to LinearLayout while the rows around it are RelativeLayout; the
    // cast must match the layout's view type or the constructor throws.
    target.location_status = Utils.castView(view, R.id.location_status, "field 'location_status'", LinearLayout.class);
    locationStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.locationStatusOnclick();
      }
    });
    // The field checkUpdateRelative is filled from the id check_update; only the id is used for
    // the lookup.
    view = Utils.findRequiredView(source, R.id.check_update, "field 'checkUpdateRelative' and method 'checkUpdateOnclick'");
    target.checkUpdateRelative = Utils.castView(view, R.id.check_update, "field 'checkUpdateRelative'", RelativeLayout.class);
    checkUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkUpdateOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_device, "field 'share_device' and method 'shareDeviceOnclick'");
    target.share_device = Utils.castView(view, R.id.share_device, "field 'share_device'", RelativeLayout.class);
    shareDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareDeviceOnclick();
      }
    });
    // The cleanmap_relative row calls clearMapOnclick.
    view = Utils.findRequiredView(source, R.id.cleanmap_relative, "field 'cleanmap_relative' and method 'clearMapOnclick'");
    target.cleanmap_relative = Utils.castView(view, R.id.cleanmap_relative, "field 'cleanmap_relative'", RelativeLayout.class);
    cleanMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearMapOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "field 'help' and method 'helpOnclick'");
    target.help = Utils.castView(view, R.id.help, "field 'help'", RelativeLayout.class);
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.networkinfo_relative, "field 'networkinfo_relative' and method 'networkInfoOnClick'");
    target.networkinfo_relative = Utils.castView(view, R.id.networkinfo_relative, "field 'networkinfo_relative'", RelativeLayout.class);
    networkInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.networkInfoOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.silence_mode, "field 'silence_mode' and method 'silenceModeOnClick'");
    target.silence_mode = Utils.castView(view, R.id.silence_mode, "field 'silence_mode'", RelativeLayout.class);
    silenceModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.silenceModeOnClick();
      }
    });
    // The title ids common_title_back and common_title_name are also looked up by the
    // ShareActivity binding.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnclick();
      }
    });
    // These status and label views get no handler and are only stored in the activity.
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.supplies_status_iv = Utils.findRequiredViewAsType(source, R.id.supplies_status_iv, "field 'supplies_status_iv'", ImageView.class);
    target.supplies_status_dec = Utils.findRequiredViewAsType(source, R.id.supplies_status_dec, "field 'supplies_status_dec'", TextView.class);
    target.firmware_status_iv = Utils.findRequiredViewAsType(source, R.id.firmware_status_iv, "field 'firmware_status_iv'", ImageView.class);
    target.firmware_status_dec = Utils.findRequiredViewAsType(source, R.id.firmware_status_dec, "field 'firmware_status_dec'", TextView.class);
    target.location_voice_tv = Utils.findRequiredViewAsType(source, R.id.location_voice_tv, "field 'location_voice_tv'", TextView.class);
    target.device_robotname = Utils.findRequiredViewAsType(source, R.id.device_robotname, "field 'device_robotname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.childlock_relative, "field 'mChildlockRelative' and method 'childLockOnclick'");
    target.mChildlockRelative = Utils.castView(view, R.id.childlock_relative, "field 'mChildlockRelative'", RelativeLayout.class);
    childLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.childLockOnclick();
      }
    });
    // Divider views are stored as plain View with no cast, so any view type is accepted for these
    // ids.
    target.set_share_split_line_view = Utils.findRequiredView(source, R.id.set_share_split_line_view, "field 'set_share_split_line_view'");
    // The field and the handler share the name loadHistoryMap; the field gets the RelativeLayout
    // and the click calls the no-argument method.
    view = Utils.findRequiredView(source, R.id.load_history_map, "field 'loadHistoryMap' and method 'loadHistoryMap'");
    target.loadHistoryMap = Utils.castView(view, R.id.load_history_map, "field 'loadHistoryMap'", RelativeLayout.class);
    loadHistoryMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadHistoryMap();
      }
    });
    // The field deviceVoicePacket comes from device_voice_packet_relative, and its clicks call
    // onDeviceVoicePacketClicked.
    view = Utils.findRequiredView(source, R.id.device_voice_packet_relative, "field 'deviceVoicePacket' and method 'onDeviceVoicePacketClicked'");
    target.deviceVoicePacket = Utils.castView(view, R.id.device_voice_packet_relative, "field 'deviceVoicePacket'", RelativeLayout.class);
    voicePacketView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceVoicePacketClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.set_personalized_map, "field 'personalizedMap' and method 'onSetPersonalizedMapClicked'");
    target.personalizedMap = Utils.castView(view, R.id.set_personalized_map, "field 'personalizedMap'", RelativeLayout.class);
    personalizedMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetPersonalizedMapClicked();
      }
    });
    target.thirdViewLine = Utils.findRequiredView(source, R.id.third_view_line, "field 'thirdViewLine'");
    target.secondViewLine = Utils.findRequiredView(source, R.id.second_view_line, "field 'secondViewLine'");
    view = Utils.findRequiredView(source, R.id.pressurization_relative, "field 'pressurizationRelative' and method 'onPressurizationClicked'");
    target.pressurizationRelative = Utils.castView(view, R.id.pressurization_relative, "field 'pressurizationRelative'", RelativeLayout.class);
    pressurizationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressurizationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.sweep_partition_relative, "field 'sweepPartitionRelative' and method 'onSweepPartitionClicked'");
    target.sweepPartitionRelative = Utils.castView(view, R.id.sweep_partition_relative, "field 'sweepPartitionRelative'", RelativeLayout.class);
    sweepPartitionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSweepPartitionClicked();
      }
    });
    // findMe is filled from location_tv and unbindDevice from text_unbind_device; neither gets a
    // listener here.
    target.findMe = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'findMe'", TextView.class);
    target.unbindDevice = Utils.findRequiredViewAsType(source, R.id.text_unbind_device, "field 'unbindDevice'", TextView.class);
    // unbind_device has a handler but no activity field, so unbindDeviceView is the only reference
    // kept to it; its click calls the unbindDevice method, not the field of that name.
    view = Utils.findRequiredView(source, R.id.unbind_device, "method 'unbindDevice'");
    unbindDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unbindDevice();
      }
    });
    // change_robotname follows the same pattern: handler only, with the reference held just in
    // changeNameView.
    view = Utils.findRequiredView(source, R.id.change_robotname, "method 'changeNameOnclick'");
    changeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNameOnclick();
      }
    });
  }

  @Override
  public void unbind() {
    SetActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Sets the thirty activity fields filled in the constructor to null, so the activity no longer
    // holds its views.
    target.center_root = null;
    target.clean_history = null;
    target.schedule_time = null;
    target.supplies_status = null;
    target.location_status = null;
    target.checkUpdateRelative = null;
    target.share_device = null;
    target.cleanmap_relative = null;
    target.help = null;
    target.networkinfo_relative = null;
    target.silence_mode = null;
    target.common_title_back = null;
    target.common_title_name = null;
    target.supplies_status_iv = null;
    target.supplies_status_dec = null;
    target.firmware_status_iv = null;
    target.firmware_status_dec = null;
    target.location_voice_tv = null;
    target.device_robotname = null;
    target.mChildlockRelative = null;
    target.set_share_split_line_view = null;
    target.loadHistoryMap = null;
    target.deviceVoicePacket = null;
    target.personalizedMap = null;
    target.thirdViewLine = null;
    target.secondViewLine = null;
    target.pressurizationRelative = null;
    target.sweepPartitionRelative = null;
    target.findMe = null;
    target.unbindDevice = null;

    // Listeners are removed through this class's own references, which also cover unbind_device
    // and change_robotname, the two views that have no activity field.
    cleanHistoryView.setOnClickListener(null);
    cleanHistoryView = null;
    scheduleTimeView.setOnClickListener(null);
    scheduleTimeView = null;
    suppliesStatusView.setOnClickListener(null);
    suppliesStatusView = null;
    locationStatusView.setOnClickListener(null);
    locationStatusView = null;
    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;
    shareDeviceView.setOnClickListener(null);
    shareDeviceView = null;
    cleanMapView.setOnClickListener(null);
    cleanMapView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    networkInfoView.setOnClickListener(null);
    networkInfoView = null;
    silenceModeView.setOnClickListener(null);
    silenceModeView = null;
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    childLockView.setOnClickListener(null);
    childLockView = null;
    loadHistoryMapView.setOnClickListener(null);
    loadHistoryMapView = null;
    voicePacketView.setOnClickListener(null);
    voicePacketView = null;
    personalizedMapView.setOnClickListener(null);
    personalizedMapView = null;
    pressurizationView.setOnClickListener(null);
    pressurizationView = null;
    sweepPartitionView.setOnClickListener(null);
    sweepPartitionView = null;
    unbindDeviceView.setOnClickListener(null);
    unbindDeviceView = null;
    changeNameView.setOnClickListener(null);
    changeNameView = null;
  }
}
