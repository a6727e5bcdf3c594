/*
 * Connects SupplyActivity's status list, title views and device icon to the inflated layout, and
 * sends taps on the back arrow through a debounced listener to backOnclick. unbind clears those
 * four fields and detaches the listener, and it throws if called a second time.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class SupplyActivity_ViewBinding implements Unbinder {
  private SupplyActivity target;

  private View commonTitleBackView;

  public SupplyActivity_ViewBinding(final SupplyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required; a missing ID throws with the quoted field name.
    target.supplies_status_lv = Utils.findRequiredViewAsType(source, R.id.supplies_status_lv, "field 'supplies_status_lv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    // Kept here so unbind can remove the listener after the activity's field is cleared.
    commonTitleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnclick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.device_icon = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'device_icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SupplyActivity target = this.target;
    // A repeated unbind fails here because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.supplies_status_lv = null;
    target.common_title_back = null;
    target.common_title_name = null;
    target.device_icon = null;

    commonTitleBackView.setOnClickListener(null);
    commonTitleBackView = null;
  }
}
