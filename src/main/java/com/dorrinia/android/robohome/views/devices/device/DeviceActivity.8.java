package com.dorrinia.android.robohome.views.devices.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import sdk.robot.api.model.mode.MopMode;
import sdk.robot.api.model.mode.SweepMode;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.ImageSourcePicker;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class DeviceActivity extends BaseActivity implements View.OnTouchListener, DevicePresenter.DeviceView,
        TouchGestureDetector.GestureListener, VacuumLayoutView.VacuumInteraction,
        SpotLayoutView.SpotInteractionCallback, VirtualWallLayoutView.VirtualInteractionListener,
        SdpMiniLayoutView.SdpMiniInteractionInterface, DeviceMoreView.MoreInteractionListener,
        SweepModeView.SweepModeInteraction, SweepRegionLayoutView.SweepRegionInteraction,
        SweepRegionView.SweepRegionViewListener, SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener, SweepDirectionModeView.SweepDirectionCallback,
        ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback, MopModeView.MopModeViewInterface {

    public static final String CLASS_NAME = DeviceActivity.class.getName();

    /**
     * -1 means no item has been selected. This is static, so the value is shared by all instances.
     */
    public static int lastSelectedIndex = -1;

    private WeakReference<DevicePresenter> presenterRef;
    private c.u.b_2 dialogSubscriptions = null;
    private Vector<Line> lines;
    private RobotState deviceState;
    private SweepMode sweepMode;
    private MopMode mopMode;
    private ImageSourcePicker activityResultHelper;
    private View sweepRegionView = null;
    private View sweepTrackView = null;
    private View smartPartitionView = null;
    private boolean connected;
    private boolean sweepModeWaiting;
    private DeviceMoshi device;
    private boolean mIsWaterSetting;
    private boolean dyeingMapPending;
    private c.l deviceSubscription;
    private boolean mIsWaitingRecalc;
    private boolean exitPending;
    private c.l mRecalcTimeoutSubscription;
    private c.l mSavePartitionSubscription;
    private Timer mTimer;
    private c.u.b_2 subscriptions2;
    private c.l mDeviceSubscription;
    private c.l connectSubscription;
    private c.l mMapSubscription;
    private MopModeView mopModeView;
    private TouchGestureDetector touchGestureDetector;
    /**
     * The map starts zoomed at 4.0 with no rotation.
     */
    private float scaleFactor = 4.0F;
    private float rotationAngle = 0.0F;

    @BindView(R.id.charge_linear)
    LinearLayout charge_linear;
    @BindView(R.id.devicePresetMap)
    ImageView devicePresetMap;
    @BindView(R.id.deviceSweepDirectionModeIv)
    ImageView deviceSweepDirectionModeIv;
    @BindView(R.id.device_robotname)
    TextView device_robotname;
    @BindView(R.id.device_set)
    ImageView device_set;
    @BindView(R.id.device_share)
    ImageView device_share;
    @BindView(R.id.device_sweep_mode_iv)
    ImageView device_sweep_mode_iv;
    @BindView(R.id.image_load_control_linear)
    LinearLayout image_load_control_linear;
    @Keep
    private RPMapView mapView;
    @BindView(R.id.map_bottom_linear)
    LinearLayout map_bottom_linear;
    @BindView(R.id.mopModeIv)
    ImageView mopModeIv;
    @BindView(R.id.smartDoorAdd)
    ImageView smartDoorAdd;
    @BindView(R.id.smartDoorEdit)
    ImageView smartDoorEdit;
    @BindView(R.id.smartDoorLinear)
    LinearLayout smartDoorLinear;
    @BindView(R.id.sweepmachine_relative)
    RelativeLayout sweepmachine_relative;

    private boolean isSetting = false;

    private boolean drawingMode = false;

    private ProgressDialog progressDialog;
    private boolean isRegionSaved;

    @Override
    public void onWaterBanSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            // Any water change marks the region as unsaved. Popups are hidden even when no
            // presenter is available.
            isRegionSaved = false;
            mopMode = MopMode.MopModeNo;
            // Mop level codes sent to the robot are 0 for ban, 1 for less, 2 for normal, 3 for
            // more and 4 for max. mopMode, the icon and this code must change together.
            presenterRef.get().setMopMode(UUID.randomUUID().toString().toLowerCase(), 0);
            mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_ban));
            startWaterSetTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void onWaterMaxSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            isRegionSaved = false;
            mopMode = MopMode.MopModeMax;
            // Max is the top mop level, code 4.
            presenterRef.get().setMopMode(UUID.randomUUID().toString().toLowerCase(), 4);
            mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_max));
            startWaterSetTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void onWaterLessSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            isRegionSaved = false;
            mopMode = MopMode.MopModeLow;
            // Code 1: the lowest level that still lets water flow.
            presenterRef.get().setMopMode(UUID.randomUUID().toString().toLowerCase(), 1);
            mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_less));
            startWaterSetTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void onNormalSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            sweepModeWaiting = false;
            mIsWaterSetting = true;
            sweepMode = SweepMode.NormalMode;
            presenterRef.get().setSweepMode(sweepMode);
            device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.normal_icon));
            // The 5-second callback is what calls startRecording and sets sweepModeWaiting back to
            // true, so the flag stays false for those 5 seconds after a mode change. The same
            // pattern is repeated in the other sweep-mode handlers.
            subscriptions2.a(c.e.b(5L, TimeUnit.SECONDS)
                    .a(c.m.b.a_2.b())
                    .a(new c.o.b_2<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().startRecording();
                            sweepModeWaiting = true;
                        }
                    }));
            startSweepModeTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void onSilenceSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            sweepModeWaiting = false;
            mIsWaterSetting = true;
            sweepMode = SweepMode.SilenceMode;
            presenterRef.get().setSweepMode(sweepMode);
            device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.silence_icon));
            // Same 5-second sequence as onNormalSelected. Only the SweepMode value and the icon
            // differ.
            subscriptions2.a(c.e.b(5L, TimeUnit.SECONDS)
                    .a(c.m.b.a_2.b())
                    .a(new c.o.b_2<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().startRecording();
                            sweepModeWaiting = true;
                        }
                    }));
            startSweepModeTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void onWaterNormalSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            isRegionSaved = false;
            mopMode = MopMode.MopModeNormal;
            // Code 2: the middle mop level.
            presenterRef.get().setMopMode(UUID.randomUUID().toString().toLowerCase(), 2);
            mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_normal));
            startWaterSetTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void smartPartition() {
        hideMorePopView();
        // Checks run in a fixed order: the presenter and tracking flag first, then robot state,
        // then firmware. Each failure shows one dialog and stops.
        if (presenterRef == null || presenterRef.get() == null || !presenterRef.get().isTrackingEnabled()) {
            showErrorDialog(R.string.warning_smart_partition_disabled);
            return;
        }

        // Smart partition is refused while the robot is busy or its state is unknown. This list
        // matches the one in trackSweep.
        if (deviceState == RobotState.SWEEPING || deviceState == RobotState.BACK_TO_CHARGE || deviceState == RobotState.BACK_HOME
                || deviceState == RobotState.UNKNOWN || deviceState == RobotState.RECOVER_LOCALIZATION
                || deviceState == RobotState.MANUAL_MOVE || deviceState == RobotState.CHARGING_FOR_SWEEP || deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.STATE_REGION_SWEEP || deviceState == RobotState.STATE_DRAWING_SWEEP) {
            showErrorDialog(R.string.tip_smart_partition_disable);
            return;
        }
        // When compareVersions returns 1 against the configured smart-partition version, the
        // feature is refused. Only the owner is offered the update screen.
        if (FirmwareVersions.compareVersions(presenterRef.get().getSoftwareVersion(),
                VersionConfigManager.getInstance().getSmartPartitionVersion()) == 1) {

            if (presenterRef.get().isOwner()) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this)
                        .setMessage(getResources()
                                .getString(R.string.msg_paint_track_use_limit))
                        .setNegativeButton(getResources()
                                .getString(R.string.menu_title_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getResources()
                                        .getString(R.string.update_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(DeviceActivity.this, CheckUpdateActivity.class);
                                        intent.putExtra("device_id", device.deviceId);
                                        startActivity(intent);
                                    }
                                });
                builder.create().show();
            } else {
                showErrorDialog(R.string.msg_not_owner_update_firmware);
            }

            return;
        }

        showLoadingDialog();
        // The timeout below reads this flag. It must be true before the timeout is created, or the
        // give-up branch would never run.
        dyeingMapPending = true;
        // Gives up on the dyeing map data if it has not arrived within 15 seconds
        c.l errorSub = c.e.b(15L, TimeUnit.SECONDS)
                .a(c.m.b.a_2.b())
                .a(new c.k<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(dyeingMapPending) {
                            dismissProgressDialog();
                            showErrorDialog(R.string.warning_fetch_dyeing_map_data_failed);
                            onCancel();
                        }
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if(dyeingMapPending) {
                            dismissProgressDialog();
                            showErrorDialog(R.string.warning_fetch_dyeing_map_data_failed);
                            onCancel();
                        }
                    }
                });
        subscriptions2.a(errorSub);
        // Kept as a separate handle as well, so this timeout can be cancelled on its own without
        // clearing subscriptions2.
        deviceSubscription = errorSub;

        smartDoorLinear.setVisibility(View.VISIBLE);
        smartDoorAdd.setVisibility(View.GONE);
        smartDoorEdit.setVisibility(View.VISIBLE);

        map_bottom_linear.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // smartPartitionView fills the bottom bar, which is emptied first so that only one panel
        // is ever shown.
        smartPartitionView.setLayoutParams(params);
        map_bottom_linear.addView(smartPartitionView);
        if (mapView != null) {
            mapView.setCacheLayerHidden(false);
        }

        // The weak reference is read again here because it may have been cleared. If so, the
        // bottom bar has already been switched but no request is sent.
        DevicePresenter presenter = presenterRef.get();
        if (presenter == null) return;

        // Start and load each get their own lowercase random UUID as a request id.
        presenter.startSmartPartition(UUID.randomUUID().toString().toLowerCase());
        presenterRef.get().loadSmartPartition(UUID.randomUUID().toString().toLowerCase());
    }

    @Override
    public void onRecalculate() {
        if (presenterRef != null) {
            presenterRef.get().recalculateSmartPartition(UUID.randomUUID().toString().toLowerCase());
            // The waiting flag is set after the request is sent. startRecalcTimeout then bounds
            // how long the loading dialog can stay open.
            mIsWaitingRecalc = true;
            showLoadingDialog();
            startRecalcTimeout();
        }
    }


    @Override
    public void onCleanRequested() {
        // Trial devices whose first authority is "VIEW" may not start or stop cleaning.
        if (device.is_trial && "VIEW".equals(device.authorities.get(0))) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }

        if (presenterRef != null && presenterRef.get() != null) {
            // A lost connection blocks the button only while retries remain. Once retries are
            // exhausted, the command goes through anyway.
            if (!presenterRef.get().isConnected() && !presenterRef.get().isRetryExhausted()) {
                showErrorDialog(R.string.warning_mqtt_disconnected_network_error);
                return;
            }
        }

        if (deviceState != null && deviceState == RobotState.VOICE_UPDATING) {
            showErrorDialog(R.string.device_voice_updating_forbid_operating);
            return;
        }

        // exitPending blocks cleaning commands and shows the firmware-updating toast instead.
        if (exitPending) {
            showFirmwareUpdatingToast();
            return;
        }

        if (deviceState == RobotState.RECOVER_LOCALIZATION) {
            showErrorDialog(R.string.sweep_btn_disable);
            return;
        }


        // One button cycles the robot. Idle, charging or homing states start a sweep, active
        // sweeps pause, paused sweeps resume, and CHARGING_FOR_SWEEP reports low power. Any other
        // state, including null, does nothing.
        if (presenterRef != null && presenterRef.get() != null) {
            if (deviceState == RobotState.IDLE || deviceState == RobotState.CHARGING  || deviceState == RobotState.BATTERY_FULL
                    || deviceState == RobotState.UNKNOWN|| deviceState == RobotState.BACK_TO_CHARGE
                    || deviceState == RobotState.BACK_HOME || deviceState == RobotState.STATE_BACK_HOME_PAUSE) {

                    AnalyticsHelper.onEvent(this, "user_click_sweep_button");
                    // This branch is logged as the sweep button.
                    presenterRef.get().resetMotion();

            } else if (deviceState == RobotState.SWEEPING || deviceState == RobotState.MANUAL_MOVE
                    || deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.STATE_REGION_SWEEP
                    || deviceState == RobotState.STATE_DRAWING_SWEEP) {
                AnalyticsHelper.onEvent(this, "user_click_pause_button");
                // This branch is logged as the pause button.
                presenterRef.get().stopMapping();

            } else if (deviceState == RobotState.SWEEP_PAUSED || deviceState == RobotState.SWEEP_SPOT_PAUSED
                    || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE || deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
                AnalyticsHelper.onEvent(this, "user_click_resume_button");
                // This branch is logged as the resume button.
                presenterRef.get().stopDrawing();

            } else if (deviceState == RobotState.CHARGING_FOR_SWEEP) {
                showErrorDialog(R.string.low_power);
            }
        }

    }

    @Override
    public void onWaterMoreSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            isRegionSaved = false;
            mopMode = MopMode.MopModeHigh;
            // Code 3: one step below max.
            presenterRef.get().setMopMode(UUID.randomUUID().toString().toLowerCase(), 3);
            mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_more));
            startWaterSetTimeout();
        }
        hideAllPopups();
    }



    @Override
    public void trackSweep() {
        // The offline check comes before hideMorePopView, so the popup stays open when the robot
        // is offline.
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }

        hideMorePopView();

        // A pending spot target is cleared before entering track drawing, so the two edit modes
        // never overlap.
        if (isSetting) {
            mapView.removeSpotTarget();
            isSetting = false;
        }
        if (deviceState == RobotState.SWEEPING || deviceState == RobotState.BACK_TO_CHARGE || deviceState == RobotState.BACK_HOME
                || deviceState == RobotState.UNKNOWN || deviceState == RobotState.RECOVER_LOCALIZATION
                || deviceState == RobotState.MANUAL_MOVE || deviceState == RobotState.CHARGING_FOR_SWEEP || deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.STATE_REGION_SWEEP || deviceState == RobotState.STATE_DRAWING_SWEEP) {
            showErrorDialog(R.string.drawingsweep_btn_disable);
            return;
        }
        // Same firmware gate as smartPartition, but ownership is decided from ownerId and the
        // account session instead of the presenter.
        if (FirmwareVersions.compareVersions(presenterRef.get().getSoftwareVersion(),
                VersionConfigManager.getInstance().getDrawingSweepVersion()) == 1) {
            // A null or empty ownerId is treated as not the owner. Only a matching account user id
            // reaches the update dialog.
            if (device != null && device.ownerId != null && device.ownerId.length() != 0) {
                if (!device.ownerId.equals(AccountSession.getInstance().getUserId())) {
                    showErrorDialog(R.string.msg_not_owner_update_firmware);
                    return;
                }
            } else {
                showErrorDialog(R.string.msg_not_owner_update_firmware);
                return;
            }
            AlertDialog.Builder builder=
                    new AlertDialog.Builder(this)
                    .setMessage(getResources()
                            .getString(R.string.msg_paint_track_use_limit))
                    .setNegativeButton(getResources()
                            .getString(R.string.menu_title_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(getResources()
                                    .getString(R.string.update_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(DeviceActivity.this, CheckUpdateActivity.class);
                                    intent.putExtra("device_id", device.deviceId);
                                    startActivity(intent);
                                }
                            });
            builder.create().show();
            return;
        }
        // Track mode hides the normal header and controls, then replaces the bottom bar with
        // sweepTrackView.
        mapView.startCleanAreaRemoving();
        device_robotname.setText(R.string.device_track_sweep_title);

        device_set.setVisibility(View.GONE);
        device_sweep_mode_iv.setVisibility(View.GONE);
        mopModeIv.setVisibility(View.GONE);
        deviceSweepDirectionModeIv.setVisibility(View.GONE);
        device_share.setVisibility(View.GONE);
        sweepmachine_relative.setVisibility(View.GONE);
        charge_linear.setVisibility(View.GONE);
        devicePresetMap.setVisibility(View.GONE);

        map_bottom_linear.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        sweepTrackView.setLayoutParams(params);
        image_load_control_linear.setVisibility(View.VISIBLE);
        map_bottom_linear.addView(sweepTrackView);
        // Called after the bottom view is added, so the clean-area layer sits above the map for
        // drawing.
        mapView.bringCleanAreaViewToFront();
    }

    @Override
    public void onCancelSelected() {
        activityResultHelper.dismissDialog();
    }


    @Override
    public void onConnectionChanged(boolean connected) {
        // Locking on the class object serializes connection changes across every DeviceActivity
        // instance, not just this one.
        synchronized (DeviceActivity.class) {
            if (connected) {
                // On reconnect, the reconnect timer, the connecting dialog and the connect
                // subscription are all torn down before polling restarts.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (connectSubscription != null && !connectSubscription.isUnsubscribed()) {
                    connectSubscription.unsubscribe();
                }

                if (presenterRef.get() != null) {
                    // The state is refreshed from the presenter, because updates may have been
                    // missed while disconnected.
                    deviceState = presenterRef.get().getStatusSubject().h();
                }
                this.connected = true;
                // Polling resumes only after connected is set to true.
                startTrackPolling();
            } else {
                // On disconnect, pending dialog subscriptions are dropped. The connecting dialog
                // is shown only while the activity is in the foreground.
                if (this.dialogSubscriptions != null && !this.dialogSubscriptions.isUnsubscribed()) {
                    this.dialogSubscriptions.unsubscribe();
                }
                if (isForeground) {
                    showConnectingDialog();
                }
            }
        }
    }


    @Override
    public void onRotate(float rotation) {
        mapView.setMapRotation(rotation);
    }

    @Override
    public void onHighSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            sweepModeWaiting = false;
            mIsWaterSetting = true;
            sweepMode = SweepMode.HighMode;
            presenterRef.get().setSweepMode(sweepMode);
            device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.high_icon));
            // Same 5-second sequence as onNormalSelected. Only the SweepMode value and the icon
            // differ.
            subscriptions2.a(c.e.b(5L, TimeUnit.SECONDS)
                    .a(c.m.b.a_2.b())
                    .a(new c.o.b_2<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().startRecording();
                            sweepModeWaiting = true;
                        }
                    }));
            startSweepModeTimeout();
        }
        hideAllPopups();
    }
}
