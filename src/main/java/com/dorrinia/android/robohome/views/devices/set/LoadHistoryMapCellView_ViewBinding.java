/*
 * Binds a LoadHistoryMapCellView to its layout. The constructor looks up the name text view and
 * two image views by id and stores them in the target's fields. It also attaches click listeners
 * that forward to the target's loadHistoryMapOnClicked and onHistoryMapIvClicked. The clickable
 * views are also kept in this object's fields so that unbind can later detach their listeners and
 * clear the target's fields.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class LoadHistoryMapCellView_ViewBinding implements Unbinder {
  private LoadHistoryMapCellView target;

  /**
   * Kept only so that unbind can remove the click listener; the target's own field is nulled
   * separately.
   */
  private View mapFunctionView;

  private View mapBitmapView;

  public LoadHistoryMapCellView_ViewBinding(final LoadHistoryMapCellView target, View source) {
    this.target = target;

    View view;
    // Utils.findRequired lookups throw with the quoted description if an id is missing, so a
    // layout that lacks any of these views fails at bind time.
    target.mapName = Utils.findRequiredViewAsType(source, R.id.load_history_map_item_name_tv, "field 'mapName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.load_history_map_item_load_function_iv, "field 'mapFunction' and method 'loadHistoryMapOnClicked'");
    target.mapFunction = Utils.castView(view, R.id.load_history_map_item_load_function_iv, "field 'mapFunction'", ImageView.class);
    mapFunctionView = view;
    // Butter Knife's debouncing listener filters rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loadHistoryMapOnClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.load_history_map_item_load_iv, "field 'mapBitmap' and method 'onHistoryMapIvClicked'");
    target.mapBitmap = Utils.castView(view, R.id.load_history_map_item_load_iv, "field 'mapBitmap'", ImageView.class);
    mapBitmapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHistoryMapIvClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoadHistoryMapCellView target = this.target;
    // A second unbind call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapName = null;
    target.mapFunction = null;
    target.mapBitmap = null;

    mapFunctionView.setOnClickListener(null);
    mapFunctionView = null;
    mapBitmapView.setOnClickListener(null);
    mapBitmapView = null;
  }
}
