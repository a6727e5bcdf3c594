/*
 * Shows cancel and save buttons for a sweep-track screen and turns taps on them into
 * SweepTrackInteraction calls with no arguments. Unlike the region view, it keeps no type and
 * never relabels its buttons.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class SweepTrackLayoutView extends LinearLayout {
    @BindView(R.id.sweep_track_cancel_btn)
    public Button mSweepTrackCancelBtn;
    @BindView(R.id.sweep_track_save_btn)
    public Button mSweepTrackSaveBtn;

    /**
     * Cancel maps to onSweepTrackCancelClicked and save maps to onSave; neither carries a value.
     */
    public interface SweepTrackInteraction {
        void onSweepTrackCancelClicked();

        void onSave();
    }

    private SweepTrackInteraction interaction;

    /**
     * Inflates sweep_track_worklayout and binds both buttons and the shared click handler. No
     * listener exists until setSweepTrackInteractionInterface is called.
     */
    public SweepTrackLayoutView(Context context) {
        super(context);
        inflate(getContext(), R.layout.sweep_track_worklayout, this);
        ButterKnife.bind(this);
    }

    /**
     * Buttons are told apart by view id. A tap before a listener is set has nothing to call.
     */
    @OnClick({R.id.sweep_track_cancel_btn, R.id.sweep_track_save_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sweep_track_cancel_btn:
                interaction.onSweepTrackCancelClicked();
                break;
            case R.id.sweep_track_save_btn:
                interaction.onSave();
                break;
            default:
                break;
        }
    }

    public void setSweepTrackInteractionInterface(SweepTrackInteraction interaction) { this.interaction = interaction; }
}
