/*
 * Binds the views of an inflated DeviceActivity layout to the activity's fields and routes their
 * clicks to activity methods, then undoes all of it in unbind. The constructor looks up each id
 * under source and casts it to the declared widget type. For clickable views it also keeps the
 * view in a private field and attaches a DebouncingOnClickListener that calls the matching target
 * method. unbind nulls every target field, detaches every listener and drops the kept views. It
 * works once per instance, because a second call finds target already null and throws.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.popupwindow.NavigationBarRelativeLayout;
import com.dorrinia.android.robohome.R;

public class DeviceActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value marks the bindings as cleared and is what the
   * guard in unbind checks.
   */
  private DeviceActivity target;

  /**
   * This and the following view fields keep each clickable view only so unbind can remove its
   * click listener. The activity never reads them, and the constructor sets every one of them or
   * throws before finishing.
   */
  private View viewDeviceBack;

  private View viewDeviceSet;

  private View viewDeviceShare;

  private View viewDeviceSweepMode;

  private View viewDeviceSweepDirectionMode;

  private View viewSweepRegionDelete;

  private View viewSweepRegionAdd;

  private View viewSweepRegionEdit;

  private View viewVirtualWallDelete;

  private View viewVirtualWallAdd;

  private View viewImageLoadAddPath;

  private View viewImageLoadAddImage;

  private View viewSdpMiniCleanMap;

  private View viewDeviceRoot;

  private View viewMopMode;

  private View viewMapCleanVirtualWall;

  private View viewDevicePresetMap;

  private View viewSmartDoorEdit;

  private View viewSmartDoorAdd;

  /**
   * source is the root searched for every id, typically the activity's decor view. A missing id or
   * a view of the wrong class makes the Utils lookup throw, with the quoted description naming the
   * field and handler in the message. A half-built binding is never returned.
   */
  public DeviceActivity_ViewBinding(final DeviceActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field assignment and a listener, so the lookup
    // happens once per id.
    View view;
    // The required lookup and the cast are split here because the same view object is then stored
    // in viewDeviceBack and given a listener. Views with no handler use findRequiredViewAsType in
    // a single step instead.
    view = Utils.findRequiredView(source, R.id.device_back, "field 'device_back' and method 'backOnclick'");
    target.device_back = Utils.castView(view, R.id.device_back, "field 'device_back'", ImageView.class);
    viewDeviceBack = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous debounced
    // click has finished being posted. Rapid taps therefore do not run backOnclick twice in one
    // frame, and a tap on another bound view in the same frame is dropped as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        // The anonymous listener captures the final constructor parameter target, not the field.
        // It still reaches the activity after unbind until the listener itself is removed, which
        // is why unbind detaches listeners as well as clearing fields.
        target.backOnclick();
      }
    });
    // A display-only view, so no listener and no private field are needed. It is cleared in unbind
    // only through the target field.
    target.device_robotname = Utils.findRequiredViewAsType(source, R.id.device_robotname, "field 'device_robotname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_set, "field 'device_set' and method 'setOnclick'");
    target.device_set = Utils.castView(view, R.id.device_set, "field 'device_set'", ImageView.class);
    viewDeviceSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.setOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_share, "field 'device_share' and method 'shareOnclick'");
    target.device_share = Utils.castView(view, R.id.device_share, "field 'device_share'", ImageView.class);
    viewDeviceShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.shareOnclick();
      }
    });
    // From here on the clickable views follow the same four steps as device_back: find, cast,
    // remember, attach. Adding a new clickable view needs a new private field and a matching
    // detach in unbind.
    view = Utils.findRequiredView(source, R.id.device_sweep_mode_iv, "field 'device_sweep_mode_iv' and method 'popUpSweepModeView'");
    target.device_sweep_mode_iv = Utils.castView(view, R.id.device_sweep_mode_iv, "field 'device_sweep_mode_iv'", ImageView.class);
    viewDeviceSweepMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        // The clicked view p0 is passed through here. The same is done only for
        // popUpSweepDirectionModeView and onPresetMapClicked, while the other handlers take no
        // argument.
        target.popUpSweepModeView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_sweep_direction_mode_iv, "field 'deviceSweepDirectionModeIv' and method 'popUpSweepDirectionModeView'");
    target.deviceSweepDirectionModeIv = Utils.castView(view, R.id.device_sweep_direction_mode_iv, "field 'deviceSweepDirectionModeIv'", ImageView.class);
    viewDeviceSweepDirectionMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.popUpSweepDirectionModeView(p0);
      }
    });
    // A run of display-only bindings. Their order has no effect, since each lookup is independent
    // and none registers a listener.
    target.map_clean_status_iv = Utils.findRequiredViewAsType(source, R.id.map_clean_status_iv, "field 'map_clean_status_iv'", ImageView.class);
    target.map_clean_status_tv = Utils.findRequiredViewAsType(source, R.id.map_clean_status_tv, "field 'map_clean_status_tv'", TextView.class);
    target.charge_linear = Utils.findRequiredViewAsType(source, R.id.charge_linear, "field 'charge_linear'", LinearLayout.class);
    target.map_bottom_linear = Utils.findRequiredViewAsType(source, R.id.map_bottom_linear, "field 'map_bottom_linear'", LinearLayout.class);
    target.image_load_control_linear = Utils.findRequiredViewAsType(source, R.id.image_load_control_linear, "field 'image_load_control_linear'", LinearLayout.class);
    target.virtualwall_control_linear = Utils.findRequiredViewAsType(source, R.id.virtualwall_control_linear, "field 'virtualwall_control_linear'", LinearLayout.class);
    target.sweepregion_control_linear = Utils.findRequiredViewAsType(source, R.id.sweepregion_control_linear, "field 'sweepregion_control_linear'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.sweepregion_delete, "field 'sweepregion_delete' and method 'sweeprRegionDeleteOnclick'");
    target.sweepregion_delete = Utils.castView(view, R.id.sweepregion_delete, "field 'sweepregion_delete'", ImageView.class);
    viewSweepRegionDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.sweeprRegionDeleteOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sweepregion_add, "field 'sweepregion_add' and method 'sweeprRegionAddOnclcik'");
    target.sweepregion_add = Utils.castView(view, R.id.sweepregion_add, "field 'sweepregion_add'", ImageView.class);
    viewSweepRegionAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.sweeprRegionAddOnclcik();
      }
    });
    view = Utils.findRequiredView(source, R.id.sweepregion_edit, "field 'sweepregion_edit' and method 'sweeprRegionEditOnclcik'");
    target.sweepregion_edit = Utils.castView(view, R.id.sweepregion_edit, "field 'sweepregion_edit'", ImageView.class);
    viewSweepRegionEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.sweeprRegionEditOnclcik();
      }
    });
    view = Utils.findRequiredView(source, R.id.virtualwall_delete, "field 'virtualwall_delete' and method 'virtualWallDeleteOnclick'");
    target.virtualwall_delete = Utils.castView(view, R.id.virtualwall_delete, "field 'virtualwall_delete'", ImageView.class);
    viewVirtualWallDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.virtualWallDeleteOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.virtualwall_add, "field 'virtualwall_add' and method 'virtualWallAddOnclcik'");
    target.virtualwall_add = Utils.castView(view, R.id.virtualwall_add, "field 'virtualwall_add'", ImageView.class);
    viewVirtualWallAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.virtualWallAddOnclcik();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_load_add_path, "field 'image_load_add_path' and method 'imageLoadDeleteOnclcik'");
    target.image_load_add_path = Utils.castView(view, R.id.image_load_add_path, "field 'image_load_add_path'", ImageView.class);
    viewImageLoadAddPath = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.imageLoadDeleteOnclcik();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_load_add_image, "field 'image_load_add_image' and method 'imageLoadAddOnclcik'");
    target.image_load_add_image = Utils.castView(view, R.id.image_load_add_image, "field 'image_load_add_image'", ImageView.class);
    viewImageLoadAddImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.imageLoadAddOnclcik();
      }
    });
    target.map_clean_area = Utils.findRequiredViewAsType(source, R.id.map_clean_area, "field 'map_clean_area'", TextView.class);
    // The field name does not match the id. Searching the layout for textAreaUnit finds nothing;
    // the view is device_area_unit.
    target.textAreaUnit = Utils.findRequiredViewAsType(source, R.id.device_area_unit, "field 'textAreaUnit'", TextView.class);
    target.map_clean_time = Utils.findRequiredViewAsType(source, R.id.map_clean_time, "field 'map_clean_time'", TextView.class);
    target.clean_battery = Utils.findRequiredViewAsType(source, R.id.clean_battery, "field 'clean_battery'", TextView.class);
    // A LinearLayout rather than an ImageView is made clickable here. The cast type must match the
    // layout, or castView throws during construction.
    view = Utils.findRequiredView(source, R.id.sdpmini_cleanmap_linear, "field 'sdpmini_cleanmap_linear' and method 'sdpMiniCleanMapOnclick'");
    target.sdpmini_cleanmap_linear = Utils.castView(view, R.id.sdpmini_cleanmap_linear, "field 'sdpmini_cleanmap_linear'", LinearLayout.class);
    viewSdpMiniCleanMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.sdpMiniCleanMapOnclick();
      }
    });
    target.sdpmini_map_clean_status_tv = Utils.findRequiredViewAsType(source, R.id.sdpmini_map_clean_status_tv, "field 'sdpmini_map_clean_status_tv'", TextView.class);
    target.sweep_region_name = Utils.findRequiredViewAsType(source, R.id.sweep_region_name, "field 'sweep_region_name'", TextView.class);
    target.sweepmachine_relative = Utils.findRequiredViewAsType(source, R.id.sweepmachine_relative, "field 'sweepmachine_relative'", RelativeLayout.class);
    // The field sdpmini_relativel is bound from the id sdpmini_relative, so the two names differ
    // by one letter.
    target.sdpmini_relativel = Utils.findRequiredViewAsType(source, R.id.sdpmini_relative, "field 'sdpmini_relativel'", RelativeLayout.class);
    target.sdpmini_battery_tv = Utils.findRequiredViewAsType(source, R.id.sdpmini_battery_tv, "field 'sdpmini_battery_tv'", TextView.class);
    // The root layout itself is clickable, so a tap that no child consumes reaches rootOnClick. It
    // must be a NavigationBarRelativeLayout, or the cast fails.
    view = Utils.findRequiredView(source, R.id.device_root, "field 'mCenterRoot' and method 'rootOnClick'");
    target.mCenterRoot = Utils.castView(view, R.id.device_root, "field 'mCenterRoot'", NavigationBarRelativeLayout.class);
    viewDeviceRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.rootOnClick();
      }
    });
    target.more_pop_view = Utils.findRequiredViewAsType(source, R.id.more_pop_view, "field 'more_pop_view'", LinearLayout.class);
    target.sweep_mode_root = Utils.findRequiredViewAsType(source, R.id.sweep_mode_root, "field 'sweep_mode_root'", LinearLayout.class);
    target.mopModeRoot = Utils.findRequiredViewAsType(source, R.id.mop_mode_root, "field 'mopModeRoot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.mop_mode_iv, "field 'mopModeIv' and method 'onMopModeClicked'");
    target.mopModeIv = Utils.castView(view, R.id.mop_mode_iv, "field 'mopModeIv'", ImageView.class);
    viewMopMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onMopModeClicked();
      }
    });
    target.sweepDirectionModeRoot = Utils.findRequiredViewAsType(source, R.id.sweep_direction_mode_root, "field 'sweepDirectionModeRoot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.map_clean_virtualwall, "field 'map_clean_virtualwall' and method 'virtualWallOnclick'");
    // Another clickable LinearLayout, bound the same way as sdpmini_cleanmap_linear.
    target.map_clean_virtualwall = Utils.castView(view, R.id.map_clean_virtualwall, "field 'map_clean_virtualwall'", LinearLayout.class);
    viewMapCleanVirtualWall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.virtualWallOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_preset_map_iv, "field 'devicePresetMap' and method 'onPresetMapClicked'");
    target.devicePresetMap = Utils.castView(view, R.id.device_preset_map_iv, "field 'devicePresetMap'", ImageView.class);
    viewDevicePresetMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        // Like the sweep mode handlers, onPresetMapClicked receives the view that was tapped.
        target.onPresetMapClicked(p0);
      }
    });
    target.layoutMap = Utils.findRequiredViewAsType(source, R.id.layout_map, "field 'layoutMap'", RelativeLayout.class);
    target.smartDoorLinear = Utils.findRequiredViewAsType(source, R.id.smart_door_linear, "field 'smartDoorLinear'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.smart_door_edit, "field 'smartDoorEdit' and method 'smartDoorEditOnClick'");
    target.smartDoorEdit = Utils.castView(view, R.id.smart_door_edit, "field 'smartDoorEdit'", ImageView.class);
    viewSmartDoorEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.smartDoorEditOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.smart_door_add, "field 'smartDoorAdd' and method 'smartDoorAddOnClick'");
    target.smartDoorAdd = Utils.castView(view, R.id.smart_door_add, "field 'smartDoorAdd'", ImageView.class);
    viewSmartDoorAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.smartDoorAddOnClick();
      }
    });
  }

  /**
   * Each call after the first throws IllegalStateException. A second unbind on the same instance
   * is a programming error, not a no-op.
   */
  @Override
  public void unbind() {
    // The local copy lets the field be nulled first while the activity's fields are still cleared
    // through the saved reference.
    DeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before touching anything else makes the null check above reject any
    // later call.
    this.target = null;

    // After this block every bound field on the activity reads null. Code in DeviceActivity that
    // runs after unbind must not dereference them.
    target.device_back = null;
    target.device_robotname = null;
    target.device_set = null;
    target.device_share = null;
    target.device_sweep_mode_iv = null;
    target.deviceSweepDirectionModeIv = null;
    target.map_clean_status_iv = null;
    target.map_clean_status_tv = null;
    target.charge_linear = null;
    target.map_bottom_linear = null;
    target.image_load_control_linear = null;
    target.virtualwall_control_linear = null;
    target.sweepregion_control_linear = null;
    target.sweepregion_delete = null;
    target.sweepregion_add = null;
    target.sweepregion_edit = null;
    target.virtualwall_delete = null;
    target.virtualwall_add = null;
    target.image_load_add_path = null;
    target.image_load_add_image = null;
    target.map_clean_area = null;
    target.textAreaUnit = null;
    target.map_clean_time = null;
    target.clean_battery = null;
    target.sdpmini_cleanmap_linear = null;
    target.sdpmini_map_clean_status_tv = null;
    target.sweep_region_name = null;
    target.sweepmachine_relative = null;
    target.sdpmini_relativel = null;
    target.sdpmini_battery_tv = null;
    target.mCenterRoot = null;
    target.more_pop_view = null;
    target.sweep_mode_root = null;
    target.mopModeRoot = null;
    target.mopModeIv = null;
    target.sweepDirectionModeRoot = null;
    target.map_clean_virtualwall = null;
    target.devicePresetMap = null;
    target.layoutMap = null;
    target.smartDoorLinear = null;
    target.smartDoorEdit = null;
    target.smartDoorAdd = null;

    // Each listener holds the activity, so detaching it removes the path from the view back to the
    // activity. Every kept view is dropped right after its listener is removed.
    viewDeviceBack.setOnClickListener(null);
    viewDeviceBack = null;
    viewDeviceSet.setOnClickListener(null);
    viewDeviceSet = null;
    viewDeviceShare.setOnClickListener(null);
    viewDeviceShare = null;
    viewDeviceSweepMode.setOnClickListener(null);
    viewDeviceSweepMode = null;
    viewDeviceSweepDirectionMode.setOnClickListener(null);
    viewDeviceSweepDirectionMode = null;
    viewSweepRegionDelete.setOnClickListener(null);
    viewSweepRegionDelete = null;
    viewSweepRegionAdd.setOnClickListener(null);
    viewSweepRegionAdd = null;
    viewSweepRegionEdit.setOnClickListener(null);
    viewSweepRegionEdit = null;
    viewVirtualWallDelete.setOnClickListener(null);
    viewVirtualWallDelete = null;
    viewVirtualWallAdd.setOnClickListener(null);
    viewVirtualWallAdd = null;
    viewImageLoadAddPath.setOnClickListener(null);
    viewImageLoadAddPath = null;
    viewImageLoadAddImage.setOnClickListener(null);
    viewImageLoadAddImage = null;
    viewSdpMiniCleanMap.setOnClickListener(null);
    viewSdpMiniCleanMap = null;
    viewDeviceRoot.setOnClickListener(null);
    viewDeviceRoot = null;
    viewMopMode.setOnClickListener(null);
    viewMopMode = null;
    viewMapCleanVirtualWall.setOnClickListener(null);
    viewMapCleanVirtualWall = null;
    viewDevicePresetMap.setOnClickListener(null);
    viewDevicePresetMap = null;
    viewSmartDoorEdit.setOnClickListener(null);
    viewSmartDoorEdit = null;
    viewSmartDoorAdd.setOnClickListener(null);
    viewSmartDoorAdd = null;
  }
}
