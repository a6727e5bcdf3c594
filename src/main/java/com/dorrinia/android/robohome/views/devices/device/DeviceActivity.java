package com.dorrinia.android.robohome.views.devices.device;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.core.service.mqtt.status.MopMode;
import app.core.service.mqtt.status.SweepDirectionMode;
import app.core.service.mqtt.status.SweepMode;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.ImageSourcePicker;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.dialog.ProgressDialog2;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.NavigationBarRelativeLayout;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import debug.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import app.subscriptions.CompositeSubscription;

public class DeviceActivity extends BaseActivity implements View.OnTouchListener,
        DevicePresenter.DeviceView, TouchGestureDetector.GestureListener,VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback,
        VirtualWallLayoutView.VirtualInteractionListener,SdpMiniLayoutView.SdpMiniInteractionInterface,
        DeviceMoreView.MoreInteractionListener,SweepModeView.SweepModeInteraction,SweepRegionLayoutView.SweepRegionInteraction,
        SweepRegionView.SweepRegionViewListener,SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener,
        SweepDirectionModeView.SweepDirectionCallback,
        ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback,MopModeView.MopModeViewInterface{

    public static final String CLASS_NAME = DeviceActivity.class.getName();

    /**
     * Evaluated once when the class loads, so a brand change at runtime does not affect it.
     */
    private static final float DEFAULT_ALPHA = BrandConfig.getInstance().isOemBrand() ? 1.0f : 0.4f;
    /**
     * Static, so the value is shared by every instance and survives the activity being recreated.
     */
    public static int pendingMode = -1;

    private static long firmwarePromptCount = 0;

    private boolean isLoading = false;

    private DeviceMoshi device;
    private ProgressDialog progressDialog;
    private WeakReference<DevicePresenter> presenterRef;
    private CompositeSubscription dialogSubscriptions = null;
    private boolean mIsMapLoaded = false;
    private boolean firstMapLoad = true;
    /**
     * Kept so code shrinking does not remove or rename this field.
     */
    @Keep
    private RPMapView mapView;

    private Vector<Line> mapLines;
    private Vector<Line> doorLines;
    private Pose mRobotPose;
    private List<List<PointF>> drawingPoints;
    private List<SweepRegionParamMoshi> sweepRegions;
    private ModeChangeGuard deviceHelper = new ModeChangeGuard();

    private MapDataCache mapDataCache;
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
    @BindView(R.id.mopModeIv)ImageView mopModeIv;
    private DeviceMoreView moreView;
    @BindView(R.id.sweep_region_name)TextView sweep_region_name;
    @BindView(R.id.mCenterRoot)NavigationBarRelativeLayout mCenterRoot;
    @BindView(R.id.deviceSweepDirectionModeIv)ImageView deviceSweepDirectionModeIv;

    @BindView(R.id.map_clean_virtualwall) LinearLayout map_clean_virtualwall;
    @BindView(R.id.virtualwall_control_linear) LinearLayout virtualwall_control_linear;
    @BindView(R.id.virtualwall_add) ImageView virtualwall_add;
    @BindView(R.id.virtualwall_delete) ImageView virtualwall_delete;

    private DeviceActivity activity;
    private Subscription mSavePartitionSubscription;
    private boolean mIsWaitingRecalc;
    private Subscription mDeviceSubscription;
    private Subscription mRecalcTimeoutSubscription;
    private DialogQueue.DialogHolder pendingDialog;
    private String cachedDeviceId;
    private boolean mIsTouchEnabled;

    /**
     * Static and shared across instances, with -1 as the starting value.
     */
    public static int lastSelectedIndex = -1;

    private boolean isSetting = false;
    private boolean isEditing = false;
    private boolean drawingMode = false;

    private float mapScale = 4.0f;
    private float mapAngle = 0.0f;
    private Point mapOrigin = new Point(0, 0);

    private boolean hasSmartDoorEdits = false;

    private View currentLayout = null;
    private View virtualWallView = null;
    private View mVirtualWallBottomView = null;
    private View mSdpMiniBottomView = null;
    private View sweepRegionView = null;
    private View sweepTrackView = null;
    private View smartPartitionView = null;

    private final Observable<Long> debounceTimer = Observable.a(50, TimeUnit.MILLISECONDS, Schedulers.b());
    private final Observable<Long> mSlowTicker = Observable.a(2, TimeUnit.SECONDS, Schedulers.b());

    private SweepMode sweepMode;
    private SweepDirectionMode sweepDirection;
    private MopMode mopMode;
    private RobotStatus robotStatus = null;
    private TouchGestureDetector mMapLayer;
    private String deviceType = null;
    private RobotState deviceState = RobotState.IDLE;
    private Subscription connectSubscription;
    private Subscription mMapSubscription;
    private CompositeSubscription subscriptions2 = new CompositeSubscription();
    private boolean mHasPendingCommand = false;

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
    private boolean mIsConnected = false;
    private boolean connected = true;
    @BindView(R.id.sweepmachine_relative)RelativeLayout sweepmachine_relative;
    private boolean mIsWaterSetting = false;
    private boolean sweepModeWaiting = false;
    private boolean isDirectionReady = false;
    private Subscription mWaterSetSubscription;
    private Subscription mSweepSubscription;
    private Subscription mSweepDirectionSubscription;
    private Subscription commandSubscription;
    @BindView(R.id.sweepDirectionModeRoot)LinearLayout sweepDirectionModeRoot;
    @BindView(R.id.mop_modelayout)LinearLayout mopModeRoot;
    private SweepDirectionModeView sweepDirectionModeView;
    private ImageSourcePicker activityResultHelper;
    private boolean isRegionSaved = false;
    private boolean isWaterSetConfirmed = false;

    private LoadPresetMapDialog presetMapDialog;
    private boolean isSmartDoorSaved = false;
    private Subscription mRecalcSubscription;
    private Point mLastTouchPoint = null;
    private ProgressDialog mProgressDialog;
    private Timer mTimer = null;

    private boolean exitPending = false;

    public List<String> mFavoriteMapIds = new ArrayList<String>();
    public HashMap<String, String> mFavoriteMapNames = new HashMap<String, String>();
    public List<String> mFavoriteMapNameList = new ArrayList<>();

    int mCurrentTab = 0;
    ProgressDialog2 helpDialog = null;

    FrameLayout mContentFrame = null;
    LinearLayout dialogContainer = null;

    private boolean firstRefresh = true;
    private int refreshCount = 0;

    public DeviceActivity() {
        Observable.a(5, TimeUnit.SECONDS, Schedulers.b());
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void startRecalcTimeout() {
        // Any earlier pending subscription is cancelled first, so only one outcome handler is live
        // and an old one cannot dismiss a newer progress dialog.
        if (mRecalcTimeoutSubscription != null && !mRecalcTimeoutSubscription.isUnsubscribed()) {
            mRecalcTimeoutSubscription.unsubscribe();
        }
        mRecalcTimeoutSubscription = Observable.b(15, TimeUnit.SECONDS).a(AndroidSchedulers.mainThread())
                .subscribe((Action1<Long>) aLong -> {
                    dismissProgressDialog();
                    // The progress dialog is dismissed on every outcome, but the failure message
                    // appears only if mIsWaitingRecalc is still set, so a recalculation that
                    // already reported back stays silent.
                    if (mIsWaitingRecalc) {
                        showErrorDialog(R.string.tip_recalc_dyeing_map_failed);
                    }
                }, throwable -> {
                    // The error path behaves the same as a normal emission, so a stream failure
                    // also counts as a failed recalculation.
                    dismissProgressDialog();
                    if (mIsWaitingRecalc) {
                        showErrorDialog(R.string.tip_recalc_dyeing_map_failed);
                    }
                }, () -> {
                });
        subscriptions2.a(mRecalcTimeoutSubscription);
    }

    private void startWaterSetTimeout() {
        // A repeated water-level request cancels the previous pending subscription, so the newest
        // request decides the outcome.
        if (mWaterSetSubscription != null && !mWaterSetSubscription.isUnsubscribed()) {
            mWaterSetSubscription.unsubscribe();
        }
        mWaterSetSubscription = Observable.b(15000, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread()).subscribe((Action1<Long>) aLong -> {
            // Without a confirmation the icon is redrawn from the current state, which undoes the
            // optimistic change, and the timeout message is shown.
            if (!isWaterSetConfirmed) {
                updateMopModeIcon();
                showErrorDialog(R.string.set_water_set_timeout_tip);
            }
            // Cleared on every path so the next water-level request starts unconfirmed.
            isWaterSetConfirmed = false;
        }, throwable -> {
            // On stream failure the icon is restored without a message.
            updateMopModeIcon();
            isWaterSetConfirmed = false;
        }, () -> {
        });
        subscriptions2.a(mWaterSetSubscription);
    }

    private void loadSupplyStatus() {

        if (device != null && device.deviceId != null){
            subscriptions2.a(CloudClient.getInstance().getSupply(device.deviceId)
                    .c(new Func1() {
            // Orders the supply statuses by category: 0 first, then 2, then 1
            public SupplyMoshi sortSupplyStatus(SupplyMoshi supplyMoshi) {
                // Keys 0, 1 and 2 are output positions. A later status with the same category id
                // replaces an earlier one, and any other category id is left out.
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
                // Keys are read back from 0 upward, so the rebuilt list follows key order and not
                // the order the server sent.
                for (int i =0;i < call.size();i ++) {
                    supplyStatusMoshis.add(call.get(i));
                }
                // The list is replaced on the same object. call() ignores the return value and
                // relies on this mutation.
                supplyMoshi.status = supplyStatusMoshis;
                return supplyMoshi;
            }
                        @Override
                        public Object call(Object o2) {
                            SupplyMoshi supplyMoshi = (SupplyMoshi) o2;
                            sortSupplyStatus(supplyMoshi);
                            return supplyMoshi;
                        }
                    }).a(AndroidSchedulers.mainThread()).subscribe(new c.k<SupplyMoshi>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof HttpException) {
                        ApiException error = ApiException.fromHttpException((HttpException) e);
                        // The application error code (401 or 50006) leads to logout, while an HTTP
                        // 403 status leads to the forbidden dialog. Other failures, including
                        // non-HTTP errors, are dropped without a message.
                        if (error != null&&(error.getErrorCode() == 401 || error.getErrorCode() == 50006)) {
                            showLogoutDialog();
                        } else if (error !=null&& error.getHttpCode() == 403) {
                            showForbiddenDialog();
                        }
                    }
                }

                @Override
                public void onNext(SupplyMoshi supplyMoshi) {
                    // The presenter is held weakly. If it has been collected, the update is
                    // skipped and usage counting still runs.
                    if (presenterRef != null && presenterRef.get() != null) {
                        presenterRef.get().updateSupply(supplyMoshi);
                    }

                    // Every status's supply is counted before the settings icon is refreshed, so
                    // the icon reflects the whole list.
                    for (int i = 0; i < supplyMoshi.status.size(); i++) {
                        countSupplyUsage(supplyMoshi.status.get(i).supply);
                    }

                    updateSettingsIcon();
                }
            }));
        }
    }

    private void startSweepDirectionTimeout(){
        // A repeated direction request cancels the previous pending subscription, so the newest
        // request decides the outcome.
        if (mSweepDirectionSubscription != null && !mSweepDirectionSubscription.isUnsubscribed()) {
            mSweepDirectionSubscription.unsubscribe();
        }
        mSweepDirectionSubscription = Observable.b(15000, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread()).subscribe((Action1<Long>) aLong -> {
            if (isDirectionReady) {
                updateSweepDirectionIcon();
                showErrorDialog(R.string.set_sweep_direction_mode_timeout);
            }
            // Cleared on both paths so the next direction request starts from false.
            isDirectionReady = false;
        }, throwable -> {
            updateSweepDirectionIcon();
            isDirectionReady = false;
        }, () -> {
        });
        subscriptions2.a(mSweepDirectionSubscription);
    }

    private void startSavePartitionTimeout() {
        // A repeated save cancels the previous pending subscription, so only one handler can
        // dismiss the dialog.
        if (mSavePartitionSubscription != null && !mSavePartitionSubscription.isUnsubscribed()) {
            mSavePartitionSubscription.unsubscribe();
        }
        mSavePartitionSubscription = Observable.b(15, TimeUnit.SECONDS).a(AndroidSchedulers.mainThread())
                .subscribe((Action1<Long>) aLong -> {
                    dismissProgressDialog();
                    // The dialog is always dismissed; the failure message depends on
                    // isSmartDoorSaved at the moment of emission.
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
        subscriptions2.a(mSavePartitionSubscription);
    }

    private void clearMapData() {
        // mapView must already exist because it is used without a null check. The collections are
        // checked because they may never have been created.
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
     * Any existing dialog is dismissed and replaced, so only one loading spinner is shown. It
     * cannot be cancelled by the user and stays until dismissProgressDialog runs.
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
     * Restores the default top icons and clears the region name in addition to rebuilding the
     * bottom view.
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

        // The container is emptied first so it holds exactly one bottom view, and the re-added
        // view is detached from this container, because addView rejects a child that already has a
        // parent.
        map_bottom_linear.removeAllViews();
        // deviceType must be set before this runs, since a null value would throw here. Any type
        // other than "VACUUM" gets the mini bottom view and hides the charge row.
        if(deviceType.equals("VACUUM")){
            map_bottom_linear.addView(currentLayout);
            charge_linear.setVisibility(View.VISIBLE);
        }else{
            map_bottom_linear.addView(mSdpMiniBottomView);
            charge_linear.setVisibility(View.GONE);
            map_clean_virtualwall.setVisibility(View.VISIBLE);
        }
    }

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
     * Leaves virtual-wall editing by hiding its controls and putting back the device's normal
     * bottom view.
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

    private void showForbiddenDialog(){
        showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void loadFavoriteMaps() {
        // cachedDeviceId must be set before this call. On failure only a log line is written and
        // the previous favourite lists stay as they were.
        CloudClient.getInstance().getDeviceInfo(cachedDeviceId)
                .a(AndroidSchedulers.mainThread())
                .subscribe(new c.k<DeviceMoshi>() {
                    @Override
                    public void onNext(DeviceMoshi data) {

                        Logger.log(CLASS_NAME, "success");

                        // All three collections are cleared first so repeated loads do not stack
                        // duplicates.
                        mFavoriteMapIds.clear();
                        mFavoriteMapNames.clear();
                        mFavoriteMapNameList.clear();

                        DeviceMoshi.Properties p = data.properties;

                        // There are six fixed slots, and a slot with a null id is skipped.
                        // mFavoriteMapIds and mFavoriteMapNameList are appended together, so the
                        // same index in each refers to the same map. For example, with only slots
                        // 1 and 3 set, both lists have size 2.
                        String mapId1 = p.favMap1Id;

                        if (mapId1 != null) {
                            mFavoriteMapIds.add(mapId1);
                            mFavoriteMapNameList.add(p.favMap1Name);
                            // Keyed by id, so two slots with the same id keep one name here while
                            // both lists keep two entries.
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

                        // The icon shows whether at least one favourite map exists.
                        if (mFavoriteMapIds.size() > 0) {
                            devicePresetMap.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.room_have_map_icon));
                        }else{
                            devicePresetMap.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.room_not_map_icon));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        Logger.log(CLASS_NAME, "failed");
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    private void attachSweepDirectionView() {
        // The icon is swapped for the full view in the same slot.
        sweepDirectionModeRoot.removeView(deviceSweepDirectionModeIv);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        sweepDirectionModeView.setLayoutParams(lp);
        // Measuring with zero specs (unspecified) gives the view a size before it is added and
        // animated.
        sweepDirectionModeView.measure(0, 0);
        // The view is given the current direction before it becomes visible.
        sweepDirectionModeView.onDirectionEvent(sweepDirection);
        sweepDirectionModeRoot.addView(sweepDirectionModeView);
        animateScaleIn(sweepDirectionModeView);
    }

    private void initSweepTrackView(){
        sweepTrackView = new SweepTrackLayoutView(this);
        ((SweepTrackLayoutView) sweepTrackView).setSweepTrackInteractionInterface(this);
    }

    private boolean isPausedState(){
        // Only these four paused states count. IDLE and every other state return false.
        return deviceState == RobotState.SWEEP_PAUSED || deviceState == RobotState.SWEEP_SPOT_PAUSED
                || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE
                || deviceState == RobotState.STATE_DRAWING_SWEEP_PAUSE;
    }


}
