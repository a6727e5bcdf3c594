/*
 * Lets the user choose between Z-pattern and grid sweeping, and keeps the icons and text colors of
 * the two choices in step with that choice. On a trial device, a click on either row is refused
 * with a dialog. Otherwise the click highlights that row, restores the other through
 * updateModeViews, and reports the choice to the SweepDirectionCallback. onDirectionEvent applies
 * the same highlighting from a status code without calling the callback.
 * setSweepDirectionModeViewInterface must be called before either row is clicked.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mqtt.model.StatusCode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.R;

/**
 * 打扫方式选择
 */

public class SweepDirectionModeView extends LinearLayout {

    @BindView(R.id.sweep_direction_mode_z_linear)
    LinearLayout sweepDirectionModeZLinear;
    @BindView(R.id.sweep_direction_mode_z_iv)
    ImageView sweepDirectionModeZIv;
    @BindView(R.id.sweep_direction_mode_z_tv)
    TextView sweepDirectionModeZTv;
    @BindView(R.id.sweep_direction_mode_grid_linear)
    LinearLayout sweepDirectionModeGridLinear;
    @BindView(R.id.sweep_direction_mode_grid_iv)
    ImageView sweepDirectionModeGridIv;
    @BindView(R.id.sweep_direction_mode_grid_tv)
    TextView sweepDirectionModeGridTv;

    /**
     * Read only for is_trial, which gates both click handlers.
     */
    private DeviceMoshi device;
    private SweepDirectionCallback interactionCallback;
    /**
     * Used for resources and, on trial devices, cast to Activity to show the dialog, so the view
     * must be built with an Activity context.
     */
    private Context context;

    public SweepDirectionModeView(Context context, DeviceMoshi device) {
        super(context);
        this.device = device;
        LinearLayout.inflate(getContext(), R.layout.sweep_direction_mode_layout, this);
        ButterKnife.bind(this);
        this.context = context;
    }

    // 恢复另一种打扫方式的文字颜色和图标
    private void updateModeViews(int currentViewId) {

        // currentViewId is the row just selected; the other row gets the theme color and its
        // unselected icon. For example, passing the Z row's id resets the grid text and icon. Any
        // other id changes nothing.
        switch (currentViewId) {
            case R.id.sweep_direction_mode_z_linear:
                sweepDirectionModeGridTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                sweepDirectionModeGridIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.sweep_direction_g));
                break;
            case R.id.sweep_direction_mode_grid_linear:
                sweepDirectionModeZTv.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                sweepDirectionModeZIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.sweep_direction_z));
                break;
        }
    }

    @OnClick(R.id.sweep_direction_mode_grid_linear)
    public void onSetGridModeClicked() {
        if (device.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
            return;
        }
        // Highlights the grid row with white text and its _normal icon, lets updateModeViews reset
        // the Z row, then notifies the callback. The trial check above returns before any of this
        // happens.
        sweepDirectionModeGridIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_g_normal));
        sweepDirectionModeGridTv.setTextColor(Color.WHITE);
        updateModeViews(R.id.sweep_direction_mode_grid_linear);
        interactionCallback.onGridModeSelected();
    }

    @OnClick(R.id.sweep_direction_mode_z_linear)
    public void onSetZModeClicked() {
        if (device.is_trial) {
            DialogHelper.showMessageDialog((Activity) context, R.string.device_trial_no_permiss);
            return;
        }
        sweepDirectionModeZIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_z_normal));
        sweepDirectionModeZTv.setTextColor(Color.WHITE);
        updateModeViews(R.id.sweep_direction_mode_z_linear);
        interactionCallback.onZModeSelected();
    }

    public void setSweepDirectionModeViewInterface(SweepDirectionCallback directionCallback) {
        this.interactionCallback = directionCallback;
    }

    public void onDirectionEvent(StatusCode code) {
        // Any code other than 0 or 2 leaves both rows unchanged. Unlike the click handlers, this
        // path skips the trial check and does not call the callback.
        int status = StatusCode.getCode(code);
        switch (status) {
            case 0:// Z字型打扫时更新界面
                sweepDirectionModeZTv.setTextColor(Color.WHITE);
                sweepDirectionModeZIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.sweep_direction_z_normal));
                updateModeViews(R.id.sweep_direction_mode_z_linear);
                break;
            case 2:// 网格式打扫时更新界面
                sweepDirectionModeGridTv.setTextColor(Color.WHITE);
                sweepDirectionModeGridIv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.sweep_direction_g_normal));
                updateModeViews(R.id.sweep_direction_mode_grid_linear);
                break;
        }
    }

    public interface SweepDirectionCallback {
        void onZModeSelected();

        void onGridModeSelected();
    }
}
