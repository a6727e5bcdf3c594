/*
 * Connects an AddDeviceView to the widgets of its inflated layout. Each required child is looked
 * up by id and stored in the target's field, and clicks on both are routed to the target's single
 * onViewClicked. Clicks pass through DebouncingOnClickListener, which drops a click that comes too
 * soon after another. unbind reverses all of this and may run only once.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class AddDeviceView_ViewBinding implements Unbinder {
  private AddDeviceView target;

  private View viewIndicatorLight;

  private View viewNext;

  public AddDeviceView_ViewBinding(final AddDeviceView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the message names the field and
    // method, so the failure points at this binding.
    view = Utils.findRequiredView(source, R.id.indicator_light_tv, "field 'mIndicatorLightTv' and method 'onViewClicked'");
    target.mIndicatorLightTv = Utils.castView(view, R.id.indicator_light_tv, "field 'mIndicatorLightTv'", TextView.class);
    viewIndicatorLight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'onViewClicked'");
    target.mNext = Utils.castView(view, R.id.next, "field 'mNext'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceView target = this.target;
    // A second unbind fails here instead of quietly clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndicatorLightTv = null;
    target.mNext = null;

    // Clearing the listeners drops the anonymous classes' hold on the target.
    viewIndicatorLight.setOnClickListener(null);
    viewIndicatorLight = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
