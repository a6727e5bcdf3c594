/*
 * Fills HistoryMapTabFragment's list, tip text and empty-state layout fields from the inflated
 * view, and nulls them again on unbind.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class HistoryMapTabFragment_ViewBinding implements Unbinder {
    private HistoryMapTabFragment target;

    public HistoryMapTabFragment_ViewBinding(HistoryMapTabFragment target, View source) {
        this.target = target;

        // Each lookup is required and typed, so a missing view id or a view of the wrong type
        // fails here with an exception naming the field.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.load_history_map_recycler_view, "field " +
                "'recyclerView'", RecyclerView.class);
        target.tipOne = Utils.findRequiredViewAsType(source, R.id.no_saved_map_one_tip, "field 'tipOne'",
                TextView.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.current_no_preset_map_linear, "field " +
                "'linearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        HistoryMapTabFragment target = this.target;
        // Calling unbind twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tipOne = null;
        target.linearLayout = null;
    }
}
