/*
 * Wires LoadHistoryMapFunctionDialog to its inflated layout and undoes that wiring on unbind. The
 * constructor looks up each id in source, casts the view and stores it in the dialog's
 * package-private field. Six of those views also get a debouncing click listener that calls the
 * matching dialog method, and each of these is kept in a private field here. unbind nulls the
 * dialog's fields, then uses the kept references to detach the listeners. unbind works only once,
 * because target is cleared on the first call.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class LoadHistoryMapFunctionDialog_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: it is non-null from construction until the first unbind.
   */
  private LoadHistoryMapFunctionDialog target;

  /**
   * These private copies let unbind remove the listeners after the dialog's own fields have been
   * nulled.
   */
  private View changeMapNameView;

  private View presetLoadMapView;

  private View presetDeleteMapView;

  private View historySavePresetMapView;

  private View historyLoadMapView;

  private View textCancelView;

  public LoadHistoryMapFunctionDialog_ViewBinding(final LoadHistoryMapFunctionDialog target,
      View source) {
    this.target = target;

    View view;
    // Lookup fails if the id is absent or is not a LinearLayout, and the quoted text names the
    // field in that error. The panel layouts get no listener; the dialog only toggles their
    // visibility.
    target.presetLinear = Utils.findRequiredViewAsType(source, R.id.preset_linear, "field 'presetLinear'", LinearLayout.class);
    // A view that backs both a field and a click method is looked up once and then cast, so the
    // field and the listener share the same instance.
    view = Utils.findRequiredView(source, R.id.preset_map_change_name, "field 'changeMapName' and method 'onPresetChangeMapNameClicked'");
    target.changeMapName = Utils.castView(view, R.id.preset_map_change_name, "field 'changeMapName'", TextView.class);
    changeMapNameView = view;
    // ButterKnife's debouncing listener drops a click that arrives too soon after the previous
    // one, so a quick double tap produces one callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPresetChangeMapNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.preset_map_load_text, "field 'presetLoadMap' and method 'onPresetLoadMapClicked'");
    target.presetLoadMap = Utils.castView(view, R.id.preset_map_load_text, "field 'presetLoadMap'", TextView.class);
    presetLoadMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPresetLoadMapClicked();
      }
    });
    // This is the only route to onDeleteMapRequested, and it exists only in the preset panel.
    view = Utils.findRequiredView(source, R.id.preset_delete_map_text, "field 'presetDeleteMap' and method 'onDeleteMapClicked'");
    target.presetDeleteMap = Utils.castView(view, R.id.preset_delete_map_text, "field 'presetDeleteMap'", TextView.class);
    presetDeleteMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteMapClicked();
      }
    });
    // The history panel lookups are independent of the preset ones, so their order here has no
    // effect.
    target.historyLinear = Utils.findRequiredViewAsType(source, R.id.history_linear, "field 'historyLinear'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.history_map_load_tv, "field 'historyLoadMap' and method 'onHistoryLoadMapClicked'");
    target.historyLoadMap = Utils.castView(view, R.id.history_map_load_tv, "field 'historyLoadMap'", TextView.class);
    historyLoadMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHistoryLoadMapClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_map_save_preset, "field 'historySavePresetMap' and method 'onHistorySavePresetMapClicked'");
    target.historySavePresetMap = Utils.castView(view, R.id.history_map_save_preset, "field 'historySavePresetMap'", TextView.class);
    historySavePresetMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHistorySavePresetMapClicked();
      }
    });
    // Cancel is routed to onCancelClicked, which notifies the listener rather than dismissing.
    view = Utils.findRequiredView(source, R.id.text_cancel, "field 'textCancel' and method 'onCancelClicked'");
    target.textCancel = Utils.castView(view, R.id.text_cancel, "field 'textCancel'", TextView.class);
    textCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LoadHistoryMapFunctionDialog target = this.target;
    // A second unbind fails here instead of dereferencing the already-nulled view references
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the dialog's fields drops its references to the layout's views.
    target.presetLinear = null;
    target.changeMapName = null;
    target.presetLoadMap = null;
    target.presetDeleteMap = null;
    target.historyLinear = null;
    target.historyLoadMap = null;
    target.historySavePresetMap = null;
    target.textCancel = null;

    // Each listener is removed before its reference is nulled; the reverse order would lose the
    // view.
    changeMapNameView.setOnClickListener(null);
    changeMapNameView = null;
    presetLoadMapView.setOnClickListener(null);
    presetLoadMapView = null;
    presetDeleteMapView.setOnClickListener(null);
    presetDeleteMapView = null;
    historyLoadMapView.setOnClickListener(null);
    historyLoadMapView = null;
    historySavePresetMapView.setOnClickListener(null);
    historySavePresetMapView = null;
    textCancelView.setOnClickListener(null);
    textCancelView = null;
  }
}
