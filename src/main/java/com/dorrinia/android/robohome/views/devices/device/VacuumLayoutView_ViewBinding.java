/*
 * Connects VacuumLayoutView to its layout. The constructor looks up each required view in source,
 * stores it in the target's field, and wires the charge, clean and more buttons to the target's
 * handlers. unbind reverses all of this. Construction must come before unbind, and unbind may run
 * only once.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class VacuumLayoutView_ViewBinding implements Unbinder {
  private VacuumLayoutView target;

  /**
   * Button views are kept here so unbind can detach their listeners after the target's fields are
   * nulled.
   */
  private View mapCleanChargeView;

  private View mapCleanBtnView;

  private View mapMoreBtnView;

  @SuppressLint("ClickableViewAccessibility")
  public VacuumLayoutView_ViewBinding(final VacuumLayoutView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from source; the string names the field and
    // methods for that error message.
    view = Utils.findRequiredView(source, R.id.map_clean_charge, "field 'map_clean_charge', method 'vacuumChargeOnclicked', and method 'chargeOnTouch'");
    target.map_clean_charge = Utils.castView(view, R.id.map_clean_charge, "field 'map_clean_charge'", Button.class);
    mapCleanChargeView = view;
    // The debouncing listener drops repeat clicks that arrive too quickly, so one tap calls
    // vacuumChargeOnclicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vacuumChargeOnclicked();
      }
    });
    // If chargeOnTouch returns true, the touch is consumed and Android skips the view's own touch
    // handling. The click listener above then does not fire for that gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.chargeOnTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_clean_btn, "field 'map_clean_btn', method 'vacuumCleanOnclicked', and method 'cleanOnTouch'");
    target.map_clean_btn = Utils.castView(view, R.id.map_clean_btn, "field 'map_clean_btn'", Button.class);
    mapCleanBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vacuumCleanOnclicked();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.cleanOnTouch(p0, p1);
      }
    });
    // The three container layouts get fields only, with no listeners.
    target.vacuum_charge_relative = Utils.findRequiredViewAsType(source, R.id.vacuum_charge_relative, "field 'vacuum_charge_relative'", RelativeLayout.class);
    target.vacuum_clean_relative = Utils.findRequiredViewAsType(source, R.id.vacuum_clean_relative, "field 'vacuum_clean_relative'", RelativeLayout.class);
    target.vacuum_more_relative = Utils.findRequiredViewAsType(source, R.id.vacuum_more_relative, "field 'vacuum_more_relative'", RelativeLayout.class);
    // The more button gets a click handler but no touch listener, and its handler receives the
    // clicked view.
    view = Utils.findRequiredView(source, R.id.map_more_btn, "field 'map_more_btn' and method 'moreOnClicked'");
    target.map_more_btn = Utils.castView(view, R.id.map_more_btn, "field 'map_more_btn'", Button.class);
    mapMoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreOnClicked(p0);
      }
    });
    target.map_more_tv = Utils.findRequiredViewAsType(source, R.id.map_more_tv, "field 'map_more_tv'", TextView.class);
    target.textCharge = Utils.findRequiredViewAsType(source, R.id.text_charge, "field 'textCharge'", TextView.class);
  }

  @Override
  public void unbind() {
    VacuumLayoutView target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.map_clean_charge = null;
    target.map_clean_btn = null;
    target.vacuum_charge_relative = null;
    target.vacuum_clean_relative = null;
    target.vacuum_more_relative = null;
    target.map_more_btn = null;
    target.map_more_tv = null;
    target.textCharge = null;

    // Removing the listeners drops their references to target, since each anonymous listener
    // captures it.
    mapCleanChargeView.setOnClickListener(null);
    mapCleanChargeView.setOnTouchListener(null);
    mapCleanChargeView = null;
    mapCleanBtnView.setOnClickListener(null);
    mapCleanBtnView.setOnTouchListener(null);
    mapCleanBtnView = null;
    mapMoreBtnView.setOnClickListener(null);
    mapMoreBtnView = null;
  }
}
