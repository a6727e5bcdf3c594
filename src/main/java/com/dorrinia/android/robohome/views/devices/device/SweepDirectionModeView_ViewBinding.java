/*
 * Binds SweepDirectionModeView's six views. The two row layouts get debounced click listeners that
 * call onSetZModeClicked and onSetGridModeClicked, while the icon and text views are only
 * assigned. Every lookup is required, so the constructor throws if the layout lacks any id or
 * holds a view of another type. unbind nulls all six fields and detaches the two click listeners.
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

public class SweepDirectionModeView_ViewBinding implements Unbinder {
    private SweepDirectionModeView target;

    /**
     * The two clickable rows, kept only so unbind can remove their listeners; the image and text
     * views need no such handle.
     */
    private View zModeView;
    private View gridModeView;

    public SweepDirectionModeView_ViewBinding(final SweepDirectionModeView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.sweep_direction_mode_z_linear, "field 'sweepDirectionModeZLinear' and method 'onSetZModeClicked'");
        target.sweepDirectionModeZLinear = Utils.castView(view, R.id.sweep_direction_mode_z_linear, "field 'sweepDirectionModeZLinear'", LinearLayout.class);
        zModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetZModeClicked();
            }
        });
        // Looks up and casts in one call. It is used for views that get no listener, so no View
        // handle is stored.
        target.sweepDirectionModeZIv = Utils.findRequiredViewAsType(source, R.id.sweep_direction_mode_z_iv, "field 'sweepDirectionModeZIv'", ImageView.class);
        target.sweepDirectionModeZTv = Utils.findRequiredViewAsType(source, R.id.sweep_direction_mode_z_tv, "field 'sweepDirectionModeZTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.sweep_direction_mode_grid_linear, "field 'sweepDirectionModeGridLinear' and method 'onSetGridModeClicked'");
        target.sweepDirectionModeGridLinear = Utils.castView(view, R.id.sweep_direction_mode_grid_linear, "field 'sweepDirectionModeGridLinear'", LinearLayout.class);
        gridModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetGridModeClicked();
            }
        });
        target.sweepDirectionModeGridIv = Utils.findRequiredViewAsType(source, R.id.sweep_direction_mode_grid_iv, "field 'sweepDirectionModeGridIv'", ImageView.class);
        target.sweepDirectionModeGridTv = Utils.findRequiredViewAsType(source, R.id.sweep_direction_mode_grid_tv, "field 'sweepDirectionModeGridTv'", TextView.class);
    }

    @Override
    public void unbind() {
        SweepDirectionModeView target = this.target;
        // Throws on a second call, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sweepDirectionModeZLinear = null;
        target.sweepDirectionModeZIv = null;
        target.sweepDirectionModeZTv = null;
        target.sweepDirectionModeGridLinear = null;
        target.sweepDirectionModeGridIv = null;
        target.sweepDirectionModeGridTv = null;

        // The listeners capture target, so removing them is what stops the rows from referencing
        // the view after unbind.
        zModeView.setOnClickListener(null);
        zModeView = null;
        gridModeView.setOnClickListener(null);
        gridModeView = null;
    }
}
