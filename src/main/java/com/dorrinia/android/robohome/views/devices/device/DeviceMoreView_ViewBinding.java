/*
 * Connects a DeviceMoreView to the views of its inflated layout, sends their taps to its handler
 * methods, and undoes all of it on unbind. The constructor looks up each required view by id and
 * casts it into the target's field. It keeps each clickable view in a field of its own and gives
 * it a debouncing click listener that calls back into the target. unbind may run only once: it
 * first nulls the target's fields, then detaches each listener kept here.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class DeviceMoreView_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which treats a null here as a sign it has
     * already run.
     */
    private DeviceMoreView target;

    /**
     * Views kept only so unbind can remove the listeners placed on them, one per clickable view,
     * seven in all.
     */
    private View sweepRegionView;
    private View sweepRegionBanView;
    private View virtualWallView;
    private View spotView;
    private View trackSweepView;
    private View smartPartitionView;
    private View textSmartPartitionView;

    /**
     * Must be given the view that holds all of the ids below; binding stops with an exception at
     * the first id that is absent or has another type.
     */
    public DeviceMoreView_ViewBinding(DeviceMoreView target, View source) {
        this.target = target;

        View view;
        // The description string goes into the exception message if the id is missing or the cast
        // fails, so a broken layout points straight at the field and handler involved.
        view = Utils.findRequiredView(source, R.id.more_sweepregion, "field 'more_sweepregion' and method 'sweepRegionOnClick'");
        target.more_sweepregion = Utils.castView(view, R.id.more_sweepregion, "field 'more_sweepregion'", ImageView.class);
        sweepRegionView = view;
        // ButterKnife's debouncing listener filters rapid repeat taps before forwarding, so a fast
        // double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.sweepRegionOnClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_sweepregion_ban, "field 'more_sweepregion_ban' and method 'sweepRegionBanOnClick'");
        target.more_sweepregion_ban = Utils.castView(view, R.id.more_sweepregion_ban, "field 'more_sweepregion_ban'", ImageView.class);
        sweepRegionBanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.sweepRegionBanOnClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_virtualwall, "field 'more_virtualwall' and method 'virtualWallOnClick'");
        target.more_virtualwall = Utils.castView(view, R.id.more_virtualwall, "field 'more_virtualwall'", ImageView.class);
        virtualWallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.virtualWallOnClick(view);
            }
        });
        // Unlike the first three handlers, the spot and track-sweep handlers take no argument, so
        // the tapped view is not passed on.
        view = Utils.findRequiredView(source, R.id.more_spot, "field 'more_spot' and method 'spotOnClick'");
        target.more_spot = Utils.castView(view, R.id.more_spot, "field 'more_spot'", ImageView.class);
        spotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.spotOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.more_tracksweep, "field 'more_tracksweep' and method 'trackSweepOnClicked'");
        target.more_tracksweep = Utils.castView(view, R.id.more_tracksweep, "field 'more_tracksweep'", ImageView.class);
        trackSweepView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.trackSweepOnClicked();
            }
        });
        // Both the smart-partition icon and its text label below call smartPartitionOnClicked, so
        // a tap on either has the same effect.
        view = Utils.findRequiredView(source, R.id.more_smart_partition, "field 'moreSmartPartition' and method 'smartPartitionOnClicked'");
        target.moreSmartPartition = Utils.castView(view, R.id.more_smart_partition, "field 'moreSmartPartition'", ImageView.class);
        smartPartitionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.smartPartitionOnClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_smart_partition, "field 'textSmartPartition' and method 'smartPartitionOnClicked'");
        target.textSmartPartition = Utils.castView(view, R.id.text_smart_partition, "field 'textSmartPartition'", TextView.class);
        textSmartPartitionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.smartPartitionOnClicked();
            }
        });
        // The pop layout is bound as a field only; it gets no listener and so has no view field
        // here to detach.
        target.mPopLayout = Utils.findRequiredViewAsType(source, R.id.pop_layout, "field 'mPopLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DeviceMoreView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target before any other cleanup makes a later unbind call throw instead of
        // repeating the work.
        this.target = null;

        target.more_sweepregion = null;
        target.more_sweepregion_ban = null;
        target.more_virtualwall = null;
        target.more_spot = null;
        target.more_tracksweep = null;
        target.moreSmartPartition = null;
        target.textSmartPartition = null;
        target.mPopLayout = null;

        // Removing each listener stops the views from holding listeners that capture the target.
        sweepRegionView.setOnClickListener(null);
        sweepRegionView = null;
        sweepRegionBanView.setOnClickListener(null);
        sweepRegionBanView = null;
        virtualWallView.setOnClickListener(null);
        virtualWallView = null;
        spotView.setOnClickListener(null);
        spotView = null;
        trackSweepView.setOnClickListener(null);
        trackSweepView = null;
        smartPartitionView.setOnClickListener(null);
        smartPartitionView = null;
        textSmartPartitionView.setOnClickListener(null);
        textSmartPartitionView = null;
    }
}
