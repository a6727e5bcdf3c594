/*
 * Connects the map view, three text actions, the back arrow and the title text in the inflated
 * layout to the fields of a PersonalizedMapActivity, and sends taps on the four clickable views to
 * its handler methods. The constructor does the lookups and listener setup in one pass. unbind()
 * reverses it: it clears the activity's fields and detaches every listener it attached. Afterwards
 * the binding is spent and cannot be reused.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.R;

public class PersonalizedMapActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind(); unbind() uses it to tell a second call from
   * the first.
   */
  private PersonalizedMapActivity target;

  /**
   * Clickable views are kept here only so unbind() can remove their listeners without a second
   * lookup.
   */
  private View viewSetDeviceIcon;

  private View viewSetChargingIcon;

  private View viewRestore;

  private View viewBack;

  public PersonalizedMapActivity_ViewBinding(final PersonalizedMapActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type raises an exception whose message names the field
    // quoted here, so a layout change fails fast at bind time.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.personalized_map_mapview, "field 'mapView'", RPMapView.class);
    // Looked up once as a plain View, then cast for the field, so the same instance gets both the
    // field and the click listener.
    view = Utils.findRequiredView(source, R.id.personalized_map_set_device_icon, "field 'personalizedMapSetDeviceIcon' and method 'onSetDeviceIconClicked'");
    target.personalizedMapSetDeviceIcon = Utils.castView(view, R.id.personalized_map_set_device_icon, "field 'personalizedMapSetDeviceIcon'", TextView.class);
    viewSetDeviceIcon = view;
    // Taps reaching this listener in quick succession are collapsed into one call, so the handler
    // does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetDeviceIconClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.personalized_map_set_charging_icon, "field 'personalizedMapSetChargingIcon' and method 'onSetChargingIconClicked'");
    target.personalizedMapSetChargingIcon = Utils.castView(view, R.id.personalized_map_set_charging_icon, "field 'personalizedMapSetChargingIcon'", TextView.class);
    viewSetChargingIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetChargingIconClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.personalized_map_set_restore, "field 'personalizedMapRestore' and method 'onRestoreClicked'");
    target.personalizedMapRestore = Utils.castView(view, R.id.personalized_map_set_restore, "field 'personalizedMapRestore'", TextView.class);
    viewRestore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreClicked();
      }
    });
    // The back arrow comes from the shared title bar included in the layout, not from a view
    // specific to this screen.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'back' and method 'onBackClicked'");
    target.back = Utils.castView(view, R.id.common_title_back, "field 'back'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    target.titleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'titleName'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonalizedMapActivity target = this.target;
    // Calling unbind() twice is treated as a caller error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.personalizedMapSetDeviceIcon = null;
    target.personalizedMapSetChargingIcon = null;
    target.personalizedMapRestore = null;
    target.back = null;
    target.titleName = null;

    // The anonymous listeners capture the activity, so removing them keeps a view that outlives
    // the screen from holding it.
    viewSetDeviceIcon.setOnClickListener(null);
    viewSetDeviceIcon = null;
    viewSetChargingIcon.setOnClickListener(null);
    viewSetChargingIcon = null;
    viewRestore.setOnClickListener(null);
    viewRestore = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
