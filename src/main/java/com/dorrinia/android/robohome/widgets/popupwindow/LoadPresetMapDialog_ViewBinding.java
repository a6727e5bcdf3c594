/*
 * Binds LoadPresetMapDialog's cancel text and list view to its fields, sends cancel taps through a
 * debouncing listener to onCancelClicked, and clears both on unbind. Only the cancel view gets a
 * listener here; row taps are handled by the dialog's own item-click handler set in onCreate.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class LoadPresetMapDialog_ViewBinding implements Unbinder {
  private LoadPresetMapDialog target;

  private View textCancelView;

  public LoadPresetMapDialog_ViewBinding(final LoadPresetMapDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.set_preset_cancel, "field 'textCancel' and method 'onCancelClicked'");
    target.textCancel = Utils.castView(view, R.id.set_preset_cancel, "field 'textCancel'", TextView.class);
    textCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.preset_map_recyclerview, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    LoadPresetMapDialog target = this.target;
    // unbind is allowed only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textCancel = null;
    target.listView = null;

    // The kept reference lets the listener be removed after the dialog's field has been nulled.
    textCancelView.setOnClickListener(null);
    textCancelView = null;
  }
}
