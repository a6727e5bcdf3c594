/*
 * Shows a cancel button and a save button for a sweep-region screen and reports taps to a
 * SweepRegionInteraction, passing the current type. setType stores the type and also relabels the
 * save button. Type 0 shows the text_sweep_start_time string; any other value shows
 * menu_title_save.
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

public class SweepRegionLayoutView extends LinearLayout {
    @BindView(R.id.sweepRegion_cancel_btn)
    Button mSweepRegionCancelBtn;
    @BindView(R.id.sweepRegion_save_btn)
    Button mSweepRegionSaveBtn;

    private SweepRegionInteraction interaction;

    /**
     * Starts at 0, but the save button keeps its layout text until setType is first called.
     */
    private int type = 0;

    public interface SweepRegionInteraction {
        void onSave(int type);
        void onCancel(int type);
    }

    public SweepRegionLayoutView(Context context) {
        super(context);
        inflate(getContext(), R.layout.sweep_region_worklayout, this);
        ButterKnife.bind(this);
    }

    public void setType(int type) {
        this.type = type;
        if (type == 0) {
            mSweepRegionSaveBtn.setText(getResources().getString(R.string.text_sweep_start_time));
        } else {
            mSweepRegionSaveBtn.setText(getResources().getString(R.string.menu_title_save));
        }
    }

    public int getType() {
        return this.type;
    }

    /**
     * Both buttons share this handler and are told apart by view id; other ids are ignored. The
     * listener must be set before a tap.
     */
    @OnClick({R.id.sweepRegion_cancel_btn, R.id.sweepRegion_save_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sweepRegion_cancel_btn:
                interaction.onCancel(this.type);
                break;
            case R.id.sweepRegion_save_btn:
                interaction.onSave(this.type);
                break;
            default:
                break;
        }
    }

    public void setSweepRegionInteractionInterface(SweepRegionInteraction interaction) { this.interaction = interaction; }
}
