/*
 * Connects a SilenceModeActivity to its inflated layout. The constructor looks up each view by
 * resource ID inside source, casts it where a type is needed and stores it in the activity's
 * fields. It also attaches debounced click listeners that call the activity's back, end-time and
 * start-time handlers. unbind reverses this: it clears the activity's fields and detaches the
 * three listeners, so the views stop calling into the activity. The layout must already be
 * inflated into source when the constructor runs, and unbind may run only once per binding.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

public class SilenceModeActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the binding as already cleared.
   */
  private SilenceModeActivity target;

  /**
   * The clickable views are kept here as well as in the activity, so unbind can still detach their
   * listeners after the activity's fields are set to null.
   */
  private View commonTitleBackView;

  private View startTimeLinearView;

  private View endTimeLinearView;

  public SilenceModeActivity_ViewBinding(final SilenceModeActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler; the required-view lookup uses it in
    // the exception thrown when the ID is absent from source.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnClick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    commonTitleBackView = view;
    // The debouncing listener suppresses rapid repeat taps, so a double tap on the back arrow
    // calls backOnClick once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.silence_mode_slipbutton = Utils.findRequiredViewAsType(source, R.id.silence_mode_slipbutton, "field 'silence_mode_slipbutton'", SwitchButton.class);
    // The picker layouts and their time labels get no listener; only the end_time_linear and
    // start_time_linear rows below respond to taps.
    target.endTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.silence_mode_endtime_picker, "field 'endTimeLinearLayout'", LinearLayout.class);
    target.endTimeText = Utils.findRequiredViewAsType(source, R.id.silence_mode_end_time_tv, "field 'endTimeText'", TextView.class);
    target.startTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.silence_mode_starttime_picker, "field 'startTimeLinearLayout'", LinearLayout.class);
    target.startTimeText = Utils.findRequiredViewAsType(source, R.id.silence_mode_start_time_tv, "field 'startTimeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.end_time_linear, "field 'end_time_linear' and method 'endTimeOnClick'");
    target.end_time_linear = Utils.castView(view, R.id.end_time_linear, "field 'end_time_linear'", LinearLayout.class);
    endTimeLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.endTimeOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.start_time_linear, "field 'start_time_linear' and method 'startTimeOnClick'");
    target.start_time_linear = Utils.castView(view, R.id.start_time_linear, "field 'start_time_linear'", LinearLayout.class);
    startTimeLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startTimeOnClick();
      }
    });
    target.silence_mode_linear = Utils.findRequiredViewAsType(source, R.id.silence_mode_linear, "field 'silence_mode_linear'", LinearLayout.class);
    // Both separators are bound as plain View, with no cast or type check.
    target.silence_mode_end_line = Utils.findRequiredView(source, R.id.silence_mode_end_line, "field 'silence_mode_end_line'");
    target.silence_mode_start_line = Utils.findRequiredView(source, R.id.silence_mode_start_line, "field 'silence_mode_start_line'");
    target.silenceModeTip = Utils.findRequiredViewAsType(source, R.id.silence_mode_tip_tv, "field 'silenceModeTip'", TextView.class);
  }

  @Override
  public void unbind() {
    SilenceModeActivity target = this.target;
    // A second unbind call fails here instead of touching an activity that has already been
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the check above trips on any later call.
    this.target = null;

    target.common_title_back = null;
    target.common_title_name = null;
    target.silence_mode_slipbutton = null;
    target.endTimeLinearLayout = null;
    target.endTimeText = null;
    target.startTimeLinearLayout = null;
    target.startTimeText = null;
    target.end_time_linear = null;
    target.start_time_linear = null;
    target.silence_mode_linear = null;
    target.silence_mode_end_line = null;
    target.silence_mode_start_line = null;
    target.silenceModeTip = null;

    // The listeners are removed through the saved views, because the activity's matching fields
    // were just set to null.
    commonTitleBackView.setOnClickListener(null);
    commonTitleBackView = null;
    endTimeLinearView.setOnClickListener(null);
    endTimeLinearView = null;
    startTimeLinearView.setOnClickListener(null);
    startTimeLinearView = null;
  }
}
