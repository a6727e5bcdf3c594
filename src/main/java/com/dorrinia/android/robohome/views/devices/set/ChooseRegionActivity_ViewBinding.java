/*
 * Looks up the toolbar and map views of ChooseRegionActivity in a source view and stores them in
 * the activity's fields. It connects the cancel and save toolbar views to onCancelClicked and
 * onSaveClicked through debounced click listeners. unbind reverses both steps: it clears the
 * fields and removes the listeners. A second call to unbind throws.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.R;

public class ChooseRegionActivity_ViewBinding implements Unbinder {
  private ChooseRegionActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's cancel field has been
   * cleared; saveView does the same for save.
   */
  private View cancelView;

  private View saveView;

  public ChooseRegionActivity_ViewBinding(final ChooseRegionActivity target, View source) {
    this.target = target;

    View view;
    // The description string only appears in the exception that findRequiredView throws when the
    // id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.toolbar_cancel, "field 'cancel' and method 'onCancelClicked'");
    target.cancel = Utils.castView(view, R.id.toolbar_cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    // DebouncingOnClickListener passes a click to doClick, which forwards it to the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.toobar_name, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_save, "field 'save' and method 'onSaveClicked'");
    target.save = Utils.castView(view, R.id.toolbar_save, "field 'save'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    target.mapView = Utils.findRequiredViewAsType(source, R.id.choose_region_map_view, "field 'mapView'", RPMapView.class);
  }

  @Override
  public void unbind() {
    ChooseRegionActivity target = this.target;
    // target doubles as the bound flag: it is set to null on the first unbind, so a second call
    // fails here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.title = null;
    target.save = null;
    target.mapView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
