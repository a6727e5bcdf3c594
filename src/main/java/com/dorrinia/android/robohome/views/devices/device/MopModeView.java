/*
 * Shows five mop water levels as tappable options, drawing the chosen one as selected and the rest
 * as unselected. A tap first checks whether the device is a trial one, and if so shows a message
 * dialog and stops. Otherwise it paints the tapped option with white text and its selected bitmap,
 * resets the other four through highlightWaterLevel, and reports the choice to the listener.
 * setWaterLevel draws the same selected look from a MopMode code without calling the listener, so
 * a level coming from the device is displayed but not echoed back. The listener must be set with
 * setMopModeViewInterface before any non-trial tap, because it is called without a null check.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.mqtt.model.MopMode;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.R;

public class MopModeView extends LinearLayout {

    /**
     * Receives the chosen level; it stays null until setMopModeViewInterface is called.
     */
    private MopModeViewInterface listener;

    /**
     * Each level has a container that takes the tap, an icon and a label; only the icon and the
     * label change appearance.
     */
    @BindView(R.id.water_ban_linear)
    LinearLayout waterBanLinear;
    @BindView(R.id.water_ban_iv)
    ImageView waterBanIv;
    @BindView(R.id.water_ban_tv)
    TextView waterBanTv;
    @BindView(R.id.water_less_linear)
    LinearLayout waterLessLinear;
    @BindView(R.id.water_less_iv)
    ImageView waterLessIv;
    @BindView(R.id.water_less_tv)
    TextView waterLessTv;
    @BindView(R.id.water_normal_linear)
    LinearLayout waterNormalLinear;
    @BindView(R.id.water_normal_iv)
    ImageView waterNormalIv;
    @BindView(R.id.water_normal_tv)
    TextView waterNormalTv;
    @BindView(R.id.water_more_linear)
    LinearLayout waterMoreLinear;
    @BindView(R.id.water_more_iv)
    ImageView waterMoreIv;
    @BindView(R.id.water_more_tv)
    TextView waterMoreTv;
    @BindView(R.id.water_max_linear)
    LinearLayout waterMaxLinear;
    @BindView(R.id.water_max_iv)
    ImageView waterMaxIv;
    @BindView(R.id.water_max_tv)
    TextView waterMaxTv;

    /**
     * Stored from the constructor argument and used for resources and the dialog. The dialog path
     * casts it to Activity, so the view must be built with an Activity context whenever a trial
     * device can be shown.
     */
    private Context context;
    private DeviceMoshi deviceMoshi;

    /**
     * One callback per level, fired only after a user taps an option on a non-trial device.
     */
    public interface MopModeViewInterface {
        void onWaterBanSelected();
        void onWaterLessSelected();
        void onWaterNormalSelected();
        void onWaterMoreSelected();
        void onWaterMaxSelected();
    }

    /**
     * The layout is inflated into this view before ButterKnife.bind so that the annotated ids
     * exist when binding looks them up. deviceMoshi is read on every tap, so it must not be null.
     */
    public MopModeView(Context context, DeviceMoshi deviceMoshi) {
        super(context);
        this.deviceMoshi = deviceMoshi;
        inflate(getContext(), R.layout.mop_mode_layout, this);
        ButterKnife.bind(this);
        this.context = context;
    }

    @OnClick(R.id.water_ban_linear)
    public void onWaterBanClicked() {
        // A trial device may not change the level: the dialog is shown and both the display and
        // the listener are left untouched.
        if (deviceMoshi.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
            return;
        }
        // The selected option is painted here because highlightWaterLevel touches only the other
        // four; both steps are needed for a full redraw.
        waterBanTv.setTextColor(0xFFFFFFFF);
        waterBanIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_ban_selected));
        highlightWaterLevel(R.id.water_ban_linear);
        // Called after the redraw, so the view already shows the new level when the listener runs.
        listener.onWaterBanSelected();
    }

    /**
     * Follows the same order as the ban option: trial check, paint the selected option, reset the
     * others, then notify.
     */
    @OnClick(R.id.water_less_linear)
    public void onWaterLessClicked() {
        if (deviceMoshi.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
            return;
        }
        waterLessTv.setTextColor(0xFFFFFFFF);
        waterLessIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_less_selected));
        highlightWaterLevel(R.id.water_less_linear);
        listener.onWaterLessSelected();
    }

    @OnClick(R.id.water_normal_linear)
    public void onWaterNormalClicked() {
        if (deviceMoshi.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
            return;
        }
        waterNormalTv.setTextColor(0xFFFFFFFF);
        waterNormalIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_normal_selected));
        highlightWaterLevel(R.id.water_normal_linear);
        listener.onWaterNormalSelected();
    }

    @OnClick(R.id.water_more_linear)
    public void onWaterMoreClicked() {
        if (deviceMoshi.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
            return;
        }
        waterMoreTv.setTextColor(0xFFFFFFFF);
        waterMoreIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_more_selected));
        highlightWaterLevel(R.id.water_more_linear);
        listener.onWaterMoreSelected();
    }

    @OnClick(R.id.water_max_linear)
    public void onWaterMaxClicked() {
        if (deviceMoshi.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
            return;
        }
        waterMaxTv.setTextColor(0xFFFFFFFF);
        waterMaxIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_max_selected));
        highlightWaterLevel(R.id.water_max_linear);
        listener.onWaterMaxSelected();
    }

    /**
     * Replaces any earlier listener; passing null would make the next non-trial tap throw.
     */
    public void setMopModeViewInterface(MopModeViewInterface listener){
        this.listener = listener;
    }

    /**
     * Draws a level reported from outside, with no trial check and no listener call. The code from
     * MopMode.getCode picks the option: 0 ban, 1 less, 2 normal, 3 more, 4 max. For example, code
     * 2 turns the normal label white, shows its selected bitmap and resets the other four. Any
     * other code leaves the display unchanged.
     */
    public void setWaterLevel(MopMode waterLevel){
        switch (MopMode.getCode(waterLevel)){
            case 0 : {
                waterBanTv.setTextColor(0xFFFFFFFF);
                waterBanIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_ban_selected));
                highlightWaterLevel(R.id.water_ban_linear);
            } break;
            case 1 : {
                waterLessTv.setTextColor(0xFFFFFFFF);
                waterLessIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_less_selected));
                highlightWaterLevel(R.id.water_less_linear);
            } break;
            case 2 : {
                waterNormalTv.setTextColor(0xFFFFFFFF);
                waterNormalIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_normal_selected));
                highlightWaterLevel(R.id.water_normal_linear);
            } break;
            case 3 : {
                waterMoreTv.setTextColor(0xFFFFFFFF);
                waterMoreIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_more_selected));
                highlightWaterLevel(R.id.water_more_linear);
            } break;
            case 4 : {
                waterMaxTv.setTextColor(0xFFFFFFFF);
                waterMaxIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_max_selected));
                highlightWaterLevel(R.id.water_max_linear);
            } break;
        }
    }

    // Resets every option except the given one to its unselected look.
    private void highlightWaterLevel(int id){
        // The caller must paint the selected option itself, since each case only recolors the
        // other four labels with the theme color and swaps their icons for unselected bitmaps. An
        // id outside the five containers changes nothing. Every call decodes four bitmaps from
        // resources again.
        switch (id){
            case R.id.water_ban_linear: {
                waterLessTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterNormalTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterMoreTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterMaxTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterLessIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_less_unselected));
                waterNormalIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_normal_unselected));
                waterMoreIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_more_unselected));
                waterMaxIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_max_unselected));
            } break;
            case R.id.water_less_linear: {
                waterBanTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterNormalTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterMoreTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterMaxTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterBanIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_ban_unselected));
                waterNormalIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_normal_unselected));
                waterMoreIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_more_unselected));
                waterMaxIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_max_unselected));
            } break;
            case R.id.water_normal_linear: {
                waterLessTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterBanTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterMoreTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterMaxTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterLessIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_less_unselected));
                waterBanIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_ban_unselected));
                waterMoreIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_more_unselected));
                waterMaxIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_max_unselected));
            } break;
            case R.id.water_more_linear: {
                waterLessTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterBanTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterNormalTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterMaxTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterLessIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_less_unselected));
                waterBanIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_ban_unselected));
                waterNormalIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_normal_unselected));
                waterMaxIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_max_unselected));
            } break;
            case R.id.water_max_linear: {
                waterLessTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterBanTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterNormalTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterMoreTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                waterLessIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_less_unselected));
                waterBanIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_ban_unselected));
                waterNormalIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_normal_unselected));
                waterMoreIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.water_more_unselected));
            } break;
        }
    }
}
