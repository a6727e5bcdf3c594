package com.dorrinia.android.robohome.views.devices.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import c.e;
import com.dorrinia.android.robohome.cache.BitmapCache;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.ImageSourcePicker;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.robohome.R;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Device screen that switches the map and bottom bar between normal control and the region,
 * restricted-region and virtual-wall editing panels.
 */
public class DeviceActivity extends BaseActivity implements View.OnTouchListener, DevicePresenter.DeviceView, TouchGestureDetector.GestureListener, VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback, VirtualWallLayoutView.VirtualInteractionListener, SdpMiniLayoutView.SdpMiniInteractionInterface, DeviceMoreView.MoreInteractionListener, SweepModeView.SweepModeInteraction, SweepRegionLayoutView.SweepRegionInteraction, SweepRegionView.SweepRegionViewListener, SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener, SweepDirectionModeView.SweepDirectionCallback, ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback, MopModeView.MopModeViewInterface {
    public static final String CLASS_NAME = DeviceActivity.class.getName();

    /**
     * Set to 0 for a cleaning region and 1 for a restricted region when editing starts.
     */
    private int regionMode;

    private Vector<Line> lines;
    private RobotState deviceState;
    private int mPendingAction;
    private c.u.b_2 subscriptions2;

    /**
     * Read and cleared by the handleNoNetwork callbacks.
     */
    private boolean mHasPendingCommand;
    private boolean connected;

    private ImageSourcePicker activityResultHelper;
    /**
     * True while a spot target is on the map. Each editing entry removes the target and resets
     * this flag.
     */
    private boolean isSetting = false;

    private View virtualWallView = null;
    private View sweepRegionView = null;
    private View sweepTrackView = null;
    private c.l mStatusSubscription;

    @BindView
    TextView device_robotname;
    @BindView
    ImageView deviceSweepDirectionModeIv;
    @BindView
    LinearLayout charge_linear;
    @BindView
    LinearLayout virtualwall_control_linear;
    @BindView
    ImageView device_set;
    @BindView
    TextView sweep_region_name;
    @BindView
    LinearLayout sweepregion_control_linear;
    @BindView
    LinearLayout image_load_control_linear;
    @BindView
    LinearLayout map_bottom_linear;
    @BindView
    ImageView device_sweep_mode_iv;
    @BindView
    ImageView mopModeIv;
    @BindView
    ImageView devicePresetMap;
    @BindView
    ImageView device_share;
    @BindView
    RelativeLayout sweepmachine_relative;
    @Keep
    private RPMapView mapView;

    @Override
    public void moreSweepRegion(final View view) {
        // A null state passes this check. The offline check runs before the empty-map check, so
        // offline takes priority.
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        if (isMapAreaEmpty()) {
            showErrorDialog(R.string.device_map_not_load_sweepregion);
            return;
        }
        hideMorePopView();
        // The spot target is dropped before the busy-state check, so it is gone even when region
        // editing is then refused.
        if (isSetting) {
            mapView.removeSpotTarget();
            isSetting = false;
        }
        // Regions cannot be edited while the robot is busy
        if (deviceState == RobotState.SWEEPING || deviceState == RobotState.BACK_TO_CHARGE ||
                deviceState == RobotState.BACK_HOME ||
                deviceState == RobotState.UNKNOWN ||
                deviceState == RobotState.RECOVER_LOCALIZATION || deviceState == RobotState.MANUAL_MOVE ||
                deviceState == RobotState.CHARGING_FOR_SWEEP || deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.STATE_REGION_SWEEP || deviceState == RobotState.STATE_DRAWING_SWEEP) {
            showErrorDialog(R.string.sweepregion_btn_disable);
            return;
        }
        AnalyticsHelper.onEvent(this, "user_set_sweep_region");
        // regionMode 0 matches the type 0 passed to startSweepRegionAddingType and setType below;
        // these three values must stay in step.
        regionMode = 0;

        mapView.startSweepRegionAddingType(0);
        mapView.setSweepRegionListener(this);

        device_robotname.setText(R.string.sweep_region_clean);
        device_set.setVisibility(View.GONE);
        device_sweep_mode_iv.setVisibility(View.GONE);
        mopModeIv.setVisibility(View.GONE);
        deviceSweepDirectionModeIv.setVisibility(View.GONE);
        device_share.setVisibility(View.GONE);
        sweepmachine_relative.setVisibility(View.GONE);
        sweep_region_name.setVisibility(View.VISIBLE);
        setPanelVisible(false);
        charge_linear.setVisibility(View.GONE);
        sweepregion_control_linear.setVisibility(View.VISIBLE);
        // Clearing the bar first removes the previously shown panel; without it, adding a panel
        // that is still attached here would throw, since a view can have only one parent.
        map_bottom_linear.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        sweepRegionView.setLayoutParams(layoutParams);
        ((SweepRegionLayoutView) sweepRegionView).setType(0);
        map_bottom_linear.addView(sweepRegionView);
        devicePresetMap.setVisibility(View.GONE);
    }

    @Override
    public void moreSweepRegionBan(View view) {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        if (isMapAreaEmpty()) {
            showErrorDialog(R.string.device_map_not_load_sweepregion_ban);
            return;
        }
        hideMorePopView();
        if (isSetting) {
            mapView.removeSpotTarget();
            isSetting = false;
        }
        // Same busy-state list as in moreSweepRegion and moreVacuumVirtual; keep all three lists
        // alike.
        if (deviceState == RobotState.SWEEPING || deviceState == RobotState.BACK_HOME ||
                deviceState == RobotState.BACK_TO_CHARGE ||
                deviceState == RobotState.UNKNOWN ||
                deviceState == RobotState.RECOVER_LOCALIZATION || deviceState == RobotState.MANUAL_MOVE ||
                deviceState == RobotState.CHARGING_FOR_SWEEP ||
                deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.STATE_REGION_SWEEP || deviceState == RobotState.STATE_DRAWING_SWEEP) {
            showErrorDialog(R.string.sweepregion_ban_btn_disable);
            return;
        }
        AnalyticsHelper.onEvent(this, "user_set_restricted_region");

        // Mode 1 is the restricted-region variant of moreSweepRegion and must match the type
        // passed to both calls below.
        regionMode = 1;

        mapView.startSweepRegionAddingType(1);
        mapView.setSweepRegionListener(this);
        device_robotname.setText(R.string.sweep_region_ban);
        device_set.setVisibility(View.GONE);
        device_sweep_mode_iv.setVisibility(View.GONE);
        mopModeIv.setVisibility(View.GONE);
        deviceSweepDirectionModeIv.setVisibility(View.GONE);
        device_share.setVisibility(View.GONE);
        sweepmachine_relative.setVisibility(View.GONE);
        sweep_region_name.setVisibility(View.VISIBLE);
        setPanelVisible(false);
        charge_linear.setVisibility(View.GONE);
        sweepregion_control_linear.setVisibility(View.VISIBLE);
        devicePresetMap.setVisibility(View.GONE);
        map_bottom_linear.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        sweepRegionView.setLayoutParams(layoutParams);
        ((SweepRegionLayoutView) sweepRegionView).setType(1);
        map_bottom_linear.addView(sweepRegionView);
    }

    @Override
    public void moreVacuumVirtual(View view) {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        if (isMapAreaEmpty()) {
            showErrorDialog(R.string.device_map_not_load_virtualwall);
            return;
        }
        hideMorePopView();
        // Unlike the region entries, this event is recorded before the busy check, so refused taps
        // are counted too.
        AnalyticsHelper.onEvent(this, "user_click_virtual_wall");
        if (isSetting) {
            mapView.removeSpotTarget();
            isSetting = false;
        }
        if (deviceState == RobotState.SWEEPING || deviceState == RobotState.BACK_TO_CHARGE ||
                deviceState == RobotState.BACK_HOME ||
                deviceState == RobotState.UNKNOWN ||
                deviceState == RobotState.RECOVER_LOCALIZATION || deviceState == RobotState.MANUAL_MOVE ||
                deviceState == RobotState.CHARGING_FOR_SWEEP || deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.STATE_REGION_SWEEP || deviceState == RobotState.STATE_DRAWING_SWEEP) {
            showErrorDialog(R.string.virtual_btn_disable);
            return;
        }
        mapView.enableVirtualWallEditing();

        device_robotname.setText(R.string.text_map_feature_virtual_wall);
        device_set.setVisibility(View.GONE);
        device_sweep_mode_iv.setVisibility(View.GONE);
        mopModeIv.setVisibility(View.GONE);
        deviceSweepDirectionModeIv.setVisibility(View.GONE);
        device_share.setVisibility(View.GONE);
        sweepmachine_relative.setVisibility(View.GONE);
        charge_linear.setVisibility(View.GONE);
        devicePresetMap.setVisibility(View.GONE);
        virtualwall_control_linear.setVisibility(View.VISIBLE);
        map_bottom_linear.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        virtualWallView.setLayoutParams(layoutParams);
        map_bottom_linear.addView(virtualWallView);
    }

    // Reports a map loading timeout unless the flag was set within 15 seconds
    public void handleNoNetwork() {
        subscriptions2.a(e.b(15L, TimeUnit.SECONDS)
                .a(c.m.b.a_2.b())
                .a(new c.o.b_2<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // A true flag suppresses the timeout dialog, and the progress indicator is
                        // then left for other code to dismiss.
                        if (!mHasPendingCommand) {
                            dismissPresetProgress();
                            showErrorDialog(R.string.tip_loading_map_timeout);
                        }
                        // The flag is cleared after every check, so each later call to
                        // handleNoNetwork starts from false unless it is set again.
                        mHasPendingCommand = false;
                    }
                }, new c.o.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissPresetProgress();
                        // On error the progress is dismissed without any dialog, and the flag is
                        // reset as in the success path.
                        mHasPendingCommand = false;
                    }
                }, new c.o.a_2() {
                    @Override
                    public void call() {
                    }
                })
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Processing continues only when the helper returns true for this result.
        if (!activityResultHelper.onActivityResult(
                this,
                requestCode,
                resultCode,
                data)) {
            return;
        }

        if (resultCode == RESULT_OK) {
            Bitmap bitmap = BitmapCache.getInstance().getBitmap();
            // In mode 0 the picked image is ignored. The bitmap comes from the shared cache and
            // may be null, in which case nothing changes.
            if (mapView.cleanAreaView.getMode() != 0 && bitmap != null) {
                mapView.cleanAreaView.setBitmap(bitmap);
                ((SweepTrackLayoutView) sweepTrackView).mSweepTrackSaveBtn.setText(R.string.next);
                // The mode moves to 2 only after the bitmap is set, and the save button is
                // relabeled as a next step.
                mapView.cleanAreaView.setMode(2);
                image_load_control_linear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen, even while a region, wall or image panel is open. No edit
        // state is unwound here.
        finish();
    }
}
