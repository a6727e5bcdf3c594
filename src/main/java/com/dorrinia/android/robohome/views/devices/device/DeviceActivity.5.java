package com.dorrinia.android.robohome.views.devices.device;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import app.subscriptions.CompositeSubscription;
import vendor.cleaning.api.model.mop.MopSetting;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.PointBuffer;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AreaUnits;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.ConnectionManager;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.MapSettings;
import com.dorrinia.android.robohome.util.NavigationBarHelper;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.robohome.widgets.dialog.ConfirmDialog;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.NavigationBarRelativeLayout;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * This is the device screen. It shows the live map, battery, area and time for one device, and it
 * hosts the mode, region, wall and track panels whose listeners it implements.
 */
public class DeviceActivity extends BaseActivity implements View.OnTouchListener,
        DevicePresenter.Listener, TouchGestureDetector.Listener, VacuumLayoutView.Listener, SpotLayoutView.Listener,
        VirtualWallLayoutView.Listener, SdpMiniLayoutView.Listener, DeviceMoreView.Listener, SweepModeView.Listener,
        SweepRegionLayoutView.Listener, SweepRegionView.Listener, SweepTrackLayoutView.Listener, LoadPresetMapDialog.Listener,
        SweepDirectionModeView.Listener, ImageSelectionDialog.Listener, SmartPartitionLayoutView.Listener, MopModeView.Listener {
    public static final String CLASS_NAME = DeviceActivity.class.getName();
    public static int layoutKey = -1;
    /**
     * This holds -1 until a status bar height is read in onCreate. It is shared by all instances.
     */
    public static int statusBarHeight = -1;
    private static long lastClickTime = 0L;
    private DeviceActivity activity;
    private ConnectionManager connectionManager;
    private Subscription stateSubscription;
    private Vector<Line> virtualWallLines;
    private List<SweepRegionParamMoshi> sweepRegions;
    private DeviceMoshi device;
    private WeakReference<DevicePresenter> presenterRef;
    private MapDataCache mapCache;
    private MapDataCache secondaryMapCache;
    private ProgressDialog progressDialog;
    private Subscription mapSubscription;
    @BindView(com.dorrinia.android.robohome.R.id.clean_battery)
    TextView clean_battery;
    private DeviceMoreView deviceMoreView;
    @BindView(com.dorrinia.android.robohome.R.id.devicePresetMap)
    ImageView devicePresetMap;
    @BindView(com.dorrinia.android.robohome.R.id.deviceSweepDirectionModeIv)
    ImageView deviceSweepDirectionModeIv;
    @BindView(com.dorrinia.android.robohome.R.id.device_share)
    ImageView device_share;
    @BindView(com.dorrinia.android.robohome.R.id.device_sweep_mode_iv)
    ImageView device_sweep_mode_iv;
    private SweepModeView sweepModeView;
    private MopModeView mopModeView;
    private SweepDirectionModeView sweepDirectionModeView;
    private String cachedDeviceId;
    private DialogQueue.Entry pendingDialog;
    @BindView(com.dorrinia.android.robohome.R.id.layoutMap)
    RelativeLayout layoutMap;
    @BindView(com.dorrinia.android.robohome.R.id.mCenterRoot)
    NavigationBarRelativeLayout mCenterRoot;
    @Keep
    private RPMapView mapView;
    @BindView(com.dorrinia.android.robohome.R.id.map_bottom_linear)
    LinearLayout map_bottom_linear;
    @BindView(com.dorrinia.android.robohome.R.id.map_clean_area)
    TextView map_clean_area;
    @BindView(com.dorrinia.android.robohome.R.id.map_clean_time)
    TextView map_clean_time;
    @BindView(com.dorrinia.android.robohome.R.id.map_clean_virtualwall)
    LinearLayout map_clean_virtualwall;
    @BindView(com.dorrinia.android.robohome.R.id.mopModeIv)
    ImageView mopModeIv;
    @BindView(com.dorrinia.android.robohome.R.id.mopModeRoot)
    LinearLayout mopModeRoot;
    private MopSetting mopSetting;
    @BindView(com.dorrinia.android.robohome.R.id.sdpmini_battery_tv)
    TextView sdpmini_battery_tv;
    @BindView(com.dorrinia.android.robohome.R.id.sweepmachine_relative)
    RelativeLayout sweepmachine_relative;
    @BindView(com.dorrinia.android.robohome.R.id.textAreaUnit)
    TextView textAreaUnit;
    private Subscription refreshSubscription;
    private FunctionStatusView functionStatusView;
    private TouchGestureDetector gestureDetector;
    private Subscription mopModeSubscription;
    private Subscription sweepModeSubscription;
    private CompositeSubscription subscriptions = null;
    private float mapScale = 4.0F;
    private Point lastTouchPoint = new Point(0, 0);
    private boolean isEditing = false;
    private boolean isDirectionChosen = false;
    private boolean sweepModeWaiting = false;
    private View vacuumLayout = null;
    private View sdpMiniLayout = null;
    private View virtualWallLayout = null;
    private View smartPartitionLayout = null;
    private String deviceType;
    private RobotState deviceState;
    private CompositeSubscription deviceSubscriptions;
    private boolean hasSweepStartedBefore;
    private boolean visibleVirtualWall;
    private boolean isMopping;
    private boolean isDirectionReady;
    public List<String> regionNames;
    ConfirmDialog confirmDialog;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.dorrinia.android.robohome.R.layout.activity_device);
        ButterKnife.bind(this);
        activity = this;
        // The identifier is 0 when the platform has no status_bar_height dimension. In that case
        // statusBarHeight stays -1.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
        if (getIntent() != null) {
            // The device type is written to preferences under "type" and kept in deviceType in one
            // step.
            PreferenceHelper.putString(this, "type", deviceType = getIntent().getStringExtra("device_type"));
            cachedDeviceId = getIntent().getStringExtra("device_id");
            // The presenter is held weakly. DeviceContainerManager owns the container, and this
            // activity only borrows it.
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainer(cachedDeviceId));
        }
        WeakReference<DevicePresenter> reference = presenterRef;
        // This block runs only when a live presenter exists. It takes the device, the model used
        // by FeatureFlags, and the last known state, and registers this activity as a listener.
        if (reference != null && reference.get() != null) {
            device = presenterRef.get().getDevice();
            FeatureFlags.getInstance().setModel(device.modelId);
            presenterRef.get().addListener(this);
            deviceState = presenterRef.get().getStateSubject().getValue();
        }
        // presenterRef.get() is called here without a null check. This requires the intent to
        // carry a device_id that DeviceContainerManager already holds a container for. The same
        // rule applies at 214 and 393.
        presenterRef.get().setSessionId(UUID.randomUUID().toString().toLowerCase());
        if (!BrandConfig.getInstance().isShareEnabled()) {
            // 8 is View.GONE and 0 is View.VISIBLE throughout this class.
            device_share.setVisibility(8);
        }
        AccountSession.getInstance().refreshDevices();
        AccountSession.getInstance().refreshSharedDevices();
        initVacuumLayout();
        initSdpMiniLayout();
        initVirtualWallLayout();
        initSweepRegionLayout();
        initSpotLayout();
        initSweepTrackView();
        smartPartitionLayout = new SmartPartitionLayoutView(this, this);
        AreaUnits.Unit unit = AreaUnits.getUnit();
        if (unit == AreaUnits.Unit.SquareFeet) {
            textAreaUnit.setText(getResources().getString(com.dorrinia.android.robohome.R.string.unit_area_feet));
        } else if (unit == AreaUnits.Unit.SquareMeter) {
            textAreaUnit.setText(getResources().getString(com.dorrinia.android.robohome.R.string.square_meter_unit));
        }
        if (!FeatureFlags.getInstance().isMopSupported(device.modelId)) {
            mopModeRoot.setVisibility(8);
        }
        // deviceType comes from the "device_type" extra and must be non-null here. "VACUUM" gets
        // the sweep, mop and direction controls; every other type gets the SDP mini controls and
        // the virtual wall entry.
        if (deviceType.equals("VACUUM")) {
            (deviceMoreView = new DeviceMoreView(this)).setMoreInteractionInterface(this);
            (sweepModeView = new SweepModeView(this, device)).setSweepModeViewInterface(this);
            (mopModeView = new MopModeView(this, device)).setMopModeViewInterface(this);
            (sweepDirectionModeView = new SweepDirectionModeView(this, device)).setSweepDirectionModeViewInterface(this);
            updateSweepModeIcon();
            updateSweepDirectionIcon();
            updateMopModeIcon();
            map_clean_virtualwall.setVisibility(8);
            device_sweep_mode_iv.setVisibility(0);
            mopModeIv.setVisibility(0);
            deviceSweepDirectionModeIv.setVisibility(0);
            setupVacuumViews();
        } else {
            setupSdpMiniViews();
            devicePresetMap.setVisibility(8);
            map_clean_virtualwall.setVisibility(0);
            device_sweep_mode_iv.setVisibility(8);
            mopModeIv.setVisibility(8);
            deviceSweepDirectionModeIv.setVisibility(8);
        }
        presenterRef.get().getBattery();
        // The preset scale of 4.0 is replaced by the stored map scale before the map is drawn.
        mapScale = MapSettings.getInstance().getMapScale();
        WeakReference<DevicePresenter> reference1 = presenterRef;
        if (reference1 != null && reference1.get() != null) {
            functionStatusView = new FunctionStatusView(this);
            // -2 is WRAP_CONTENT. Rule 3 is RelativeLayout.BELOW, which puts the status view under
            // the machine header.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(3, com.dorrinia.android.robohome.R.id.sweepmachine_relative);
            // This is 8 dp converted to pixels. At a density of 2.0, that is 16 px.
            params.topMargin = (int) TypedValue.applyDimension(1, 8.0F, getResources().getDisplayMetrics());
            layoutMap.addView(functionStatusView, params);
            // Tapping the status view lists the functions that are currently on, one per line
            functionStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DeviceActivity.this.functionStatusView != null) {
                        StringBuilder builder = new StringBuilder();
                        // appended is used as a flag: 1 once any line has been written, so the
                        // next line starts with a newline.
                        int appended = 0;
                        boolean mopEnabled = DeviceActivity.this.functionStatusView.isMopEnabled();
                        // appendedAfterKidMode decides whether smart pressurization gets a leading
                        // newline. It starts at 1 because a kid-mode line always comes before it.
                        // When kid mode is off, it takes the value of appended instead. So with
                        // only mop and smart pressurization on, the text is "mop\nsmart
                        // pressurization", and with smart pressurization alone it has no leading
                        // newline.
                        int appendedAfterKidMode = 1;
                        if (mopEnabled) {
                            builder.append(DeviceActivity.this.getString(com.dorrinia.android.robohome.R.string.activity_device_function_status_mop));
                            appended = 1;
                        }
                        if (DeviceActivity.this.functionStatusView.isDndEnabled()) {
                            if (DeviceActivity.this.functionStatusView.isDndActive()) {
                                if (appended != 0) {
                                    builder.append("\n");
                                }
                                builder.append(DeviceActivity.this.getString(com.dorrinia.android.robohome.R.string.activity_device_function_status_dnd_started));
                            } else {
                                if (appended != 0) {
                                    builder.append("\n");
                                }
                                builder.append(DeviceActivity.this.getString(com.dorrinia.android.robohome.R.string.activity_device_function_status_dnd_deactive));
                            }
                            appended = 1;
                        }
                        if (DeviceActivity.this.functionStatusView.isKidModeEnabled()) {
                            if (appended != 0) {
                                builder.append("\n");
                            }
                            builder.append(DeviceActivity.this.getString(com.dorrinia.android.robohome.R.string.activity_device_function_status_kid_mode));
                        } else {
                            appendedAfterKidMode = appended;
                        }
                        if (DeviceActivity.this.functionStatusView.isSmartPressurizationEnabled()) {
                            if (appendedAfterKidMode != 0) {
                                builder.append("\n");
                            }
                            builder.append(DeviceActivity.this.getString(com.dorrinia.android.robohome.R.string.activity_device_function_status_smart_pressurization));
                        }
                        new AlertDialog.Builder(DeviceActivity.this).setMessage(builder.toString())
                                .setPositiveButton(com.dorrinia.android.robohome.R.string.button_ok,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).show();
                    }
                }
            });
            functionStatusView.setDeviceContainer(presenterRef.get());
        }
        (mapView = (RPMapView) findViewById(com.dorrinia.android.robohome.R.id.rpmapview)).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so this block runs only once, after the first
                // layout. By then the map view has a size, which the map loading and pixel
                // conversions below depend on.
                DeviceActivity.this.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (DeviceActivity.this.presenterRef != null && DeviceActivity.this.presenterRef.get() != null) {
                    DeviceActivity.this.mapCache = DeviceActivity.this.presenterRef.get().getMapDataCache();
                    DeviceActivity.this.secondaryMapCache = DeviceActivity.this.presenterRef.get().getSecondaryMapDataCache();
                    // The middle cache is always a fresh, empty MapDataCache. Only the primary and
                    // secondary caches come from the presenter.
                    DeviceActivity.this.loadMapData(new WeakReference<MapDataCache>(DeviceActivity.this.mapCache),
                            new WeakReference<MapDataCache>(new MapDataCache()),
                            new WeakReference<MapDataCache>(DeviceActivity.this.secondaryMapCache));
                    DeviceActivity.this.map_clean_area.setText(String.valueOf((int) DeviceActivity.this.presenterRef.get()
                            .getCleanArea()));
                    double cleanTime = DeviceActivity.this.presenterRef.get().getCleanTime();
                    // clean time is kept in milliseconds and shown in minutes
                    DeviceActivity.this.map_clean_time.setText(String.valueOf(Math.round(cleanTime / 60000.0)));
                    // A battery reading of 0 shows as "-" on the vacuum label. The SDP mini label
                    // below shows the raw value, including 0.
                    if (DeviceActivity.this.presenterRef.get().getBattery() == 0) {
                        DeviceActivity.this.clean_battery.setText("-");
                    } else {
                        DeviceActivity.this.clean_battery.setText(String.valueOf(DeviceActivity.this.presenterRef.get()
                                .getBattery()));
                    }
                    DeviceActivity.this.sdpmini_battery_tv.setText(String.valueOf(DeviceActivity.this.presenterRef.get()
                            .getBattery()));
                    // The check is on the presenter's cache, but mapCache is used. Both come from
                    // the same getter a few lines above.
                    if (DeviceActivity.this.presenterRef.get().getMapDataCache() != null) {
                        DeviceActivity.this.mapView.updateMapArea(DeviceActivity.this.mapCache.getCachedArea(), false);
                    }
                    if (DeviceActivity.this.presenterRef.get().getPose() != null) {
                        // The pose is in map coordinates. mapCache converts it to pixels for the
                        // robot marker, and coordinateToPixelf converts it again for the track
                        // head.
                        Point point = DeviceActivity.this.mapCache.coordinateToPixel(DeviceActivity.this.presenterRef.get()
                                .getPose().getX(),
                                DeviceActivity.this.presenterRef.get().getPose().getY());
                        DeviceActivity.this.mapView.setRobotPosition(new PointF(point.x, point.y), false);
                        RPMapView view = DeviceActivity.this.mapView;
                        // Yaw is negated and then offset by π/2 radians. A yaw of 0 gives a
                        // rotation of about 1.571, and a yaw of π/2 gives 0.
                        double yaw = -DeviceActivity.this.presenterRef.get().getPose().getYaw();
                        // turn the robot's yaw into the indicator's rotation, offset by a quarter turn
                        view.setRobotIndicatorRotatingAnimation((float) (yaw + 1.5707963267948966));
                        DeviceActivity.this.mapView.setTrackCurrentPosition(DeviceActivity.this.mapCache.coordinateToPixelf(DeviceActivity.this.presenterRef.get()
                                .getPose().getX(),
                                DeviceActivity.this.presenterRef.get().getPose().getY()));
                    }
                    // Null or empty lists are skipped, so the map view keeps whatever walls,
                    // regions or segments it already has. The same applies at 320, 329 and 334.
                    if (DeviceActivity.this.presenterRef.get().getVirtualWalls() != null
                            && DeviceActivity.this.presenterRef.get().getVirtualWalls().size() != 0) {
                        DeviceActivity.this.mapView.setVirtualWalls(DeviceActivity.this.presenterRef.get()
                                .getVirtualWalls());
                    }
                    if (DeviceActivity.this.presenterRef.get().getForbiddenRegions() != null
                            && DeviceActivity.this.presenterRef.get().getForbiddenRegions().size() != 0) {
                        DeviceActivity.this.mapView.setForbiddenRegions(DeviceActivity.this.presenterRef.get()
                                .getForbiddenRegions());
                    }
                    if (DeviceActivity.this.presenterRef.get().getDockPosition() != null) {
                        DeviceActivity.this.mapView.setDockPosition(DeviceActivity.this.presenterRef.get()
                                .getDockPosition());
                    }
                    if (DeviceActivity.this.presenterRef.get().getSweepRegions() != null
                            && DeviceActivity.this.presenterRef.get().getSweepRegions().size() != 0) {
                        DeviceActivity.this.mapView.setSweepRegions(DeviceActivity.this.presenterRef.get()
                                .getSweepRegions());
                    }
                    if (DeviceActivity.this.presenterRef.get().getRoomSegmentation() != null) {
                        DeviceActivity.this.mapView.setRoomSegmentation(DeviceActivity.this.presenterRef.get()
                                .getRoomSegmentation());
                    }
                    // getSweepTrack() must be non-null here. Only points from index 0 up to the
                    // current index are drawn.
                    if (DeviceActivity.this.presenterRef.get().getSweepTrack().getPoints().size() != 0) {
                        PointBuffer track = DeviceActivity.this.presenterRef.get().getSweepTrack();
                        DeviceActivity.this.mapView.setTrackPoints(track.getPoints(), 0, track.getCurrentIndex());
                    }
                    // Any earlier state subscription is dropped before subscribing again. That way
                    // only one observer drives updateStateUi.
                    if (DeviceActivity.this.stateSubscription != null && !DeviceActivity.this.stateSubscription.isUnsubscribed()) {
                        DeviceActivity.this.stateSubscription.unsubscribe();
                    }
                    // States are delivered on the main thread because every handler below touches
                    // views and dialogs.
                    DeviceActivity.this.stateSubscription = DeviceActivity.this.presenterRef.get().getStateSubject()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<RobotState>() {
                        @Override
                        public void call(RobotState state) {
                            DeviceActivity.this.deviceState = state;
                            // Any state other than OFFLINE dismisses both the progress dialog and
                            // the queued dialog, and clears their references. While the robot is
                            // OFFLINE, those dialogs stay up.
                            if (DeviceActivity.this.deviceState != RobotState.OFFLINE) {
                                if (DeviceActivity.this.progressDialog != null && DeviceActivity.this.progressDialog.isShowing()) {
                                    DeviceActivity.this.progressDialog.dismiss();
                                    DeviceActivity.this.progressDialog = null;
                                }
                                if (DeviceActivity.this.pendingDialog != null && DeviceActivity.this.pendingDialog.isShowing()) {
                                    DeviceActivity.this.pendingDialog.dismiss();
                                    DeviceActivity.this.pendingDialog = null;
                                }
                            }
                            DeviceActivity.this.updateStateUi(state);
                            if (DeviceActivity.this.mapView != null) {
                                DeviceActivity.this.mapView.setRobotCharging(state
                                        == RobotState.CHARGING);
                            }
                        }
                    });
                    DeviceActivity.this.deviceSubscriptions.add(DeviceActivity.this.stateSubscription);
                    // Map updates start only after the state subscription is in place, so the
                    // first state change after the map begins updating is not missed.
                    DeviceActivity.this.presenterRef.get().startMapUpdates();
                }
            }
        });
        // Only one bottom panel is attached, chosen by the same device type as above.
        if (deviceType.equals("VACUUM")) {
            map_bottom_linear.addView(vacuumLayout);
        } else {
            map_bottom_linear.addView(sdpMiniLayout);
        }
        mapView.setOnTouchListener(this);
        gestureDetector = new TouchGestureDetector(this);
        mCenterRoot.setOnLayoutKeyChange(new NavigationBarRelativeLayout.OnLayoutKeyChangeListener() {
            @Override
            public void onLayoutKeyChange(int newKey) {
                // layoutKey is static, so it outlives this activity instance. -1 means no key has
                // been seen yet. Only a change from a known key resets NavigationBarHelper; the
                // first key is just stored.
                int currentKey = DeviceActivity.layoutKey;
                if (currentKey == -1) {
                    DeviceActivity.layoutKey = newKey;
                } else if (currentKey != newKey) {
                    NavigationBarHelper.getInstance().reset();
                    DeviceActivity.layoutKey = newKey;
                }
            }
        });
        refreshDeviceState();
        mopSetting = presenterRef.get().getMopSetting();
        observeSweepMopMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CompositeSubscription allSubscriptions = this.subscriptions;
        // Subscriptions are released only if they exist and are still live. This stops callbacks
        // into views after the activity is gone.
        if (allSubscriptions != null && !allSubscriptions.isUnsubscribed()) {
            this.subscriptions.unsubscribe();
        }
        CompositeSubscription stateSubscriptions = this.deviceSubscriptions;
        if (stateSubscriptions != null && !stateSubscriptions.isUnsubscribed()) {
            this.deviceSubscriptions.unsubscribe();
        }
        ProgressDialog dialog = this.progressDialog;
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        ConnectionManager manager = connectionManager;
        if (manager != null) {
            manager.release();
        }
        // mapView is assumed bound by now, since onCreate always assigns it.
        mapView.clearMap();
    }

    @OnClick
    public void onMopModeClicked() {
        RobotState state = deviceState;
        // A null state is treated as online. Only an explicit OFFLINE blocks the mop panel. The
        // checks run in order: offline, model support, mop box present, firmware.
        if (state != null && state == RobotState.OFFLINE) {
            showErrorDialog(com.dorrinia.android.robohome.R.string.offline_inoperable);
            return;
        }
        if (!FeatureFlags.getInstance().isMopSupported(device.modelId)) {
            showErrorDialog(com.dorrinia.android.robohome.R.string.warnning_not_support_mop_region_ban);
            return;
        }
        if (!presenterRef.get().getMopBoxSubject().getValue()) {
            showErrorDialog(com.dorrinia.android.robohome.R.string.warning_mop_box_off);
            return;
        }
        // the firmware is older than the version this feature needs
        if (FirmwareVersions.compare(VersionConfigManager.getInstance().getMopFirmwareVersion(), presenterRef.get().getFirmwareVersion()) == -1) {
            DeviceMoshi moshi = device;
            if (moshi != null) {
                String ownerId = moshi.ownerId;
                if (ownerId != null && ownerId.length() != 0
                        && device.ownerId.equals(AccountSession.getInstance().getUserId())) {
                    new AlertDialog.Builder(this)
                            .setMessage(getResources()
                            .getString(com.dorrinia.android.robohome.R.string.msg_paint_track_use_limit))
                            .setNegativeButton(getResources()
                            .getString(com.dorrinia.android.robohome.R.string.menu_title_cancel),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getResources().getString(com.dorrinia.android.robohome.R.string.update_text),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(DeviceActivity.this, CheckUpdateActivity.class);
                            intent.putExtra("device_id", DeviceActivity.this.device.deviceId);
                            DeviceActivity.this.startActivity(intent);
                        }
                    }).create().show();
                    return;
                }
            }
            showErrorDialog(com.dorrinia.android.robohome.R.string.msg_not_owner_update_firmware);
            return;
        }
        hideMorePopView();
        removeMopModeView();
        // The mop icon is taken out of mopModeRoot, and the mode panel takes its place in the same
        // container.
        mopModeRoot.removeView(mopModeIv);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        // 17 is Gravity.CENTER.
        params.gravity = 17;
        mopModeView.setLayoutParams(params);
        // measure(0, 0) measures with both specs UNSPECIFIED. This gives the panel a size before
        // the scale-in animation starts.
        mopModeView.measure(0, 0);
        mopModeView.setMopSetting(mopSetting);
        mopModeRoot.addView(mopModeView);
        animateScaleIn(mopModeView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so later getIntent calls see its extras.
        // onCreate does not run again, so the device that was already loaded stays in place.
        setIntent(intent);
    }
}
