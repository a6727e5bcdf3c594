/*
 * Binds the activity's view fields to views found in a source view and wires the back button to
 * onBackClicked; unbind clears those fields and the click listener again.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

/**
 * Keeps the target and the back view so unbind can undo the binding.
 */
public class SweepPartitionActivity_ViewBinding implements Unbinder {
    private SweepPartitionActivity target;

    private View backView;

    public SweepPartitionActivity_ViewBinding(final SweepPartitionActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when the layout lacks the id, so every
        // bound view must exist in the layout.
        view = Utils.findRequiredView(source, R.id.common_title_back, "field 'back' and method 'onBackClicked'");
        target.back = Utils.castView(view, R.id.common_title_back, "field 'back'", ImageView.class);
        backView = view;
        // DebouncingOnClickListener drops further clicks until the main thread has handled the
        // current one, so a quick double tap calls onBackClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBackClicked();
            }
        });
        target.mapView = Utils.findRequiredViewAsType(source, R.id.partition_map_view, "field 'mapView'", RPMapView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.partition_seek_bar, "field 'seekBar'", SeekBar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'title'", TextView.class);
        target.sweepPartitionMeter = Utils.findRequiredViewAsType(source, R.id.text_partition_meter, "field 'sweepPartitionMeter'", TextView.class);
        target.textPartitonUnit = Utils.findRequiredViewAsType(source, R.id.text_partition_unit, "field 'textPartitonUnit'", TextView.class);
        target.layoutSmartPartition = Utils.findRequiredViewAsType(source, R.id.layout_smart_partition, "field 'layoutSmartPartition'", FrameLayout.class);
        target.switchSmartPartition = Utils.findRequiredViewAsType(source, R.id.switch_smart_partition, "field 'switchSmartPartition'", SwitchButton.class);
        target.layoutSweepPartition = Utils.findRequiredViewAsType(source, R.id.layout_sweep_partition, "field 'layoutSweepPartition'", LinearLayout.class);
        target.smartPartitionDesc = Utils.findRequiredViewAsType(source, R.id.smart_partition_desc, "field 'smartPartitionDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        SweepPartitionActivity target = this.target;
        // The target is cleared first, so a second unbind throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.mapView = null;
        target.seekBar = null;
        target.title = null;
        target.sweepPartitionMeter = null;
        target.textPartitonUnit = null;
        target.layoutSmartPartition = null;
        target.switchSmartPartition = null;
        target.layoutSweepPartition = null;
        target.smartPartitionDesc = null;

        // Removing the listener drops the anonymous class's reference to the activity held by the
        // back view.
        backView.setOnClickListener(null);
        backView = null;
    }
}
