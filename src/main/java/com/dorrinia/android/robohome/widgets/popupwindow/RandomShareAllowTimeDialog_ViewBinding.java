/*
 * Connects the four text views of RandomShareAllowTimeDialog to its fields and to its click
 * handlers, and disconnects them on unbind. The one, two and three views call onOneClick,
 * onTwoClick and onThreeClick, which report 1, 2 and 3, and cancel calls onCancelClick. Each view
 * is also kept privately so its listener can be removed after the dialog's fields are cleared.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class RandomShareAllowTimeDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; it doubles as the bound flag.
   */
  private RandomShareAllowTimeDialog target;

  private View allowTimeOneView;

  private View allowTimeTwoView;

  private View allowTimeThreeView;

  private View allowTimeCancelView;

  public RandomShareAllowTimeDialog_ViewBinding(final RandomShareAllowTimeDialog target,
      View source) {
    this.target = target;

    View view;
    // Lookup fails if the id is missing from the inflated layout, and the quoted text names the
    // field and method in that error. One lookup serves both the field and the click wiring.
    view = Utils.findRequiredView(source, R.id.random_share_allow_time_one, "field 'allowTimeOne' and method 'onOneClick'");
    target.allowTimeOne = Utils.castView(view, R.id.random_share_allow_time_one, "field 'allowTimeOne'", TextView.class);
    allowTimeOneView = view;
    // The debouncing listener ignores a tap that follows another too closely, so a double tap
    // reports the value once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.random_share_allow_time_two, "field 'allowTimeTwo' and method 'onTwoClick'");
    target.allowTimeTwo = Utils.castView(view, R.id.random_share_allow_time_two, "field 'allowTimeTwo'", TextView.class);
    allowTimeTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTwoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.random_share_allow_time_three, "field 'allowTimeThree' and method 'onThreeClick'");
    target.allowTimeThree = Utils.castView(view, R.id.random_share_allow_time_three, "field 'allowTimeThree'", TextView.class);
    allowTimeThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThreeClick();
      }
    });
    // Cancel goes to onCancelClick, which dismisses the dialog without notifying the listener.
    view = Utils.findRequiredView(source, R.id.random_share_allow_time_cancel, "field 'allowTimeCancel' and method 'onCancelClick'");
    target.allowTimeCancel = Utils.castView(view, R.id.random_share_allow_time_cancel, "field 'allowTimeCancel'", TextView.class);
    allowTimeCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    RandomShareAllowTimeDialog target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the dialog's references to the views.
    target.allowTimeOne = null;
    target.allowTimeTwo = null;
    target.allowTimeThree = null;
    target.allowTimeCancel = null;

    // Each listener is removed through the kept reference before that reference is cleared.
    allowTimeOneView.setOnClickListener(null);
    allowTimeOneView = null;
    allowTimeTwoView.setOnClickListener(null);
    allowTimeTwoView = null;
    allowTimeThreeView.setOnClickListener(null);
    allowTimeThreeView = null;
    allowTimeCancelView.setOnClickListener(null);
    allowTimeCancelView = null;
  }
}
