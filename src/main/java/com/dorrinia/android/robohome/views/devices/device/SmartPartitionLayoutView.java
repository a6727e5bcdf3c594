/*
 * Shows the smart-partition action bar by inflating its layout into this LinearLayout and turning
 * presses of its two buttons into SmartPartitionCallback calls. The calc button's meaning depends
 * on its current label. The callback is held weakly, so presses do nothing once the callback is
 * gone.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;

/**
 * Smart Partition Layout View
 */

final class SmartPartitionLayoutView extends LinearLayout {

    @BindView(R.id.button_calc)
    Button buttonCalc;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    /**
     * Weak so this view does not keep the callback alive; each handler rechecks it before use.
     */
    private WeakReference<SmartPartitionCallback> listenerRef;

    SmartPartitionLayoutView(Context context, SmartPartitionCallback callback) {
        super(context);
        this.inflate(context, R.layout.smart_partition_work_layout, this);
        ButterKnife.bind(this);
        listenerRef = new WeakReference<>(callback);
    }

    @OnClick(R.id.button_calc)
    public void onSmartPartitionCalcPressed() {
        if (listenerRef == null) {
            return;
        }
        SmartPartitionCallback listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        // A label equal to the recalculate_btn string calls onRecalculate, and one equal to
        // button_ok calls onConfirm. Any other label ignores the press.
        if (buttonCalc.getText().toString().equals(getResources().getString(R.string.recalculate_btn))) {
            listener.onRecalculate();
        } else if (buttonCalc.getText().toString().equals(getResources().getString(R.string.button_ok))) {
            listener.onConfirm();
        }
    }

    @OnClick(R.id.button_cancel)
    public void onSmartPartitionCancelPressed() {
        if (listenerRef == null) {
            return;
        }
        SmartPartitionCallback listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onCancel();
    }

    interface SmartPartitionCallback {

        void onConfirm();

        void onCancel();

        void onRecalculate();
    }
}
