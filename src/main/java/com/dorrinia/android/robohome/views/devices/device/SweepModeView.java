/*
 * Shows four sweep modes (silence, normal, high, full) as tiles, each with an icon and a label,
 * and after each repaint only one tile is drawn as selected. A tap on a tile first checks the
 * device's trial flag. On a trial device the tap only opens a message dialog. On any other device
 * it repaints the tiles, notifies the SweepModeInteraction listener and logs an analytics event.
 * updateMode repaints from a mode code without notifying or logging. Both paths paint the chosen
 * tile white with its selected icon, then call showSelectedMode to restore the other three.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mqtt.model.SweepMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.R;

public class SweepModeView extends LinearLayout {

    /**
     * Receives mode choices from taps. It must be set through setSweepModeViewInterface before a
     * tile is tapped on a non-trial device, because the handlers call it without a check.
     */
    private SweepModeInteraction interaction;
    /**
     * Each tap reads this only for its is_trial flag.
     */
    private DeviceMoshi device;
    /**
     * Used for resources, analytics and the trial dialog. The dialog casts it to Activity, so the
     * view must be built with an Activity context.
     */
    private Context context;

    /**
     * Each mode has a tappable container, an icon and a label, all filled in by ButterKnife.bind
     * in the constructor. The container ids are also the keys that showSelectedMode switches on.
     */
    @BindView(R.id.mode_silence_linear)
    LinearLayout mode_silence_linear;
    @BindView(R.id.mode_silence_iv)
    ImageView mode_silence_iv;
    @BindView(R.id.mode_silence_tv)
    TextView mode_silence_tv;

    @BindView(R.id.mode_normal_linear)
    LinearLayout mode_normal_linear;
    @BindView(R.id.mode_normal_iv)
    ImageView mode_normal_iv;
    @BindView(R.id.mode_normal_tv)
    TextView mode_normal_tv;

    @BindView(R.id.mode_high_linear)
    LinearLayout mode_high_linear;
    @BindView(R.id.mode_high_iv)
    ImageView mode_high_iv;
    @BindView(R.id.mode_high_tv)
    TextView mode_high_tv;

    @BindView(R.id.mode_full_linear)
    LinearLayout mode_full_linear;
    @BindView(R.id.mode_full_iv)
    ImageView mode_full_iv;
    @BindView(R.id.mode_full_tv)
    TextView mode_full_tv;

    /**
     * One callback per mode. Each fires only after a tap on a non-trial device, and updateMode
     * never calls them.
     */
    public interface SweepModeInteraction {
        void onFullSelected();

        void onHighSelected();

        void onNormalSelected();

        void onSilenceSelected();
    }

    /**
     * Inflates sweep_mode_layout into this view, then ButterKnife.bind fills the tile fields and
     * attaches the four click handlers. Every handler reads device.is_trial, so device must not be
     * null.
     */
    public SweepModeView(Context context, DeviceMoshi device) {
        super(context);
        this.device = device;
        inflate(getContext(), R.layout.sweep_mode_layout, this);
        ButterKnife.bind(this);
        this.context = context;
    }

    /**
     * Example of the tap flow on a non-trial device: the silence label turns white, its icon
     * becomes silence_mode_selected and the other three tiles revert. Then onSilenceSelected fires
     * and user_set_sweep_mode is logged with result silence. On a trial device only the
     * device_trial_no_permiss dialog appears.
     */
    @OnClick(R.id.mode_silence_linear)
    public void silenceOnClick() {
        if (device.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
        } else {
            mode_silence_tv.setTextColor(Color.WHITE);
            mode_silence_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.silence_mode_selected));
            showSelectedMode(R.id.mode_silence_linear);
            // The tile is repainted before the listener hears of the choice, and no code here
            // undoes the repaint whatever the listener does.
            interaction.onSilenceSelected();
            AnalyticsHelper.onEventWithParams(context, "user_set_sweep_mode", AnalyticsHelper.singleEntryMap("result", "silence"));
        }
    }

    /**
     * Same flow as silenceOnClick for the normal tile, reporting onNormalSelected and result
     * normal.
     */
    @OnClick(R.id.mode_normal_linear)
    public void normalOnClick() {
        if (device.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
        } else {
            mode_normal_tv.setTextColor(Color.WHITE);
            mode_normal_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.normal_mode_selected));
            showSelectedMode(R.id.mode_normal_linear);
            interaction.onNormalSelected();
            AnalyticsHelper.onEventWithParams(context, "user_set_sweep_mode", AnalyticsHelper.singleEntryMap("result", "normal"));
        }
    }

    /**
     * Same flow for the high tile, reporting onHighSelected and result high.
     */
    @OnClick(R.id.mode_high_linear)
    public void highOnClick() {
        if (device.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
        } else {
            mode_high_tv.setTextColor(Color.WHITE);
            mode_high_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.high_mode_selected));
            showSelectedMode(R.id.mode_high_linear);
            interaction.onHighSelected();
            AnalyticsHelper.onEventWithParams(context, "user_set_sweep_mode", AnalyticsHelper.singleEntryMap("result", "high"));
        }
    }

    /**
     * Same flow for the full tile, reporting onFullSelected and result full.
     */
    @OnClick(R.id.mode_full_linear)
    public void fullOnClick() {
        if (device.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
        } else {
            mode_full_tv.setTextColor(Color.WHITE);
            mode_full_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.full_mode_selected));
            showSelectedMode(R.id.mode_full_linear);
            interaction.onFullSelected();
            AnalyticsHelper.onEventWithParams(context, "user_set_sweep_mode", AnalyticsHelper.singleEntryMap("result", "full"));
        }
    }

    /**
     * Shows a mode that came from outside a tap; it does not call the listener or log anything.
     * SweepMode.getCode gives the number to switch on: 0 normal, 1 silence, 2 high, 3 full. Any
     * other code matches no case and leaves every tile as it was. Example: code 2 paints the high
     * tile white with high_mode_selected and resets silence, normal and full.
     */
    public void updateMode(SweepMode mode) {
        switch (SweepMode.getCode(mode)) {
            case 1:
                mode_silence_tv.setTextColor(Color.WHITE);
                mode_silence_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.silence_mode_selected));
                showSelectedMode(R.id.mode_silence_linear);
                break;
            case 0:
                mode_normal_tv.setTextColor(Color.WHITE);
                mode_normal_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.normal_mode_selected));
                showSelectedMode(R.id.mode_normal_linear);
                break;
            case 2:
                mode_high_tv.setTextColor(Color.WHITE);
                mode_high_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.high_mode_selected));
                showSelectedMode(R.id.mode_high_linear);
                break;
            case 3:
                mode_full_tv.setTextColor(Color.WHITE);
                mode_full_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.full_mode_selected));
                showSelectedMode(R.id.mode_full_linear);
                break;
        }
    }

    // Resets every mode other than the selected one to its unselected look.
    private void showSelectedMode(int selectedMode) {
        // The caller has already painted the chosen tile, so this step touches only the other
        // tiles and the order of the two steps does not matter. Unselected tiles get
        // app_theme_color text and their *_mode_normal icon. An id that is not one of the four
        // containers changes nothing.
        switch (selectedMode) {
            case R.id.mode_full_linear:
                mode_silence_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_high_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_normal_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_silence_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.silence_mode_normal));
                mode_high_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.high_mode_normal));
                mode_normal_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.normal_mode_normal));
                break;
            case R.id.mode_high_linear:
                mode_silence_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_normal_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_full_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_silence_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.silence_mode_normal));
                mode_normal_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.normal_mode_normal));
                mode_full_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.full_mode_normal));
                break;
            case R.id.mode_normal_linear:
                mode_silence_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_high_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_full_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_silence_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.silence_mode_normal));
                mode_high_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.high_mode_normal));
                mode_full_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.full_mode_normal));
                break;
            case R.id.mode_silence_linear:
                mode_normal_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_high_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_full_tv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                mode_normal_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.normal_mode_normal));
                mode_high_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.high_mode_normal));
                mode_full_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.full_mode_normal));
                break;
        }
    }

    /**
     * Replaces any earlier listener, so only the latest one receives mode choices.
     */
    public void setSweepModeViewInterface(SweepModeInteraction interaction) {
        this.interaction = interaction;
    }

}
