package com.dorrinia.android.robohome.views.devices.device;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import c.e;
import c.o.m;
import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi;
import com.dorrinia.android.robohome.manager.ConnectHelper;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.dialog.ProgressDialog2;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.robohome.R;
import app.mqtt.MqttClientManager;
import app.robot.client.mqtt.modes.MopMode;
import app.robot.client.mqtt.modes.StatusCode;
import app.robot.client.mqtt.modes.SweepMode;
import debug.log.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Device page
 */

public class DeviceActivity extends BaseActivity
        implements View.OnTouchListener, DevicePresenter.DeviceView,
        TouchGestureDetector.GestureListener,
        VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback,
        VirtualWallLayoutView.VirtualInteractionListener,
        SdpMiniLayoutView.SdpMiniInteractionInterface,
        DeviceMoreView.MoreInteractionListener,
        SweepModeView.SweepModeInteraction, SweepRegionLayoutView.SweepRegionInteraction,
        SweepRegionView.SweepRegionViewListener, SweepTrackLayoutView.SweepTrackInteraction,
        LoadPresetMapDialog.PresetListener, SweepDirectionModeView.SweepDirectionCallback,
        ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback,
        MopModeView.MopModeViewInterface {

    public static final String CLASS_NAME = DeviceActivity.class.getName();
    /**
     * Computed once at class load from the brand: 1 for OEM brands, 0.4 otherwise.
     */
    private static final float DEFAULT_ALPHA = BrandConfig.getInstance().isOemBrand() ? 1f : 0.4f;
    /**
     * Static fields are shared by all instances and outlive a recreated activity within the same
     * process.
     */
    public static int pendingMode = -1;
    public static int lastSelectedIndex = -1;
    private static long firmwarePromptCount = 0L;
    LinearLayout dialogContainer;
    ProgressDialog2 helpDialog;
    FrameLayout mContentFrame;
    @BindView
    LinearLayout more_pop_view;
    @BindView
    LinearLayout sweep_mode_root;
    @BindView
    LinearLayout sweepDirectionModeRoot;
    @BindView
    LinearLayout mopModeRoot;
    @BindView
    ImageView device_sweep_mode_iv;
    @BindView
    ImageView deviceSweepDirectionModeIv;
    @BindView
    ImageView mopModeIv;
    @BindView
    ImageView device_set;
    private View currentLayout = null;
    private SweepMode sweepMode;
    private StatusCode sweepDirection;
    private MopMode mopMode;
    public List<String> mFavoriteMapNameList;
    private Vector<Line> doorLines;
    private Vector<Line> virtualWallLines;
    int mCurrentTab;
    private SweepModeView sweepModeView;
    private DeviceMoreView moreView;
    private SweepDirectionModeView sweepDirectionModeView;
    private MopModeView mopModeView;
    private String cachedDeviceId;
    private ProgressDialog progressDialog;
    private LoadPresetMapDialog presetMapDialog;
    private boolean isDirectionChosen;
    private WeakReference<DevicePresenter> presenterRef;
    private String deviceType;
    private RobotState deviceState;
    private c.u.b subscriptions2;
    private int regionMode;
    private boolean mIsWaterSetting;
    private boolean mIsTouchEnabled;
    private int mPendingAction;
    private c.l mDeviceSubscription;
    private c.u.b dialogSubscriptions = null;
    private float zoomScale = 4f;
    private boolean isEditing = false;
    private ModeChangeGuard deviceHelper;
    private final e<Long> debounceTimer = e.a(50L, TimeUnit.MILLISECONDS, c.s.a.b());
    private final e<Long> mSlowTicker = e.a(2L, TimeUnit.SECONDS, c.s.a.b());
    private c.l connectSubscription;
    private DialogQueue.DialogHolder pendingDialog;
    private boolean hasSmartDoorEdits;
    @Keep
    private RPMapView mapView;

    private void observeSweepMopMode() {
        if (presenterRef != null && presenterRef.get() != null) {
            subscriptions2.a(presenterRef.get().getMopModeSubject()
                    .a(c.m.b.a.b())
                    .a(new c.o.b<DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum>() {
                        @Override
                        public void call(DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum deviceSweepMopModeEnum) {
                            isSweeping();
                        }
                    }, new c.o.b<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.error(throwable, "Observe sweep mop mode error");
                        }
                    }));
        }
    }

    private void showPresetMapDialog() {
        presetMapDialog = new LoadPresetMapDialog(this);
        presetMapDialog.setListener(this);
        Window window = presetMapDialog.getWindow();
        // Bottom-anchored, full width, zero decor padding, so the dialog spans the screen edge to
        // edge.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        presetMapDialog.show();
        // Names are handed over after show(), since the dialog's onCreate runs during show().
        presetMapDialog.setMapNames(mFavoriteMapNameList);
    }

    private void connectDevice() {
        if (presenterRef == null || presenterRef.get() == null) {
            // The presenter is held weakly and can be collected, so it is looked up again by
            // cachedDeviceId whenever the reference is empty.
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(cachedDeviceId));
            if (presenterRef.get() == null) {
                // No presenter for this id: the user is told the device is disconnected, and
                // confirming closes popups and the spinner, cancels the connect timeout and marks
                // the state OFFLINE.
                showMessageDialog(R.string.disconnect_device_tip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        hideAllPopups();
                        dialog.dismiss();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (connectSubscription != null && !connectSubscription.isUnsubscribed()) {
                            connectSubscription.unsubscribe();
                        }
                        deviceState = RobotState.OFFLINE;
                    }
                });
                return;
            }
            presenterRef.get().attachView(DeviceActivity.this);
        }
        presenterRef.get().attachView(DeviceActivity.this);
        presenterRef.get().connect();
    }

    private void startSmartPartitionPolling() {
        mPendingAction = 0;
        subscriptions2.a(e.a(5, TimeUnit.SECONDS)
                .a(c.m.b.a.b())
                .e(new m<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // The callback's work depends on mIsTouchEnabled; this method never sets
                        // it true, so the caller must.
                        return mIsTouchEnabled;
                    }
                }).a(new c.o.b<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mPendingAction++;
                        // The counter restarts at 0 on every start, so requests go out on calls 1
                        // to 11 and the 12th call shows the error. Clearing mIsTouchEnabled there
                        // is the only place in this method that turns it off.
                        if (mPendingAction >= 12) {
                            showErrorDialog(R.string.error_smart_partition_set_failed);
                            mIsTouchEnabled = false;
                        } else {
                            presenterRef.get().sendRequestId(UUID.randomUUID().toString().toLowerCase());
                        }

                    }
                }));
    }

    private void dismissPresetProgress() {
        helpDialog.dismiss();
        mContentFrame.removeView(dialogContainer);
    }

    private void removeMopModeView() {
        // A no-op unless the view is attached to its own root, so it can be called whatever the
        // popup state.
        if (mopModeView.getParent() != null && mopModeView.getParent() == mopModeRoot) {
            animateOutModeView(mopModeView);
        }
    }

    private void hideMorePopView() {
        if (more_pop_view.isShown()) {
            // update tab button
            if (deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.SWEEP_SPOT_PAUSED) {
                ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
                ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
            } else if (deviceState == RobotState.STATE_REGION_SWEEP || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE) {
                ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_area_cleaning_h);
                ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_region_sweep);
            } else if (deviceState == RobotState.STATE_DRAWING_SWEEP || deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
                ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_track_sweeping_h);
                ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.device_track_sweep);
            } else {
                ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
            }
            more_pop_view.removeView(moreView);
            more_pop_view.setVisibility(View.GONE);
        }
    }

    private void hideAllPopups() {
        // Popups exist only for the "VACUUM" type; deviceType must be non-null here.
        if (deviceType.equals("VACUUM")) {
            hideMorePopView();
            removeSweepModeView();
            removeSweepDirectionView();
            removeMopModeView();
        }
    }

    private void removeSweepDirectionView() {
        if (sweepDirectionModeView.getParent() != null
                && sweepDirectionModeView.getParent() == sweepDirectionModeRoot) {
            animateOutModeView(sweepDirectionModeView);
        }
    }

    private void removeSweepModeView() {
        if (sweepModeView.getParent() != null && sweepModeView.getParent() == sweep_mode_root) {
            animateOutModeView(sweepModeView);
        }
    }

    private void updateMopModeIcon() {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        mopMode = presenterRef.get().getMopMode();
        final int code = MopMode.getCode(mopMode);
        // Codes 0 to 4 map to the five water levels; any other code leaves the current icon as it
        // is.
        switch (code) {
            case 0:
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_ban));
                break;
            case 1:
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_less));
                break;
            case 2:
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_normal));
                break;
            case 3:
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_more));
                break;
            case 4:
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_max));
                break;
        }
    }

    private void updateSweepDirectionIcon() {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        sweepDirection = presenterRef.get().getSweepDirection();
        // Spot cleaning always shows the fixed spot icon, whatever direction the presenter
        // reports.
        if (deviceState == RobotState.SWEEP_SPOT_PAUSED || deviceState == RobotState.SWEEP_SPOT) {
            deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.three_back_shaped_type_icon));
        } else {
            int code = StatusCode.getCode(sweepDirection);
            // Only codes 0 and 2 have icons; other codes keep the previous one.
            switch (code) {
                case 0:
                    deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_z_icon));
                    break;
                case 2:
                    deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_g_icon));
                    break;
            }
        }
        // Cleared after every refresh, but not when the presenter is missing and the method
        // returns early.
        isDirectionChosen = false;
    }

    private void updateSweepModeIcon() {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        sweepMode = presenterRef.get().getSweepMode();
        final int code = SweepMode.getCode(sweepMode);
        switch (code) {
            case 0:
                device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.normal_icon));
                break;
            case 1:
                device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.silence_icon));
                break;
            case 2:
                device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.high_icon));
                break;
            case 3:
                device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.full_icon));
                break;
        }
        // Cleared after every refresh; the early return leaves it unchanged.
        mIsWaterSetting = false;
    }

    private void updateSettingsIcon() {
        // The counter is static, so the red icon shows in every instance of this activity within
        // the process.
        if (DeviceActivity.firmwarePromptCount > 0) {
            device_set.setImageDrawable(ResourceUtil.getDrawable2(R.mipmap.toolbar_settings_red_icon));
        } else {
            device_set.setImageDrawable(ResourceUtil.getDrawable2(R.mipmap.toolbar_settings_icon));
        }
    }

    /**
     * Returns true for every state outside the eight sweep and pause states. Inside them it stays
     * true only in mop mode; otherwise it is true only while paused with a sweep region being
     * edited. In those states presenterRef must hold a live presenter.
     */
    private boolean isSweeping() {
        boolean isSweeping = true;
        if (deviceState == RobotState.SWEEPING ||
                deviceState == RobotState.SWEEP_SPOT ||
                deviceState == RobotState.STATE_REGION_SWEEP ||
                deviceState == RobotState.STATE_DRAWING_SWEEP ||
                deviceState == RobotState.SWEEP_PAUSED ||
                deviceState == RobotState.SWEEP_SPOT_PAUSED ||
                deviceState == RobotState.STATE_REGION_SWEEP_PAUSE ||
                deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
            boolean isDrawing = false;
            // Both conditions are needed: editing a region while the robot is actively sweeping
            // still counts as not sweeping.
            if (isPausedState() && mapView.isSweepRegionEditing()) {
                isDrawing = true;
            }
            // in mop mode the result stays true
            if (presenterRef.get().getMopModeSubject().h() !=
                    DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP) {
                isSweeping = isDrawing;
            }
        }
        return isSweeping;
    }

    private void showConnectingDialog() {
        // Locked on the class so two overlapping calls cannot each build and show their own
        // spinner and timeout.
        synchronized (DeviceActivity.class) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismissDialog();
            }

            // Any stale spinner or queued prompt is closed before this check, so an already
            // connected device ends with no dialog at all.
            if (MqttClientManager.getInstance().isConnected()) {
                return;
            }

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.message_connecting));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This runs for every dismissal, including the timeout path below. A dismissal
                    // after the connection came up leaves the subscription and state alone.
                    if (!MqttClientManager.getInstance().isConnected()) {
                        if (connectSubscription != null && !connectSubscription.isUnsubscribed()) {
                            connectSubscription.unsubscribe();
                        }
                        if (presenterRef != null && presenterRef.get() != null) {
                            presenterRef.get().getStatusSubject().onNext(RobotState.OFFLINE);
                        }
                    }
                }
            });
            progressDialog.show();

            // ConnectHelper is reset before connectDevice so each attempt starts from a clean
            // helper state.
            ConnectHelper.reset();
            connectDevice();
            connectSubscription = e.b(30, TimeUnit.SECONDS)
                    .a(c.m.b.a.b())
                    .a(new c.k<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            // The spinner was dismissed just above, so its dismiss listener has
                            // already run: when still not connected it has unsubscribed this
                            // subscription and pushed OFFLINE to the presenter. This check then
                            // only decides whether to queue the reconnect prompt, and skips it
                            // once the activity is finishing or destroyed so no dialog is shown on
                            // a dead window.
                            if (!MqttClientManager.getInstance().isConnected() && !isDestroyed() && !isFinishing()) {
                                DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(DeviceActivity.this, "tag2131755242");
                                holder.getBuilder().setCancelable(false).setMessage(R.string.disconnect_device_tip).
                                        setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                deviceState = RobotState.OFFLINE;
                                            }
                                        }).setNegativeButton(R.string.button_reconnect, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reconnect restarts the whole sequence: old dialogs
                                        // dismissed, ConnectHelper reset, connect again and a new
                                        // 30-second subscription created.
                                        showConnectingDialog();
                                    }
                                });
                                DialogQueue.enqueueDialog(DeviceActivity.this, holder);
                            }

                        }

                    });

            // Added to subscriptions2 so it is released together with the other subscriptions of
            // this activity.
            subscriptions2.a(connectSubscription);
        }
    }

    private void resetMapMode() {
        // regionMode and the map's adding type are both set to 1 and must agree.
        this.regionMode = 1;
        mapView.startSweepRegionAddingType(1);
        mapView.startSweepRegionAdding();
    }

    private void startPresetMapProgress() {
        // Any earlier run is cancelled first so two runs never advance mCurrentTab together.
        // mCurrentTab is not reset here; the caller sets the start value.
        if (mDeviceSubscription != null && !mDeviceSubscription.isUnsubscribed()) {
            mDeviceSubscription.unsubscribe();
        }
        mDeviceSubscription = e.a(90, TimeUnit.MILLISECONDS, c.s.a.b())
                .b(c.s.a.d())
                .a(c.m.b.a.b())
                .e(new m<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // Progress is mCurrentTab * 3, so the count of 33 shows 99%; it never
                        // reaches 100% on its own.
                        return mCurrentTab < 33;
                    }
                })
                .a(new c.o.b<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mCurrentTab++;
                        helpDialog.getProgressBar().setProgress(mCurrentTab * 3);
                        helpDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(" + mCurrentTab * 3 + "%)");
                    }
                }, new c.o.b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.log(CLASS_NAME, "failed");
                        // Same cleanup as dismissPresetProgress: the dialog is dismissed and its
                        // container removed from mContentFrame.
                        helpDialog.dismiss();
                        mContentFrame.removeView(dialogContainer);
                    }
                }, new c.o.a() {
                    @Override
                    public void call() {
                        Logger.log(CLASS_NAME, "success");
                    }
                });
        subscriptions2.a(mDeviceSubscription);
    }

    private void startTrackPolling() {
        // The previous container is unsubscribed and replaced so repeated calls never leave two
        // sets of these subscriptions running.
        if (dialogSubscriptions != null && !dialogSubscriptions.isUnsubscribed()) {
            dialogSubscriptions.unsubscribe();
        }
        dialogSubscriptions = new c.u.b();

        c.l requestSubscription = debounceTimer
                .b()
                .a(c.m.b.a.b())
                .a(new c.k<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.log(CLASS_NAME, "failed");
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Only redraws the map animation; the device request is sent by the second
                        // subscription below.
                        mapView.updateMapAnimation();
                    }

                });
        dialogSubscriptions.a(requestSubscription);

        c.l primarySubscription = mSlowTicker
                .b()
                .a(c.m.b.a.b())
                .a(new c.k<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    // The error path performs the same single send as onNext so the last chosen
                    // track index still reaches the device.
                    @Override
                    public void onError(Throwable throwable) {
                        // Sends only when not charging or full, or when deviceHelper reports no
                        // rapid switch; deviceHelper must also not be suppressed. Every send
                        // restarts the helper's timer.
                        if ((deviceState != RobotState.CHARGING && deviceState != RobotState.BATTERY_FULL) ||
                                !deviceHelper.isRapidSwitch()) {
                            if (!deviceHelper.isSuppressed()) {
                                if (presenterRef != null && presenterRef.get() != null) {
                                    presenterRef.get().setSuctionLevel(mapView.getTrackIndex());
                                    deviceHelper.restartTimer();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if ((deviceState != RobotState.CHARGING && deviceState != RobotState.BATTERY_FULL) ||
                                !deviceHelper.isRapidSwitch()) {
                            if (!deviceHelper.isSuppressed()) {
                                if (presenterRef != null && presenterRef.get() != null) {
                                    presenterRef.get().setSuctionLevel(mapView.getTrackIndex());
                                    deviceHelper.restartTimer();
                                }
                            }
                        }
                    }
                });
        dialogSubscriptions.a(primarySubscription);
    }
}
