/*
 * Connects AdaptiveFloorDetectionActivity's annotated fields and click handlers to views in the
 * source layout by resource id. The constructor looks up the title, switch and description views,
 * requiring each to exist with the stated type. Clicks on the back control and the switch frame go
 * through debouncing listeners to onViewClicked and onadaptiveFllorDetectionClicked. unbind
 * reverses this once: it nulls the fields, detaches both listeners and drops the activity
 * reference.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

public class AdaptiveFloorDetectionActivity_ViewBinding implements Unbinder {
  private AdaptiveFloorDetectionActivity activity;

  private View backView;
  private View switchView;

  public AdaptiveFloorDetectionActivity_ViewBinding(AdaptiveFloorDetectionActivity target, View source) {
    // Kept so unbind can reach the target; null afterwards marks the bindings as cleared, and a
    // second unbind throws.
    this.activity = target;

    target.mCommonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'mCommonTitleName'", TextView.class);
    target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.split_btn_adaptive_flloor_detection, "field 'mSwitchButton'", SwitchButton.class);
    target.adaptiveDesc = Utils.findRequiredViewAsType(source, R.id.text_adaptive_flloor_detection, "field 'adaptiveDesc'", TextView.class);
    
    View view;
    view = Utils.findRequiredView(source, R.id.common_title_back, "method 'onViewClicked'");
    // The clickable views are stored only so unbind can remove their listeners, which refer to the
    // activity through target.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.frame_switch, "method 'onadaptiveFllorDetectionClicked'");
    switchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onadaptiveFllorDetectionClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AdaptiveFloorDetectionActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.mCommonTitleName = null;
    target.mSwitchButton = null;
    target.adaptiveDesc = null;

    backView.setOnClickListener(null);
    backView = null;

    switchView.setOnClickListener(null);
    switchView = null;
  }
}
