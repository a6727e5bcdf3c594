/*
 * Runs the screen for one robot. It takes the device id and type from the launching intent, looks
 * up that device's DevicePresenter, and draws on RPMapView whatever the presenter pushes back:
 * map, pose, track, walls, regions, dock and state. Taps in the bottom rows and the mode pop-ups
 * are checked against deviceState, exitPending, trial rights and firmware versions before they
 * become presenter commands. Most commands start an Rx timer, and the matching answer callback
 * must clear a flag or cancel that timer before it fires, or an error dialog is shown. One-off
 * timers and requests go into subscriptions2, released in onDestroy, while the animation and track
 * tickers live in dialogSubscriptions and follow onStart, onStop and the connection state.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.app.ProgressDialog;
import android.app.AlertDialog;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.mqtt.model.MopMode;
import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;
import app.mqtt.MqttClientManager;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.app.Image2PathMoshi;
import com.dorrinia.android.cloudservice.moshi.firm.FirmwareMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.Supply;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceStatusMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepParamMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepTrackParamMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareInfoReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareProcessReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeParamMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceUpgradeProcessMoshi;
import com.dorrinia.android.mqttservice.messages.WaterBoxMoshi;
import com.dorrinia.android.mqttservice.moshi.SmartVacuumPowerUpMoshi;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.PointBuffer;
import com.dorrinia.android.robohome.devicestate.RebootController.RunMode;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.ConnectionManager;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.DisplayUtils;
import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.GeometryUtil;
import com.dorrinia.android.robohome.util.ImageSourcePicker;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.robohome.util.MapBitmapRenderer;
import com.dorrinia.android.robohome.util.NavigationBarHelper;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.MapAreaTouchListener;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.robohome.views.devices.set.SetActivity;
import com.dorrinia.android.robohome.views.devices.set.ShareActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.dialog.ProgressDialog2;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.NavigationBarRelativeLayout;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.cache.BitmapCache;
import com.dorrinia.android.robohome.cache.PreviewBitmapCache;
import com.dorrinia.android.robohome.event.EmptyEventMarker;
import com.dorrinia.android.robohome.event.LocationChangedEvent;
import com.dorrinia.android.robohome.event.LocationEvent;
import com.dorrinia.android.robohome.event.SystemNotificationEvent;
import com.dorrinia.android.robohome.manager.ConnectHelper;
import com.dorrinia.android.robohome.manager.ContextHelper;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import app.subscriptions.CompositeSubscription;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import app.mqtt.model.SystemEventKey;

/**
 * The class implements every callback that the bottom rows, mode pop-ups, preset dialog, image
 * picker, gesture detector and presenter call back into. deviceType "VACUUM" selects the vacuum
 * rows and pop-ups, and any other value selects the SdpMini row. Some callbacks cast currentLayout
 * to VacuumLayoutView without checking the type; that works because onCreate builds the vacuum
 * layout for every device type.
 */
public class DeviceActivity extends BaseActivity implements View.OnTouchListener,
        DevicePresenter.DeviceView, TouchGestureDetector.GestureListener,VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback,
        VirtualWallLayoutView.VirtualInteractionListener,SdpMiniLayoutView.SdpMiniInteractionInterface,
        DeviceMoreView.MoreInteractionListener,SweepModeView.SweepModeInteraction,SweepRegionLayoutView.SweepRegionInteraction,
        SweepRegionView.SweepRegionViewListener,SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener,
        SweepDirectionModeView.SweepDirectionCallback,
        ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback,MopModeView.MopModeViewInterface{

    /**
     * Passed as the first argument of the Timber calls in this class, with "success" or "failed"
     * as the second.
     */
    public static final String CLASS_NAME = DeviceActivity.class.getName();

    /**
     * Lower bound for zoomScale in onScale: 1.0 on OEM brand builds, 0.4 otherwise. On a non-OEM
     * build, a pinch that takes 0.5 to 0.25 is raised back to 0.4.
     */
    private static final float DEFAULT_ALPHA = BrandConfig.getInstance().isOemBrand() ? 1.0f : 0.4f;
    public static int pendingMode = -1;

    /**
     * Static count of reasons to highlight the settings icon. refreshDeviceState resets it to 0,
     * checkSupplyRemaining adds one for each worn supply, and onFirmwareInfo adds one when the
     * robot reports a different firmware version. updateSettingsIcon turns the icon red while the
     * count is above zero. Because the field is static, every instance of this screen shares it.
     */
    private static long firmwarePromptCount = 0;

    /**
     * True from the moment onSave(int) sends region changes until onSweepRegions handles the
     * answer. It decides whether that answer is treated as a save result, which may start region
     * cleaning, or as a plain refresh.
     */
    private boolean isLoading = false;

    private DeviceMoshi device;
    private ProgressDialog progressDialog;
    /**
     * Weak link to the presenter looked up by device id. Most callers check both the reference and
     * get() for null, because the presenter can vanish from the container, and connectDevice then
     * looks it up again.
     */
    private WeakReference<DevicePresenter> presenterRef;
    /**
     * Holds the two tickers made by startTrackPolling. onStop and a lost connection unsubscribe
     * it, onDestroy releases it, and the next startTrackPolling replaces it with a new composite.
     */
    private CompositeSubscription dialogSubscriptions = null;
    /**
     * Makes initMap run its setup once per instance. firstMapLoad is true on the first call, and
     * it is passed to mapView.initMap and then cleared.
     */
    private boolean mIsMapLoaded = false;
    private boolean firstMapLoad = true;
    @Keep
    private RPMapView mapView;

    private Vector<Line> mapLines;
    private Vector<Line> doorLines;
    private Pose mRobotPose;
    private List<List<PointF>> drawingPoints;
    private List<SweepRegionParamMoshi> sweepRegions;
    /**
     * Limits the 2-second track-page requests. onTrackPage reports each page to it through
     * recordModeChange. The ticker asks isRapidSwitch and isSuppressed before each request and
     * calls restartTimer after sending one.
     */
    private ModeChangeGuard deviceHelper = new ModeChangeGuard();

    /**
     * Cache that converts map coordinates into view pixels. It comes from the presenter after the
     * first layout, and onMap and onMapUpdate refresh it. onPose, onTrackPage and isMapAreaEmpty
     * read it.
     */
    private MapDataCache mapDataCache;
    /**
     * The presenter's dyeing-map cache. The "require" answer in onDyeingMap updates it, and
     * initMap hands it to the map view for the smart partition layer.
     */
    private MapDataCache mPendingMapDataCache;
    @BindView(R.id.sweep_mode_root)LinearLayout sweep_mode_root;
    private SweepModeView sweepModeView;
    private MopModeView mopModeView;
    @BindView(R.id.device_back)ImageView device_back;
    @BindView(R.id.device_share)ImageView device_share;
    @BindView(R.id.device_set)ImageView device_set;
    @BindView(R.id.clean_battery)TextView clean_battery;
    @BindView(R.id.device_sweep_mode_iv)ImageView device_sweep_mode_iv;

    @BindView(R.id.device_robotname)TextView device_robotname;
    @BindView(R.id.image_load_control_linear)LinearLayout image_load_control_linear;
    @BindView(R.id.image_load_add_image)ImageView image_load_add_image;
    @BindView(R.id.image_load_add_path)ImageView image_load_add_path;
    @BindView(R.id.map_clean_status_iv)ImageView map_clean_status_iv;
    @BindView(R.id.map_clean_status_tv)TextView map_clean_status_tv;
    @BindView(R.id.map_clean_time)TextView map_clean_time;
    @BindView(R.id.textAreaUnit)TextView textAreaUnit;
    @BindView(R.id.map_clean_area)TextView map_clean_area;
    @BindView(R.id.layoutMap)RelativeLayout layoutMap;
    @BindView(R.id.mop_mode_iv)
    ImageView mopModeIv;
    private DeviceMoreView moreView;
    @BindView(R.id.sweep_region_name)TextView sweep_region_name;
    @BindView(R.id.mCenterRoot)NavigationBarRelativeLayout mCenterRoot;
    @BindView(R.id.device_sweep_direction_mode_iv)
    ImageView deviceSweepDirectionModeIv;

    @BindView(R.id.map_clean_virtualwall) LinearLayout map_clean_virtualwall;
    @BindView(R.id.virtualwall_control_linear) LinearLayout virtualwall_control_linear;
    @BindView(R.id.virtualwall_add) ImageView virtualwall_add;
    @BindView(R.id.virtualwall_delete) ImageView virtualwall_delete;

    /**
     * Keeps a reference to this instance for DialogHelper calls made inside anonymous subscribers.
     */
    private DeviceActivity activity;
    private Subscription mSavePartitionSubscription;
    /**
     * Set when onRecalculate sends a recalculation and cleared by the "calc" answer in
     * onDyeingMap. startRecalcTimeout reports a failure only if this flag is still set when the
     * 15-second timer fires.
     */
    private boolean mIsWaitingRecalc;
    private Subscription mDeviceSubscription;
    private Subscription mRecalcTimeoutSubscription;
    /**
     * The queued offline dialog. While it is non-null, the OFFLINE branch of onSweepModeChanged
     * queues no second one. The state observer dismisses it and sets it to null when any state
     * other than OFFLINE arrives.
     */
    private DialogQueue.DialogHolder pendingDialog;
    private String cachedDeviceId;
    /**
     * Controls the smart partition room polling. The "update_smart_doors" and "calc" answers set
     * it to true and start polling. The "require" answer sets it to false, and so does the twelfth
     * poll tick. Once it is false, the takeWhile in startSmartPartitionPolling ends the stream.
     */
    private boolean mIsTouchEnabled;

    public static int lastSelectedIndex = -1;

    private boolean isSetting = false;
    private boolean isEditing = false;
    private boolean drawingMode = false;

    private float mapAngle = 0.0f;
    private Point mapOrigin = new Point(0, 0);

    private boolean hasSmartDoorEdits = false;

    private View currentLayout = null;
    // Helper view instances to be used
    private View virtualWallView = null;
    private View mSdpMiniBottomView = null;
    private View sweepRegionView = null;
    private View sweepTrackView = null;
    private View smartPartitionView = null;

    /**
     * Cold 50 ms interval that drives mapView.updateMapAnimation. Each subscribe in
     * startTrackPolling starts a new count on the computation scheduler.
     */
    private final Observable<Long> debounceTimer = Observable.interval(50, TimeUnit.MILLISECONDS, Schedulers.computation());
    /**
     * Cold 2-second interval that asks the presenter for the next track page from
     * mapView.getTrackIndex().
     */
    private final Observable<Long> mSlowTicker = Observable.interval(2, TimeUnit.SECONDS, Schedulers.computation());

    private SweepMode sweepMode;
    private StatusCode sweepDirection;
    private MopMode mopMode;
    private TouchGestureDetector mMapLayer;
    private String deviceType = null;
    /**
     * Starts as IDLE, then takes the presenter's current status in onCreate and every later value
     * from the state subscription set up after the first layout. Nearly every click handler checks
     * it before acting.
     */
    private RobotState deviceState = RobotState.IDLE;
    private Subscription connectSubscription;
    private Subscription mMapSubscription;
    /**
     * Collects the one-off timers, cloud requests and the state subscription so that onDestroy can
     * release them together.
     */
    private CompositeSubscription subscriptions2 = new CompositeSubscription();
    /**
     * Stores the last onMapChoiceAnswer result. The 15-second timer in handleNoNetwork reports a
     * map-loading timeout only if this is still false, and then resets it.
     */
    private boolean mHasPendingCommand = false;

    /**
     * 0 while editing sweep regions and 1 for restricted regions. sweeprRegionAddOnclcik uses it
     * to pick the adding type passed to startSweepRegionAddingType.
     */
    private int regionMode = 0;

    @BindView(R.id.smartDoorEdit)ImageView smartDoorEdit;
    @BindView(R.id.smartDoorAdd)ImageView smartDoorAdd;
    @BindView(R.id.smartDoorLinear)LinearLayout smartDoorLinear;
    @BindView(R.id.more_pop_view)LinearLayout more_pop_view;

    @BindView(R.id.sdpmini_relativel)RelativeLayout sdpmini_relativel;
    @BindView(R.id.sdpmini_cleanmap_linear)LinearLayout sdpmini_cleanmap_linear;
    @BindView(R.id.sdpmini_map_clean_status_tv)TextView sdpmini_map_clean_status_tv;
    @BindView(R.id.sdpmini_battery_tv)TextView sdpmini_battery_tv;

    @BindView(R.id.map_bottom_linear)LinearLayout map_bottom_linear;
    private Subscription mStatusSubscription;
    @BindView(R.id.charge_linear)LinearLayout charge_linear;
    @BindView(R.id.device_presetmap)ImageView devicePresetMap;
    @BindView(R.id.sweepregion_control_linear)LinearLayout sweepregion_control_linear;
    @BindView(R.id.sweepregion_add)ImageView sweepregion_add;
    @BindView(R.id.sweepregion_delete)ImageView sweepregion_delete;
    @BindView(R.id.sweepregion_edit)ImageView sweepregion_edit;
    //用记录网络状态
    private boolean mIsConnected = false;
    /**
     * Set to false in onResume when MQTT is not connected, and back to true in
     * onConnectionResult(true). The OFFLINE branch of onSweepModeChanged queues its dialog only
     * while this is true.
     */
    private boolean connected = true;
    @BindView(R.id.sweepmachine_relative)RelativeLayout sweepmachine_relative;
    /**
     * Set by the suction handlers when a new mode is sent and cleared by updateSweepModeIcon.
     * onSuctionChanged reports a mismatch only while it is true.
     */
    private boolean mIsWaterSetting = false;
    /**
     * Stays false for 5 seconds after a suction change. The delayed requestSuction then sets it to
     * true. startSweepModeTimeout and onSuctionChanged report a failure only while it is true.
     */
    private boolean sweepModeWaiting = false;
    /**
     * Plays the same role for sweep direction that sweepModeWaiting plays for suction. It becomes
     * true 5 seconds after a direction choice, and onCleaningPattern or the 15-second timer resets
     * it.
     */
    private boolean isDirectionReady = false;
    private Subscription mWaterSetSubscription;
    private Subscription mSweepSubscription;
    private Subscription mSweepDirectionSubscription;
    private Subscription commandSubscription;
    @BindView(R.id.sweep_direction_mode_root)
    LinearLayout sweepDirectionModeRoot;
    @BindView(R.id.mop_modelayout)LinearLayout mopModeRoot;
    private SweepDirectionModeView sweepDirectionModeView;
    /**
     * 拍照相册图片选择
     */
    private ImageSourcePicker activityResultHelper;
    private boolean isRegionSaved = false;
    private boolean isWaterSetConfirmed = false;

    private LoadPresetMapDialog presetMapDialog;
    /**
     * True while a smart-door save waits for its "update_smart_doors" answer. The save timeout
     * shows a failure only if the flag is still set.
     */
    private boolean isSmartDoorSaved = false;
    private Subscription mRecalcSubscription;
    private Subscription mSmartPartitionPollSubscription;
    /**
     * Last tapped map point in view pixels, rounded by onTap. onSpotStart sends it as the spot or
     * move target.
     */
    private Point mLastTouchPoint = null;
    private ProgressDialog mProgressDialog;
    private Timer mTimer = null;

    /**
     * Set to true in the FIRMWARE_UPDATING and VOICE_UPDATING states and to false in every other
     * handled state except OFFLINE, which leaves it unchanged. While it is true, cleaning,
     * charging, spot and steering commands show the firmware-updating message instead.
     */
    private boolean exitPending = false;

    /**
     * The three favourite-map collections are rebuilt together by loadFavoriteMaps. Slot by slot,
     * mFavoriteMapIds and mFavoriteMapNameList share an index, so the position picked in the
     * preset dialog indexes straight into mFavoriteMapIds.
     */
    public List<String> mFavoriteMapIds = new ArrayList<String>();
    public HashMap<String, String> mFavoriteMapNames = new HashMap<String, String>();
    public List<String> mFavoriteMapNameList = new ArrayList<>();

    /**
     * Step counter for the preset-map progress bar. It is reset to 0 and raised to at most 33, and
     * each step shows 3 percent.
     */
    int mCurrentTab = 0;
    /**
     * Progress dialog for loading a preset map. It stays null until the first loadPresetMap, and
     * dismissPresetProgress relies on that.
     */
    ProgressDialog2 helpDialog = null;

    /**
     * mContentFrame is the FrameLayout parent of mCenterRoot. dialogContainer is the overlay that
     * loadPresetMap adds to it and dismissPresetProgress removes.
     */
    FrameLayout mContentFrame = null;
    LinearLayout dialogContainer = null;

    private boolean firstRefresh = true;
    private int refreshCount = 0;
    private Vector<Line> virtualWallLines;
    private boolean isDirectionChosen = false;
    /**
     * Tick count for startSmartPartitionPolling. The method resets it to 0, and the twelfth tick
     * ends polling with an error.
     */
    private int mPendingAction;
    /**
     * Current map zoom. onCreate replaces this starting value with LayoutDimens' map scale,
     * initMap applies it, and onScale multiplies and clamps it.
     */
    private float zoomScale = 4f;

  private Vector<Line> editedLines;
    private Subscription deviceSubscription;
  /**
   * True from the moment smartPartition asks for the dyeing map until the "require" answer
   * arrives. Its 15-second timer backs out of partition mode only while the flag is set.
   */
  private boolean dyeingMapPending;

    /**
     * The latest virtual walls from onLines. shareOnclick draws them into the shared image.
     */
    private Vector<Line> lines;
    /**
     * Static bottom edge last reported by mCenterRoot; -1 means no report has come yet.
     */
    public static int layoutKey = -1;
    public static int statusBarHeight = -1;
    private static long lastClickTime = 0L;
    private ConnectionManager connectionManager;
    private Subscription stateSubscription;
    private Subscription mapSubscription;
    /**
     * Mop level read from the presenter at the end of onCreate. onMopModeClicked passes it to the
     * pop-up so the current level shows as selected.
     */
    private MopMode mopSetting;
    private Subscription refreshSubscription;
    /**
     * Status strip under the machine header, built in onCreate only when a presenter exists.
     * onResume hands it the presenter again, and onWaterBox hides its water mark on restricted
     * models.
     */
    private DeviceFunctionStatusView functionStatusView;
    private Subscription mopModeSubscription;
    private Subscription sweepModeSubscription;
    private Point lastTouchPoint = new Point(0, 0);
    private View virtualWallLayout = null;
    private boolean hasSweepStartedBefore;
    private boolean visibleVirtualWall;
    private boolean isMopping;
    public List<String> regionNames;

    FrameLayout frameLayout;
    private Subscription pendingSubscription;
    private Subscription delayedSubscription;

    /**
     * mOffset, zoomScale and mapRotation are the starting transform that initMap applies once the
     * map view has a size.
     */
    private Point mOffset = new Point(0, 0);
    private View mSpotBottomView = null;
    private boolean pendingRefresh;
    private TouchGestureDetector touchGestureDetector;
    private float scaleFactor = 4.0F;
    private float rotationAngle = 0.0F;

    private boolean isMopModeLoaded;
    private float mapRotation = 0;

    public DeviceActivity() {
        Observable.interval(5, TimeUnit.SECONDS, Schedulers.computation());
    }

    /**
     * Closes the spinner from showLoadingDialog but keeps the reference, so calling this twice, or
     * after a timeout has closed it, is harmless.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Cancels any earlier recalculation timer and starts a 15-second one. When it fires or errors,
     * it closes the spinner and shows the recalculation failure if no "calc" answer has cleared
     * mIsWaitingRecalc. onDyeingMap unsubscribes this timer when the answer arrives in time.
     */
    private void startRecalcTimeout() {
        if (mRecalcTimeoutSubscription != null && !mRecalcTimeoutSubscription.isUnsubscribed()) {
            mRecalcTimeoutSubscription.unsubscribe();
        }
        mRecalcTimeoutSubscription = Observable.timer(15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Action1<Long>) aLong -> {
                    dismissProgressDialog();
                    if (mIsWaitingRecalc) {
                        showErrorDialog(R.string.tip_recalc_dyeing_map_failed);
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    if (mIsWaitingRecalc) {
                        showErrorDialog(R.string.tip_recalc_dyeing_map_failed);
                    }
                }, () -> {
                });
        subscriptions2.add(mRecalcTimeoutSubscription);
    }

    /**
     * Cancels any earlier water-level timer and starts one of 15 000 ms. The normal path restores
     * the icon from the presenter's mop mode and shows the timeout when isWaterSetConfirmed is
     * false. The error path only restores the icon. onMopMode unsubscribes the timer as soon as an
     * answer arrives, so an answer in time suppresses both.
     */
    private void startWaterSetTimeout() {
        if (mWaterSetSubscription != null && !mWaterSetSubscription.isUnsubscribed()) {
            mWaterSetSubscription.unsubscribe();
        }
        mWaterSetSubscription = Observable.timer(15000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((Action1<Long>) aLong -> {
            if (!isWaterSetConfirmed) {
                updateMopModeIcon();
                showErrorDialog(R.string.set_water_set_timeout_tip);
            }
            isWaterSetConfirmed = false;
        }, throwable -> {
            updateMopModeIcon();
            isWaterSetConfirmed = false;
        }, () -> {
        });
        subscriptions2.add(mWaterSetSubscription);
    }

    /**
     * Skipped when there is no device or device id. The cloud's supply list is reordered, handed
     * to the presenter, and each item is checked for wear. The settings icon is then refreshed, so
     * the count reset in refreshDeviceState fills up again before it is shown.
     */
    private void loadSupplyStatus() {

        if (device != null && device.deviceId != null){
            subscriptions2.add(CloudClient.getInstance().getSupply(device.deviceId)
                    .map(new Func1() {
            // Orders the supply statuses by category: 0 first, then 2, then 1
            public SupplyMoshi sortSupplyStatus(SupplyMoshi supplyMoshi) {
                // The category ids map to output slots 0 to 0, 2 to 1 and 1 to 2. For statuses
                // with categories [1, 0, 2], the map becomes {2: first, 0: second, 1: third} and
                // the list becomes [second, third, first]. A repeated category keeps its last
                // entry, and a category other than 0, 1 or 2 is dropped.
                HashMap call = new HashMap<>();
                for (int i = 0;i < supplyMoshi.status.size();i++){
                    if (supplyMoshi.status.get(i).category.category_id == 0){
                        call.put(0,supplyMoshi.status.get(i));
                    }
                    if (supplyMoshi.status.get(i).category.category_id == 2){
                        call.put(1,supplyMoshi.status.get(i));
                    }
                    if (supplyMoshi.status.get(i).category.category_id == 1) {
                        call.put(2,supplyMoshi.status.get(i));
                    }
                }
                ArrayList supplyStatusMoshis = new ArrayList<>();
                for (int i =0;i < 3;i ++) {
                    if (call.get(i) != null) {
                        supplyStatusMoshis.add(call.get(i));
                    }
                }
                supplyMoshi.status = supplyStatusMoshis;
                return supplyMoshi;
            }
                        @Override
                        public Object call(Object o2) {
                            // The map step works on the Observable's raw type, so the item is cast
                            // back to SupplyMoshi and its status list is replaced in place before
                            // it is passed on.
                            SupplyMoshi supplyMoshi = (SupplyMoshi) o2;
                            sortSupplyStatus(supplyMoshi);
                            return supplyMoshi;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SupplyMoshi>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Only HTTP failures are mapped. Error code 401 or 50006 leads to the logout
                    // dialog, HTTP status 403 to the forbidden dialog, and anything else is
                    // silently ignored.
                    if (e instanceof HttpException) {
                        ApiException error = ApiException.fromHttpException((HttpException) e);
                        if (error != null&&(error.getErrorCode() == 401 || error.getErrorCode() == 50006)) {
                            showLogoutDialog();
                        } else if (error !=null&& error.getHttpCode() == 403) {
                            showForbiddenDialog();
                        }
                    }
                }

                @Override
                public void onNext(SupplyMoshi supplyMoshi) {
                    if (presenterRef != null && presenterRef.get() != null) {
                        presenterRef.get().updateSupply(supplyMoshi);
                    }

                    // Each supply that checkSupplyRemaining finds worn adds one to
                    // firmwarePromptCount.
                    for (int i = 0; i < supplyMoshi.status.size(); i++) {
                        checkSupplyRemaining(supplyMoshi.status.get(i).supply);
                    }

                    updateSettingsIcon();
                }
            }));
        }
    }

    /**
     * Cancels any earlier direction timer and starts a 15-second one. If isDirectionReady is still
     * true when it fires, meaning the delayed requestCleaningPattern went out and
     * onCleaningPattern has not answered, the icon is restored and a timeout is shown.
     * onCleaningPattern cancels this timer and clears the flag.
     */
    private void refreshSweepDirection(){
        if (mSweepDirectionSubscription != null && !mSweepDirectionSubscription.isUnsubscribed()) {
            mSweepDirectionSubscription.unsubscribe();
        }
        mSweepDirectionSubscription = Observable.timer(15000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((Action1<Long>) aLong -> {
            if (isDirectionReady) {
                updateSweepDirectionIcon();
                showErrorDialog(R.string.set_sweep_direction_mode_timeout);
            }
            isDirectionReady = false;
        }, throwable -> {
            updateSweepDirectionIcon();
            isDirectionReady = false;
        }, () -> {
        });
        subscriptions2.add(mSweepDirectionSubscription);
    }

    /**
     * A 15-second guard for the smart-door save started in onConfirm. The "update_smart_doors"
     * answer in onDyeingMap clears isSmartDoorSaved and cancels this timer. Without that answer,
     * the spinner closes and the save failure appears.
     */
    private void startSavePartitionTimeout() {
        if (mSavePartitionSubscription != null && !mSavePartitionSubscription.isUnsubscribed()) {
            mSavePartitionSubscription.unsubscribe();
        }
        mSavePartitionSubscription = Observable.timer(15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Action1<Long>) aLong -> {
                    dismissProgressDialog();
                    if (isSmartDoorSaved) {
                        showErrorDialog(R.string.tip_save_partition_failed);
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    if (isSmartDoorSaved) {
                        showErrorDialog(R.string.tip_save_partition_failed);
                    }
                }, () -> {
                });
        subscriptions2.add(mSavePartitionSubscription);
    }

    /**
     * Clears the map view, the stored pose (last set by onDockPose), the wall and region lists,
     * and both map caches, while keeping each object. Relocalization failure, firmware updates,
     * map-choice answers and the intent extra all route here.
     */
    private void clearMapData() {
        mapView.clearMap();

        mRobotPose = null;
        if (mapLines != null) {
            mapLines.clear();
        }
        if (sweepRegions != null) {
            sweepRegions.clear();
        }

        if (mapDataCache != null) {
            mapDataCache.clear();
        }

        if (mPendingMapDataCache != null) {
            mPendingMapDataCache.clear();
        }
    }

    /**
     * Replaces any earlier spinner so only one is on screen. It cannot be cancelled by back or by
     * touching outside, so it stays until dismissProgressDialog runs from an answer or a timeout.
     */
    private void showLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.tip_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }

    /**
     * Returns the header to its normal icons after region editing and hides the region name and
     * controls. The bottom row is then refilled by type: vacuum devices get the control row with
     * the charge block, and other types get the SdpMini row with the virtual wall button.
     */
    private void resetBottomLayout(){

        devicePresetMap.setVisibility(View.VISIBLE);
        device_set.setVisibility(View.VISIBLE);

        device_sweep_mode_iv.setVisibility(View.VISIBLE);
        mopModeIv.setVisibility(View.VISIBLE);
        deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
        device_share.setVisibility(View.VISIBLE);

        sweepmachine_relative.setVisibility(View.VISIBLE);
        sweep_region_name.setVisibility(View.GONE);
        sweep_region_name.setText("");
        sweepregion_control_linear.setVisibility(View.GONE);

        map_bottom_linear.removeAllViews();
        if(deviceType.equals("VACUUM")){
            map_bottom_linear.addView(currentLayout);
            charge_linear.setVisibility(View.VISIBLE);
        }else{
            map_bottom_linear.addView(mSdpMiniBottomView);
            charge_linear.setVisibility(View.GONE);
            map_clean_virtualwall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills the bottom row for the device type, leaving the header alone. Smart partition cancel
     * and track cancel use it.
     */
    private void updateBottomLayout(){
        map_bottom_linear.removeAllViews();
        if(deviceType.equals("VACUUM")){
            map_bottom_linear.addView(currentLayout);
            charge_linear.setVisibility(View.VISIBLE);
        }else{
            map_bottom_linear.addView(mSdpMiniBottomView);
            charge_linear.setVisibility(View.GONE);
            map_clean_virtualwall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the add and delete buttons for virtual walls, then refills the bottom row the same way
     * as updateBottomLayout.
     */
    private void hideVirtualWallControls(){
        virtualwall_control_linear.setVisibility(View.GONE);
        map_bottom_linear.removeAllViews();
        if(deviceType.equals("VACUUM")){
            map_bottom_linear.addView(currentLayout);
            charge_linear.setVisibility(View.VISIBLE);
        }else{
            map_bottom_linear.addView(mSdpMiniBottomView);
            charge_linear.setVisibility(View.GONE);
            map_clean_virtualwall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping OK closes this screen.
     */
    private void showForbiddenDialog(){
        showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Loads the device properties again and rebuilds the favourite maps from its six fixed slots,
     * skipping any slot whose id is null. With slots 1 and 3 set, ids become [id1, id3] and names
     * [name1, name3], so picking position 1 loads id3. The preset button shows whether any
     * favourite exists. A failed request is only logged, and the earlier lists stay in place.
     */
    private void loadFavoriteMaps() {
        CloudClient.getInstance().getDeviceInfo(cachedDeviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceMoshi>() {
                    @Override
                    public void onNext(DeviceMoshi data) {

                        Timber.i(CLASS_NAME, "success");

                        mFavoriteMapIds.clear();
                        mFavoriteMapNames.clear();
                        mFavoriteMapNameList.clear();

                        DeviceMoshi.Properties p = data.properties;

                        String mapId1 = p.favMap1Id;

                        if (mapId1 != null) {
                            mFavoriteMapIds.add(mapId1);
                            mFavoriteMapNameList.add(p.favMap1Name);
                            mFavoriteMapNames.put(p.favMap1Id, p.favMap1Name);
                        }

                        String mapId2 = p.favMap2Id;

                        if (mapId2 != null) {
                            mFavoriteMapIds.add(mapId2);
                            mFavoriteMapNameList.add(p.favMap2Name);
                            mFavoriteMapNames.put(p.favMap2Id, p.favMap2Name);
                        }

                        String mapId3 = p.favMap3Id;

                        if (mapId3 != null) {
                            mFavoriteMapIds.add(mapId3);
                            mFavoriteMapNameList.add(p.favMap3Name);
                            mFavoriteMapNames.put(p.favMap3Id, p.favMap3Name);
                        }

                        String mapId4 = p.favMap4Id;

                        if (mapId4 != null) {
                            mFavoriteMapIds.add(mapId4);
                            mFavoriteMapNameList.add(p.favMap4Name);
                            mFavoriteMapNames.put(p.favMap4Id, p.favMap4Name);
                        }

                        String mapId5 = p.favMap5Id;

                        if (mapId5 != null) {
                            mFavoriteMapIds.add(mapId5);
                            mFavoriteMapNameList.add(p.favMap5Name);
                            mFavoriteMapNames.put(p.favMap5Id, p.favMap5Name);
                        }

                        String mapId6 = p.favMap6Id;

                        if (mapId6 != null) {
                            mFavoriteMapIds.add(mapId6);
                            mFavoriteMapNameList.add(p.favMap6Name);
                            mFavoriteMapNames.put(p.favMap6Id, p.favMap6Name);
                        }

                        if (mFavoriteMapIds.size() > 0) {
                            devicePresetMap.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.room_have_map_icon));
                        }else{
                            devicePresetMap.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.room_not_map_icon));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        Timber.i(CLASS_NAME, "failed");
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Swaps the direction icon for the pop-up inside the same root. measure(0, 0) supplies the
     * measured width that animateScaleIn uses for its pivot, and the pop-up is told the current
     * direction before it appears.
     */
    private void attachSweepDirectionView() {
        sweepDirectionModeRoot.removeView(deviceSweepDirectionModeIv);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        sweepDirectionModeView.setLayoutParams(lp);
        sweepDirectionModeView.measure(0, 0);
        sweepDirectionModeView.onDirectionEvent(sweepDirection);
        sweepDirectionModeRoot.addView(sweepDirectionModeView);
        animateScaleIn(sweepDirectionModeView);
    }

    private void initSweepTrackView(){
        sweepTrackView = new SweepTrackLayoutView(this);
        ((SweepTrackLayoutView) sweepTrackView).setSweepTrackInteractionInterface(this);
    }

    /**
     * True for the four paused cleaning states: plain, spot, region and drawn-path.
     */
    private boolean isPausedState(){
        return deviceState == RobotState.SWEEP_PAUSED || deviceState == RobotState.SWEEP_SPOT_PAUSED
                || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE
                || deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE;
    }

    /**
     * Each value from the presenter's sweep or mop mode subject re-evaluates isSweeping and shows
     * or hides the mop ban regions. Nothing subscribes when the presenter is gone.
     */
    private void observeSweepMopMode() {
        if (presenterRef != null && presenterRef.get() != null) {
            subscriptions2.add(presenterRef.get().getMopModeSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum>() {
                        @Override
                        public void call(DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum deviceSweepMopModeEnum) {
                            mapView.setMopRegionBanHidden(isSweeping());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Timber.e(throwable, "Observe sweep mop mode error");
                        }
                    }));
        }
    }

    /**
     * Opens the preset dialog as a full-width sheet at the bottom of the screen. The names are set
     * after show(), from the list that loadFavoriteMaps built.
     */
    private void showPresetMapDialog() {
        presetMapDialog = new LoadPresetMapDialog(this);
        presetMapDialog.setListener(this);
        Window window = presetMapDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        presetMapDialog.show();
        presetMapDialog.setMapNames(mFavoriteMapNameList);
    }

    /**
     * When no presenter is held, it is looked up again by cachedDeviceId. If it is still missing,
     * a disconnect dialog is shown instead; its OK closes pop-ups and spinner, cancels the connect
     * timer and marks the device OFFLINE. Otherwise the view is attached and connect() is called.
     */
    private void connectDevice() {
        if (presenterRef == null || presenterRef.get() == null) {
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(cachedDeviceId));
            if (presenterRef.get() == null) {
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

    /**
     * Every 5 seconds while mIsTouchEnabled holds, the robot is asked for its rooms with a fresh
     * request id. Ticks 1 to 11 send requests. Tick 12, about one minute in, shows the failure and
     * clears the flag, and the next tick then fails takeWhile and ends the stream.
     */
    private void startSmartPartitionPolling() {
        mPendingAction = 0;
        if (mSmartPartitionPollSubscription != null && !mSmartPartitionPollSubscription.isUnsubscribed()) {
            mSmartPartitionPollSubscription.unsubscribe();
        }
        subscriptions2.add(mSmartPartitionPollSubscription = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return mIsTouchEnabled;
                    }
                }).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mPendingAction++;
                        if (mPendingAction >= 12) {
                            showErrorDialog(R.string.error_smart_partition_set_failed);
                            mIsTouchEnabled = false;
                        } else {
                            presenterRef.get().requestRooms(UUID.randomUUID().toString().toLowerCase());
                        }

                    }
                }));
    }

    private void dismissPresetProgress() {
        // onMapChoiceAnswer also hears map responses no preset load asked for (f=31, and f=30
        // after a drawn path): before the first preset load there is no progress to close.
        if (helpDialog == null) {
            return;
        }
        // Removes the overlay that loadPresetMap placed over the content frame, together with the
        // dialog.
        helpDialog.dismiss();
        mContentFrame.removeView(dialogContainer);
    }

    /**
     * Acts only while the mop pop-up sits in its root. animateOutModeView puts the icon back when
     * the animation ends.
     */
    private void removeMopModeView() {
        if (mopModeView.getParent() != null && mopModeView.getParent() == mopModeRoot) {
            animateOutModeView(mopModeView);
        }
    }

    /**
     * Does nothing unless the "more" pop-up is on screen. The more button is then switched from
     * its highlighted icon back to one that matches the current cleaning mode.
     */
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

    /**
     * Only vacuum devices have these pop-ups, so other device types skip them.
     */
    private void hideAllPopups() {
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

    /**
     * Reads the mop level from the presenter and stores it in mopMode, which onMopMode compares
     * later. Codes 0 to 4 each pick an icon, and any other code leaves the icon unchanged.
     */
    private void updateMopModeIcon() {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        mopMode = presenterRef.get().getMopMode();
        final int code = MopMode.getCode(mopMode);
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

    /**
     * Spot states show the fixed spot pattern icon. Otherwise code 0 shows zigzag and code 2 shows
     * grid, and other codes leave the icon unchanged. It also clears isDirectionChosen, so
     * onCleaningPattern reports no mismatch until the user chooses again.
     */
    private void updateSweepDirectionIcon() {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        sweepDirection = presenterRef.get().getDirection();
        if (deviceState == RobotState.SWEEP_SPOT_PAUSED || deviceState == RobotState.SWEEP_SPOT) {
            deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.three_back_shaped_type_icon));
        } else {
            int code = StatusCode.getCode(sweepDirection);
            switch (code) {
                case 0:
                    deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_z_icon));
                    break;
                case 2:
                    deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_g_icon));
                    break;
            }
        }
        isDirectionChosen = false;
    }

    /**
     * Reads the suction mode from the presenter. Codes 0 to 3 map to normal, silence, high and
     * full icons. It also clears mIsWaterSetting, which ends the mismatch check in
     * onSuctionChanged.
     */
    private void updateSweepModeIcon() {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        sweepMode = presenterRef.get().getControlMode();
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
        mIsWaterSetting = false;
    }

    /**
     * A red settings icon means at least one worn supply or firmware prompt was counted since the
     * last refreshDeviceState.
     */
    private void updateSettingsIcon() {
        if (DeviceActivity.firmwarePromptCount > 0) {
            device_set.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.toolbar_settings_red_icon));
        } else {
            device_set.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.toolbar_settings_icon));
        }
    }

    /**
     * The result decides whether mop ban regions are hidden. It is true outside the eight cleaning
     * and paused states. Inside them, it is true in mop mode, and otherwise only when the robot is
     * paused while a region is being edited. For example, IDLE gives true, SWEEPING in sweep mode
     * gives false, and SWEEP_PAUSED during region editing gives true.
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
            if (isPausedState() && mapView.isSweepRegionEditing()) {
                isDrawing = true;
            }
            // in mop mode the result stays true
            if (presenterRef.get().getMopModeSubject().getValue() !=
                    DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP) {
                isSweeping = isDrawing;
            }
        }
        return isSweeping;
    }

    /**
     * Locked on the class so connection attempts do not overlap. Earlier dialogs are closed and
     * nothing is shown if MQTT is already connected. Otherwise a spinner appears, ConnectHelper is
     * reset, the presenter connects, and a 30-second timer starts. If the spinner closes while
     * MQTT is still down, the timer is cancelled and OFFLINE is pushed into the status subject,
     * which drives onSweepModeChanged. onConnectionResult(true) closes the spinner and cancels the
     * timer when the link comes up.
     */
    private void showConnectingDialog() {
        synchronized (DeviceActivity.class) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismissDialog();
            }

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

            ConnectHelper.reset();
            connectDevice();
            connectSubscription = Observable.timer(30, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Closing the spinner here also runs its dismiss listener, which
                            // pushes OFFLINE while MQTT is still down.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            if (!MqttClientManager.getInstance().isConnected() && !isDestroyed() && !isFinishing()) {
                                DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(DeviceActivity.this, "tag2131755242");
                                // The dialog cannot be cancelled. The positive button, labelled
                                // cancel, marks the device OFFLINE. The negative button, labelled
                                // reconnect, runs this method again from the start.
                                holder.getBuilder().setCancelable(false).setMessage(R.string.disconnect_device_tip).
                                        setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                deviceState = RobotState.OFFLINE;
                                            }
                                        }).setNegativeButton(R.string.button_reconnect, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showConnectingDialog();
                                    }
                                });
                                DialogQueue.enqueueDialog(DeviceActivity.this, holder);
                            }

                        }

                    });

            subscriptions2.add(connectSubscription);
        }
    }

    /**
     * Enters restricted-region adding mode. Both buttons of the restricted-region hint end here.
     */
    private void resetMapMode() {
        this.regionMode = 1;
        mapView.startSweepRegionAddingType(1);
        mapView.startSweepRegionAdding();
    }

    /**
     * Every 90 ms, mCurrentTab goes up by one and the bar shows three times its value. takeWhile
     * checks the value before the increment, so the ticks run 1 to 33 and the bar stops at 99
     * percent after about 3 seconds. onMapChoiceAnswer writes the 100 percent text. The counter
     * must be reset first, which resetSweepIndex does.
     */
    private void startPresetMapProgress() {
        if (mDeviceSubscription != null && !mDeviceSubscription.isUnsubscribed()) {
            mDeviceSubscription.unsubscribe();
        }
        mDeviceSubscription = Observable.interval(90, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return mCurrentTab < 33;
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mCurrentTab++;
                        helpDialog.getProgressBar().setProgress(mCurrentTab * 3);
                        helpDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(" + mCurrentTab * 3 + "%)");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.i(CLASS_NAME, "failed");
                        helpDialog.dismiss();
                        mContentFrame.removeView(dialogContainer);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        Timber.i(CLASS_NAME, "success");
                    }
                });
        subscriptions2.add(mDeviceSubscription);
    }

    /**
     * Replaces any earlier ticker pair with a new composite. The 50 ms ticker animates the map.
     * The 2-second ticker asks for the next track page, except while the robot is charging or full
     * and deviceHelper reports a rapid switch, or while deviceHelper suppresses requests.
     * onBackpressureDrop drops ticks when the main thread falls behind instead of queueing them.
     */
    private void startTrackPolling() {
        if (dialogSubscriptions != null && !dialogSubscriptions.isUnsubscribed()) {
            dialogSubscriptions.unsubscribe();
        }
        dialogSubscriptions = new CompositeSubscription();

        Subscription requestSubscription = debounceTimer
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Timber.i(CLASS_NAME, "failed");
                    }

                    @Override
                    public void onNext(Long aLong) {
                        mapView.updateMapAnimation();
                    }

                });
        dialogSubscriptions.add(requestSubscription);

        Subscription primarySubscription = mSlowTicker
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The same track-page request as in onNext is attempted once when the
                        // ticker errors.
                        if ((deviceState != RobotState.CHARGING && deviceState != RobotState.BATTERY_FULL) ||
                                !deviceHelper.isRapidSwitch()) {
                            if (!deviceHelper.isSuppressed()) {
                                if (presenterRef != null && presenterRef.get() != null) {
                                    presenterRef.get().requestTrackPage(mapView.getTrackIndex());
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
                                    presenterRef.get().requestTrackPage(mapView.getTrackIndex());
                                    deviceHelper.restartTimer();
                                }
                            }
                        }
                    }
                });
        dialogSubscriptions.add(primarySubscription);
    }

  /**
   * The plain back button closes the screen, as onBackPressed does.
   */
  @OnClick
  public void backOnclick() {
    finish();
  }

  //------------------Logout and Updating Dialogs--------------------

  private void showLogoutDialog() {
    showUnauthorizedDialog((dialog, which) -> {
      dialog.dismiss();
      ContextHelper.getInstance().onPause(DeviceActivity.this);
      DeviceActivity.this.finishOtherActivities();
      DeviceActivity.this.startActivity(new Intent(DeviceActivity.this, LoginActivity.class));
      DeviceActivity.this.finish();
    });
  }

  /**
   * refreshDeviceState calls this only when the signed-in user owns the device. The newest cloud
   * firmware becomes the presenter's device version. requestFirmwareVersion then asks the robot,
   * and its answer arrives in onFirmwareInfo, which compares the two. Authorization errors are
   * mapped as in loadSupplyStatus.
   */
  private void fetchFirmwareInfo() {
    subscriptions2.add(CloudClient.getInstance().listFirmware(device.deviceId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<FirmwareMoshi>>() {
          @Override
          public void onNext(List<FirmwareMoshi> firmwareMoshis) {
            if (null != firmwareMoshis && firmwareMoshis.size() != 0) {
              // The newest firmware is chosen from the list. A null or empty list skips the
              // version update, but requestFirmwareVersion still runs.
              FirmwareMoshi latestFirmware = FirmwareVersions.pickLatest(firmwareMoshis);
              if (null != presenterRef && null != presenterRef.get() && null != latestFirmware) {
                presenterRef.get().setDeviceVersion(latestFirmware.firmware);
              }
            }

            if (null != presenterRef && null != presenterRef.get()) {
              presenterRef.get().requestFirmwareVersion();
            }
          }

          @Override
          public void onError(Throwable throwable) {
            if (throwable instanceof HttpException) {
              ApiException exs = ApiException.fromHttpException((HttpException) throwable);
              if (exs != null && (exs.getErrorCode() == 401 || exs.getErrorCode() == 50006)) {
                showLogoutDialog();
              } else if (exs != null && exs.getHttpCode() == 403) {
                showForbiddenDialog();
              }
            }
          }

          @Override
          public void onCompleted() {

          }
        }));
  }

  /**
   * Shown when exitPending blocks a command during a firmware or voice update.
   */
  private void showFirmwareUpdatingToast() {
    showErrorDialog(R.string.firmware_updating);
  }

  /**
   * Builds the region editing row and hooks its callbacks without showing it. moreSweepRegion and
   * moreSweepRegionBan attach it and set its type.
   */
  public void showSweepRegionLayout() {
    sweepregion_control_linear.setVisibility(View.GONE);
    SweepRegionLayoutView sweepRegionLayoutView = new SweepRegionLayoutView(this);
    sweepRegionView = sweepRegionLayoutView;
    sweepRegionLayoutView.setSweepRegionInteractionInterface(this);
  }

  /**
   * Shows the charge block and machine header with zero area and time and a dash for battery,
   * until the first layout fills in real values.
   */
  public void resetMapStats() {
    charge_linear.setVisibility(View.VISIBLE);
    sweepmachine_relative.setVisibility(View.VISIBLE);
    map_clean_area.setText("0");
    map_clean_time.setText("0");
    clean_battery.setText("-");
  }

  /**
   * Builds the virtual wall editing row without showing it. moreVacuumVirtual and
   * virtualWallOnclick attach it.
   */
  public void showVirtualWallLayout() {
    virtualwall_control_linear.setVisibility(View.GONE);
    VirtualWallLayoutView virtualWallLayoutView = new VirtualWallLayoutView(this);
    virtualWallView = virtualWallLayoutView;
    virtualWallLayoutView.setVirtualInteractionInterface(this);
  }

  public void showMoreView() {
    // Replaces the bottom row with mSpotBottomView, filling the row and centred vertically.
    map_bottom_linear.removeAllViews();
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    llp.gravity = Gravity.CENTER_VERTICAL;
    mSpotBottomView.setLayoutParams(llp);
    map_bottom_linear.addView(mSpotBottomView);
  }

  public void resetSweepIndex() {
    // mCurrentTab is reset to 0 inside a one-item stream observed on AndroidSchedulers.mainThread(), not directly
    // on the calling thread.
    subscriptions2.add(Observable.just(Integer.valueOf(0)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
      @Override
      public void call(Integer integer) {
        mCurrentTab = 0;
      }
    }));
  }

  /**
   * Puts the normal control row for the device type back at the bottom.
   */
  public void showControlView() {
    if (deviceType.equals("VACUUM")) {
      map_bottom_linear.removeAllViews();
      map_bottom_linear.addView(currentLayout);
    } else {
      map_bottom_linear.removeAllViews();
      map_bottom_linear.addView(mSdpMiniBottomView);
    }
  }

  @Override
  public void onSweepSpot() {
    if (deviceState != null && deviceState == RobotState.OFFLINE) {
      showErrorDialog(R.string.offline_inoperable);
      return;
    }
    if (exitPending) {
      showFirmwareUpdatingToast();
      return;
    }
    showMoreView();
    isSetting = true;
  }

  @Override
  public void onSave() {
    // The label on the save button selects the step. "next" means images were added or strokes
    // erased and must be committed first. Any other label sends the drawn path to the robot.
    String buttonText = ((SweepTrackLayoutView) this.sweepTrackView).mSweepTrackSaveBtn.getText().toString();
    if (getString(R.string.next).equals(buttonText)) {
      List<MapAreaTouchListener> images = this.mapView.cleanAreaView.getImages();
      if (images != null && images.size() != 0) {
        showLoadingDialog();
        for (MapAreaTouchListener mapAreaTouchListener : images) {
          Matrix matrix = mapAreaTouchListener.matrix;
          // Each image is uploaded as its own JPEG request. Its returned path is placed on the
          // clean area with the image's matrix, and every answer or error closes the shared
          // spinner.
          RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), mapAreaTouchListener.imageData);
          subscriptions2.add(CloudClient.getInstance().uploadImage(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Image2PathMoshi>() {
            @Override
            public void onNext(Image2PathMoshi moshi) {
              DeviceActivity.this.mapView.loadCleanAreaImage(matrix, moshi);
              DeviceActivity.this.dismissProgressDialog();
            }

            @Override
            public void onError(Throwable throwable) {
              Timber.e(throwable);
              DeviceActivity.this.dismissProgressDialog();

            }

            @Override
            public void onCompleted() {
            }
          }));
        }
      }
      ((SweepTrackLayoutView) sweepTrackView).mSweepTrackSaveBtn.setText(R.string.menu_title_save);
      // After committing, the editor goes back to mode 1 with the label reset to save and the
      // image controls shown, and returns without sending anything.
      this.mapView.cleanAreaView.commitStrokes();
      this.mapView.cleanAreaView.setMode(1);
      image_load_control_linear.setVisibility(View.VISIBLE);
      this.mapView.cleanAreaView.redrawIfEditing();
      return;
    }
    AnalyticsHelper.onEvent(this, "user_start_track_sweep");
    if (this.mStatusSubscription != null && !this.mStatusSubscription.isUnsubscribed()) {
      this.mStatusSubscription.unsubscribe();
    }
    this.mapView.raiseCleanAreaView();
    // Trial devices can draw a path but not send it, so editing ends at this point.
    if (this.presenterRef.get() != null && this.presenterRef.get().getDevice().is_trial) {
      showErrorDialog(R.string.device_trial_no_permiss);
      onSweepTrackCancelClicked();
      return;
    }
    showLoadingDialog();
    List<List<PointF>> cachePoints = this.mapView.getCachePoints();
    // An empty drawing closes the spinner, leaves track mode and explains why, and nothing is
    // sent.
    if (cachePoints == null || cachePoints.size() == 0) {
      dismissProgressDialog();
      onSweepTrackCancelClicked();
      devicePresetMap.setVisibility(View.VISIBLE);
      showErrorDialog(R.string.drawing_sweep_save_empty);
      return;
    }
    if (this.presenterRef != null && this.presenterRef.get() != null) {
      // the drawn path is sent in chunks of at most 1000 points
      DrawingSweepParamMoshi drawingSweep = new DrawingSweepParamMoshi();
      drawingSweep.size = countPoints(this.mapView.getCachePoints());
      // The drawn path goes out in chunks of at most 1000 points, with count set to (size - 1) /
      // 1000 + 1. For 2500 points, count is 3 and the chunks are [0,1000), [1000,2000) and [2000,2500).
      drawingSweep.count = ((drawingSweep.size - 1) / 1000) + 1;
      int index = 0;
      while (true) {
        drawingSweep.index = index;
        // A chunk ends at size when fewer than 1000 points remain, and otherwise 1000 points after
        // its start. With exactly 1000 points, count is 1: index 0 sends [0, 1000), index becomes
        // 1, and 1000 >= 1000 ends the loop, so no empty chunk goes out.
        if (drawingSweep.size - (index * 1000) < 1000) {
          drawSweepChunk(drawingSweep, this.mapView.getCachePoints(), index * 1000, drawingSweep.size);
        } else {
          drawSweepChunk(drawingSweep, this.mapView.getCachePoints(), index * 1000, index * 1000 + 1000);
        }
        this.presenterRef.get().sendDrawingSweep(drawingSweep);
        index++;
        if (index * 1000 >= drawingSweep.size) {
          break;
        }
      }
    }
    // If onDrawingSweepTrack does not answer within 10 seconds, the spinner closes, track mode
    // ends and a save failure is shown. The answer cancels this timer.
    this.mStatusSubscription = Observable.timer(10000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
      @Override
      public void call(Long l) {
        DeviceActivity.this.dismissProgressDialog();
        DeviceActivity.this.onSweepTrackCancelClicked();
        DeviceActivity.this.devicePresetMap.setVisibility(View.VISIBLE);
        DeviceActivity.this.showErrorDialog(R.string.drawing_sweep_save_failed);
      }
    });
    subscriptions2.add(this.mStatusSubscription);
  }

  @Override
  public void onSpotCancel() {
    // Clearing drawingMode makes a later onSpotStart ask for a point again. The header, charge
    // block and device name return, and the spot marker is removed.
    drawingMode = false;
    showControlView();
    devicePresetMap.setVisibility(View.VISIBLE);
    device_set.setVisibility(View.VISIBLE);
    device_sweep_mode_iv.setVisibility(View.VISIBLE);
    mopModeIv.setVisibility(View.VISIBLE);
    deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
    device_share.setVisibility(View.VISIBLE);
    sweepmachine_relative.setVisibility(View.VISIBLE);
    sweep_region_name.setVisibility(View.GONE);
    charge_linear.setVisibility(View.VISIBLE);
    mapView.removeSpotTarget();
    isSetting = false;
    if (presenterRef != null && presenterRef.get() != null) {
      device = presenterRef.get().getDevice();
      if (device != null) {
        if (device.deviceName != null) {
          device_robotname.setText(device.deviceName);
        }
      }
    }
  }


  @Override
  public void onConfirm() {
    if (presenterRef != null) {
      // At most 50 door lines are accepted. Saving records hasSmartDoorEdits so that the next
      // "require" dyeing-map answer asks for the doors again, shows a spinner, and starts the
      // 15-second save guard. The editing buttons go back to their non-edit look.
      if (mapView.getEditedSmartDoorLines().size() <= 50) {
        hasSmartDoorEdits = true;
        presenterRef.get().saveSmartDoors(UUID.randomUUID().toString().toLowerCase(), mapView.getEditedSmartDoorLines());
        showLoadingDialog();
        isSmartDoorSaved = true;
        startSavePartitionTimeout();
        smartDoorEdit.setVisibility(View.VISIBLE);
        smartDoorAdd.setVisibility(View.GONE);
        ((SmartPartitionLayoutView) smartPartitionView).buttonCalc.setText(R.string.recalculate_btn);
        mapView.setVirtualWallHidden(false);
      } else {
        showErrorDialog(R.string.tip_not_more_areas);
      }
    }
  }

  @Override
  public void onChargeRequested() {
    // View-only trial users cannot send commands. Only the first authority is checked.
    if (device.is_trial) {
      if ("VIEW".equals(device.authorities.get(0))) {
        showErrorDialog(R.string.device_trial_no_permiss);
        return;
      }
    }
    // A docked or fully charged robot makes the button do nothing, without any message.
    if (deviceState == RobotState.CHARGING || deviceState == RobotState.BATTERY_FULL) {
      return;
    }

    if (deviceState != null && deviceState == RobotState.OFFLINE) {
      showErrorDialog(R.string.offline_inoperable);
      return;
    }
    // A lost MQTT link blocks the command unless the presenter has used up its retries.
    if (null != presenterRef && null != presenterRef.get() && !presenterRef.get().isConnected() && !presenterRef.get().isRetryExhausted()) {
      showErrorDialog(R.string.warning_mqtt_disconnected_network_error);
      return;
    }
    if (deviceState != null && deviceState == RobotState.VOICE_UPDATING) {
      showErrorDialog(R.string.device_voice_updating_forbid_operating);
      return;
    }
    if (exitPending) {
      showFirmwareUpdatingToast();
      return;
    }
    if (deviceState == RobotState.RECOVER_LOCALIZATION) {
      showErrorDialog(R.string.charge_btn_disable);
      return;
    }
    if (presenterRef != null && presenterRef.get() != null) {
      // While the robot heads home, the button pauses it, and once paused it resumes. In any other
      // allowed state it sends the robot home.
      if (deviceState == RobotState.BACK_HOME) {
        AnalyticsHelper.onEvent(this, "user_click_back_home_pause");
        presenterRef.get().pause();
        return;
      }
      if (deviceState == RobotState.STATE_BACK_HOME_PAUSE) {
        AnalyticsHelper.onEvent(this, "user_click_back_home_resume");
        presenterRef.get().resume();
        return;
      }

      AnalyticsHelper.onEvent(this, "user_click_back_to_home_button");
      presenterRef.get().goHome();
    }
  }

  @Override
  public void onSaveClicked() {
    // Trial devices cannot save walls.
    if (device.is_trial) {
      showErrorDialog(R.string.device_trial_no_permiss);
      return;
    }
    Pose robotPose = presenterRef != null && presenterRef.get() != null
        ? presenterRef.get().getPose() : null;
    // Walls are checked in map coordinates against the presenter's pose, the same frame
    // isPoseNearEdge measures in.
    List<Line> list = mapView.getEditedLines();
    // Each edited wall is checked against the robot pose with isPoseNearEdge, and one hit rejects the
    // whole save. When no pose is known, the check is skipped.
    if (robotPose != null) {
      for (Line item : list) {
        PointF p1 = item.getStartPoint();
        PointF p2 = item.getEndPoint();
        if (isPoseNearEdge(robotPose, p1, p2)) {
          showErrorDialog(R.string.alert_msg_set_virtual_wall_distance_tip);
          return;
        }
      }
    }
    // After the check, editing ends, the header returns, the walls go to the presenter, and wall
    // editing on the map is switched off.
    isEditing = false;
    hideVirtualWallControls();
    if (deviceType.equals("VACUUM"))
      devicePresetMap.setVisibility(View.VISIBLE);
    device_set.setVisibility(View.VISIBLE);
    device_sweep_mode_iv.setVisibility(View.VISIBLE);
    mopModeIv.setVisibility(View.VISIBLE);
    deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
    device_share.setVisibility(View.VISIBLE);
    sweepmachine_relative.setVisibility(View.VISIBLE);
    presenterRef.get().sendLineList(mapView.getEditedLines());
    device = presenterRef.get().getDevice();

    if (device != null) {
      if (device.deviceName != null) {
        device_robotname.setText(device.deviceName);
      }
    }
    mapView.disableVirtualWallEditing();

  }

  @Override
  public void onZModeSelected() {
    if (presenterRef != null && presenterRef.get() != null) {
      // isDirectionReady stays false for 5 seconds after a choice. The timer then calls
      // requestCleaningPattern and marks the direction ready.
      isDirectionReady = false;
      isDirectionChosen = true;
      AnalyticsHelper.onEventWithParams(this, "user_choose_sweep_direction", AnalyticsHelper.singleEntryMap("direction", "zigzag"));
      sweepDirection = StatusCode.Horizontal;
      presenterRef.get().setCleaningPattern(sweepDirection);
      deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_z_icon));
      subscriptions2.add(Observable.timer(5L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
        @Override
        public void call(Long aLong) {
          presenterRef.get().requestCleaningPattern();
          isDirectionReady = true;
        }
      }));
      refreshSweepDirection();
    }
    hideAllPopups();
  }

  @Override
  public void onGridModeSelected() {
    if (presenterRef != null && presenterRef.get() != null) {
      isDirectionReady = false;
      isDirectionChosen = true;
      AnalyticsHelper.onEventWithParams(this, "user_choose_sweep_direction", AnalyticsHelper.singleEntryMap("direction", "grid"));
      sweepDirection = StatusCode.Net;
      presenterRef.get().setCleaningPattern(sweepDirection);
      deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_g_icon));
      subscriptions2.add(Observable.timer(5L, TimeUnit.SECONDS)
          .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
              presenterRef.get().requestCleaningPattern();
              isDirectionReady = true;
            }
          }));
      refreshSweepDirection();
    }
    hideAllPopups();
  }

  /**
   * Falls back to the id from the intent only when presenterRef itself is null.
   */
  @Keep
  public String getCurrentDeviceId() {
    if (presenterRef != null) {
      return presenterRef.get().getDevice().deviceId;
    } else {
      return cachedDeviceId;
    }
  }

  @OnClick
  public void imageLoadAddOnclcik() {
    // The picker is created on first use and reused after that. onActivityResult,
    // onRequestPermissionsResult and the image dialog callbacks go through it.
    if (null == activityResultHelper) {
      activityResultHelper = new ImageSourcePicker(this);
    }
    activityResultHelper.showDialog(this);
  }

  @OnClick
  public void imageLoadDeleteOnclcik() {
    // Mode 3 lets the user erase strokes. The save button becomes "next" so the erase is committed
    // before a path is sent.
    mapView.cleanAreaView.setMode(3);
    ((SweepTrackLayoutView) sweepTrackView).mSweepTrackSaveBtn.setText(R.string.next);
    image_load_control_linear.setVisibility(View.GONE);
  }

    @Override
    public void moreSweepRegion(final View view) {
        // The gates run in order: offline, map not loaded yet, busy robot. The spot target is
        // cleared first, because region editing and spot selection share the tap handling.
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        if (isMapAreaEmpty()) {
            showErrorDialog(R.string.device_map_not_load_sweepregion);
            return;
        }
        hideMorePopView();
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
        // Mode 0 starts sweep-region editing. The region row is given type 0 and replaces the
        // bottom row at full size, and the header swaps to the region title.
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
        onEditStateChanged(false);
        charge_linear.setVisibility(View.GONE);
        sweepregion_control_linear.setVisibility(View.VISIBLE);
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
        // Same flow as moreSweepRegion, but for restricted regions: mode 1 and row type 1.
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

        // regionMode 1 makes the add button take the restricted-region path, which may show the
        // one-time hint.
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
        onEditStateChanged(false);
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
        // Same gates as the region editors. Then wall editing starts, the wall title and buttons
        // appear, and the wall row replaces the bottom row.
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        if (isMapAreaEmpty()) {
            showErrorDialog(R.string.device_map_not_load_virtualwall);
            return;
        }
        hideMorePopView();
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
        subscriptions2.add(Observable.timer(15L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // onMapChoiceAnswer stores its result in mHasPendingCommand. A timeout is
                        // reported only when no accepted answer came within 15 seconds, and the
                        // flag is reset in either case.
                        if (!mHasPendingCommand) {
                            dismissPresetProgress();
                            showErrorDialog(R.string.tip_loading_map_timeout);
                        }
                        mHasPendingCommand = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissPresetProgress();
                        mHasPendingCommand = false;
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                })
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns true when it has handled this request code. For any other code, the
        // result is ignored.
        if (!activityResultHelper.onActivityResult(
                this,
                requestCode,
                resultCode,
                data)) {
            return;
        }

        if (resultCode == RESULT_OK) {
            // The picked or captured image is read from BitmapCache. It is added only while the
            // clean area is in an editing mode, which then switches to mode 2 with the save label
            // set to "next", so onSave uploads it before sending.
            Bitmap bitmap = BitmapCache.getInstance().getBitmap();
            if (mapView.cleanAreaView.getMode() != 0 && bitmap != null) {
                mapView.cleanAreaView.addImage(bitmap);
                ((SweepTrackLayoutView) sweepTrackView).mSweepTrackSaveBtn.setText(R.string.next);
                mapView.cleanAreaView.setMode(2);
                image_load_control_linear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters from here: the views are bound first, then the presenter is found from the
        // intent, then deviceType is set. Everything later uses these three.
        super.onCreate(bundle);
        setContentView(com.dorrinia.android.robohome.R.layout.activity_device);
        ButterKnife.bind(this);
        activity = this;
        // The system status bar height is cached in a static field when the platform resource
        // exists.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
        if (getIntent() != null) {
            // deviceType is assigned inside this call and stored under "type" in preferences, so
            // other screens can read it.
            PreferenceHelper.putString(this, "type", deviceType = getIntent().getStringExtra("device_type"));
            cachedDeviceId = getIntent().getStringExtra("device_id");
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(cachedDeviceId));
        }
        WeakReference<DevicePresenter> reference = presenterRef;
        if (reference != null && reference.get() != null) {
            // Feature flags are set for this model before any layout asks isMopSupported. The view
            // is attached, and the presenter's current status seeds deviceState.
            device = presenterRef.get().getDevice();
            FeatureFlags.getInstance().setFlags(device.modelId);
            presenterRef.get().attachView(this);
            deviceState = presenterRef.get().getStatusSubject().getValue();
        }
        // A lowercase random UUID is the request id for each presenter query, here the mop level.
        // onResume asks again.
        presenterRef.get().requestMopLevel(UUID.randomUUID().toString().toLowerCase());
        if (!BrandConfig.getInstance().isShareEnabled()) {
            device_share.setVisibility(View.GONE);
        }
        AccountSession.getInstance().loadMapData();
        AccountSession.getInstance().loadThumbnail();
        // Every bottom row is built up front, whatever the device type, so later casts of these
        // fields succeed.
        initVacuumLayout();
        initSdpMiniLayout();
        showVirtualWallLayout();
        showSweepRegionLayout();
        initSpotLayout();
        initSweepTrackView();
        smartPartitionView = new SmartPartitionLayoutView(this, this);
        AppHelper.AreaUnit unit = AppHelper.getAreaUnit();
        if (unit == AppHelper.AreaUnit.SquareFeet) {
            textAreaUnit.setText(getResources().getString(com.dorrinia.android.robohome.R.string.unit_area_feet));
        } else if (unit == AppHelper.AreaUnit.SquareMeter) {
            textAreaUnit.setText(getResources().getString(com.dorrinia.android.robohome.R.string.square_meter_unit));
        }
        // Models without mop support never show the mop control.
        if (!FeatureFlags.getInstance().isMopSupported(device.modelId)) {
            mopModeRoot.setVisibility(View.GONE);
        }
        // Vacuum devices get their four pop-ups, icons from the presenter's current modes, and
        // zeroed statistics. Other types show the SdpMini block and hide the preset, suction, mop
        // and direction icons.
        if (deviceType.equals("VACUUM")) {
            (moreView = new DeviceMoreView(this)).setMoreInteractionInterface(this);
            (sweepModeView = new SweepModeView(this, device)).setSweepModeViewInterface(this);
            (mopModeView = new MopModeView(this, device)).setMopModeViewInterface(this);
            (sweepDirectionModeView = new SweepDirectionModeView(this, device)).setSweepDirectionModeViewInterface(this);
            updateSweepModeIcon();
            updateSweepDirectionIcon();
            updateMopModeIcon();
            map_clean_virtualwall.setVisibility(View.GONE);
            device_sweep_mode_iv.setVisibility(View.VISIBLE);
            mopModeIv.setVisibility(View.VISIBLE);
            deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
            resetMapStats();
        } else {
            showSdpMiniLayout();
            devicePresetMap.setVisibility(View.GONE);
            map_clean_virtualwall.setVisibility(View.VISIBLE);
            device_sweep_mode_iv.setVisibility(View.GONE);
            mopModeIv.setVisibility(View.GONE);
            deviceSweepDirectionModeIv.setVisibility(View.GONE);
        }
        presenterRef.get().getBattery();
        zoomScale = LayoutDimens.getInstance().getMapScale();
        if (presenterRef != null && presenterRef.get() != null) {
            // The status strip is built only when a presenter exists, placed 8 dp below the
            // machine header, and bound to the presenter.
            functionStatusView = new DeviceFunctionStatusView(this);
            // The status view goes under the machine header.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, com.dorrinia.android.robohome.R.id.sweepmachine_relative);
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
            layoutMap.addView(functionStatusView, params);
            // Tapping the status view lists the functions that are currently on, one per line
            functionStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DeviceActivity.this.functionStatusView != null) {
                        StringBuilder builder = new StringBuilder();
                        // The dialog lists the enabled functions one per line, with a newline
                        // before every item except the first. For mop on and pressurization on,
                        // appendedAfterKidMode takes appended, which is 1, so the text is "mop,
                        // newline, pressurization". For pressurization alone, appended is 0, so no
                        // newline is added. When child lock is on, appendedAfterKidMode stays 1,
                        // because the child-lock line comes before.
                        int appended = 0;
                        boolean mopEnabled = DeviceActivity.this.functionStatusView.isMopModeOn();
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
                        if (DeviceActivity.this.functionStatusView.isChildLockOn()) {
                            if (appended != 0) {
                                builder.append("\n");
                            }
                            builder.append(DeviceActivity.this.getString(com.dorrinia.android.robohome.R.string.activity_device_function_status_kid_mode));
                        } else {
                            appendedAfterKidMode = appended;
                        }
                        if (DeviceActivity.this.functionStatusView.isSmartPressurizationOn()) {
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
                DeviceActivity.this.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (DeviceActivity.this.presenterRef != null && DeviceActivity.this.presenterRef.get() != null) {
                    // The live and dyeing caches come from the presenter. initMap receives them
                    // with a new empty cache as the middle layer.
                    DeviceActivity.this.mapDataCache = DeviceActivity.this.presenterRef.get().getMapCache();
                    DeviceActivity.this.mPendingMapDataCache = DeviceActivity.this.presenterRef.get().getDyeMapCache();
                    DeviceActivity.this.initMap(new WeakReference<MapDataCache>(DeviceActivity.this.mapDataCache),
                            new WeakReference<MapDataCache>(new MapDataCache()),
                            new WeakReference<MapDataCache>(DeviceActivity.this.mPendingMapDataCache));
                    // Area is shown as a whole number, and a battery of 0 is shown as a dash on
                    // the vacuum label.
                    DeviceActivity.this.map_clean_area.setText(String.valueOf((int) DeviceActivity.this.presenterRef.get()
                            .getArea()));
                    double cleanTime = DeviceActivity.this.presenterRef.get().getElapsedTime();
                    // clean time is kept in milliseconds and shown in minutes
                    DeviceActivity.this.map_clean_time.setText(String.valueOf(Math.round(cleanTime / 60000.0)));
                    if (DeviceActivity.this.presenterRef.get().getBattery() == 0) {
                        DeviceActivity.this.clean_battery.setText("-");
                    } else {
                        DeviceActivity.this.clean_battery.setText(String.valueOf(DeviceActivity.this.presenterRef.get()
                                .getBattery()));
                    }
                    DeviceActivity.this.sdpmini_battery_tv.setText(String.valueOf(DeviceActivity.this.presenterRef.get()
                            .getBattery()));
                    // The check is on the presenter's cache, but mapDataCache is used. Both come from
                    // the same getter a few lines above.
                    if (DeviceActivity.this.presenterRef.get().getMapCache() != null) {
                        DeviceActivity.this.mapView.updateSweepArea(DeviceActivity.this.mapDataCache.getCachedArea(), false);
                    }
                    if (DeviceActivity.this.presenterRef.get().getPose() != null) {
                        // The pose is in map coordinates. mapDataCache converts it to pixels for the
                        // robot marker, and coordinateToPixelF converts it again for the track
                        // head.
                        Point point = DeviceActivity.this.mapDataCache.coordinateToPixel(DeviceActivity.this.presenterRef.get()
                                .getPose().getX(),
                                DeviceActivity.this.presenterRef.get().getPose().getY());
                        DeviceActivity.this.mapView.setTargetCenter(new PointF(point.x, point.y), false);
                        RPMapView view = DeviceActivity.this.mapView;
                        double yaw = -DeviceActivity.this.presenterRef.get().getPose().getYaw();
                        // turn the robot's yaw into the indicator's rotation, offset by a quarter turn
                        view.setRobotIndicatorRotatingAnimation((float) (yaw + 1.5707963267948966));
                        DeviceActivity.this.mapView.setTrackCurrentPosition(DeviceActivity.this.mapDataCache.coordinateToPixelF(DeviceActivity.this.presenterRef.get()
                                .getPose().getX(),
                                DeviceActivity.this.presenterRef.get().getPose().getY()));
                    }
                    // Walls, forbidden regions, dock pose, sweep regions, room segmentation and
                    // the recorded track are each replayed from the presenter. An empty or missing
                    // item is skipped.
                    if (DeviceActivity.this.presenterRef.get().getLines() != null
                            && DeviceActivity.this.presenterRef.get().getLines().size() != 0) {
                        DeviceActivity.this.mapView.setVirtualWallLines(DeviceActivity.this.presenterRef.get()
                                .getLines());
                    }
                    if (DeviceActivity.this.presenterRef.get().getForbiddenRegions() != null
                            && DeviceActivity.this.presenterRef.get().getForbiddenRegions().size() != 0) {
                        DeviceActivity.this.mapView.addSweepRegions(DeviceActivity.this.presenterRef.get()
                                .getForbiddenRegions());
                    }
                    if (DeviceActivity.this.presenterRef.get().getHomePose() != null) {
                        DeviceActivity.this.mapView.setDockPose(DeviceActivity.this.presenterRef.get()
                                .getHomePose());
                    }
                    if (DeviceActivity.this.presenterRef.get().getSweepRegions() != null
                            && DeviceActivity.this.presenterRef.get().getSweepRegions().size() != 0) {
                        DeviceActivity.this.mapView.loadSweepRegions(DeviceActivity.this.presenterRef.get()
                                .getSweepRegions());
                    }
                    if (DeviceActivity.this.presenterRef.get().getRoomSegmentation() != null) {
                        DeviceActivity.this.mapView.setSmartDoorLines(DeviceActivity.this.presenterRef.get()
                                .getRoomSegmentation());
                    }
                    // The whole recorded track is drawn up to its last index. The 2-second track
                    // polling adds pages after that.
                    if (DeviceActivity.this.presenterRef.get().getTrackRecorder().getPoints().size() != 0) {
                        PointBuffer track = DeviceActivity.this.presenterRef.get().getTrackRecorder();
                        DeviceActivity.this.mapView.setTrackPoints(track.getPoints(), 0, track.getLastIndex());
                    }
                    // Any earlier state subscription is dropped before subscribing again. That way
                    // only one observer drives onSweepModeChanged.
                    if (DeviceActivity.this.stateSubscription != null && !DeviceActivity.this.stateSubscription.isUnsubscribed()) {
                        DeviceActivity.this.stateSubscription.unsubscribe();
                    }
                    DeviceActivity.this.stateSubscription = DeviceActivity.this.presenterRef.get().getStatusSubject()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<RobotState>() {
                        @Override
                        public void call(RobotState state) {
                            // Each new state updates deviceState before anything else reads it.
                            // Any state other than OFFLINE closes the connect spinner and the
                            // queued offline dialog. onSweepModeChanged then refreshes the whole
                            // header and controls.
                            DeviceActivity.this.deviceState = state;
                            if (DeviceActivity.this.deviceState != RobotState.OFFLINE) {
                                if (DeviceActivity.this.progressDialog != null && DeviceActivity.this.progressDialog.isShowing()) {
                                    DeviceActivity.this.progressDialog.dismiss();
                                    DeviceActivity.this.progressDialog = null;
                                }
                                if (DeviceActivity.this.pendingDialog != null && DeviceActivity.this.pendingDialog.isShowing()) {
                                    DeviceActivity.this.pendingDialog.dismissDialog();
                                    DeviceActivity.this.pendingDialog = null;
                                }
                            }
                            DeviceActivity.this.onSweepModeChanged(state);
                            if (DeviceActivity.this.mapView != null) {
                                DeviceActivity.this.mapView.setRobotCharging(state
                                        == RobotState.CHARGING);
                            }
                        }
                    });
                    DeviceActivity.this.subscriptions2.add(DeviceActivity.this.stateSubscription);
                    // The presenter's streams are started only after the state observer is
                    // subscribed.
                    DeviceActivity.this.presenterRef.get().startAllStreams();
                }
            }
        });
        // The bottom row for the device type is attached now. The map touch listener and the
        // gesture detector take over map touches.
        if (deviceType.equals("VACUUM")) {
            map_bottom_linear.addView(currentLayout);
        } else {
            map_bottom_linear.addView(mSdpMiniBottomView);
        }
        mapView.setOnTouchListener(this);
        mMapLayer = new TouchGestureDetector(this);
        mCenterRoot.setOnLayoutKeyChange(new NavigationBarRelativeLayout.LayoutKeyChangeListener() {
            @Override
            public void onLayoutBottom(int bottom) {
                // The first bottom value is only stored. Any later different value resets
                // NavigationBarHelper before being stored.
                int currentKey = DeviceActivity.layoutKey;
                if (currentKey == -1) {
                    DeviceActivity.layoutKey = bottom;
                } else if (currentKey != bottom) {
                    NavigationBarHelper.getInstance().reset();
                    DeviceActivity.layoutKey = bottom;
                }
            }
        });
        // Loads firmware and supply status for the icon. The current mop level is stored for the
        // mop pop-up, and the mop ban visibility starts following mode changes.
        refreshDeviceState();
        mopSetting = presenterRef.get().getMopMode();
        observeSweepMopMode();
    }

    @Override
    protected void onDestroy() {
        // Releases the tickers, all collected subscriptions, the connect spinner, the loading
        // spinner, any open connection manager, and the map view's contents.
        super.onDestroy();
        CompositeSubscription allSubscriptions = this.dialogSubscriptions;
        if (allSubscriptions != null && !allSubscriptions.isUnsubscribed()) {
            this.dialogSubscriptions.unsubscribe();
        }
        CompositeSubscription stateSubscriptions = this.subscriptions2;
        if (stateSubscriptions != null && !stateSubscriptions.isUnsubscribed()) {
            this.subscriptions2.unsubscribe();
        }
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        dismissProgressDialog();
        ConnectionManager manager = connectionManager;
        if (manager != null) {
            manager.closeConnection();
        }
        mapView.clearMap();
    }

    @OnClick
    public void onMopModeClicked() {
        // The gates run in order: offline, model without mop, water box missing, firmware too old.
        // The water box state comes from the presenter's subject.
        RobotState state = deviceState;
        if (state != null && state == RobotState.OFFLINE) {
            showErrorDialog(com.dorrinia.android.robohome.R.string.offline_inoperable);
            return;
        }
        if (!FeatureFlags.getInstance().isMopSupported(device.modelId)) {
            showErrorDialog(com.dorrinia.android.robohome.R.string.warnning_not_support_mop_region_ban);
            return;
        }
        if (!presenterRef.get().getWaterBoxSubject().getValue()) {
            showErrorDialog(com.dorrinia.android.robohome.R.string.warning_mop_box_off);
            return;
        }
        // the firmware is older than the version this feature needs
        if (FirmwareVersions.compareVersions(VersionConfigManager.getInstance().getMopRegionBanVersion(), presenterRef.get().getSoftwareVersion()) == -1) {
            // Only the owner is offered the firmware update screen. Everyone else gets the
            // not-owner message.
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
        // Other pop-ups close first. The mop icon is swapped for the pop-up, whose gravity 17 is
        // Gravity.CENTER, and the pop-up opens on the level stored in mopSetting.
        hideMorePopView();
        removeMopModeView();
        mopModeRoot.removeView(mopModeIv);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = 17;
        mopModeView.setLayoutParams(params);
        mopModeView.measure(0, 0);
        mopModeView.setWaterLevel(mopSetting);
        mopModeRoot.addView(mopModeView);
        animateScaleIn(mopModeView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so onResume sees extras such as
        // LOAD_MAP_SUCCESS_AND_CLEAR_MAP.
        setIntent(intent);
    }

    @OnClick(R.id.device_preset_map)
    public void onPresetMapClicked(View v){
        // A preset map can be loaded only while the robot is idle, charging, full, charging for a
        // sweep, or in one of the paused states.
        if (deviceState != RobotState.IDLE &&
                deviceState != RobotState.CHARGING &&
                deviceState != RobotState.BATTERY_FULL &&
                deviceState != RobotState.CHARGING_FOR_SWEEP &&
                deviceState != RobotState.SWEEP_PAUSED &&
                deviceState != RobotState.SWEEP_SPOT_PAUSED &&
                deviceState != RobotState.STATE_BACK_HOME_PAUSE &&
                deviceState != RobotState.STATE_REGION_SWEEP_PAUSE &&
                deviceState != RobotState.STATE_DRAWING_SWEEP_PAUSE) {
            showErrorDialog(R.string.tip_not_open_load_history_map);
            return;
        }
        if (BrandConfig.getInstance().isOemBrand()) {
            AnalyticsHelper.onEvent(DeviceActivity.this, "user_click_load_map_button_in_device");
        }
        // Only maps that loadFavoriteMaps found can be offered.
        if (mFavoriteMapIds.size() == 0) {
            showErrorDialog(R.string.tip_current_not_preset_map);
            return;
        }
        showPresetMapDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A failed permission request is told to the user through a toast naming the camera
        // permission.
        if (!activityResultHelper
                .onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            showToastRes(R.string.setting_open_camera_permission);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen refreshes firmware and supply counts for the settings icon.
        refreshDeviceState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次进入设备界面，都重新绘制机器人图标
        if (AccountSession.getInstance().getMapData() != null) {
            // A stored custom robot image wins. Without one, the icon shows on while the robot
            // moves or cleans and off otherwise.
            if (mapView.getrobotIndicatorView() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(AccountSession.getInstance().getMapData(), 0,
                        AccountSession.getInstance().getMapData().length);
                mapView.setRobotBitmap(bitmap);
            }
        } else if (mapView.getrobotIndicatorView() != null) {
            if (deviceState == RobotState.SWEEPING
                    || deviceState == RobotState.MANUAL_MOVE
                    || deviceState == RobotState.SWEEP_SPOT
                    || deviceState == RobotState.STATE_REGION_SWEEP
                    || deviceState == RobotState.STATE_DRAWING_SWEEP) {
                mapView.setRobotIcon(R.mipmap.device_robot_on);
            } else {
                mapView.getrobotIndicatorView().setImageResource(R.mipmap.device_robot_off);
            }
        }

        //绘制充电座图标
        if (mapView.getdockIndicatorView() != null) {
            // The dock marker uses the stored thumbnail or a charging icon on vacuum devices, and
            // a fixed spot icon on other types.
            if (deviceType.equals("VACUUM")) {
                if (AccountSession.getInstance().getThumbnail() != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(AccountSession.getInstance().getThumbnail(), 0,
                            AccountSession.getInstance().getThumbnail().length);
                    mapView.setDockIndicatorBitmap(bitmap);
                } else {
                    mapView.getdockIndicatorView().setImageResource(R.mipmap.device_state_charging);
                }
            } else {
                mapView.getdockIndicatorView().setImageResource(R.mipmap.sdpmini_spot);
            }
        }

        // Trial devices are checked against the cloud on every resume.
        if(device != null && device.is_trial){
            subscriptions2.add(CloudClient.getInstance().getTrialDeviceStatus(this.device.deviceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TrialDeviceStatusMoshi>() {

                        @Override
                        public void onNext(TrialDeviceStatusMoshi data) {
                            // If the user is no longer on the device, the trial ended, or it
                            // expired, the screen ends. With no signed-in user, only a sticky
                            // EmptyEventMarker is posted. Otherwise an expiry dialog closes the
                            // screen, and uploadFile is called for this device and user.
                            if (!data.is_device_user || !data.is_trial || data.is_expired) {
                                String userId = AccountSession.getInstance().getUserId();
                                if(userId == null){
                                    EventBus.getDefault().postSticky(new EmptyEventMarker());
                                    return;
                                }
                                DialogHelper
                                        .showMessageDialogWithListener(DeviceActivity.this.activity, R.string.device_trial_is_expires, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                DeviceActivity.this.finish();
                                            }
                                        });

                                subscriptions2.add(CloudClient.getInstance().uploadFile(device.deviceId, userId)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<ResponseBody>() {
                                            @Override
                                            public void onCompleted() {
                                            }
                                            @Override
                                            public void onError(Throwable throwable) {
                                                throwable.getMessage();
                                            }
                                            @Override
                                            public void onNext(ResponseBody responseBody) {

                                            }
                                        }));

                            }

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A timeout shows the timeout message. HTTP 403 shows a dialog that
                            // closes the screen. HTTP 500, 501 or 502 reports the server link.
                            // Anything else shows a general network error.
                            if(throwable != null && throwable instanceof SocketTimeoutException) {
                                DialogHelper.showMessageDialog(DeviceActivity.this.activity, R.string.connect_timeout);
                                return;
                            }else if(throwable != null && throwable instanceof HttpException) {
                                ApiException apiException = ApiException.fromHttpException((HttpException) throwable);
                                if (apiException != null && apiException.getHttpCode() == 403) {
                                    DialogHelper.showMessageDialogWithListener(DeviceActivity.this.activity, R.string.forbidden_tip, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            DeviceActivity.this.finish();
                                        }
                                    });
                                }else if (apiException != null && (apiException.getHttpCode() == 500
                                        || apiException.getHttpCode() == 501
                                        || apiException.getHttpCode() == 502)) {
                                    DialogHelper.showMessageDialog(DeviceActivity.this.activity, R.string.disconnect_with_server_tip);
                                }else{
                                    DialogHelper.showMessageDialog(DeviceActivity.this.activity, R.string.toast_network_error);
                                }
                            }else{
                                DialogHelper.showMessageDialog(DeviceActivity.this.activity, R.string.toast_network_error);
                            }

                        }

                        @Override
                        public void onCompleted() {

                        }

                    }));
        }


        //没有连接网络，弹出窗口
        if (!MqttClientManager.getInstance().isConnected()) {
            //刷新网络状态
            connected = false;
            // A missing MQTT link clears connected and starts the connect flow.
            showConnectingDialog();
        }
        if (getIntent() != null && getIntent().hasExtra("LOAD_MAP_SUCCESS_AND_CLEAR_MAP")) {
            clearMapData();
        }
        loadFavoriteMaps();
        if (presenterRef != null && presenterRef.get() != null) {
            // When the robot was switched to manual mode elsewhere, its map is forgotten and the
            // walls and regions are cleared. The map view keeps its reset flag off while the robot
            // is charging or full, and the mode is switched back afterwards.
            if (presenterRef.get().isManualMode()) {
                presenterRef.get().forgetMap();
                if (mapDataCache != null) {
                    mapDataCache.clear();
                }
                boolean resetMap = deviceState != RobotState.CHARGING
                                && deviceState != RobotState.BATTERY_FULL;
                mapView.clearMap(resetMap);
                mapView.clearWall();
                mapView.clearSweepRegion();
                presenterRef.get().setManualMode(false);
            }
        }

        if (presenterRef != null && presenterRef.get() != null) {
            device = this.presenterRef.get().getDevice();
            if (device != null) {
                if (device.deviceName != null) {
                    device_robotname.setText(device.deviceName);
                }
            }
            this.mIsConnected = true;
            // The device name is refreshed, and walls and regions are asked for again.
            presenterRef.get().requestWallsAndRegions();
        }
        if (presenterRef != null && presenterRef.get() != null) {
            if (functionStatusView != null) {
                functionStatusView.setDeviceContainer(this.presenterRef.get());
            }
        }

        // Reapplies the stored home pose so the dock is placed on the map before new pose updates
        // arrive; as for the dock icon above, only once the map has its dock view (initMap, after the
        // first layout, places the stored one itself).
        if (presenterRef != null && presenterRef.get() != null && presenterRef.get().getHomePose() != null
                && mapView.getdockIndicatorView() != null) {
            this.onDockPose(presenterRef.get().getHomePose());
        }
        // The direction and mop level are asked for again, so onCleaningPattern and onMopMode
        // correct the icons.
        presenterRef.get().requestCleaningPattern();
        presenterRef.get().requestMopLevel(UUID.randomUUID().toString().toLowerCase());


    }

    @Subscribe
    public void onRobotMoveToEvent(LocationEvent event) {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        // Move and spot targets from other views arrive through EventBus and are ignored without a
        // presenter.
        presenterRef.get().moveRobotTo(event.getLocation());
    }

    @Subscribe
    public void onRobotSweepSpotEvent(LocationChangedEvent event) {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        presenterRef.get().spotClean(event.getLocation());
    }


    @Override
    protected void onStart() {
        // While visible, the presenter runs in its radical mode and the track and animation
        // tickers run. onStop switches it back to normal mode and stops the tickers.
        super.onStart();
        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().attachView(this);
            presenterRef.get().setRadicalMode();
        }
        startTrackPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().setNormalMode();
        }
        if (dialogSubscriptions != null && !dialogSubscriptions.isUnsubscribed()) {
            dialogSubscriptions.unsubscribe();
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        if (view.getId() == R.id.rpmapview) {

            // Any touch-down on the map closes the pop-ups. Every map event is consumed and passed
            // to the gesture detector, which calls onTap, onDrag, onScale and onRotate.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideAllPopups();
            }

            mMapLayer.handleTouch(motionEvent);
            return true;
        }
        return false;
    }


    @OnClick(R.id.sweep_direction_mode)
    public void popUpSweepDirectionModeView(final View v) {

        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        // The direction cannot be changed during a spot clean or spot pause.
        if (deviceState == RobotState.SWEEP_SPOT || deviceState
                == RobotState.SWEEP_SPOT_PAUSED) {
            showErrorDialog(R.string.device_sweep_spot_status_alter);
            return;
        }

        AnalyticsHelper.onEvent(DeviceActivity.this, "user_clicked_sweep_direction_button");
        // A result of 1 from compareVersions for the robot version against the required one blocks
        // the pop-up. The owner is then offered an update, and anyone else is told to ask the
        // owner.
        int softWare = FirmwareVersions.compareVersions(presenterRef.get().getSoftwareVersion(), VersionConfigManager.getInstance().getSweepDirectionVersion());
        if (softWare == 1) {
            if (presenterRef.get().isOwner()) {
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.msg_paint_track_use_limit))
                        .setNegativeButton(getResources().getString(R.string.menu_title_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.update_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(DeviceActivity.this, CheckUpdateActivity.class);
                                intent.putExtra("device_id", device.deviceId);
                                DeviceActivity.this.startActivity(intent);
                            }
                        })
                        .create().show();
                return;
            } else {
                showErrorDialog(R.string.msg_not_owner_update_firmware);
                return;
            }
        }
        // The "more" and suction pop-ups close first, so only one mode pop-up is open.
        hideMorePopView();
        removeSweepModeView();
        attachSweepDirectionView();
    }

    @OnClick(R.id.sweep_mode)
    public void popUpSweepModeView(View v) {

        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        hideMorePopView();
        removeSweepDirectionView();
        // The suction icon leaves its root while the pop-up is shown, and animateOutModeView puts
        // it back. The pop-up opens on the current sweepMode.
        sweep_mode_root.removeView(device_sweep_mode_iv);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        sweepModeView.setLayoutParams(params);
        sweepModeView.measure(0, 0);
        sweepModeView.updateMode(sweepMode);
        sweep_mode_root.addView(sweepModeView);
        animateScaleIn(sweepModeView);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Override
    public void robotSystemEvent(SystemNotificationEvent event) {
        super.robotSystemEvent(event);
        String deviceId = event.getParam().getDeviceId();
        // Sticky events are delivered on the main thread. Only events for this device while the
        // app is in the foreground are handled. A relocalization failure wipes the map and regions
        // and asks for walls and regions again.
        if (device.deviceId.equals(deviceId) && BaseActivity.isInForeground()) {
            if (event.getParam().getKeyEnum() == SystemEventKey.DeviceRelocalizationFail) {
                clearMapData();
                mapView.clearSweepRegion();
                mapView.clearSweepRegions();
                if (presenterRef != null && presenterRef.get() != null) {
                    presenterRef.get().requestWallsAndRegions();
                }
            }
        }
    }

    @OnClick(R.id.root)
    public void rootOnClick() {
        hideAllPopups();
    }

    @OnClick(R.id.sdpmini_clean_map)
    public void sdpMiniCleanMapOnclick() {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        // Clearing the map is blocked offline, during a firmware update, and on firmware that
        // compareVersions marks as too old.
        if (deviceState != null && deviceState == RobotState.FIRMWARE_UPDATING) {
            showErrorDialog(R.string.firmware_updating);
            return;
        }

        int compareResult = FirmwareVersions
                .compareVersions(device.softwareVersion, VersionConfigManager.getInstance().getClearMapVersion());
        if (compareResult == 1) {
            showErrorDialog(R.string.not_support_clear_map);
            return;
        }

        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().forgetMap();
        }
        // The view's reset flag is off while the robot charges or is full, the same rule as in
        // onResume. The cache and view are cleared one second after forgetMap is sent.
        final boolean resetMap = deviceState != RobotState.CHARGING
                        && deviceState != RobotState.BATTERY_FULL;
        // clear the map one second after the reset
        Subscription subscription = Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mapDataCache.clear();
                        mapView.clearMap(resetMap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });

        subscriptions2.add(subscription);
    }


    @OnClick(R.id.device_set)
    public void setOnclick() {
        Intent intent = new Intent(this, SetActivity.class);
        // The settings screen receives the device id and type.
        intent.putExtra("device_id", device.deviceId);
        intent.putExtra("type", deviceType);
        startActivity(intent);
    }

    @OnClick(R.id.iv_map_share)
    public void shareOnclick() {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }

        // The share type is 2 for a vacuum, 1 for a ZEUS device, and 0 for any other type or when
        // no device is loaded.
        int shareType = 0;
        if(device != null){
            DeviceIconCache.DeviceType type = DeviceIconCache.getInstance().getDeviceType(device.manufacturerId, device.modelId);
            switch (type){
                case VACUUM:{
                    shareType = 2;
                    break;
                }
                case ZEUS:{
                    shareType = 1;
                    break;
                }
            }

        }

        List points = null;
        if (presenterRef != null && presenterRef.get() != null) {
            points = presenterRef.get().getTrackRecorder().getPoints();
        } else {
            points = new ArrayList<>();
        }

        Bitmap thumbmail = null;
        if(AccountSession.getInstance().getThumbnail() != null){
            thumbmail = BitmapFactory.decodeByteArray(AccountSession.getInstance().getThumbnail(), 0, AccountSession.getInstance().getThumbnail().length);
        }else{
            // The dock marker is the stored thumbnail if there is one, otherwise a default icon
            // chosen by device type.
            thumbmail = deviceType.equals("VACUUM") ?
                    BitmapFactory
                            .decodeResource(getResources(), R.mipmap.device_state_charging) :
                    BitmapFactory
                            .decodeResource(getResources(), R.mipmap.sdpmini_spot);
        }
        // The image is drawn from the live cache, mRobotPose (the pose last given to onDockPose),
        // the latest walls, the regions and the recorded track. A null result means the map is not
        // ready, and nothing is shared.
        Bitmap bitmap = MapBitmapRenderer
                .renderMap(thumbmail,
                        mapDataCache,
                        mRobotPose,
                        lines,
                        sweepRegions,
                        points, false);

        if (bitmap == null) {
            showErrorDialog(R.string.message_map_not_load);
            return;
        }
        // The image travels to ShareActivity through PreviewBitmapCache, not inside the intent.
        PreviewBitmapCache.getInstance().setBitmap(bitmap);
        Intent intent = new Intent(DeviceActivity.this, ShareActivity.class);
        intent.putExtra("device_type", shareType);
        intent.putExtra("area", map_clean_area.getText().toString());
        intent.putExtra("duration", map_clean_time.getText().toString());
        intent.putExtra("isTrial", device.is_trial);
        intent.putExtra("deviceId", device.deviceId);
        startActivity(intent);
    }

    @OnClick(R.id.smartDoorAdd)
    public void smartDoorAddOnClick() {
        // Adding also turns on editing and removal, so new door lines can be adjusted or deleted
        // straight away.
        mapView.startSmartDoorAdding();
        mapView.startSmartDoorEditing();
        mapView.enableSmartDoorRemoving();
    }

    @OnClick(R.id.smartDoorEdit)
    public void smartDoorEditOnClick() {
        // The last "query_smart_doors" answer is shown for editing. Walls and regions are hidden,
        // and the calculate button becomes OK, which onConfirm handles.
        mapView.setSmartDoorLines(doorLines);
        smartDoorEdit.setVisibility(View.GONE);
        smartDoorAdd.setVisibility(View.VISIBLE);
        mapView.setVirtualWallHidden(true);
        mapView.setSweepRegionHidden(true);
        ((SmartPartitionLayoutView)smartPartitionView).buttonCalc.setText(R.string.button_ok);
        mapView.startSmartDoorEditing();
        mapView.enableSmartDoorRemoving();
    }

    @OnClick(R.id.sweepr_region_add)
    public void sweeprRegionAddOnclcik() {
        // Mode 0 adds a sweep region right away. Restricted regions on limited models with a newer
        // firmware may first show the hint below.
        if (regionMode == 0) {
            mapView.startSweepRegionAdding();
        } else {
            if (FeatureFlags.getInstance().isLimitedDevice(device.modelId) && FirmwareVersions.isNewerThanLocal(presenterRef.get().getSoftwareVersion())) {
                // The hint is skipped only after "ignore" has stored true. OK stores false, so the
                // hint returns next time. Both buttons then start restricted adding.
                boolean hasShown = PreferenceHelper.getBoolean(this, "show_restricted_region", false);
                if (!hasShown) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.sweep_region_ban))
                            .setIcon(R.mipmap.restricted_region_mop)
                            .setMessage(getResources().getString(R.string.tip_restricted_region))
                            .setNegativeButton(getResources().getString(R.string.ignore), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PreferenceHelper.putBoolean(DeviceActivity.this, "show_restricted_region", true);
                                    resetMapMode();
                                }
                            }).setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PreferenceHelper.putBoolean(DeviceActivity.this, "show_restricted_region", false);
                            resetMapMode();
                        }
                    }).create().show();
                } else {
                    resetMapMode();
                }

            } else {
                regionMode = 1;
                mapView.startSweepRegionAddingType(1);
                mapView.startSweepRegionAdding();
            }
        }
    }

    @OnClick(R.id.sweepr_region_delete)
    public void sweeprRegionDeleteOnclick() {
        mapView.enableSweepRegionRemoving();
    }

    @OnClick(R.id.sweepr_region_edit)
    public void sweeprRegionEditOnclcik() {
        mapView.startSweepRegionEditing();
    }

    /**
     * A map counts as empty when its cached area is missing or has zero width or height. Spot,
     * region and wall editing are refused in that case.
     */
    boolean isMapAreaEmpty() {
        RectF area = mapDataCache.getCachedArea();
        return area == null || area.height() == 0.0f || area.width() == 0.0f;
    }

    // Ends a pending sweep mode change after 15 seconds without an answer
    public void startSweepModeTimeout() {
        if (commandSubscription != null && !commandSubscription.isUnsubscribed()) {
            commandSubscription.unsubscribe();
        }
        commandSubscription = Observable.timer(15000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {

                    @Override
                    public void call(Long aLong) {
                        // sweepModeWaiting is true only after the delayed requestSuction has gone
                        // out. The timeout is reported only if onSuctionChanged has not answered
                        // by then, and onSuctionChanged cancels this timer when it does.
                        if (sweepModeWaiting) {
                            updateSweepModeIcon();
                            showErrorDialog(R.string.set_sweep_mode_timeout_tip);
                        }
                        sweepModeWaiting = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        updateSweepModeIcon();
                        sweepModeWaiting = false;
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
        subscriptions2.add(commandSubscription);
    }

    /**
     * 刷新设备状态
     */
    public void refreshDeviceState() {
        // The count starts again from zero. Firmware info (owner only) and supply status (vacuum
        // only) then add to it when their answers arrive.
        firmwarePromptCount = 0L;
        if (device != null) {
            String ownerId = device.ownerId;
            if (ownerId != null && ownerId.length() != 0
                    && ownerId.equals(AccountSession.getInstance().getUserId())) {
                fetchFirmwareInfo();
            }
        }
        // 刷新下耗材状态
        if (deviceType.equals("VACUUM")) {
            loadSupplyStatus();
        }
    }

    @Override
    public void vacuumMore(View view) {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        // A second tap closes the open menu.
        if (moreView.isShown()) {
            //点击将菜单关闭
            if (moreView != null) {
                more_pop_view.removeAllViews();
            }
            hideMorePopView();
            return;
        }

        removeSweepModeView();
        removeSweepDirectionView();
        if (moreView != null) {
            more_pop_view.removeAllViews();
        }
        // The pop-up is placed above the tapped button: x centres it on the button and y is the
        // button's top minus the pop-up height minus 10 dp. A button at x 100 with width 80 and a
        // pop-up 200 wide gives x = 100 + 40 - 100 = 40, using integer halves.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        more_pop_view.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        moreView.setLayoutParams(params);

        moreView.measure(0, 0);
        int mHeight = moreView.getMeasuredHeight();
        int mWidth = moreView.getMeasuredWidth();

        float scale = getResources().getDisplayMetrics().density;

        float layoutY = location[1] - mHeight - DisplayUtils.multiplyRounded(scale, 10.0f);
        float layoutX = location[0] + view.getMeasuredWidth() / 2 - mWidth / 2;
        more_pop_view.setX(layoutX);
        more_pop_view.setY(layoutY);
        more_pop_view.addView(moreView);
        // The menu slides up from its own height. The more button turns to its highlight icon
        // while the menu is open.
        slideView(moreView, moreView.getMeasuredHeight());
        if (moreView.isShown()) {
            ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_highlight);
            ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
        }

    }

    @OnClick(R.id.virtualwall_add)
    public void virtualWallAddOnclcik() {
        // isEditing stops onTap from placing spot targets while walls are drawn.
        isEditing = true;
        mapView.beginVirtualWallDrawing();
    }

    @OnClick(R.id.virtualwall_delete)
    public void virtualWallDeleteOnclick() {
        mapView.enableVirtualWallRemoving();
    }

    @OnClick(R.id.map_clean_virtualwall)
    public void virtualWallOnclick() {
        // Wall editing from the SdpMini row, with the same busy-state gate as moreVacuumVirtual.
        // Here the header stays and only the wall button and charge block are hidden.
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        AnalyticsHelper.onEvent(this, "user_click_virtual_wall");
        if (isSetting) {
            mapView.removeSpotTarget();
            isSetting = false;
        }

        if (deviceState == RobotState.SWEEPING
                || deviceState == RobotState.BACK_TO_CHARGE
                || deviceState == RobotState.BACK_HOME
                || deviceState == RobotState.UNKNOWN
                || deviceState == RobotState.RECOVER_LOCALIZATION
                || deviceState == RobotState.MANUAL_MOVE
                || deviceState == RobotState.CHARGING_FOR_SWEEP
                || deviceState == RobotState.SWEEP_SPOT
                || deviceState == RobotState.STATE_REGION_SWEEP
                || deviceState == RobotState.STATE_DRAWING_SWEEP) {
            showErrorDialog(R.string.virtual_btn_disable);
        } else {
            mapView.enableVirtualWallEditing();
            map_clean_virtualwall.setVisibility(View.GONE);
            charge_linear.setVisibility(View.GONE);
            virtualwall_control_linear.setVisibility(View.VISIBLE);
            map_bottom_linear.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            virtualWallView.setLayoutParams(params);
            map_bottom_linear.addView(virtualWallView);
        }
    }

    public void initVacuumLayout() {
        // Some brands use a plain white background, and the rest use a dotted map background. The
        // vacuum control row is always built, because later code casts currentLayout to it.
        if (BrandConfig.getInstance().useWhiteMapBackground()) {
            layoutMap.setBackgroundColor(Color.WHITE);
            mCenterRoot.setBackgroundColor(Color.WHITE);
        } else {
            layoutMap.setBackgroundResource(R.mipmap.map_bg_dot);
        }
        currentLayout = new VacuumLayoutView(this);
        ((VacuumLayoutView) currentLayout).setVacuumInteractionInterface(this);
        ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
        ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
    }

    public void initSdpMiniLayout() {
        // The SdpMini control row, attached at the bottom when deviceType is not "VACUUM".
        mSdpMiniBottomView = new SdpMiniLayoutView(this);
        ((SdpMiniLayoutView) mSdpMiniBottomView).setSdpMiniInteractionInterface(this);
    }

    public void showSdpMiniLayout() {
        // Shows the SdpMini clean-map and battery blocks.
        sdpmini_cleanmap_linear.setVisibility(View.VISIBLE);
        sdpmini_relativel.setVisibility(View.VISIBLE);
    }

    public void initSpotLayout() {
        // The spot row that onSweepSpot, spot and showMoreView put at the bottom.
        mSpotBottomView = new SpotLayoutView(this);
        ((SpotLayoutView) mSpotBottomView).setSpotInteractionInterface(this);
    }

    /**
     * Called with the water box state. Each mop level has a normal icon when the box is in and a
     * disabled icon when it is out. An unknown level leaves the icon unchanged.
     */
    private void updateMopModeIcon(boolean enabled) {
        if (enabled) {
            if (presenterRef.get().getMopMode() == MopMode.MopModeNo) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_ban));
            } else if (presenterRef.get().getMopMode() == MopMode.MopModeLow) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_less));
            } else if (presenterRef.get().getMopMode() == MopMode.MopModeNormal) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_normal));
            } else if (presenterRef.get().getMopMode() == MopMode.MopModeHigh) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_more));
            } else if (presenterRef.get().getMopMode() == MopMode.MopModeMax) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_max));
            }
        } else {
            if (presenterRef.get().getMopMode() == MopMode.MopModeNo) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_none_disabled));
            } else if (presenterRef.get().getMopMode() == MopMode.MopModeLow) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_less_disabled));
            } else if (presenterRef.get().getMopMode() == MopMode.MopModeNormal) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_normal_disabled));
            } else if (presenterRef.get().getMopMode() == MopMode.MopModeHigh) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_fast_disabled));
            } else if (presenterRef.get().getMopMode() == MopMode.MopModeMax) {
                mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_max_disabled));
            }
        }
    }
    private void loadPresetMap(int whichPreset) {

        // The screen's root parent is cast to FrameLayout, and a full-size overlay is added over
        // it before the progress dialog opens.
        View parentView = ((View) mCenterRoot.getParent());
        mContentFrame = (FrameLayout) parentView;

        dialogContainer = new LinearLayout(this);
        if (parentView instanceof FrameLayout) {
            dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialogContainer.setOrientation(LinearLayout.VERTICAL);
            dialogContainer.setBackgroundColor(Color.TRANSPARENT);
            dialogContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        mContentFrame.addView(dialogContainer);

        helpDialog = new ProgressDialog2(this, R.layout.setting_preset_map_dialog);
        helpDialog.show();
        helpDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(" + 0 + "%" + ")");

        // whichPreset indexes mFavoriteMapIds in the order loadFavoriteMaps built it.
        String id = mFavoriteMapIds.get(whichPreset);
        if (id != null) {
            presenterRef.get().chooseMap(id);
        }

        // Three things start at once: the 15-second timeout, the counter reset and the progress
        // ticker. onMapChoiceAnswer ends the wait.
        handleNoNetwork();
        resetSweepIndex();
        startPresetMapProgress();
    }

    @Override
    public void onGoHome() {
        // The go-home button from a bottom row. It is blocked offline and during firmware updates.
        // Unlike onChargeRequested, it does not pause or resume a return already under way.
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        if (exitPending) {
            showFirmwareUpdatingToast();
        } else {
            AnalyticsHelper.onEvent(DeviceActivity.this, "user_click_back_to_home_button");
            if (presenterRef != null && presenterRef.get() != null) {
                presenterRef.get().goHome();
            }
        }
    }

    @Override
    public void onFullSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            // The icon changes before the robot confirms. After 5 seconds, requestSuction asks for
            // the real mode and sweepModeWaiting becomes true, and startSweepModeTimeout reports a
            // failure at 15 seconds unless onSuctionChanged answered.
            sweepModeWaiting = false;
            mIsWaterSetting = true;
            sweepMode = SweepMode.FullMode;
            presenterRef.get().setSuction(sweepMode);
            device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.full_icon));
            subscriptions2.add(Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().requestSuction();
                            sweepModeWaiting = true;
                        }
                    }));
            startSweepModeTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void spot() {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        if (isMapAreaEmpty()) {
            showErrorDialog(R.string.device_map_not_load_spot);
            return;
        }
        hideMorePopView();
        // Spot selection is allowed unless the robot is already cleaning, moving manually,
        // relocalizing, in an unknown state or charging for a sweep. The header is then replaced
        // by the spot title and isSetting turns on tap targets.
        if (deviceState != RobotState.SWEEPING
                && deviceState != RobotState.UNKNOWN
                && deviceState != RobotState.RECOVER_LOCALIZATION
                && deviceState != RobotState.CHARGING_FOR_SWEEP
                && deviceState != RobotState.MANUAL_MOVE
                && deviceState != RobotState.SWEEP_SPOT
                && deviceState != RobotState.STATE_REGION_SWEEP
                && deviceState != RobotState.STATE_DRAWING_SWEEP) {
            AnalyticsHelper.onEvent(DeviceActivity.this, "user_click_sweep_spot");
            device_robotname.setText(R.string.device_sweepspot);
            showMoreView();
            devicePresetMap.setVisibility(View.GONE);
            device_set.setVisibility(View.GONE);
            device_sweep_mode_iv.setVisibility(View.GONE);
            mopModeIv.setVisibility(View.GONE);
            deviceSweepDirectionModeIv.setVisibility(View.GONE);
            device_share.setVisibility(View.GONE);
            sweepmachine_relative.setVisibility(View.GONE);
            charge_linear.setVisibility(View.GONE);
            isSetting = true;
        } else {
            showErrorDialog(R.string.spot_btn_disable);
        }
    }

    @Override
    public void onAlbumSelected() {
        // The album and camera choices both go through the picker. Their result comes back in
        // onActivityResult.
        activityResultHelper.pickFromAlbum(this);
    }

    @Override
    public void onSweepTrackCancelClicked() {
        ((SweepTrackLayoutView) sweepTrackView).mSweepTrackSaveBtn.setText(R.string.menu_title_save);

        // Mode 2 means images were added: they are removed and editing returns to mode 1. Mode 3
        // means strokes were being erased: they are restored. Any other mode leaves track editing
        // and brings back the normal header and controls.
        if (mapView.cleanAreaView.getMode() == 2) {
            mapView.cleanAreaView.removeImages();
            mapView.cleanAreaView.setMode(1);
            image_load_control_linear.setVisibility(View.VISIBLE);
        } else if (mapView.cleanAreaView.getMode() == 3) {
            mapView.cleanAreaView.clearStrokes();
            mapView.cleanAreaView.setMode(1);
            image_load_control_linear.setVisibility(View.VISIBLE);
        } else {
            mapView.resetCleanArea();
            updateBottomLayout();
            if (presenterRef != null && presenterRef.get() != null) {
                device = presenterRef.get().getDevice();
                if (device != null) {
                    if (device.deviceName != null) {
                        device_robotname.setText(device.deviceName);
                    }
                }
            }
            device_set.setVisibility(View.VISIBLE);
            device_sweep_mode_iv.setVisibility(View.VISIBLE);
            mopModeIv.setVisibility(View.VISIBLE);
            deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
            device_share.setVisibility(View.VISIBLE);
            sweepmachine_relative.setVisibility(View.VISIBLE);
            devicePresetMap.setVisibility(View.VISIBLE);
            image_load_control_linear.setVisibility(View.GONE);
            mapView.raiseCleanAreaView();
        }
    }

    @Override
    public void onCameraSelected() {
        activityResultHelper.takePhoto(this);
    }

    @Override
    public void onWaterBanSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            // Mop levels are sent as codes 0 to 4, the same codes updateMopModeIcon maps to icons.
            // The icon changes at once, and startWaterSetTimeout restores it if no answer arrives
            // in 15 seconds.
            isRegionSaved = false;
            mopMode = MopMode.MopModeNo;
            presenterRef.get().setMopLevel(UUID.randomUUID().toString().toLowerCase(), 0);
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
            presenterRef.get().setMopLevel(UUID.randomUUID().toString().toLowerCase(), 4);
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
            presenterRef.get().setMopLevel(UUID.randomUUID().toString().toLowerCase(), 1);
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
            presenterRef.get().setSuction(sweepMode);
            device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.normal_icon));
            // The 5-second callback is what calls requestSuction and sets sweepModeWaiting back to
            // true, so the flag stays false for those 5 seconds after a mode change. The same
            // pattern is repeated in the other sweep-mode handlers.
            subscriptions2.add(Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().requestSuction();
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
            presenterRef.get().setSuction(sweepMode);
            device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.silence_icon));
            subscriptions2.add(Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().requestSuction();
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
            presenterRef.get().setMopLevel(UUID.randomUUID().toString().toLowerCase(), 2);
            mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_normal));
            startWaterSetTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void smartPartition() {
        // The "more" menu closes first. Smart partition needs a presenter with tracking enabled,
        // an idle robot, and firmware that compareVersions does not reject.
        hideMorePopView();
        if (presenterRef == null || presenterRef.get() == null || !presenterRef.get().isTrackingEnabled()) {
            showErrorDialog(R.string.warning_smart_partition_disabled);
            return;
        }

        if (deviceState == RobotState.SWEEPING || deviceState == RobotState.BACK_TO_CHARGE || deviceState == RobotState.BACK_HOME
                || deviceState == RobotState.UNKNOWN || deviceState == RobotState.RECOVER_LOCALIZATION
                || deviceState == RobotState.MANUAL_MOVE || deviceState == RobotState.CHARGING_FOR_SWEEP || deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.STATE_REGION_SWEEP || deviceState == RobotState.STATE_DRAWING_SWEEP) {
            showErrorDialog(R.string.tip_smart_partition_disable);
            return;
        }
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

        // The spinner waits for the dyeing map. If the "require" answer has not cleared
        // dyeingMapPending within 15 seconds, onCancel backs out of partition mode.
        // deviceSubscription keeps the timer so that the answer can cancel it.
        showLoadingDialog();
        dyeingMapPending = true;
        // Gives up on the dyeing map data if it has not arrived within 15 seconds
        Subscription errorSub = Observable.timer(15L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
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
        subscriptions2.add(errorSub);
        deviceSubscription = errorSub;

        // The door controls open in non-edit form, the partition row replaces the bottom row, and
        // the cached partition layer becomes visible.
        smartDoorLinear.setVisibility(View.VISIBLE);
        smartDoorAdd.setVisibility(View.GONE);
        smartDoorEdit.setVisibility(View.VISIBLE);

        map_bottom_linear.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        smartPartitionView.setLayoutParams(params);
        map_bottom_linear.addView(smartPartitionView);
        if (mapView != null) {
            mapView.setCacheLayerHidden(false);
        }

        DevicePresenter presenter = presenterRef.get();
        if (presenter == null) return;

        // Both queries carry their own lowercase request ids. Their answers arrive in onDyeingMap.
        presenter.requestRooms(UUID.randomUUID().toString().toLowerCase());
        presenterRef.get().requestDoors(UUID.randomUUID().toString().toLowerCase());
    }

    @Override
    public void onRecalculate() {
        if (presenterRef != null) {
            // A recalculation shows a spinner until the "calc" answer or the 15-second timeout.
            presenterRef.get().recalculateRooms(UUID.randomUUID().toString().toLowerCase());
            mIsWaitingRecalc = true;
            showLoadingDialog();
            startRecalcTimeout();
        }
    }


    @Override
    public void onCleanRequested() {
        // View-only trial users cannot start, pause or resume.
        if (device.is_trial && "VIEW".equals(device.authorities.get(0))) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }

        if (presenterRef != null && presenterRef.get() != null) {
            if (!presenterRef.get().isConnected() && !presenterRef.get().isRetryExhausted()) {
                showErrorDialog(R.string.warning_mqtt_disconnected_network_error);
                return;
            }
        }

        if (deviceState != null && deviceState == RobotState.VOICE_UPDATING) {
            showErrorDialog(R.string.device_voice_updating_forbid_operating);
            return;
        }

        if (exitPending) {
            showFirmwareUpdatingToast();
            return;
        }

        if (deviceState == RobotState.RECOVER_LOCALIZATION) {
            showErrorDialog(R.string.sweep_btn_disable);
            return;
        }


        if (presenterRef != null && presenterRef.get() != null) {
            // The main button acts by state: it starts cleaning from idle, charging, full, unknown
            // or on the way home; it pauses any active clean or manual move; and it resumes any
            // paused clean. While charging for a sweep, it explains that the battery is low.
            if (deviceState == RobotState.IDLE || deviceState == RobotState.CHARGING  || deviceState == RobotState.BATTERY_FULL
                    || deviceState == RobotState.UNKNOWN|| deviceState == RobotState.BACK_TO_CHARGE
                    || deviceState == RobotState.BACK_HOME || deviceState == RobotState.STATE_BACK_HOME_PAUSE) {

                    AnalyticsHelper.onEvent(this, "user_click_sweep_button");
                    presenterRef.get().startCleaning();

            } else if (deviceState == RobotState.SWEEPING || deviceState == RobotState.MANUAL_MOVE
                    || deviceState == RobotState.SWEEP_SPOT || deviceState == RobotState.STATE_REGION_SWEEP
                    || deviceState == RobotState.STATE_DRAWING_SWEEP) {
                AnalyticsHelper.onEvent(this, "user_click_pause_button");
                presenterRef.get().pause();

            } else if (deviceState == RobotState.SWEEP_PAUSED || deviceState == RobotState.SWEEP_SPOT_PAUSED
                    || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE || deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
                AnalyticsHelper.onEvent(this, "user_click_resume_button");
                presenterRef.get().resume();

            } else if (deviceState == RobotState.CHARGING_FOR_SWEEP) {
                showErrorDialog(R.string.low_power);
            }
        }

    }

    @Override
    public void onWaterMoreSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            isRegionSaved = false;
            // Code 3 is the high mop level.
            mopMode = MopMode.MopModeHigh;
            presenterRef.get().setMopLevel(UUID.randomUUID().toString().toLowerCase(), 3);
            mopModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.water_more));
            startWaterSetTimeout();
        }
        hideAllPopups();
    }



    @Override
    public void trackSweep() {
        // Same gates as region editing. Firmware that compareVersions marks as too old is then
        // offered an update only if the signed-in user owns the device.
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }

        hideMorePopView();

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
        if (FirmwareVersions.compareVersions(presenterRef.get().getSoftwareVersion(),
                VersionConfigManager.getInstance().getDrawingSweepVersion()) == 1) {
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
        // The clean area is opened for drawing with the image controls, and brought in front of
        // the other map layers.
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
        mapView.bringCleanAreaViewToFront();
    }

    @Override
    public void onCancelSelected() {
        // Cancelling the image picker only closes its dialog.
        activityResultHelper.dismissDialog();
    }


    @Override
    public void onConnectionResult(boolean connected) {
        // Locked on the class like showConnectingDialog. On connect, the spinner and connect timer
        // are removed, deviceState is read again, and the tickers restart. On loss, the tickers
        // stop, and the connect flow starts only while the screen is in the foreground.
        synchronized (DeviceActivity.class) {
            if (connected) {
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
                    deviceState = presenterRef.get().getStatusSubject().getValue();
                }
                this.connected = true;
                startTrackPolling();
            } else {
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
        // Rotation, drag and scale from the gesture detector are forwarded to the map view.
        mapView.setMapRotation(rotation);
    }

    @Override
    public void onHighSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            sweepModeWaiting = false;
            mIsWaterSetting = true;
            sweepMode = SweepMode.HighMode;
            presenterRef.get().setSuction(sweepMode);
            device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.high_icon));
            subscriptions2.add(Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().requestSuction();
                            sweepModeWaiting = true;
                        }
                    }));
            startSweepModeTimeout();
        }
        hideAllPopups();
    }

    @Override
    public void onCancel(int type) {
        // Type 0 is a sweep region and any other value is a restricted region. The same split
        // picks the event name and, in onSave(int), the failure message.
        if (type == 0){
            AnalyticsHelper.onEventWithParams(this,
                    "user_save_sweep_region",
                    AnalyticsHelper.singleEntryMap("result", "false"));
        } else {
            AnalyticsHelper.onEventWithParams(this,
                    "user_save_restricted_region",
                    AnalyticsHelper.singleEntryMap("result", "false"));
        }
        // Cancelling restores the controls and drops the region edits. isLoading is cleared so the
        // next onSweepRegions is not taken as a save.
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
    public void onSave(int type) {
        // Trial devices cannot save regions.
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

        // A repeated save cancels the earlier 5.5-second guard before starting a new one.
        if (mSweepSubscription != null && !mSweepSubscription.isUnsubscribed()) {
            mSweepSubscription.unsubscribe();
        }
        isLoading = true;
        showLoadingDialog();
        if (presenterRef != null && presenterRef.get() != null) {
            // The lists are sent in the order create, update, delete. Restricted regions are
            // checked before sending: none may lie on or near the robot's pose, and none may
            // contain the robot marker.
            List<SweepRegionParamMoshi> saveList = mapView.getCreateRegions();
            if (saveList.size() != 0) {
                if (hasRestrictedTooClose(saveList)) {
                    dismissProgressDialog();
                    // unless creates went out, the next f28 answers no save
                    isLoading = false;
                    showErrorDialog(R.string.alert_msg_set_restricted_areas_distance_tip);
                    return;
                }
                if (overlapsRestricted(saveList)) {
                    dismissProgressDialog();
                    isLoading = false;
                    showErrorDialog(R.string.alert_msg_set_restricted_areas_overlap_tip);
                    return;
                }
                presenterRef.get().createSweepRegions(saveList);
            }

            List<SweepRegionParamMoshi> updateList = mapView.getUpdateRegions();
            if (updateList.size() != 0) {
                if (hasRestrictedTooClose(updateList)) {
                    dismissProgressDialog();
                    // The creates have already been sent by this point, so isLoading stays true
                    // when there were any, and the next region answer is still handled as the save
                    // result.
                    isLoading = saveList.size() != 0;
                    showErrorDialog(R.string.alert_msg_set_restricted_areas_distance_tip);
                    return;
                }
                if (overlapsRestricted(updateList)) {
                    dismissProgressDialog();
                    isLoading = saveList.size() != 0;
                    showErrorDialog(R.string.alert_msg_set_restricted_areas_overlap_tip);
                    return;
                }
                presenterRef.get().updateSweepRegions(updateList);
            }

            List<SweepRegionParamMoshi> deleteList = mapView.getDeleteRegions();
            if (deleteList.size() != 0) {
                presenterRef.get().deleteSweepRegions(deleteList);
            }

            // After 500 ms the regions are asked for again. Their answer in onSweepRegions
            // completes the save and cancels the guard below.
            subscriptions2.add(Observable.timer(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().requestCleaningRegions();
                        }
                    })
            );
        }

        // reports a failure if the save has not been confirmed in time
        subscriptions2.add(mSweepSubscription = Observable.timer(5500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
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
        // The factor multiplies the current zoom, which is kept between DEFAULT_ALPHA and 12. At
        // zoom 10, a factor of 1.5 gives 15, which is capped at 12.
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
        // The map is wiped when the update ends, and OK returns to CenterDeviceActivity. A closed
        // screen ignores the update result.
        if (isDestroyed() || isFinishing()) {
            return;
        }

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
    public void onSpotStart() {

        // Trial devices cannot start a spot clean.
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        // drawingMode only becomes true after onTap has stored a tapped point in
        // mLastTouchPoint.
        if (!drawingMode) {
            showErrorDialog(R.string.please_choose_point);
            return;
        }

        // Vacuum devices send a spot clean at the tapped point, and the more button switches to
        // the spot icon. Other types send a move to that point.
        if (deviceType.equals("VACUUM")) {
            mapView.updateScrollMapPoint(mLastTouchPoint, device.deviceId);
            ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
            ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
        } else {
            AnalyticsHelper.onEvent(DeviceActivity.this, "user_click_move_to_button");
            mapView.setScrollMapPoint(mLastTouchPoint, device.deviceId);
        }
        // Spot selection ends and the normal header and controls come back.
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
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> regions) {
        // An empty or missing list clears the extra regions from the map.
        if (regions == null || regions.size() == 0) {
            mapView.clearSweepRegions();
        } else {
            mapView.addSweepRegions(regions);
        }
    }

    @Override
    public void onCancel() {
        // Leaving partition mode hides the cached layer, stops door editing, drops selected and
        // displayed doors, shows walls and regions again, and resets the button label.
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
    public void onPose(Pose pose) {
        // Poses that arrive before the map cache exists are dropped.
        if (mapDataCache == null) {
            return;
        }
        Point location = mapDataCache.coordinateToPixel(pose.getX(), pose.getY());
        mapView.setTargetCenter(new PointF(location.x, location.y), true);
        // The indicator rotation is the negated yaw plus a quarter turn. A yaw of 0 gives π/2, and
        // a yaw of π/2 gives 0.
        mapView.setRobotIndicatorRotatingAnimation((float) (-pose.getYaw() + (Math.PI / 2)));
        mapView.setTrackCurrentPosition(mapDataCache.coordinateToPixelF(pose.getX(), pose.getY()));
    }

    private void checkSupplyRemaining(Supply supply) {
        // Both fields are divided by 3 600 000 with integer division before subtracting. With a
        // duration of 360 000 000 and a usage of 270 000 000, that gives 100 - 75 = 25, which is
        // within 30 percent of 100, so the supply is counted.
        double remaining = (double) (supply.duration / 3600000L - supply.usage_time / 3600000L);

        // counts supplies with at most 30% of their lifetime left
        if (remaining <= (double) (supply.duration / 3600000L) * 0.3) {
            firmwarePromptCount++;
        }
    }

    @Override
    public void onTap(MotionEvent e) {
        // A tap places a spot target only while spot selection is on and no wall is being drawn.
        if (isEditing) {
            return;
        }
        if (!isSetting) {
            return;
        }
        // The tap is rounded to whole pixels and kept for onSpotStart.
        Point pixel = new Point(Math.round(e.getX()), Math.round(e.getY()));
        mLastTouchPoint = pixel;
        mapView.showSpotTarget(deviceType, pixel);
        drawingMode = true;
    }

    private int countPoints(List<List<PointF>> paths) {
        // Points across all strokes are counted, so the total covers every segment of a
        // multi-stroke drawing.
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
        // Without a pose, no region is rejected.
        Pose poseMoshi = presenterRef.get().getPose();
        if (poseMoshi == null) {
            return false;
        }
        float x = poseMoshi.getLocation().getX();
        float y = poseMoshi.getLocation().getY();
        for (SweepRegionParamMoshi p : params) {
            if (p.getTypeEnum() == SweepRegionParamMoshi.SweepRegionType.SweepRegionTypeRestricted) {
                // The four corners are read as a rectangle: the width is the x distance from
                // corner 0 to corner 3, and the height is the y distance from corner 0 to corner
                // 1. A region counts as too close when the pose is inside it or near any of its
                // four edges.
                PointF p0 = p.getPoints()[0];
                PointF p1 = p.getPoints()[1];
                PointF p2 = p.getPoints()[2];
                PointF p3 = p.getPoints()[3];
                double w = Math.abs(p3.getX() - p0.getX());
                double h = Math.abs(p1.getY() - p0.getY());
                if (isWithinBounds(x, y, p0.getX(), p0.getY(), w, h)) {
                    return true;
                }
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
        // The robot marker's point on the map view is tested against each restricted quad. Without
        // a marker, nothing is rejected.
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
    public void onMapChoiceAnswer(boolean accepted) {
        // The answer releases the handleNoNetwork timeout. An accepted load shows 100 percent just
        // before the dialog closes. Either way, the map is cleared so the chosen map is drawn
        // fresh.
        mHasPendingCommand = accepted;
        if (accepted){
            if (BrandConfig.getInstance().isOemBrand()){
                AnalyticsHelper.onEventWithParams(this,
                        "user_load_map_in_device",
                        AnalyticsHelper.singleEntryMap("result", "true"));
            }
            if (helpDialog != null) helpDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(100%)");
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
    public void onDrag(int x, int y) {
        // Drag offsets are applied as a point translation of the map.
        mapView.setMapTransition(new Point(
                (Math.round(x)),
                (Math.round(y))
        ));
    }

    @Override
    public void onSteerDirection(int type, double x, double y, boolean pressed) {
        if (exitPending) {
            showFirmwareUpdatingToast();
            return;
        }

        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        // Type 0 sends a plain move, type 1 a move with press state, type 2 a rotation with press
        // state, and type 3 a plain rotation. Any other type is ignored.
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
    public void onVoiceUpdated(final boolean success) {
        // The result is shown and OK returns to CenterDeviceActivity.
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
        // The pivot sits 10 dp inside the right edge at the top, so the pop-up grows leftward from
        // near its icon over 200 ms.
        view.setPivotX(view.getMeasuredWidth() - DisplayUtils.multiplyRounded(density, 10.0F));
        view.setPivotY(0);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f);
        anim.setDuration(200);
        anim.start();
    }

    @Override
    public void onVirtualWallCancelClicked() {
        // Cancelling ends wall editing, restores the header and controls, and drops unsaved wall
        // selections.
        isEditing = false;
        hideVirtualWallControls();
        if (deviceType.equals("VACUUM")) {
            devicePresetMap.setVisibility(View.VISIBLE);
        }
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

    private void handleDrawingSweepState(RobotState state) {
        // During a drawn-path clean, the drawn area and the track from index 0 are asked for
        // again. Any other state drops the held points and commits the clean area. Other device
        // types skip this.
        if (deviceType.equals("VACUUM")) {
            if (state == RobotState.STATE_DRAWING_SWEEP ||
                    state == RobotState.STATE_DRAWING_SWEEP_PAUSE) {
                if (presenterRef != null && presenterRef.get() != null) {
                    presenterRef.get().refreshDrawnArea();
                    presenterRef.get().requestTrack(0);
                }
            } else {
                if (drawingPoints != null) {
                    drawingPoints.clear();
                }
                mapView.commitCleanArea();
            }
        }
    }

    private void handleRegionSweepState(RobotState state) {
        // Region cleaning keeps its regions and asks for them again. Any other state clears the
        // regions from the map. Vacuum devices only.
        if (deviceType.equals("VACUUM")) {
            if (state == RobotState.STATE_REGION_SWEEP ||
                    state == RobotState.STATE_REGION_SWEEP_PAUSE) {
                if (presenterRef != null && presenterRef.get() != null) {
                    presenterRef.get().requestCleaningRegions();
                }
            } else {
                mapView.clearSweepRegions();
            }
        }
    }

    @Override
    public void onMessageChanged(String area) {
        // The text is set only when it changes.
        if (sweep_region_name.getText() != null && sweep_region_name.getText().length() != 0) {
            if (area.equals(sweep_region_name.getText())) {
                return;
            }
        }
        sweep_region_name.setText(area);
    }

    @Override
    public void onPresetSelected(final int index) {
        // Trial devices cannot load a preset map.
        if (device.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        presetMapDialog.dismiss();
        // Firmware that isNotNewer accepts asks for confirmation before loading. Other firmware is
        // told it cannot load maps.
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
    public void onCancelRequested() {
        presetMapDialog.dismiss();
    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {
        if (device != null) {
            // This local deviceType hides the field of the same name. Paths are drawn only for
            // non-VACUUM types, with the arguments passed as milestones then path.
            DeviceIconCache.DeviceType deviceType =
                    DeviceIconCache.getInstance().getDeviceType(device.manufacturerId,
                            device.modelId);
            if (deviceType != DeviceIconCache.DeviceType.VACUUM) {
                mapView.setPaths(milestones, path);
            }
        }
    }

    @Override
    public void onMapUpdate(Map map) {
        // Updates with an empty area are skipped. An update refreshes the cache and grows the
        // drawn area. A full map in onMap resets the area instead.
        if (map.getMapArea().isEmpty()) {
            return;
        }
        mapDataCache.update(map);
        mapView.updateSweepArea(map.getMapArea(), false);
    }

    @Override
    public void onMap(Map map) {
        if (map.getMapArea().isEmpty()) {
            return;
        }
        // After a full map, the presenter's walls, recorded track, pose and dock pose are
        // replayed, because they depend on the new cache's pixel mapping.
        mapDataCache.update(map);
        mapView.resetSweepArea(map.getMapArea(), false);
        if (presenterRef.get() != null) {
            Vector<Line> lines = presenterRef.get().getLines();
            if (lines != null && lines.size() > 0) {
                onLines(lines);
            }
            PointBuffer trackRecorder = presenterRef.get().getTrackRecorder();
            if (trackRecorder != null) {
                onTrackPage(
                        new ArrayList<PointF>(trackRecorder.getPoints()),
                        0,
                        trackRecorder.getSessionId()
                );
            }
            if (presenterRef.get().getPose() != null) {
                onPose(presenterRef.get().getPose());
            }
            if (presenterRef.get().getHomePose() != null) {
                onDockPose(presenterRef.get().getHomePose());
            }
        }
    }

    @Override
    public void onBatteryPercent(int percent) {
        clean_battery.setText(String.valueOf(percent));
        sdpmini_battery_tv.setText(String.valueOf(percent));
    }

    @Override
    public void onCleanedArea(float area) {
        // Square metres become square feet using 10.7639104 per square metre, rounded. 12.5 m²
        // gives 134.55, shown as 135.
        if (AppHelper.getAreaUnit() == AppHelper.AreaUnit.SquareFeet) {
            area = (int) Math.round((double) area * 10.7639104);
        }
        map_clean_area.setText(String.valueOf((int) area));
    }


    @Override
    public void onCleanTime(long millis) {
        // Milliseconds become rounded minutes: 90 000 ms is 1.5, shown as 2.
        map_clean_time.setText(String.valueOf(Math.round((double) millis / (double) 60000)));
    }

    @Override
    public void onLines(Vector<Line> lines) {
        // The walls are kept for the share image and drawn on the map.
        this.lines = lines;
        mapView.setVirtualWallLines(lines);
    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfo) {
        // Only the owner gets prompts. When compareVersions returns 1 for the robot's reported
        // version against the presenter's stored device version, the count goes up. The dialog
        // shows at most once per device per day.
        if (device != null && device.ownerId != null && !device.ownerId.isEmpty() && device.ownerId.equals(AccountSession.getInstance().getUserId())) {
            if (presenterRef != null && presenterRef.get() != null) {
                String currentRobotVersion = presenterRef.get().getDeviceVersion();
                if (currentRobotVersion != null && !currentRobotVersion.isEmpty() && FirmwareVersions.compareVersions(firmwareInfo.currentVersion, currentRobotVersion) == 1) {
                    firmwarePromptCount++;
                    if (isFirmwareCheckDue(this)) {
                        new AlertDialog.Builder(this)
                                .setMessage(getResources().getString(R.string.firmware_update_tip))
                                .setNegativeButton(getResources().getString(R.string.menu_title_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both buttons store today's date in yyyy-MM-dd form
                                        // followed by the device id, which isFirmwareCheckDue
                                        // compares against.
                                        PreferenceHelper.putString(DeviceActivity.this, "com.dorrinia.slamware.client.firmware_update", DateTime.now().toString("yyyy-MM-dd") + device.deviceId);
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PreferenceHelper.putString(DeviceActivity.this, "com.dorrinia.slamware.client.firmware_update", DateTime.now().toString("yyyy-MM-dd") + device.deviceId);
                                        dialog.dismiss();
                                        Intent intent = new Intent(DeviceActivity.this, CheckUpdateActivity.class);
                                        intent.putExtra("device_id", device.deviceId);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    }
                }
            }
            updateSettingsIcon();
        }
    }

    @Override
    public void onDockPose(Pose pose) {
        // The dock pose is stored in mRobotPose and drawn as the dock marker.
        mRobotPose = pose;
        mapView.setDockPose(pose);
    }

    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {
        // Pages are ignored until the cache has a non-zero resolution in both axes. Each accepted
        // page is reported to deviceHelper before it is drawn.
        if (mapDataCache.getResolution().getX() != 0.0f && mapDataCache.getResolution().getY() != 0.0f) {
            deviceHelper.recordModeChange(index, points.size());
            mapView.setTrackPoints(points, index, sweepId);
        }
    }

    @Override
    public void onSuctionChanged(SweepMode suction) {
        // Any answer ends the timeout. A mismatch is reported only if the user changed the mode,
        // the delayed query went out, and the robot reports a different mode.
        if (commandSubscription != null && !commandSubscription.isUnsubscribed()) {
            commandSubscription.unsubscribe();
        }
        if (mIsWaterSetting && suction != this.sweepMode && sweepModeWaiting) {
            showErrorDialog(R.string.set_sweep_mode_timeout_tip);
        }

        sweepModeWaiting = false;
        updateSweepModeIcon();
    }

    @Override
    public void onMopMode(MopModeMoshi mopModeMoshi) {
        // Any answer ends the water timeout. A "get" answer is only shown, while a set answer that
        // differs from the chosen level is reported as failed before the icon is corrected.
        if (mWaterSetSubscription != null && !mWaterSetSubscription.isUnsubscribed()) {
            mWaterSetSubscription.unsubscribe();
        }
        isMopModeLoaded = true;
        if (!mopModeMoshi.param.command.equals("get")) {
            if (mopModeMoshi.param.data.mopMode != MopMode.getCode(mopMode)) {
                showErrorDialog(R.string.set_water_set_timeout_tip);
            }
        }
        updateMopModeIcon();
    }

    @Override
    public void onCleaningPattern(StatusCode pattern) {
        // The answer ends the direction timeout, reports a mismatch only after a user choice whose
        // delayed query went out, and then shows the robot's pattern.
        if (mSweepDirectionSubscription != null && !mSweepDirectionSubscription.isUnsubscribed()) {
            mSweepDirectionSubscription.unsubscribe();
        }
        if (isDirectionChosen && pattern != this.sweepDirection && isDirectionReady) {
            showErrorDialog(R.string.set_sweep_direction_timeout_tip);
        }
        isDirectionReady = false;

        this.sweepDirection = pattern;
        updateSweepDirectionIcon();
    }

    @Override
    public void onSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshis) {
        // A null list means the region query failed. The regions are cleared and an error is
        // shown, while the save guard keeps running.
        if (sweepRegionParamMoshis == null) {
            mapView.clearSweepRegion();
            showErrorDialog(R.string.sweep_region_error);
            return;
        }
        if (mSweepSubscription != null && !mSweepSubscription.isUnsubscribed()) {
            mSweepSubscription.unsubscribe();
        }

        dismissProgressDialog();
        // During a save, the answer is checked against the map view's regions. For sweep regions,
        // any regions marked to start are cleaned at once. A region clean that is already running
        // is sent home when regions exist. The controls then return.
        if (isLoading) {
            if (!mapView.checkSweepRegions(sweepRegionParamMoshis)) {
                mapView.clearSweepRegion();
                showErrorDialog(R.string.sweep_region_error);
            }
            List<SweepRegionParamMoshi> regions = mapView.getStartRegions();
            if (((SweepRegionLayoutView) sweepRegionView).getType() == 0 && regions.size() != 0) {
                if (presenterRef != null && presenterRef.get() != null) {
                    AnalyticsHelper.onEvent(this, "user_start_sweep_region");
                    presenterRef.get().startRegionCleaning(regions);
                }
            }
            if (mapView.hasSweepRegion()) {
                if (presenterRef != null && presenterRef.get() != null) {
                    RobotState state = presenterRef.get().getStatusSubject().getValue();
                    if (state == RobotState.STATE_REGION_SWEEP || state == RobotState.STATE_REGION_SWEEP_PAUSE) {
                        presenterRef.get().goHome();
                    }
                }
            }
            resetBottomLayout();
            mapView.resetSweepRegion();
            if (presenterRef != null && presenterRef.get() != null) {
                device = presenterRef.get().getDevice();
                if (device != null && device.deviceName != null) {
                    device_robotname.setText(device.deviceName);
                }
            }
        } else {
            // Outside a save, the view checks the answer when isRegionSaved is set. Otherwise it
            // asks again.
            if (isRegionSaved) {
                mapView.checkSweepRegions(sweepRegionParamMoshis);
            } else if (presenterRef != null && presenterRef.get() != null){
                presenterRef.get().requestCleaningRegions();
            }
        }
        // The answer becomes the stored and drawn region list for sharing, and the save flags
        // reset.
        sweepRegions = sweepRegionParamMoshis;
        mapView.loadSweepRegions(sweepRegionParamMoshis);
        isLoading = false;
        isRegionSaved = false;
    }

    @Override
    public void onIdleTimeout(RunMode operation) {
        // Only firmware update timeouts are reported.
        if (operation == RunMode.Firmware) {
            showErrorDialog(R.string.message_firmware_update_timeout);
        }
    }

    private boolean isPoseNearEdge(Pose pose, PointF p1, PointF p2) {
        // The yaw is brought into [-π, π], then turned into a heading vector (k, tan) whose x sign
        // follows the facing direction. For yaw 4, this gives -2.283. That is beyond -π/2, so k is
        // -1 and tan is -tan(-2.283), which is -1.162. The vector (-1, -1.162) points the same way
        // as (cos, sin), which is (-0.653, -0.757).
        double angle = pose.getYaw();
        while (angle < -Math.PI) {
            angle += Math.PI * 2;
        }
        while (angle > Math.PI) {
            angle -= Math.PI * 2;
        }
        double tan;
        if (angle > Math.PI / 2 || angle < -Math.PI / 2) {
            tan = -Math.tan(angle);
        } else {
            tan = Math.tan(angle);
        }
        double k;
        if (angle > Math.PI / 2 || angle < -Math.PI / 2) {
            k = -1;
        } else {
            k = 1;
        }
        double direction = Math.sqrt(Math.pow(p2.getX() - p1.getX(), 2) + Math.pow(p2.getY() - p1.getY(), 2));
        double angle1 = Math.sqrt(Math.pow(pose.getX() - p1.getX(), 2) + Math.pow(pose.getY() - p1.getY(), 2));
        double angle2 = Math.sqrt(Math.pow(pose.getX() - p2.getX(), 2) + Math.pow(pose.getY() - p2.getY(), 2));
        double orientation = 0;

        // With d the edge length and a, b the distances from the pose to the two endpoints, d² >=
        // |a² - b²| means the perpendicular from the pose lands on the edge. Otherwise the nearer
        // endpoint is the closest point.
        if (Math.pow(direction, 2) >= Math.abs(angle1 * angle1 - angle2 * angle2)) {
            double lineY = (direction + angle1 + angle2) / 2;
            // distance from the pose to the line through p1 and p2 (Heron's formula)
            double lineX = Math.sqrt((lineY - direction) * lineY * (lineY - angle1) * (lineY - angle2)) * 2 / direction;
            // Edges within 0.5 map units count. The robot is near when within 0.25 with its
            // heading less than 1.8 rad off the direction to the edge, or when facing the edge
            // within a right angle.
            if (lineX <= 0.5) {
                angle = 0;
                if (Math.abs(p1.getX() - p2.getX()) > 0.0001) {
                    angle = (p1.getY() - p2.getY()) / (p1.getX() - p2.getX());
                }
                double b = p1.getY() - (angle * p1.getX());
                // x and y are the vector from the pose to its perpendicular foot on the line y =
                // slope·x + b. With the pose at (0, 0), yaw π/4 and an edge from (-1, 0.3) to (1,
                // 0.3), the slope is 0 and b is 0.3, so the vector is (0, 0.3). The heading (1, 1)
                // is 0.785 rad off, which is within π/2, so the result is true.
                double x = ((1 * pose.getX() - angle * (-1) * pose.getY() - angle * b) / (1 + angle * angle)) - pose.getX();
                double y = ((-angle * (-1) * pose.getX() + angle * angle * pose.getY() - b * (-1)) / (1 + angle * angle)) - pose.getY();
                orientation = Math.acos(((x * k) + (y * tan)) /
                        (Math.sqrt(x * x + y * y) * Math.sqrt(k * k + tan * tan)));
                if (lineX < 0.25 && orientation < 1.8) {
                    return true;
                }
                return orientation <= Math.PI / 2;
            }
        } else {
            // Past the ends of the edge, the nearer endpoint must be within 0.5 and the robot must
            // face it within a right angle.
            double nearest = angle1 > angle2 ? angle2 : angle1;
            if(nearest <= 0.5){
                PointF endPoint;
                if(angle1 > angle2){
                    endPoint = p2;
                }else{
                    endPoint = p1;
                }
                double x = endPoint.getX() - pose.getX();
                double y = endPoint.getY() - pose.getY();
                orientation = Math.acos(((x * k) + (y * tan)) /
                        (Math.sqrt(x * x + y * y) * Math.sqrt(k * k + tan * tan)));
                return orientation <= ((Math.PI) / 2);
            }
        }
        return false;
    }

    public void initMap(WeakReference<MapDataCache> mapDataCacheWeakRef,
                        WeakReference<MapDataCache> mapCacheWeakRef,
                        WeakReference<MapDataCache> smartPartitionCache) {
        // The view's measured size is passed in, so this must run after layout. It runs once. The
        // stored zoom, offset, rotation and dimensions are applied, and the first track page is
        // requested.
        if (!mIsMapLoaded) {
            mapView.initMap(mapDataCacheWeakRef, mapCacheWeakRef, smartPartitionCache, mapView.getWidth(),
                    mapView.getHeight(), false, firstMapLoad,true,deviceType);
            mIsMapLoaded = true;
            firstMapLoad = false;

            mapView.setTargetScale(zoomScale, false);
            mapView.setMapTransition(mOffset);
            mapView.setMapRotation(mapRotation);
            mapView.setSweepRegionLength(LayoutDimens.getInstance().getSpacingLarge());
            mapView.setVirtualWallLength(LayoutDimens.getInstance().getWidthScaled());
            if (presenterRef != null && presenterRef.get() != null) {
                presenterRef.get().requestTrackPage(mapView.getTrackIndex());
            }
        }
    }

    private void animateOutModeView(final View view) {
        float density = getResources().getDisplayMetrics().density;
        // The pop-up shrinks toward the same pivot it grew from. When the animation starts, its
        // icon is removed from the root, and when it ends, the root holds only the icon again. The
        // last branch covers the mop pop-up.
        view.setPivotX(view.getMeasuredWidth() - DisplayUtils.multiplyRounded(density, 10.0f));
        view.setPivotY(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.0f);
        animator.setDuration(200);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (view instanceof SweepDirectionModeView) {
                    sweepDirectionModeRoot.removeView(deviceSweepDirectionModeIv);
                }else if(view instanceof SweepModeView){
                    sweep_mode_root.removeView(device_sweep_mode_iv);
                }else {
                    mopModeRoot.removeView(mopModeIv);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (view instanceof SweepDirectionModeView) {
                    sweepDirectionModeRoot.removeAllViews();
                    sweepDirectionModeRoot.addView(deviceSweepDirectionModeIv);
                }else if(view instanceof SweepModeView){
                    sweep_mode_root.removeAllViews();
                    sweep_mode_root.addView(device_sweep_mode_iv);
                }else {
                    mopModeRoot.removeAllViews();
                    mopModeRoot.addView(mopModeIv);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void slideView(View view, float translateY) {
        // The view slides up from translateY below its place over 200 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, translateY, 0);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    private void onSweepModeChanged(RobotState sweepModeMoshi) {
        // Mop ban visibility, the region and drawn-path layers, the robot icon and the direction
        // icon are refreshed before the header text and buttons for the new state.
        mapView.setMopRegionBanHidden(isSweeping());
        handleRegionSweepState(sweepModeMoshi);
        handleDrawingSweepState(sweepModeMoshi);
        // Without a custom robot image, the icon shows whether the robot is working
        if (AccountSession.getInstance().getMapData() == null) {
            if (sweepModeMoshi != RobotState.SWEEPING
                    && sweepModeMoshi != RobotState.MANUAL_MOVE
                    && sweepModeMoshi != RobotState.SWEEP_SPOT
                    && sweepModeMoshi != RobotState.STATE_REGION_SWEEP
                    && sweepModeMoshi != RobotState.STATE_DRAWING_SWEEP) {
                mapView.setRobotIcon(R.mipmap.device_robot_off);
            } else {
                mapView.setRobotIcon(R.mipmap.device_robot_on);
            }
        } else {
            if (AccountSession.getInstance().getMapData() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(AccountSession.getInstance().getMapData(), 0,
                        AccountSession.getInstance().getMapData().length);
                mapView.setRobotBitmap(bitmap);
            }
        }
        // Spot states show the fixed spot pattern. Others show the current direction. Either way,
        // any open direction pop-up is replaced by its icon.
        if (sweepModeMoshi == RobotState.SWEEP_SPOT || sweepModeMoshi == RobotState.SWEEP_SPOT_PAUSED) {
            sweepDirectionModeRoot.removeAllViews();
            sweepDirectionModeRoot.addView(deviceSweepDirectionModeIv);
            deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.three_back_shaped_type_icon));
        } else {
            sweepDirectionModeRoot.removeAllViews();
            sweepDirectionModeRoot.addView(deviceSweepDirectionModeIv);
            updateSweepDirectionIcon();
        }
        switch (sweepModeMoshi) {
            // Each state case sets exitPending, the status text and icon, the more button look,
            // the main button label, and whether the charge button can be tapped with its image.
            case CHARGING:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_charging));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_charging);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(false);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_hightlight);
                break;
            case BATTERY_FULL:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_batteryisfull));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_charging);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(false);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_hightlight);
                break;
            case CHARGING_FOR_SWEEP:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_charging));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_charging);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_hightlight);
                break;
            case BACK_TO_CHARGE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_backtocharge));
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case BACK_HOME:
                exitPending = false;
                if (device != null) {
                    DeviceIconCache deviceIconCache = DeviceIconCache.getInstance();
                    if (deviceIconCache.getDeviceType(device.manufacturerId, device.modelId).equals(DeviceIconCache.DeviceType.VACUUM))
                        map_clean_status_tv.setText(getResources().getString(R.string.device_backhome));
                    else
                        map_clean_status_tv.setText(getResources().getString(R.string.device_sdp_backhome));
                } else
                    map_clean_status_tv.setText(getResources().getString(R.string.device_sdp_backhome));
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_pause);
                ((VacuumLayoutView) currentLayout).textCharge.setText(R.string.status_vacuum_back_home_paused);
                break;
            case SWEEP_PAUSED:
                exitPending = false;
                int sweepPausedRStrId = R.string.device_sweeppaused;
                // In mop mode, the paused and cleaning labels read as mopping.
                if (presenterRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP)
                    sweepPausedRStrId = R.string.device_mop_paused;
                map_clean_status_tv.setText(getResources().getString(sweepPausedRStrId));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.status_continue);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case SWEEPING:
                exitPending = false;
                int sweepingRStrId = R.string.device_sweeping;
                if (presenterRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP)
                    sweepingRStrId = R.string.device_mopping;
                map_clean_status_tv.setText(sweepingRStrId);
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case IDLE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_idle));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case RECOVER_LOCALIZATION:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_recoverlocalization));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case MANUAL_MOVE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_manualmove));
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case UNKNOWN:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_unknown));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case SWEEP_SPOT:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_sweepspot));
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case SWEEP_SPOT_PAUSED:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_sweepspotpaused));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.status_continue);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case STATE_BACK_HOME_PAUSE:
                exitPending = false;
                if (device != null) {
                    DeviceIconCache deviceIconCache = DeviceIconCache.getInstance();
                    if (deviceIconCache.getDeviceType(device.manufacturerId, device.modelId).equals(DeviceIconCache.DeviceType.VACUUM))
                        map_clean_status_tv.setText(getResources().getString(R.string.device_back_home_vacuum_pause));
                    else
                        map_clean_status_tv.setText(getResources().getString(R.string.device_back_home_sdp_pause));
                } else
                    map_clean_status_tv.setText(getResources().getString(R.string.device_back_home_sdp_pause));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case STATE_REGION_SWEEP:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_region_sweep));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_area_cleaning_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_region_sweep);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case STATE_REGION_SWEEP_PAUSE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_region_sweep_pause));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_area_cleaning_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_region_sweep);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.status_continue);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case STATE_DRAWING_SWEEP:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_track_sweep_status));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_track_sweeping_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.device_track_sweep);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case STATE_DRAWING_SWEEP_PAUSE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_track_sweep_pause));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_track_sweeping_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.device_track_sweep);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.status_continue);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case OFFLINE:
                // OFFLINE sets the status but leaves exitPending unchanged. While connected is
                // true and no spinner or queued offline dialog exists, one offline dialog is
                // queued. Its message depends on whether the phone has no network, MQTT is down,
                // or the robot itself is offline.
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                map_clean_status_tv.setText(getResources().getString(R.string.robot_offline));
                if (connected) {
                    // Show the offline dialog only once and not over a running progress dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        return;
                    }
                    if (pendingDialog != null) return;
                    String msg;
                    if (!AppHelper.isNetworkConnected(this)) {
                        msg = getResources().getString(R.string.tip_device_offline_no_internet);
                    } else if (!MqttClientManager.getInstance().isConnected()) {
                        msg = getResources().getString(R.string.tip_device_offline_mqtt);
                    } else msg = getResources().getString(R.string.devicestatus_offline);
                    pendingDialog = new DialogQueue.DialogHolder(this, "OffLine");
                    pendingDialog.getBuilder().setMessage(msg).
                            setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    hideAllPopups();
                                }
                            });
                    DialogQueue.enqueueDialog(this, pendingDialog);
                }
                break;
            case FIRMWARE_UPDATING:
                exitPending = true;
                map_clean_status_tv.setText(getResources().getString(R.string.status_firmware_updating));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case VOICE_UPDATING:
                exitPending = true;
                map_clean_status_tv.setText(getResources().getString(R.string.device_voice_updating));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            default:
                break;
        }
        // Once the robot leaves BACK_HOME, the charge label goes back to "charge" if it still
        // shows the back-home pause text.
        if (sweepModeMoshi != RobotState.BACK_HOME)
            if (ResourceUtil.getString(R.string.status_vacuum_back_home_paused)
                    .equals(((VacuumLayoutView) currentLayout).textCharge.getText().toString()))
                ((VacuumLayoutView) currentLayout).textCharge.setText(R.string.charge);
    }

    @Override
    public void onEditStateChanged(boolean isInEditMode) {
        // An edit request is ignored while the delete button is already visible. Otherwise the
        // region name, edit and delete controls appear in edit mode and turn invisible, keeping
        // their space, outside it.
        if (isInEditMode && sweepregion_delete.getVisibility() == View.VISIBLE) {
            return;
        }
        sweep_region_name.setVisibility(isInEditMode ? View.VISIBLE : View.INVISIBLE);
        sweepregion_edit.setVisibility(isInEditMode ? View.VISIBLE : View.INVISIBLE);
        sweepregion_delete.setVisibility(isInEditMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 检测固件版本更新
     */
    public boolean isFirmwareCheckDue(Context context) {
        // Returns true unless the stored marker equals today's date in yyyy-MM-dd form followed by
        // this device id, so each device gets at most one prompt per day.
        String lastVersionCheck = PreferenceHelper.getString(context, "com.dorrinia.slamware.client.firmware_update", "");

        return !lastVersionCheck.equals(DateTime.now().toString("yyyy-MM-dd") + device.deviceId);
    }

    /**
     * These DeviceView callbacks are not used on this screen and do nothing.
     */
    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi parsedData) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi soundVolumeParamMoshi) {

    }

    @Override
    public void onCellDecom(CellDecomParamMoshi cellDecomParamMoshi) {

    }
    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi smartVacuumPowerUpParamMoshi) {

    }
    @Override
    public void onVoiceId(String voiceId) {

    }

    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi params) {

        // An empty answer changes nothing. A real answer confirms the drawn path: it cancels the
        // 10-second guard, closes the spinner and leaves track editing.
        if (params == null || params.size == 0) {
            return;
        }

        if (mStatusSubscription != null && !mStatusSubscription.isUnsubscribed()) {
            mStatusSubscription.unsubscribe();
        }

        dismissProgressDialog();

        onSweepTrackCancelClicked();

        if (presenterRef != null && presenterRef.get() != null) {
            // For a 2500-point track with 1000 received and index 0, the condition 0 + 1000 < 2500
            // holds, so the track is requested again from point 1000. Every page refreshes the
            // cached points on the map.
            int receivedPoints = countPoints(presenterRef.get().getTrack());
            int targetPoints = params.size;
            // large tracks arrive in chunks; ask for the rest
            if (targetPoints > 1000 && receivedPoints < targetPoints && params.index + 1000 < targetPoints) {
                presenterRef.get().requestTrack(receivedPoints);
            }

            drawingPoints = presenterRef.get().getTrack();

            mapView.setCachePoints(drawingPoints);
        }
    }

    private void drawSweepChunk(DrawingSweepParamMoshi params, List<List<PointF>> points, int startIndex, int endIndex) {
        if (points == null || points.size() == 0) {
            return;
        }
        int indexPoint = 0;
        int addMode = 0;

        // Each stroke keeps its own list, empty when none of its points fall in [startIndex,
        // endIndex). For strokes of 600 and 800 points and the window [1000, 1400), the first list
        // is empty and the second holds its local points 400 to 799. Because the window starts
        // inside a stroke, add_mode is 1.
        List<List<PointF>> pointsSeg = new ArrayList<>();
        for (List<PointF> each : points) {
            int segmentStart = indexPoint;

            List<PointF> pointFList = new ArrayList<>();
            for (PointF point : each) {
                if (indexPoint >= startIndex && indexPoint < endIndex) {

                    // the clip starts inside a segment rather than at its first point
                    if (indexPoint == startIndex && indexPoint > segmentStart) {
                        addMode = 1;
                    }
                    pointFList.add(point);
                }
                indexPoint++;
            }
            pointsSeg.add(pointFList);
        }
        params.add_mode = addMode;
        params.setTrack(pointsSeg);
    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi params) {
        // "require" carries the dyeing map: it ends the 15-second wait and stops polling, then
        // updates the partition layer and cache, and asks for doors again after an edit.
        // "query_smart_doors" stores the doors. "update_smart_doors" and "calc" end their own
        // timeouts and restart room polling.
        if (params.command.equals("require")) {

            if (mapView == null)
                return;

            mIsTouchEnabled = false;
            dyeingMapPending = false;

            dismissProgressDialog();

            if (deviceSubscription != null && !deviceSubscription.isUnsubscribed()) {
                deviceSubscription.unsubscribe();
                deviceSubscription = null;
            }

            Map dyeingMap = params.data.getMap();
            if (dyeingMap != null) {
                mapView.updateCacheArea(dyeingMap.getMapArea());
                mPendingMapDataCache.update(dyeingMap);
            }
            if (hasSmartDoorEdits) {
                presenterRef.get().requestDoors(UUID.randomUUID().toString().toLowerCase());
                hasSmartDoorEdits = false;
            }
        } else if (params.command.equals("query_smart_doors")) {
            doorLines = params.data.getSmartDoors();
        } else if (params.command.equals("update_smart_doors")) {
            mIsTouchEnabled = true;
            startSmartPartitionPolling();
            isSmartDoorSaved = false;
            mapView.disableSmartDoorEditing();
            mapView.removeSelectedSmartDoors();
            mapView.clearSmartDoorLines();

            if (mSavePartitionSubscription != null && !mSavePartitionSubscription.isUnsubscribed()) {
                mSavePartitionSubscription.unsubscribe();
                mSavePartitionSubscription = null;
            }
        } else if (params.command.equals("calc")) {
            if (mapView == null)
                return;

            mIsTouchEnabled = true;
            startSmartPartitionPolling();
            dismissProgressDialog();
            if (mRecalcTimeoutSubscription != null && !mRecalcTimeoutSubscription.isUnsubscribed()) {
                mRecalcTimeoutSubscription.unsubscribe();
                mRecalcTimeoutSubscription = null;
            }
            mIsWaitingRecalc = false;

        }
    }

    // the rectangle spans x1..x1 + x2 horizontally and reaches y2 down from y1
    private boolean isWithinBounds(double left, double top, double x1, double y1, double x2, double y2) {

        // With x1 = 1, y1 = 5, x2 = 2 and y2 = 3, the test is true for left in [1, 3] and top in
        // [2, 5).
        return left >= x1 && left <= x1 + x2 &&

                top < y1 && top >= y1 - y2;
    }

    /**
     * Mode, network, dock, charging, child lock, voice upgrade and silence callbacks need no
     * handling here.
     */
    @Override
    public void onModeChanged(RunMode runMode) {

    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onChildLockChanged(boolean locked) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi params) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi data) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi params) {
        // Restricted models hide the water mark in the status strip.
        if (FeatureFlags.getInstance().isRestrictedDevice(presenterRef.get().getDevice().modelId)) {
            functionStatusView.getImageWaterMark().setVisibility(View.GONE);
        }

        // The water box state picks normal or disabled mop icons. While paused, it picks the mop
        // or sweep paused text. While cleaning, the mopping or sweeping text is set only when the
        // mode subject agrees.
        updateMopModeIcon(params.param);

        if (deviceState == RobotState.SWEEP_PAUSED) {
            if (params.param) {
                map_clean_status_tv.setText(getResources().getString(R.string.device_mop_paused));
            }else{
                map_clean_status_tv.setText(getResources().getString(R.string.device_sweeppaused));
            }
        } else if (deviceState == RobotState.SWEEPING) {
            if (params.param) {
                if (presenterRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP) {
                    map_clean_status_tv.setText(getResources().getString(R.string.device_mopping));
                }
            }else {
                if (presenterRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_SWEEP) {
                    map_clean_status_tv.setText(getResources().getString(R.string.device_sweeping));
                }
            }

        }
    }


}
