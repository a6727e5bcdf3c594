/*
 * Inflates the spot work layout into this LinearLayout and forwards presses of its cancel and
 * start buttons to a SpotInteractionCallback.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

/**
 * 打扫点需要的 LinearLayout
 */

public class SpotLayoutView extends LinearLayout {
    @BindView(R.id.spot_cancel_btn)
    Button spot_cancel_btn;
    @BindView(R.id.spot_start_btn)
    Button spot_start_btn;
    private SpotInteractionCallback interactionCallback;

    public SpotLayoutView(Context context) {
        super(context);
        // Inflation must come before ButterKnife.bind, which looks the buttons up inside the
        // inflated views.
        LinearLayout.inflate(getContext(), R.layout.vacuum_spot_worklayout, this);
        ButterKnife.bind(this);
    }

    /**
     * Must be called before either button is pressed, because both click handlers call the
     * callback without a null check.
     */
    public void setSpotInteractionInterface(SpotInteractionCallback interactionCallback) {
        this.interactionCallback = interactionCallback;
    }

    @OnClick(R.id.spot_cancel_btn)
    public void spotCancelOnclicked() {
        interactionCallback.onSpotCancel();
    }

    @OnClick(R.id.spot_start_btn)
    public void spotStartOnclicked() {
        interactionCallback.onSpotStart();
    }

    public interface SpotInteractionCallback {
        void onSpotCancel();

        void onSpotStart();
    }
}
