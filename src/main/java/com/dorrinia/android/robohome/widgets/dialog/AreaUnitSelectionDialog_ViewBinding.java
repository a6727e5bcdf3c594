/*
 * Connects an AreaUnitSelectionDialog to its layout. The constructor looks up the meter, feet and
 * cancel views in source, stores each in the dialog's field, and gives each a debouncing click
 * listener that calls the dialog's onViewClicked with the tapped view. The three view references
 * are kept here only so that unbind can detach those listeners later. unbind clears the dialog's
 * fields and these references and may run once; a second call throws IllegalStateException.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class AreaUnitSelectionDialog_ViewBinding implements Unbinder {
  private AreaUnitSelectionDialog target;

  private View meterView;
  private View feetView;
  private View cancelView;

  public AreaUnitSelectionDialog_ViewBinding(AreaUnitSelectionDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with a message naming the field and method if the id is absent from
    // source; castView then checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.text_unit_meter, "field 'unitMeter' and method 'onViewClicked'");
    target.unitMeter = Utils.castView(view, R.id.text_unit_meter, "field 'unitMeter'", TextView.class);
    meterView = view;
    // The debouncing listener ignores further clicks until a re-enable task posted on the view has
    // run, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_unit_feet, "field 'unitFeet' and method 'onViewClicked'");
    target.unitFeet = Utils.castView(view, R.id.text_unit_feet, "field 'unitFeet'", TextView.class);
    feetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.unit_cancel, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.unit_cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field first marks the binding as cleared, which is
    // what makes a repeat call throw.
    AreaUnitSelectionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unitMeter = null;
    target.unitFeet = null;
    target.cancel = null;

    // Removing the listeners stops the views from holding anonymous classes that still reference
    // the dialog.
    meterView.setOnClickListener(null);
    meterView = null;
    feetView.setOnClickListener(null);
    feetView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
