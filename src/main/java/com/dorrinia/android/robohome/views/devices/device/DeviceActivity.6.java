package com.dorrinia.android.robohome.views.devices.device;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceStatusMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.cache.PreviewBitmapCache;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.event.EmptyEventMarker;
import com.dorrinia.android.robohome.event.LocationChangedEvent;
import com.dorrinia.android.robohome.event.LocationEvent;
import com.dorrinia.android.robohome.event.SystemNotificationEvent;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.ImageSourcePicker;
import com.dorrinia.android.robohome.util.MapBitmapRenderer;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.robohome.views.devices.set.SetActivity;
import com.dorrinia.android.robohome.views.devices.set.ShareActivity;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import app.subscriptions.CompositeSubscription;

import app.mqtt.MqttClientManager;
import sdk.robot.client.mqtt.model.SweepMode;
import sdk.robot.client.mqtt.model.SystemEventCode;
import app.cloud.CloudClient;
import app.net.http.ApiException;

/**
 * Device screen: it routes map touches, overlay views and toolbar clicks to a DevicePresenter, and
 * redraws the map, robot and dock from its callbacks. It implements the listener interface of each
 * overlay view it hosts.
 */
public class DeviceActivity extends BaseActivity implements View.OnTouchListener,
        DevicePresenter.DeviceView, TouchGestureDetector.GestureListener,
        VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback,
        VirtualWallLayoutView.VirtualInteractionListener,
        SdpMiniLayoutView.SdpMiniInteractionInterface, DeviceMoreView.MoreInteractionListener,
        SweepModeView.SweepModeInteraction, SweepRegionLayoutView.SweepRegionInteraction,
        SweepRegionView.SweepRegionViewListener,
        SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener,
        SweepDirectionModeView.SweepDirectionCallback, ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback, MopModeView.MopModeViewInterface {

    public static final String CLASS_NAME = DeviceActivity.class.getName();

    @BindView(R.id.device_robotname)
    TextView device_robotname;

    @BindView(R.id.device_sweep_mode_iv)
    ImageView device_sweep_mode_iv;

    private SweepModeView sweepModeView;
    private MopModeView mopModeView;

    @BindView(R.id.map_clean_time)
    TextView map_clean_time;

    @BindView(R.id.map_clean_area)
    TextView map_clean_area;

    @BindView(R.id.sweep_mode_root)
    LinearLayout sweep_mode_root;

    /**
     * Held weakly, so this screen does not keep the presenter alive; get() can return null, which
     * is why most calls first check both the reference and get().
     */
    private WeakReference<DevicePresenter> presenterRef;
    private DeviceFunctionStatusView mListener;
    private List<SweepRegionParamMoshi> sweepRegions;

    private Pose mRobotPose;

    public List<String> mFavoriteMapIds;
    public HashMap<String, String> mFavoriteMapNames;

    @Keep
    private RPMapView mapView;
    private TouchGestureDetector mMapLayer;
    private DeviceActivity activity;

    private CompositeSubscription dialogSubscriptions = null;
    private boolean drawingMode = false;

    /**
     * Static, so these are shared by every instance of this screen and outlive any one of them;
     * both start at -1.
     */
    public static int lastSelectedIndex = -1;
    public static int pendingMode = -1;

    /**
     * 拍照相册图片选择
     */
    private ImageSourcePicker activityResultHelper;

    private View sweepTrackView = null;

    /**
     * Evaluated once when the class is initialized, so a later brand change does not alter it.
     */
    private static final float DEFAULT_ALPHA = BrandConfig.getInstance().isOemBrand() ? 1.0f : 0.4f;

    private String deviceType;
    //用记录网络状态
    private boolean mIsConnected;
    private boolean connected;
    private CompositeSubscription subscriptions2;
    private MapDataCache mapDataCache;
    private RobotState deviceState;

    private SweepMode sweepMode;
    private int regionMode;
    private Point mLastTouchPoint;
    private Subscription commandSubscription;
    private ModeChangeGuard deviceHelper;

    private DeviceMoshi device;
    private Vector<Line> lines;

    FrameLayout frameLayout;

    /**
     * Loading a preset map is allowed only while idle, charging, full or paused. Any other state,
     * including a null state before the first update, shows the error. An empty favorites list
     * shows a separate error instead of an empty dialog.
     */
    @OnClick(R.id.device_preset_map)
    public void onPresetMapClicked(View v){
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
        if (mFavoriteMapIds.size() == 0) {
            showErrorDialog(R.string.tip_current_not_preset_map);
            return;
        }
        showPresetMapDialog();
    }

    /**
     * A false result from the picker shows the camera-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (!activityResultHelper
                .onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            showToastRes(R.string.setting_open_camera_permission);
        }
    }

    /**
     * onRestart runs only after onStop, so the state is refreshed when coming back from another
     * screen, not on first launch.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshDeviceState();
    }

    /**
     * Runs on every return to this screen, so each step must tolerate repeating. The robot and
     * dock icons are redrawn, the trial is rechecked, favorites are reloaded, and a new presenter
     * session starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //每次进入设备界面，都重新绘制机器人图标
        if (AccountSession.getInstance().getMapData() != null) {
            // A robot image stored in the session takes precedence over the state-based on/off
            // icons.
            if (mapView.getrobotIndicatorView() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(AccountSession.getInstance().getMapData(), 0,
                        AccountSession.getInstance().getMapData().length);
                mapView.setRobotBitmap(bitmap);
            }
        } else if (mapView.getrobotIndicatorView() != null) {
            // Only moving states get the "on" icon; every other state, including null, gets the
            // "off" one.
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
            // deviceType must be non-null here; only "VACUUM" uses the session thumbnail or
            // charging icon, every other type uses the spot icon.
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

        // Added to subscriptions2, so it is cancelled together with the other work held there.
        if(device != null && device.is_trial){
            subscriptions2.add(CloudClient.getInstance().getTrialDeviceStatus(this.device.deviceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TrialDeviceStatusMoshi>() {

                        @Override
                        public void onNext(TrialDeviceStatusMoshi data) {
                            // Any of: no longer a user of the device, no longer a trial, or
                            // expired. Without a user id only EmptyEventMarker is posted and no
                            // dialog appears. Otherwise the dialog finishes this screen, and the
                            // upload runs alongside it with its result and errors ignored.
                            if (!data.is_device_user || !data.is_trial || data.is_expired) {
                                String userId = AccountSession.getInstance().getUserId();
                                if(userId == null){
                                    EventBus.getDefault().b(new EmptyEventMarker());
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
                            // Error mapping: a timeout shows connect_timeout. HTTP 403 shows a
                            // dialog that closes this screen. HTTP 500, 501 or 502 shows the
                            // server-disconnect message. Any other HTTP code, an HttpException
                            // that ApiException cannot convert, or any other error shows the
                            // generic network error.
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
            // Shown on every resume while MQTT is disconnected; connected is cleared first.
            showConnectingDialog();
        }
        // Nothing here removes this extra, so the map is cleared on each resume while the
        // launching intent carries it.
        if (getIntent() != null && getIntent().hasExtra("LOAD_MAP_SUCCESS_AND_CLEAR_MAP")) {
            clearMapData();
        }
        loadFavoriteMaps();
        if (presenterRef != null && presenterRef.get() != null) {
            // When leaving manual mode, the presenter, cached map data, walls and sweep region are
            // all reset. resetMap is false only while charging or full.
            if (presenterRef.get().isManualMode()) {
                presenterRef.get().resetAll();
                if (mapDataCache != null) {
                    mapDataCache.clear();
                }
                boolean resetMap = deviceState != RobotState.CHARGING
                                && deviceState != RobotState.BATTERY_FULL;
                mapView.clearMap(resetMap);
                mapView.clearWall();
                mapView.clearSweepRegion();
                presenterRef.get().setLoading(false);
            }
        }

        if (presenterRef != null && presenterRef.get() != null) {
            // device is refreshed here, after the trial check above, so that check uses the value
            // held before this call.
            device = this.presenterRef.get().getDevice();
            if (device != null) {
                if (device.deviceName != null) {
                    device_robotname.setText(device.deviceName);
                }
            }
            this.mIsConnected = true;
            presenterRef.get().stopRecording();
        }
        if (presenterRef != null && presenterRef.get() != null) {
            if (mListener != null) {
                mListener.setDeviceContainer(this.presenterRef.get());
            }
        }

        // Reapplies the stored home pose so the dock is placed on the map before new pose updates
        // arrive.
        if (presenterRef != null && presenterRef.get() != null && presenterRef.get().getHomePose() != null) {
            this.onPoseChanged2(presenterRef.get().getHomePose());
        }
        // Every resume stops ongoing presenter activity and starts a fresh session with a new
        // lowercase random UUID.
        presenterRef.get().stopAll();
        presenterRef.get().setSessionId(UUID.randomUUID().toString().toLowerCase());


    }

    /**
     * EventBus handler; the event is dropped when the presenter is gone.
     */
    @Subscribe
    public void onRobotMoveToEvent(LocationEvent event) {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        presenterRef.get().moveRobotTo(event.getLocation());
    }

    /**
     * EventBus handler; the event is dropped when the presenter is gone.
     */
    @Subscribe
    public void onRobotSweepSpotEvent(LocationChangedEvent event) {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }
        presenterRef.get().updateSweepSpot(event.getLocation());
    }


    /**
     * attachView and radical mode last while this screen is visible; onStop switches back to
     * normal mode.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().attachView(this);
            presenterRef.get().setRadicalMode();
        }
        startTrackPolling();
    }

    /**
     * Only dialog subscriptions are cancelled here; work held in subscriptions2 is not touched.
     */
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


    /**
     * Only the map view consumes touches. Returning true keeps the rest of the gesture coming to
     * this listener. ACTION_DOWN closes popups first, so a new gesture never runs under an open
     * popup.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        if (view.getId() == R.id.rpmapview) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideAllPopups();
            }

            mMapLayer.handleTouch(motionEvent);
            return true;
        }
        return false;
    }


    /**
     * Blocked while offline and during spot sweeping. A compareVersions result of 1 also blocks
     * the view: the owner is offered the firmware update screen, and other users get an error.
     */
    @OnClick(R.id.sweep_direction_mode)
    public void popUpSweepDirectionModeView(final View v) {

        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        if (deviceState == RobotState.SWEEP_SPOT || deviceState
                == RobotState.SWEEP_SPOT_PAUSED) {
            showErrorDialog(R.string.device_sweep_spot_status_alter);
            return;
        }

        AnalyticsHelper.onEvent(DeviceActivity.this, "user_clicked_sweep_direction_button");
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
        hideMorePopView();
        removeSweepModeView();
        attachSweepDirectionView();
    }

    /**
     * The mode icon is removed and replaced by the mode view in the same container.
     */
    @OnClick(R.id.sweep_mode)
    public void popUpSweepModeView(View v) {

        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        hideMorePopView();
        removeSweepDirectionView();
        sweep_mode_root.removeView(device_sweep_mode_iv);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        sweepModeView.setLayoutParams(params);
        // measure(0, 0) uses UNSPECIFIED specs, so the view has a measured size before it is added
        // and animated.
        sweepModeView.measure(0, 0);
        sweepModeView.updateMode(sweepMode);
        sweep_mode_root.addView(sweepModeView);
        animateScaleIn(sweepModeView);
    }

    /**
     * Sticky, so a relocalization failure posted before this screen registered is still delivered
     * on registration. The event is acted on only for this device and while the app is in the
     * foreground; device must be non-null here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Override
    public void robotSystemEvent(SystemNotificationEvent event) {
        super.robotSystemEvent(event);
        String deviceId = event.getParam().getDeviceId();
        if (device.deviceId.equals(deviceId) && BaseActivity.isInForeground()) {
            if (event.getParam().getStatus() == SystemEventCode.DeviceRelocalizationFail) {
                clearMapData();
                mapView.clearSweepRegion();
                mapView.clearSweepRegions();
                if (presenterRef != null && presenterRef.get() != null) {
                    presenterRef.get().stopRecording();
                }
            }
        }
    }

    @OnClick(R.id.root)
    public void rootOnClick() {
        hideAllPopups();
    }

    /**
     * Blocked while offline or updating firmware, and when compareVersions returns 1. resetMap is
     * captured at click time, so a state change during the one-second delay does not affect it.
     */
    @OnClick(R.id.sdpmini_clean_map)
    public void sdpMiniCleanMapOnclick() {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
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
            presenterRef.get().resetAll();
        }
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

        // Kept in subscriptions2 so the delayed clear is cancelled together with the rest of that
        // work.
        subscriptions2.add(subscription);
    }


    @OnClick(R.id.device_set)
    public void setOnclick() {
        Intent intent = new Intent(this, SetActivity.class);
        intent.putExtra("device_id", device.deviceId);
        intent.putExtra("type", deviceType);
        startActivity(intent);
    }

    /**
     * Renders the current map, robot pose, walls, regions and track into one bitmap and opens the
     * share screen.
     */
    @OnClick(R.id.iv_map_share)
    public void shareOnclick() {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }

        // 2 for VACUUM, 1 for ZEUS, and 0 for any other type or when device is null.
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

        // Falls back to an empty track when the presenter is gone, so rendering still gets a list.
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
            thumbmail = deviceType.equals("VACUUM") ?
                    BitmapFactory
                            .decodeResource(getResources(), R.mipmap.device_state_charging) :
                    BitmapFactory
                            .decodeResource(getResources(), R.mipmap.sdpmini_spot);
        }
        Bitmap bitmap = MapBitmapRenderer
                .renderMap(thumbmail,
                        mapDataCache,
                        mRobotPose,
                        lines,
                        sweepRegions,
                        points, false);

        // A null render means there is no map to share yet.
        if (bitmap == null) {
            showErrorDialog(R.string.message_map_not_load);
            return;
        }
        // The bitmap travels through PreviewBitmapCache rather than an intent extra; large bitmaps
        // in extras can exceed the Binder transaction limit.
        PreviewBitmapCache.getInstance().setBitmap(bitmap);
        Intent intent = new Intent(DeviceActivity.this, ShareActivity.class);
        intent.putExtra("device_type", shareType);
        // Area and duration are passed as the text currently shown, not as numbers.
        intent.putExtra("area", map_clean_area.getText().toString());
        intent.putExtra("duration", map_clean_time.getText().toString());
        intent.putExtra("isTrial", device.is_trial);
        intent.putExtra("deviceId", device.deviceId);
        startActivity(intent);
    }

}
