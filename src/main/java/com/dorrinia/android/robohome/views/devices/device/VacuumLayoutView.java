/*
 * Presents clean, charge and more buttons and forwards taps to a VacuumInteraction. Clean and
 * charge taps give a short vibration before the callback; more hands the tapped view to
 * vacuumMore. Touch handlers on clean and charge paint a shadow behind the button's surrounding
 * layout while a finger is on it and clear it when the touch ends. They return false so the click
 * handlers still run.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.dorrinia.android.robohome.util.VibratorUtil;
import com.dorrinia.android.robohome.R;

public class VacuumLayoutView extends LinearLayout {
    @BindView(R.id.map_clean_btn)
    Button map_clean_btn;
    @BindView(R.id.map_clean_charge)
    Button map_clean_charge;
    @BindView(R.id.text_charge)
    TextView textCharge;

    @BindView(R.id.map_more_btn)
    Button map_more_btn;
    @BindView(R.id.map_more_tv)
    TextView map_more_tv;

    /**
     * The layouts wrapping each button. The touch handlers set their background to show a pressed
     * shadow.
     */
    @BindView(R.id.vacuum_charge_relative)
    RelativeLayout vacuum_charge_relative;
    @BindView(R.id.vacuum_clean_relative)
    RelativeLayout vacuum_clean_relative;
    @BindView(R.id.vacuum_more_relative)
    RelativeLayout vacuum_more_relative;

    private VacuumInteraction interaction;

    public interface VacuumInteraction {
        void onChargeRequested();
        void onCleanRequested();
        void vacuumMore(View v);
    }

    public VacuumLayoutView(Context context) {
        super(context);
        inflate(getContext(), R.layout.vacuum_map_worklayout, this);
        ButterKnife.bind(this);
    }

    /**
     * Tap on clean gives a short vibration, then onCleanRequested. The listener must already be
     * set.
     */
    @OnClick(R.id.map_clean_btn)
    public void vacuumCleanOnclicked() {
        VibratorUtil.vibrateShort(this.getContext());
        interaction.onCleanRequested();
    }

    @OnClick(R.id.map_clean_charge)
    public void vacuumChargeOnclicked() {
        VibratorUtil.vibrateShort(this.getContext());
        interaction.onChargeRequested();
    }

    /**
     * Unlike clean and charge, there is no vibration, and the listener receives the tapped button
     * itself.
     */
    @OnClick(R.id.map_more_btn)
    public void moreOnClicked(View v) {
        interaction.vacuumMore(v);
    }

    @OnTouch(R.id.map_clean_btn)
    public boolean cleanOnTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable drawable = getResources().getDrawable(R.drawable.vacuum_clean_shadow);
            vacuum_clean_relative.setBackground(drawable);
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            vacuum_clean_relative.setBackground(null);
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            Drawable drawable = getResources().getDrawable(R.drawable.vacuum_clean_shadow);
            vacuum_clean_relative.setBackground(drawable);
        }

        return false;
    }

    @OnTouch(R.id.map_clean_charge)
    public boolean chargeOnTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable drawable = getResources().getDrawable(R.drawable.vacuum_charge_shadow);
            vacuum_charge_relative.setBackground(drawable);

            // When the charge button is not clickable, the shadow just set is removed again, so
            // pressing it shows nothing on DOWN.
            if (!map_clean_charge.isClickable()) {
                vacuum_charge_relative.setBackground(null);
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            vacuum_charge_relative.setBackground(null);
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            Drawable drawable = getResources().getDrawable(R.drawable.vacuum_charge_shadow);
            vacuum_charge_relative.setBackground(drawable);
        }

        // The event is not consumed, so the button still receives it and can deliver its click.
        return false;
    }


    public void setVacuumInteractionInterface(VacuumInteraction interaction) { this.interaction = interaction; }

}
