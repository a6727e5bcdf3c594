/*
 * Binds SmartPartitionLayoutView's calc and cancel buttons. The constructor finds each required
 * view in source, casts it to Button into the target field, and sets a debounced click listener
 * that calls the matching handler. The views are kept in calcView and cancelView so unbind can
 * detach the listeners after nulling the target fields.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public final class SmartPartitionLayoutView_ViewBinding implements Unbinder {
    private SmartPartitionLayoutView target;

    private View calcView;
    private View cancelView;

    public SmartPartitionLayoutView_ViewBinding(final SmartPartitionLayoutView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.button_calc, "field 'buttonCalc' and method 'onSmartPartitionCalcPressed'");
        target.buttonCalc = Utils.castView(view, R.id.button_calc, "field 'buttonCalc'", Button.class);
        calcView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSmartPartitionCalcPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel' and method 'onSmartPartitionCancelPressed'");
        target.buttonCancel = Utils.castView(view, R.id.button_cancel, "field 'buttonCancel'", Button.class);
        cancelView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSmartPartitionCancelPressed();
            }
        });
    }

    @Override
    public void unbind() {
        SmartPartitionLayoutView target = this.target;
        // A second unbind finds target already null and throws, so each binding can be unbound
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonCalc = null;
        target.buttonCancel = null;

        // The listeners are anonymous classes that capture target, so removing them means the
        // buttons no longer reference it.
        calcView.setOnClickListener(null);
        calcView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
