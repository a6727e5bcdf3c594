/*
 * Binds SpotLayoutView's cancel and start buttons into its fields and attaches debounced click
 * listeners that call spotCancelOnclicked and spotStartOnclicked. unbind clears the fields and the
 * listeners.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class SpotLayoutView_ViewBinding implements Unbinder {
    private SpotLayoutView target;

    /**
     * Kept so unbind can detach the click listeners; both are nulled afterwards.
     */
    private View spotCancelView;
    private View spotStartView;

    public SpotLayoutView_ViewBinding(final SpotLayoutView target, View source) {
        this.target = target;

        View view;
        // Throws with this description if source has no view with this id; castView then throws if
        // the view is not a Button.
        view = Utils.findRequiredView(source, R.id.spot_cancel_btn, "field 'spot_cancel_btn' and method 'spotCancelOnclicked'");
        target.spot_cancel_btn = Utils.castView(view, R.id.spot_cancel_btn, "field 'spot_cancel_btn'", Button.class);
        spotCancelView = view;
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself after
        // handling one, which stops a fast double tap from calling the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.spotCancelOnclicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.spot_start_btn, "field 'spot_start_btn' and method 'spotStartOnclicked'");
        target.spot_start_btn = Utils.castView(view, R.id.spot_start_btn, "field 'spot_start_btn'", Button.class);
        spotStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.spotStartOnclicked();
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied to a local before this.target is nulled, so its fields can still be
        // cleared. A repeat call throws.
        SpotLayoutView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spot_cancel_btn = null;
        target.spot_start_btn = null;

        spotCancelView.setOnClickListener(null);
        spotCancelView = null;
        spotStartView.setOnClickListener(null);
        spotStartView = null;
    }
}
