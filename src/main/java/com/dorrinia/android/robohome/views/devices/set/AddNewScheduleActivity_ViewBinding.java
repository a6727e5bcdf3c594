/*
 * Wires AddNewScheduleActivity's view fields and click handlers to the views in the source layout
 * by id. Each view that is both a field and a click target is looked up once with
 * findRequiredView, cast to its expected type into the field, kept in a private field here, and
 * given a debouncing listener that calls the matching activity method. Views that are only fields
 * use findRequiredViewAsType. unbind may run once: it nulls every field set here, removes the
 * seven listeners and forgets the activity.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

public class AddNewScheduleActivity_ViewBinding implements Unbinder {
  private AddNewScheduleActivity activity;

  private View dateView;
  private View durationView;
  private View cancelView;
  private View saveView;
  private View repeatView;
  private View deleteView;
  private View regionView;

  public AddNewScheduleActivity_ViewBinding(AddNewScheduleActivity target, View source) {
    // Non-null until unbind, which uses it as the marker that bindings are still in place.
    this.activity = target;

    View view;
    // The description string names the field and method, so a missing id produces an error that
    // points at both.
    view = Utils.findRequiredView(source, R.id.toolbar_save, "field 'toolbar_save' and method 'saveOnclick'");
    // castView checks the view found above against TextView, so the field and the click listener
    // share the same object.
    target.toolbar_save = Utils.castView(view, R.id.toolbar_save, "field 'toolbar_save'", TextView.class);
    saveView = view;
    // The debouncing listener ignores a click that comes too soon after another, so one tap cannot
    // run saveOnclick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      
      @Override
      public void doClick(View p0) {
          target.saveOnclick();
      }
    });
    target.toobar_name = Utils.findRequiredViewAsType(source, R.id.toobar_name, "field 'toobar_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_cancel, "field 'toolbar_cancel' and method 'cancelOnclick'");
    target.toolbar_cancel = Utils.castView(view, R.id.toolbar_cancel, "field 'toolbar_cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      
      @Override
      public void doClick(View p0) {
          target.cancelOnclick();
      }
    });
    // Repeat, duration and date rows each bind a RelativeLayout as the tap target and a separate
    // TextView for the chosen value.
    view = Utils.findRequiredView(source, R.id.addschedule_repeat_real, "field 'addschedule_repeat_real' and method 'repeatOnclick'");
    target.addschedule_repeat_real = Utils.castView(view, R.id.addschedule_repeat_real, "field 'addschedule_repeat_real'", RelativeLayout.class);
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.repeatOnclick();
      }
    });
    target.repeat_choose_tv = Utils.findRequiredViewAsType(source, R.id.repeat_choose_tv, "field 'repeat_choose_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addschedule_duration_real, "field 'addschedule_duration_real' and method 'durationOnclick'");
    target.addschedule_duration_real = Utils.castView(view, R.id.addschedule_duration_real, "field 'addschedule_duration_real'", RelativeLayout.class);
    durationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.durationOnclick();
      }
    });
    target.duration_choose_tv = Utils.findRequiredViewAsType(source, R.id.duration_choose_tv, "field 'duration_choose_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addschedule_date_real, "field 'addschedule_date_real' and method 'dateOnclick'");
    target.addschedule_date_real = Utils.castView(view, R.id.addschedule_date_real, "field 'addschedule_date_real'", RelativeLayout.class);
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.dateOnclick();
      }
    });
    target.date_choose_tv = Utils.findRequiredViewAsType(source, R.id.date_choose_tv, "field 'date_choose_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addschedule_delete_btn, "field 'addschedule_delete_btn' and method 'deleteOnclick'");
    // The delete control is typed as a Button, unlike the two toolbar controls, which are
    // TextViews.
    target.addschedule_delete_btn = Utils.castView(view, R.id.addschedule_delete_btn, "field 'addschedule_delete_btn'", Button.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.deleteOnclick();
      }
    });
    // date_picker and addschedule_time are bound as LinearLayouts and get no listeners.
    target.date_picker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'date_picker'", LinearLayout.class);
    target.addschedule_time = Utils.findRequiredViewAsType(source, R.id.addschedule_time, "field 'addschedule_time'", LinearLayout.class);
    // The field and id names differ here: schedule_choose_region goes into
    // scheduleChooseRegionRelative and its clicks to onChooseRegionClicked.
    view = Utils.findRequiredView(source, R.id.schedule_choose_region, "field 'scheduleChooseRegionRelative' and method 'onChooseRegionClicked'");
    target.scheduleChooseRegionRelative = Utils.castView(view, R.id.schedule_choose_region, "field 'scheduleChooseRegionRelative'", RelativeLayout.class);
    regionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onChooseRegionClicked();
      }
    });
    // Id choose_area_tv feeds TextChooseRegion and id switch_region feeds regionSwitchBtn, so
    // trace these by id rather than by name.
    target.TextChooseRegion = Utils.findRequiredViewAsType(source, R.id.choose_area_tv, "field 'TextChooseRegion'", TextView.class);
    target.regionSwitchBtn =  Utils.findRequiredViewAsType(source, R.id.switch_region, "field 'regionSwitchBtn'", SwitchButton.class);
    // Bound as a plain View, so no type check is made.
    target.viewLine = Utils.findRequiredView(source, R.id.view_choose_region, "field 'viewLine'");
  }

  @Override
  public void unbind() {
    AddNewScheduleActivity target = this.activity;
    // A second unbind throws instead of running again on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.toolbar_save = null;
    target.toobar_name = null;
    target.toolbar_cancel = null;
    target.addschedule_repeat_real = null;
    target.repeat_choose_tv = null;
    target.addschedule_duration_real = null;
    target.duration_choose_tv = null;
    target.addschedule_date_real = null;
    target.date_choose_tv = null;
    target.addschedule_delete_btn = null;
    target.date_picker = null;
    target.addschedule_time = null;
    target.scheduleChooseRegionRelative = null;
    target.TextChooseRegion = null;
    target.regionSwitchBtn = null;
    target.viewLine = null;

    // Listeners are removed from the kept views because each one refers to the activity through
    // target.
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
    durationView.setOnClickListener(null);
    durationView = null;
    dateView.setOnClickListener(null);
    dateView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    regionView.setOnClickListener(null);
    regionView = null;
  }
}
