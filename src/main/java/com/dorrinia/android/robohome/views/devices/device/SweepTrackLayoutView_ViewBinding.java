/*
 * Binds SweepTrackLayoutView's cancel and save buttons into its public fields and sends clicks
 * from both to its onViewClicked with the clicked view. The binding keeps the views that carry
 * listeners so unbind can detach them. unbind nulls the fields and throws if called again.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class SweepTrackLayoutView_ViewBinding implements Unbinder {
  private SweepTrackLayoutView target;

  private View cancelView;
  private View saveView;

  public SweepTrackLayoutView_ViewBinding(final SweepTrackLayoutView target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the field and method if the layout has no view with this
    // id.
    view = Utils.findRequiredView(source, R.id.sweep_track_cancel_btn, "field 'mSweepTrackCancelBtn' and method 'onViewClicked'");
    target.mSweepTrackCancelBtn = Utils.castView(view, R.id.sweep_track_cancel_btn, "field 'mSweepTrackCancelBtn'", Button.class);
    cancelView = view;
    // The debounced listener drops extra clicks until it re-enables, so a quick double tap yields
    // one callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sweep_track_save_btn, "field 'mSweepTrackSaveBtn' and method 'onViewClicked'");
    target.mSweepTrackSaveBtn = Utils.castView(view, R.id.sweep_track_save_btn, "field 'mSweepTrackSaveBtn'", Button.class);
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
    SweepTrackLayoutView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSweepTrackCancelBtn = null;
    target.mSweepTrackSaveBtn = null;

    // Detaching the listeners stops the buttons from calling into a view whose bound fields are
    // now null.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
