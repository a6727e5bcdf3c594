package com.dorrinia.android.robohome.views.devices.device;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.annotation.Keep;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import c.e;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.Supply;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.PointBuffer;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.DisplayUtils;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.GeometryUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.dialog.ProgressDialog2;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Screen for one device. It receives presenter updates and the callbacks of every bottom panel and
 * dialog. The presenter is held weakly, so each use checks that presenterRef.get() is still
 * non-null.
 */
public class DeviceActivity extends BaseActivity implements View.OnTouchListener,
        DevicePresenter.DeviceView, TouchGestureDetector.GestureListener,
        VacuumLayoutView.VacuumInteraction,
        SpotLayoutView.SpotInteractionCallback,
        VirtualWallLayoutView.VirtualInteractionListener,
        SdpMiniLayoutView.SdpMiniInteractionInterface,
        DeviceMoreView.MoreInteractionListener,
        SweepModeView.SweepModeInteraction,
        SweepRegionLayoutView.SweepRegionInteraction, SweepRegionView.SweepRegionViewListener,
        SweepTrackLayoutView.SweepTrackInteraction,
        LoadPresetMapDialog.PresetListener,
        SweepDirectionModeView.SweepDirectionCallback,
        ImageSelectionDialog.ImageSourceListener,
        SmartPartitionLayoutView.SmartPartitionCallback,
        MopModeView.MopModeViewInterface {

    /**
     * Lower bound for the map zoom in onScale: 1 for OEM brands, 0.4 otherwise. It is fixed once,
     * when the class loads.
     */
    private final static float DEFAULT_ALPHA = BrandConfig.getInstance().isOemBrand() ? 1 : 0.4f;
    /**
     * Static, so it is shared by every instance of this activity and is not reset when the
     * activity is recreated.
     */
    private static long firmwarePromptCount = 0;

    @BindView(R.id.device_set)
    ImageView device_set;

    @BindView(R.id.device_sweep_mode_iv)
    ImageView device_sweep_mode_iv;

    @BindView(R.id.map_clean_mode_iv)
    ImageView deviceSweepDirectionModeIv;

    @BindView(R.id.mop_mode_iv)
    ImageView mopModeIv;

    @BindView(R.id.device_present_map)
    ImageView devicePresetMap;

    @BindView(R.id.device_share)
    ImageView device_share;

    @BindView(R.id.map_clean_area)
    TextView map_clean_area;

    @BindView(R.id.clean_battery)
    TextView clean_battery;

    @BindView(R.id.charge_linear)
    LinearLayout charge_linear;

    @BindView(R.id.sweepmachine_relative)
    RelativeLayout sweepmachine_relative;

    @BindView(R.id.device_robotname)
    TextView device_robotname;

    @BindView(R.id.sweep_region_name)
    TextView sweep_region_name;

    @BindView(R.id.sdpmini_battery_tv)
    TextView sdpmini_battery_tv;

    @Keep
    private RPMapView mapView;

    private DeviceMoshi device;


    private String deviceType;

    private WeakReference<DevicePresenter> presenterRef;

    private c.u.b_2 subscriptions2;
    private c.l mRecalcTimeoutSubscription;
    /**
     * Starting zoom. onScale multiplies it by each gesture factor and keeps it between
     * DEFAULT_ALPHA and 12.
     */
    private float zoomScale = 4f;

    private c.l mMapSubscription;

    private Vector<Line> lines;
    private List<List<PointF>> drawingPoints;
    private boolean isEditing = false;
    private boolean isSetting = false;
    private boolean drawingMode = false;
    private View currentLayout = null;
    private View smartPartitionView = null;
    private c.l mSweepSubscription;

    private MapDataCache mapDataCache;

    private boolean mHasPendingCommand;
    private boolean isLoading;
    private DeviceHelper deviceHelper;
    private boolean dyeingMapPending;

    private LoadPresetMapDialog presetMapDialog;

    ProgressDialog2 helpDialog;

    @BindView(R.id.smartdoor_linear)
    LinearLayout smartDoorLinear;

    private Point mLastTouchPoint;
    private Timer mTimer;
    private int mPendingAction;
    private boolean exitPending;

    @Override
    public void onSweepRegionEditCancel(int type) {
        // Type 0 is a sweep region and any other value is a restricted region. The same split
        // picks the event name and, in onSweepRegionSave, the failure message.
        if (type == 0){
            AnalyticsHelper.onEventWithParams(this,
                    "user_save_sweep_region",
                    AnalyticsHelper.singleEntryMap("result", "false"));
        } else {
            AnalyticsHelper.onEventWithParams(this,
                    "user_save_restricted_region",
                    AnalyticsHelper.singleEntryMap("result", "false"));
        }
        resetBottomLayout();
        mapView.resetSweepRegion();
        mapView.stopSweepRegionEditing();
        mapView.removeSelectedSweepRegions();
        if (presenterRef != null && presenterRef.get() != null) {
            device = presenterRef.get().getDevice();
            if (device != null && device.deviceName != null) {
                device_robotname.setText(device.deviceName);
            }
        }
        isLoading = false;
    }

    @Override
    public void onSweepRegionSave(int type) {
        // Trial devices are rejected before any analytics event is sent or any region change is
        // submitted.
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        if (type == 0){
            AnalyticsHelper.onEventWithParams(this,
                    "user_save_sweep_region",
                    AnalyticsHelper.singleEntryMap("result", "true"));
        } else {
            AnalyticsHelper.onEventWithParams(this,
                    "user_save_restricted_region",
                    AnalyticsHelper.singleEntryMap("result", "true"));
        }

        // Cancels the failure callback of an earlier save, so it cannot fire while this save is in
        // progress.
        if (mSweepSubscription != null && !mSweepSubscription.isUnsubscribed()) {
            mSweepSubscription.unsubscribe();
        }
        isLoading = true;
        showLoadingDialog();
        if (presenterRef != null && presenterRef.get() != null) {
            List<SweepRegionParamMoshi> saveList = mapView.getCreateRegions();
            // Each list is validated just before it is sent. If the update list fails, the creates
            // are already submitted, and neither the refresh nor the failure callback is
            // scheduled.
            if (saveList.size() != 0) {
                if (hasRestrictedTooClose(saveList)) {
                    dismissProgressDialog();
                    showErrorDialog(R.string.alert_msg_set_restricted_areas_distance_tip);
                    return;
                }
                if (overlapsRestricted(saveList)) {
                    dismissProgressDialog();
                    showErrorDialog(R.string.alert_msg_set_restricted_areas_overlap_tip);
                    return;
                }
                presenterRef.get().createSweepRegions(saveList);
            }

            List<SweepRegionParamMoshi> updateList = mapView.getUpdateRegions();
            if (updateList.size() != 0) {
                if (hasRestrictedTooClose(updateList)) {
                    dismissProgressDialog();
                    showErrorDialog(R.string.alert_msg_set_restricted_areas_distance_tip);
                    return;
                }
                if (overlapsRestricted(updateList)) {
                    dismissProgressDialog();
                    showErrorDialog(R.string.alert_msg_set_restricted_areas_overlap_tip);
                    return;
                }
                presenterRef.get().updateSweepRegions(updateList);
            }

            // Deleted regions are not checked against the robot position.
            List<SweepRegionParamMoshi> deleteList = mapView.getDeleteRegions();
            if (deleteList.size() != 0) {
                presenterRef.get().deleteSweepRegions(deleteList);
            }

            subscriptions2.a(e.b(500L, TimeUnit.MILLISECONDS)
                    .a(c.m.b.a_2.b())
                    .a(new c.o.b_2<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().refreshSweepRegions();
                        }
                    })
            );
        }

        // reports a failure if the save has not been confirmed in time
        subscriptions2.a(mSweepSubscription = e.b(5500L, TimeUnit.MILLISECONDS)
                .a(c.m.b.a_2.b())
                .a(new c.o.b_2<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Failure path: it clears the dialog and the editing state and restores
                        // the device name. mSweepSubscription keeps a reference to this callback,
                        // so the next save can cancel it first.
                        dismissProgressDialog();
                        resetBottomLayout();
                        mapView.resetSweepRegion();
                        if (presenterRef != null && presenterRef.get() != null) {
                            device = presenterRef.get().getDevice();
                            if (device != null && device.deviceName != null) {
                                device_robotname.setText(device.deviceName);
                            }
                        }
                        showErrorDialog(type == 0 ? R.string.sweep_region_save_fail: R.string.sweep_region_ban_save_fail);
                        isLoading = false;
                    }
                })
        );

    }

    @Override
    public void onScale(float scale) {
        // The scale is multiplicative and then clamped. With zoom 4, a factor of 1.5 gives 6. From
        // 10, a factor of 1.5 gives 15, which becomes 12. For non-OEM brands, 0.5 × 0.5 = 0.25
        // becomes 0.4.
        zoomScale *= scale;
        if (zoomScale < DEFAULT_ALPHA) {
            zoomScale = DEFAULT_ALPHA;
        } else if (zoomScale > 12) {
            zoomScale = 12;
        }
        mapView.setTargetScale(zoomScale, false);
    }

    @Override
    public void onFirmwareUpdated(boolean success) {
        // No dialog can be shown on a finishing or destroyed activity, so the update result is
        // dropped then.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // Map, walls and regions are cleared on both success and failure. Dismissing the dialog
        // returns to CenterDeviceActivity.
        clearMapData();
        mapView.clearWall();
        mapView.clearSweepRegion();

        showMessageDialog(success ?
                R.string.message_firmware_update_finished :
                R.string.message_firmware_update_error,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivitiesUntil(CenterDeviceActivity.class);
                    }
                });
    }

    @Override
    public void onSpotConfirmed() {

        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        // drawingMode only becomes true after onMapClicked has stored a tapped point in
        // mLastTouchPoint.
        if (!drawingMode) {
            showErrorDialog(R.string.please_choose_point);
            return;
        }

        // For VACUUM, currentLayout must be a VacuumLayoutView, or the casts below throw. Other
        // device types send the move-to target and log a click event instead.
        if (deviceType.equals("VACUUM")) {
            mapView.updateScrollMapPoint(mLastTouchPoint, device.deviceId);
            ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
            ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
        } else {
            AnalyticsHelper.onEvent(DeviceActivity.this, "user_click_move_to_button");
            mapView.setScrollMapPoint(mLastTouchPoint, device.deviceId);
        }
        isSetting = false;
        drawingMode = false;
        mapView.removeSpotTarget();
        showControlView();
        devicePresetMap.setVisibility(View.VISIBLE);
        device_set.setVisibility(View.VISIBLE);
        device_sweep_mode_iv.setVisibility(View.VISIBLE);
        mopModeIv.setVisibility(View.VISIBLE);
        deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
        device_share.setVisibility(View.VISIBLE);
        sweepmachine_relative.setVisibility(View.VISIBLE);
        charge_linear.setVisibility(View.VISIBLE);
        if (presenterRef != null && presenterRef.get() != null) {
            device = presenterRef.get().getDevice();
            if (device != null && device.deviceName != null) {
                device_robotname.setText(device.deviceName);
            }
        }
    }

    @Override
    public void onSweepRegionsLoaded(List<SweepRegionParamMoshi> regions) {
        // A null or empty list clears the regions on the map. Otherwise the given regions are
        // added.
        if (regions == null || regions.size() == 0) {
            mapView.clearSweepRegions();
        } else {
            mapView.addSweepRegions(regions);
        }
    }

    @Override
    public void onSmartPartitionFinished() {
        if (mapView != null) {
            mapView.setCacheLayerHidden(true);
        }
        updateBottomLayout();
        mapView.disableSmartDoorEditing();
        mapView.removeSelectedSmartDoors();
        mapView.clearSmartDoorLines();
        smartDoorLinear.setVisibility(View.GONE);
        mapView.setVirtualWallHidden(false);
        mapView.setSweepRegionHidden(false);
        ((SmartPartitionLayoutView) smartPartitionView).buttonCalc.setText(R.string.recalculate_btn);
    }

    @Override
    public void onPoseUpdated(Pose pose) {
        if (mapDataCache == null) {
            return;
        }
        // Needs mapDataCache to turn map coordinates into pixels. Without it, the pose is ignored.
        Point location = mapDataCache.coordinateToPixel(pose.getX(), pose.getY());
        mapView.setTargetCenter(new PointF(location.x, location.y), true);
        // The indicator angle is π/2 − yaw. Yaw 0 gives π/2 and yaw π/2 gives 0.
        mapView.setRobotIndicatorRotatingAnimation((float) (-pose.getYaw() + (Math.PI / 2)));
        mapView.setTrackCurrentPosition(mapDataCache.coordinateToPixelf(pose.getX(), pose.getY()));
    }

    private void checkSupplyRemaining(Supply supply) {
        // Both values are cut to whole hours before subtracting. Duration 10,000,000 and usage
        // 3,700,000 give 2 and 1 hours, so remaining is 1. That is above 2 × 0.3 = 0.6, so it is
        // not counted. Usage beyond duration gives a negative remaining, which is counted.
        double remaining = (double) (supply.duration / 3600000L - supply.usage_time / 3600000L);

        // counts supplies with at most 30% of their lifetime left
        if (remaining <= (double) (supply.duration / 3600000L) * 0.3) {
            firmwarePromptCount++;
        }
    }

    @Override
    public void onMapClicked(MotionEvent e) {
        // Taps are ignored while the virtual wall editor is open and outside spot-setting mode.
        if (isEditing) {
            return;
        }
        if (!isSetting) {
            return;
        }
        // The tap is rounded to whole pixels and kept for onSpotConfirmed.
        Point pixel = new Point(Math.round(e.getX()), Math.round(e.getY()));
        mLastTouchPoint = pixel;
        mapView.showSpotTarget(deviceType, pixel);
        drawingMode = true;
    }

    /**
     * Total point count over all paths. A null or empty outer list gives 0, and every inner list
     * must be non-null.
     */
    private int countPoints(List<List<PointF>> paths) {
        int count = 0;
        if (paths == null || paths.size() == 0) {
            return 0;
        }
        for (List<PointF> pointFS : paths) {
            for (PointF pointF : pointFS) {
                count++;
            }
        }
        return count;
    }

    private boolean hasRestrictedTooClose(List<SweepRegionParamMoshi> params) {
        // With no known pose there is nothing to compare, so the check passes.
        Pose poseMoshi = presenterRef.get().getPose();
        if (poseMoshi == null) {
            return false;
        }
        float x = poseMoshi.getLocation().getX();
        float y = poseMoshi.getLocation().getY();
        for (SweepRegionParamMoshi p : params) {
            // Only restricted regions are checked. Each must have at least four points. The x span
            // is taken from p0 to p3 and the y span from p0 to p1, with p0 as the rectangle
            // origin.
            if (p.getTypeEnum() == SweepRegionParamMoshi.SweepRegionType.SweepRegionTypeRestricted) {
                PointF p0 = p.getPoints()[0];
                PointF p1 = p.getPoints()[1];
                PointF p2 = p.getPoints()[2];
                PointF p3 = p.getPoints()[3];
                double w = Math.abs(p3.getX() - p0.getX());
                double h = Math.abs(p1.getY() - p0.getY());
                if (isPointInRect(x, y, p0.getX(), p0.getY(), w, h)) {
                    return true;
                }
                // All four edges are tested besides containment, so a pose just outside the region
                // still fails.
                if (isPoseNearEdge(poseMoshi, p0, p3)) {
                    return true;
                }
                if (isPoseNearEdge(poseMoshi, p0, p1)) {
                    return true;
                }
                if (isPoseNearEdge(poseMoshi, p1, p2)) {
                    return true;
                }
                if (isPoseNearEdge(poseMoshi, p2, p3)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean overlapsRestricted(List<SweepRegionParamMoshi> params) {
        // Uses the indicator position held by the map view, not the presenter pose. Null skips the
        // check.
        PointF loc = mapView.getrobotIndicatorPointF();
        if (loc == null) {
            return false;
        }
        for (SweepRegionParamMoshi p : params) {
            if (p.getTypeEnum() == SweepRegionParamMoshi.SweepRegionType.SweepRegionTypeRestricted) {
                if (GeometryUtil.isPointInQuad(loc, p.getPoints()[0], p.getPoints()[1],
                        p.getPoints()[2], p.getPoints()[3])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPresetMapLoaded(boolean success) {
        // The pending-command flag follows the load result. The progress text shows 100% only on
        // success, and map data is cleared either way.
        mHasPendingCommand = success;
        if (success){
            if (BrandConfig.getInstance().isOemBrand()){
                AnalyticsHelper.onEventWithParams(this,
                        "user_load_map_in_device",
                        AnalyticsHelper.singleEntryMap("result", "true"));
            }
            helpDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(100%)");
        } else {
            if (BrandConfig.getInstance().isOemBrand()){
                AnalyticsHelper.onEventWithParams(this,
                        "user_load_map_in_device",
                        AnalyticsHelper.singleEntryMap("result", "false"));
            }
        }
        dismissPresetProgress();
        clearMapData();
    }

    @Override
    public void onMapMoved(int x, int y) {
        mapView.setMapTransition(new Point(
                (Math.round(x)),
                (Math.round(y))
        ));
    }

    @Override
    public void onRemoteControl(int type, double x, double y, boolean pressed) {
        // While exitPending is set, remote control only shows the firmware toast.
        if (exitPending) {
            showFirmwareUpdatingToast();
            return;
        }

        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        // 0 sends a move without a pressed flag, 1 a move with it, 2 a rotate with it, and 3 a
        // rotate without it. Other types are ignored.
        switch (type) {
            case 0:
                presenterRef.get().sendMoveCommand(x, y);
                break;
            case 1:
                if (pressed) {
                    presenterRef.get().sendMoveCommand(x, y, true);
                } else {
                    presenterRef.get().sendMoveCommand(x, y, false);
                }
                break;
            case 2:
                if (pressed) {
                    presenterRef.get().sendRotateCommand(x, y, true);
                } else {
                    presenterRef.get().sendRotateCommand(x, y, false);
                }
                break;
            case 3:
                presenterRef.get().sendRotateCommand(x, y);
                break;
        }
    }

    @Override
    public void onVoiceUpgraded(final boolean success) {
        showMessageDialog(
                success ? R.string.device_voice_upgrade_success: R.string.device_voice_upgrade_fail,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivitiesUntil(CenterDeviceActivity.class);
                    }
                });
    }

    private void animateScaleIn(final View view) {
        float density = getResources().getDisplayMetrics().density;
        // Pivot near the right edge, 10 dp scaled by density, and at the top. The view grows
        // horizontally from there over 200 ms.
        view.setPivotX(view.getMeasuredWidth() - DisplayUtils.multiplyRounded(density, 10.0F));
        view.setPivotY(0);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f);
        anim.setDuration(200);
        anim.start();
    }

    @Override
    public void onVirtualWallExit() {
        isEditing = false;
        hideVirtualWallControls();
        if (deviceType.equals("VACUUM")) {
            devicePresetMap.setVisibility(View.VISIBLE);
        }
        devicePresetMap.setVisibility(View.VISIBLE);
        device_set.setVisibility(View.VISIBLE);
        device_sweep_mode_iv.setVisibility(View.VISIBLE);
        mopModeIv.setVisibility(View.VISIBLE);
        deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
        device_share.setVisibility(View.VISIBLE);
        sweepmachine_relative.setVisibility(View.VISIBLE);
        mapView.disableVirtualWallEditing();
        mapView.removeSelectedVirtualWalls();
        if (presenterRef != null && presenterRef.get() != null) {
            device = presenterRef.get().getDevice();
            if (device != null && device.deviceName != null) {
                device_robotname.setText(device.deviceName);
            }
        }
    }

    /**
     * VACUUM only. During drawing sweep or its pause, the drawn area is refreshed. Any other state
     * drops the local drawing points and commits the clean area.
     */
    private void handleDrawingSweepState(RobotState state) {
        if (deviceType.equals("VACUUM")) {
            if (state == RobotState.STATE_DRAWING_SWEEP ||
                    state == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
                if (presenterRef != null && presenterRef.get() != null) {
                    presenterRef.get().refreshDrawnArea();
                    presenterRef.get().requestDrawnArea(0);
                }
            } else {
                if (drawingPoints != null) {
                    drawingPoints.clear();
                }
                mapView.commitCleanArea();
            }
        }
    }

    /**
     * VACUUM only. Region sweep and its pause clear the dyeing. Any other state removes the sweep
     * regions from the map.
     */
    private void handleRegionSweepState(RobotState state) {
        if (deviceType.equals("VACUUM")) {
            if (state == RobotState.STATE_REGION_SWEEP ||
                    state == RobotState.STATE_REGION_SWEEP_PAUSE) {
                if (presenterRef != null && presenterRef.get() != null) {
                    presenterRef.get().clearDyeing();
                }
            } else {
                mapView.clearSweepRegions();
            }
        }
    }

    @Override
    public void onSweepRegionNameChanged(String area) {
        // Skips setText when the label already shows the same non-empty text.
        if (sweep_region_name.getText() != null && sweep_region_name.getText().length() != 0) {
            if (area.equals(sweep_region_name.getText())) {
                return;
            }
        }
        sweep_region_name.setText(area);
    }

    @Override
    public void onPresetMapSelected(final int index) {
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        presetMapDialog.dismiss();
        // Loading a preset map needs a version for which FirmwareVersions.isNotNewer is true, and
        // then a confirmation. Cancel does nothing.
        if (FirmwareVersions.isNotNewer(presenterRef.get().getSoftwareVersion())) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.message_load_map_confirm)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadPresetMap(index);
                                }
                            })
                    .setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
        } else {
            showErrorDialog(R.string.tip_current_firmware_not_support_load_map);
        }
    }

    @Override
    public void onPresetMapDialogClosed() {
        presetMapDialog.dismiss();
    }

    @Override
    public void onPathsUpdated(int x, int y, Path p1, Path p2) {
        if (device != null) {
            // This local deviceType hides the field of the same name. Paths are drawn only for
            // non-VACUUM types, with the arguments passed as p2 then p1.
            DeviceIconCache.DeviceType deviceType =
                    DeviceIconCache.getInstance().getDeviceType(device.manufacturerId,
                            device.modelId);
            if (deviceType != DeviceIconCache.DeviceType.VACUUM) {
                mapView.setPaths(p2, p1);
            }
        }
    }

    @Override
    public void onMapUpdated(Map map) {
        // A map with an empty area is ignored, so the cache and view keep the previous map.
        if (map.getMapArea().isEmpty()) {
            return;
        }
        mapDataCache.update(map);
        mapView.updateSweepArea(map.getMapArea(), false);
    }

    @Override
    public void onMapLoaded(Map map) {
        if (map.getMapArea().isEmpty()) {
            return;
        }
        mapDataCache.update(map);
        // A fresh load resets the sweep area where an update only updates it. Lines, track, pose
        // and home pose are then replayed onto the new map.
        mapView.resetSweepArea(map.getMapArea(), false);
        if (presenterRef.get() != null) {
            Vector<Line> lines = presenterRef.get().getLines();
            if (lines != null && lines.size() > 0) {
                onLinesUpdated(lines);
            }
            PointBuffer trackRecorder = presenterRef.get().getTrackRecorder();
            if (trackRecorder != null) {
                onPointsUpdated(
                        new ArrayList<PointF>(trackRecorder.getPoints()),
                        0,
                        trackRecorder.getSessionId()
                );
            }
            if (presenterRef.get().getPose() != null) {
                onPoseChanged(presenterRef.get().getPose());
            }
            if (presenterRef.get().getHomePose() != null) {
                // The home pose goes through onPoseUpdated last, so the view ends centered on it.
                onPoseUpdated(presenterRef.get().getHomePose());
            }
        }
    }

    @Override
    public void onBatteryUpdated(int count) {
        clean_battery.setText(String.valueOf(count));
        sdpmini_battery_tv.setText(String.valueOf(count));
    }

    @Override
    public void onCleanAreaUpdated(float area) {
        // Square metres to square feet, rounded. For example, 12.5 gives 134.55, shown as 135.
        // Metric values are truncated instead: 12.9 shows as 12.
        if (AppHelper.getAreaUnit() == AppHelper.AreaUnit.SquareFeet) {
            area = (int) Math.round((double) area * 10.7639104);
        }
        map_clean_area.setText(String.valueOf((int) area));
    }
}
