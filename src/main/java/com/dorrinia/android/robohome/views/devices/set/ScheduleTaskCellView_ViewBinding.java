/*
 * Connects a ScheduleTaskCellView to the views inside it. The constructor looks up each id under
 * source, stores the typed view in the cell's field and routes clicks on schedule_lv_item_iv to
 * deleteOnclicked. unbind undoes both and may run only once; a second call throws
 * IllegalStateException.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

public class ScheduleTaskCellView_ViewBinding implements Unbinder {
  private ScheduleTaskCellView target;

  /**
   * Kept here so unbind can still detach the click listener after the cell's own field has been
   * set to null.
   */
  private View deleteView;

  public ScheduleTaskCellView_ViewBinding(final ScheduleTaskCellView target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException that quotes the description if the id is missing or the view
    // has the wrong type.
    target.schedule_lv_item_arrow = Utils.findRequiredViewAsType(source, R.id.schedule_lv_item_arrow, "field 'schedule_lv_item_arrow'", ImageView.class);
    target.schedule_lv_item_dec = Utils.findRequiredViewAsType(source, R.id.schedule_lv_item_dec, "field 'schedule_lv_item_dec'", TextView.class);
    // Looked up untyped first because the same view serves as the field and as the click source;
    // the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.schedule_lv_item_iv, "field 'schedule_lv_item_iv' and method 'deleteOnclicked'");
    target.schedule_lv_item_iv = Utils.castView(view, R.id.schedule_lv_item_iv, "field 'schedule_lv_item_iv'", ImageView.class);
    deleteView = view;
    // The debouncing listener ignores further clicks until the main thread runs its queued
    // re-enable, so a quick double tap calls deleteOnclicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteOnclicked();
      }
    });
    target.schedule_lv_item_tv = Utils.findRequiredViewAsType(source, R.id.schedule_lv_item_tv, "field 'schedule_lv_item_tv'", TextView.class);
    target.schedule_lv_item_slipbutton = Utils.findRequiredViewAsType(source, R.id.schedule_lv_item_slipbutton, "field 'schedule_lv_item_slipbutton'", SwitchButton.class);
    target.scheduleRegionIv = Utils.findRequiredViewAsType(source, R.id.schedule_region_iv, "field 'scheduleRegionIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScheduleTaskCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.schedule_lv_item_arrow = null;
    target.schedule_lv_item_dec = null;
    target.schedule_lv_item_iv = null;
    target.schedule_lv_item_tv = null;
    target.schedule_lv_item_slipbutton = null;
    target.scheduleRegionIv = null;

    // Removing the listener drops the reference it holds to the cell.
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
