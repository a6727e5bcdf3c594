/*
 * Binds SweepRegionLayoutView's cancel and save buttons by id and sends clicks on either one to
 * its onViewClicked with the clicked view. onViewClicked then decides by id. The binding keeps
 * both views so unbind can remove their listeners, and unbind may run only once.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class SweepRegionLayoutView_ViewBinding implements Unbinder {
  private SweepRegionLayoutView target;

  private View cancelView;
  private View saveView;

  public SweepRegionLayoutView_ViewBinding(final SweepRegionLayoutView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the field and method if the id is
    // missing. castView throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.sweepRegion_cancel_btn, "field 'mSweepRegionCancelBtn' and method 'onViewClicked'");
    target.mSweepRegionCancelBtn = Utils.castView(view, R.id.sweepRegion_cancel_btn, "field 'mSweepRegionCancelBtn'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v on lets the single onViewClicked tell cancel from save by id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sweepRegion_save_btn, "field 'mSweepRegionSaveBtn' and method 'onViewClicked'");
    target.mSweepRegionSaveBtn = Utils.castView(view, R.id.sweepRegion_save_btn, "field 'mSweepRegionSaveBtn'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SweepRegionLayoutView target = this.target;
    // A second unbind throws here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSweepRegionCancelBtn = null;
    target.mSweepRegionSaveBtn = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
