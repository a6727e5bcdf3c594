/*
 * Wires DeviceInfoActivity to its layout. It finds the title back icon, the title text and eight
 * value TextViews by id and writes them into the activity's fields. It attaches a debounced click
 * on the back icon that calls backOnClick, and a long-click listener on each of eight row
 * containers that passes the pressed row, as a RelativeLayout, to onLongClick. The nine views with
 * listeners are held in private fields, since the row containers have no field in the activity.
 * unbind nulls the activity's fields, removes those listeners and throws on a second call.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeat call.
   */
  private DeviceInfoActivity target;

  private View titleBackView;

  /**
   * This is the only reference to the sn row container, and unbind needs it to remove the
   * long-click listener; the other row fields below serve the same purpose for their rows.
   */
  private View snRelaView;

  private View firmwareRelaView;

  private View ssidRelaView;

  private View ipRelaView;

  private View macRelaView;

  private View lidarRelaView;

  private View coreRelaView;

  private View motherboardRelaView;

  /**
   * Every id must be present in source with the expected class. findRequiredView and castView
   * throw otherwise, so construction either binds all views or fails.
   */
  public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity target, View source) {
    this.target = target;

    View view;
    // The description strings appear only in the exception message when a lookup fails.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnClick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    titleBackView = view;
    // Debounced, so rapid taps on the back icon normally call backOnClick, and therefore finish,
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.networkinfo_sn = Utils.findRequiredViewAsType(source, R.id.networkinfo_sn, "field 'networkinfo_sn'", TextView.class);
    target.networkinfo_firmware = Utils.findRequiredViewAsType(source, R.id.networkinfo_firmware, "field 'networkinfo_firmware'", TextView.class);
    target.networkinfo_ssid = Utils.findRequiredViewAsType(source, R.id.networkinfo_ssid, "field 'networkinfo_ssid'", TextView.class);
    target.networkinfo_ip = Utils.findRequiredViewAsType(source, R.id.networkinfo_ip, "field 'networkinfo_ip'", TextView.class);
    target.networkinfo_mac = Utils.findRequiredViewAsType(source, R.id.networkinfo_mac, "field 'networkinfo_mac'", TextView.class);
    target.networkinfo_lidar = Utils.findRequiredViewAsType(source, R.id.networkinfo_lidar, "field 'networkinfo_lidar'", TextView.class);
    target.networkinfo_core = Utils.findRequiredViewAsType(source, R.id.networkinfo_core, "field 'networkinfo_core'", TextView.class);
    target.networkinfo_motherboard = Utils.findRequiredViewAsType(source, R.id.networkinfo_motherboard, "field 'networkinfo_motherboard'", TextView.class);
    // Row containers are looked up with a description that names only the method, because no
    // activity field receives them; their gesture is wired as a long click, not a click.
    view = Utils.findRequiredView(source, R.id.networkinfo_sn_rela, "method 'onLongClick'");
    snRelaView = view;
    // This is a plain OnLongClickListener and is not debounced. It hands onLongClick's return
    // value, currently false, straight back to the framework.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // castParam checks the pressed view against RelativeLayout and throws, naming the method
        // and argument index, if it is some other class.
        return target.onLongClick(Utils.castParam(p0, "onLongClick", 0, "onLongClick", 0, RelativeLayout.class));
      }
    });
    // The same wiring repeats for every remaining row. All rows call the same onLongClick, which
    // tells them apart only by the view it receives.
    view = Utils.findRequiredView(source, R.id.networkinfo_firmware_rela, "method 'onLongClick'");
    firmwareRelaView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(Utils.castParam(p0, "onLongClick", 0, "onLongClick", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.networkinfo_ssid_rela, "method 'onLongClick'");
    ssidRelaView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(Utils.castParam(p0, "onLongClick", 0, "onLongClick", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.networkinfo_ip_rela, "method 'onLongClick'");
    ipRelaView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(Utils.castParam(p0, "onLongClick", 0, "onLongClick", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.networkinfo_mac_rela, "method 'onLongClick'");
    macRelaView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(Utils.castParam(p0, "onLongClick", 0, "onLongClick", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.networkinfo_lidar_rela, "method 'onLongClick'");
    lidarRelaView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(Utils.castParam(p0, "onLongClick", 0, "onLongClick", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.networkinfo_core_rela, "method 'onLongClick'");
    coreRelaView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(Utils.castParam(p0, "onLongClick", 0, "onLongClick", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.networkinfo_motherboard_rela, "method 'onLongClick'");
    motherboardRelaView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(Utils.castParam(p0, "onLongClick", 0, "onLongClick", 0, RelativeLayout.class));
      }
    });
  }

  /**
   * target is read and then nulled first, so a second call throws before any view is touched.
   */
  @Override
  public void unbind() {
    DeviceInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.common_title_back = null;
    target.common_title_name = null;
    target.networkinfo_sn = null;
    target.networkinfo_firmware = null;
    target.networkinfo_ssid = null;
    target.networkinfo_ip = null;
    target.networkinfo_mac = null;
    target.networkinfo_lidar = null;
    target.networkinfo_core = null;
    target.networkinfo_motherboard = null;

    // Removing the anonymous listeners, which capture target, stops these views from calling into
    // the activity. Each stored view is non-null here because the constructor either assigned all
    // nine or threw.
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    snRelaView.setOnLongClickListener(null);
    snRelaView = null;
    firmwareRelaView.setOnLongClickListener(null);
    firmwareRelaView = null;
    ssidRelaView.setOnLongClickListener(null);
    ssidRelaView = null;
    ipRelaView.setOnLongClickListener(null);
    ipRelaView = null;
    macRelaView.setOnLongClickListener(null);
    macRelaView = null;
    lidarRelaView.setOnLongClickListener(null);
    lidarRelaView = null;
    coreRelaView.setOnLongClickListener(null);
    coreRelaView = null;
    motherboardRelaView.setOnLongClickListener(null);
    motherboardRelaView = null;
  }
}
