/*
 * Looks up the list, the placeholder and the count tip in the inflated layout and assigns them to
 * a PresetMapTabFragment's fields. unbind() nulls them again. No listeners are attached, so
 * unbind() only has to clear fields.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class PresetMapTabFragment_ViewBinding implements Unbinder {
  private PresetMapTabFragment target;

  public PresetMapTabFragment_ViewBinding(PresetMapTabFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws at bind time, and the message names the
    // quoted field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.load_history_map_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.currentNoPresetMapLinearLayout = Utils.findRequiredViewAsType(source, R.id.current_no_preset_map_linear, "field 'currentNoPresetMapLinearLayout'", LinearLayout.class);
    target.setPresetMapCountTip = Utils.findRequiredViewAsType(source, R.id.set_preset_map_count_tip, "field 'setPresetMapCountTip'", TextView.class);
  }

  @Override
  public void unbind() {
    PresetMapTabFragment target = this.target;
    // A second unbind() throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.currentNoPresetMapLinearLayout = null;
    target.setPresetMapCountTip = null;
  }
}
