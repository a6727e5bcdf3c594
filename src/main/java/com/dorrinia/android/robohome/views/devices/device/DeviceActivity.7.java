package com.dorrinia.android.robohome.views.devices.device;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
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
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.robohome.manager.account.AccountSception2;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DisplayUtils;
import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.ImageSourcePicker;
import com.dorrinia.android.robohome.util.PreferenceHelper;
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
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import lib.robot.api.model.mode.MopMode;
import lib.robot.api.model.mode.SweepMode;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import app.subscriptions.CompositeSubscription;

/**
 * Map screen for one device. It is the presenter's DeviceView and the callback target for every
 * bottom layout, popup and dialog it hosts.
 */
public class DeviceActivity extends BaseActivity implements View.OnTouchListener, DevicePresenter.DeviceView,
        TouchGestureDetector.GestureListener, VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback,
        VirtualWallLayoutView.VirtualInteractionListener, SdpMiniLayoutView.SdpMiniInteractionInterface,
        DeviceMoreView.MoreInteractionListener, SweepModeView.SweepModeInteraction,
        SweepRegionLayoutView.SweepRegionInteraction, SweepRegionView.SweepRegionViewListener,
        SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener,
        SweepDirectionModeView.SweepDirectionCallback, ImageSelectionDialog.ImageSourceListener,
        SmartPartitionLayoutView.SmartPartitionCallback, MopModeView.MopModeViewInterface {

    public static final String CLASS_NAME = DeviceActivity.class.getName();
    /**
     * Static, so the value is shared by every instance. -1 means nothing is selected.
     */
    public static int lastSelectedIndex = -1;
    /**
     * OEM brands use full opacity, others 0.4. The value is fixed once when the class loads.
     */
    private static final float DEFAULT_ALPHA = BrandConfig.getInstance().isOemBrand() ? 1.0f : 0.4f;

    /**
     * Static and shared like lastSelectedIndex. -1 means no mode is pending.
     */
    public static int pendingMode = -1;
    private static long firmwarePromptCount = 0L;
    private ImageSourcePicker activityResultHelper;
    private Subscription deviceSubscription;
    private Subscription pendingSubscription;
    private Subscription delayedSubscription;
    private Vector<Line> lines;
    private Vector<Line> doorLines;
    private DeviceMoshi device;
    /**
     * Held weakly, so get() can return null once the presenter is gone.
     */
    private WeakReference<DevicePresenter> presenterRef;
    private MapDataCache mapDataCache;
    @BindView(R.id.layout_map_devicemap)
    RelativeLayout layoutMap;
    @BindView(R.id.device_map_center_root)
    NavigationBarRelativeLayout mCenterRoot;
    @BindView(R.id.device_robotname)
    TextView device_robotname;

    @BindView(R.id.device_set)
    ImageView device_set;
    @BindView(R.id.sweepmachine_relative)
    RelativeLayout sweepmachine_relative;
    @BindView(R.id.charge_linear)
    LinearLayout charge_linear;
    @BindView(R.id.device_sweep_mode_iv)
    ImageView device_sweep_mode_iv;
    @BindView(R.id.device_share)
    ImageView device_share;
    @BindView(R.id.image_load_control_linear)
    LinearLayout image_load_control_linear;
    @BindView(R.id.sdpmini_cleanmap_linear)
    LinearLayout sdpmini_cleanmap_linear;
    @BindView(R.id.sdpmini_relativel)
    RelativeLayout sdpmini_relativel;
    @BindView(R.id.virtualwall_control_linear)
    LinearLayout virtualwall_control_linear;
    @BindView(R.id.map_bottom_linear)
    LinearLayout map_bottom_linear;
    @BindView(R.id.map_clean_virtualwall)
    LinearLayout map_clean_virtualwall;

    private Point mOffset = new Point(0, 0);

    @BindView(R.id.mopModeIv)
    ImageView mopModeIv;
    @BindView(R.id.deviceSweepDirectionModeIv)
    ImageView deviceSweepDirectionModeIv;
    @BindView(R.id.devicePresetMap)
    ImageView devicePresetMap;
    private boolean isEditing = false;

    @BindView(R.id.more_pop_view)
    LinearLayout more_pop_view;
    private DeviceMoreView moreView;
    @Keep
    private RPMapView mapView;
    private boolean isSetting = false;
    private boolean drawingMode = false;
    private View currentLayout = null;
    private View virtualWallView = null; // 虚拟墙
    private View mSpotBottomView = null;
    private View mSdpMiniBottomView = null;
    private View sweepTrackView = null;
    private View smartPartitionView = null;//智能分区

    @BindView(R.id.smartDoorEdit)
    ImageView smartDoorEdit;
    @BindView(R.id.smartDoorAdd)
    ImageView smartDoorAdd;


    private String deviceType;
    private RobotState deviceState;
    private CompositeSubscription subscriptions2;
    private int regionMode;
    private boolean connected;
    private SweepMode sweepMode;
    private boolean sweepModeWaiting;
    private boolean pendingRefresh;
    private ModeChangeGuard deviceHelper;
    private boolean mIsWaterSetting;

    private boolean isSmartDoorSaved;

    private boolean exitPending;
    public List<String> mFavoriteMapIds;
    ProgressDialog2 helpDialog;
    FrameLayout mContentFrame;
    LinearLayout dialogContainer;

    @OnClick(R.id.smartDoorAdd)
    public void smartDoorAddOnClick() {
        // The undirect area is cleared before a new door is drawn.
        mapView.clearUndirectArea();
        mapView.startSmartDoorEditing();
        mapView.enableSmartDoorRemoving();
    }

    @OnClick(R.id.smartDoorEdit)
    public void smartDoorEditOnClick() {
        // The saved door lines are loaded before editing starts.
        mapView.setSmartDoorLines(doorLines);
        smartDoorEdit.setVisibility(View.GONE);
        smartDoorAdd.setVisibility(View.VISIBLE);
        // Walls and regions are hidden so only doors can be edited.
        mapView.setVirtualWallHidden(true);
        mapView.setSweepRegionHidden(true);
        ((SmartPartitionLayoutView)smartPartitionView).buttonCalc.setText(R.string.button_ok);
        mapView.startSmartDoorEditing();
        mapView.enableSmartDoorRemoving();
    }

    @OnClick(R.id.sweepr_region_add)
    public void sweeprRegionAddOnclcik() {
        // In region mode 0, adding starts directly. Otherwise limited models on newer firmware get
        // the restricted-region tip instead of adding.
        if (regionMode == 0) {
            mapView.startSweepRegionAdding();
        } else {
            if (FeatureFlags.getInstance().isLimitedDevice(device.modelId) && FirmwareVersions.isNewerThanLocal(presenterRef.get().getSoftwareVersion())) {
                // The ignore button stores true, so the tip is not shown again. OK stores false,
                // so the tip appears again next time. Either way the map mode is reset and no
                // region adding starts.
                boolean hasShown = PreferenceHelper.getBoolean3(this, "show_restricted_region", false);
                if (!hasShown) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.sweep_region_ban))
                            .setIcon(R.mipmap.restricted_region_mop)
                            .setMessage(getResources().getString(R.string.tip_restricted_region))
                            .setNegativeButton(getResources().getString(R.string.ignore), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PreferenceHelper.putBoolean3(DeviceActivity.this, "show_restricted_region", true);
                                    resetMapMode();
                                }
                            }).setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PreferenceHelper.putBoolean3(DeviceActivity.this, "show_restricted_region", false);
                            resetMapMode();
                        }
                    }).create().show();
                } else {
                    resetMapMode();
                }

            } else {
                // All other devices are forced into region mode 1 and add regions of type 1.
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
     * A missing cached area, or one with zero width or zero height, counts as no map. A 0 x 5 area
     * is empty.
     */
    boolean isMapAreaEmpty() {
        RectF area = mapDataCache.getCachedArea();
        return area == null || area.height() == 0.0f || area.width() == 0.0f;
    }

    private Subscription mStatusSubscription;

    private Subscription commandSubscription;

    // Ends a pending sweep mode change after 15 seconds without an answer
    public void startSweepModeTimeout() {
        // Only one timeout runs at a time. Starting a new one cancels the old one, so the 15
        // second window restarts.
        if (commandSubscription != null && !commandSubscription.isUnsubscribed()) {
            commandSubscription.unsubscribe();
        }
        commandSubscription = Observable.timer(15000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {

                    @Override
                    public void call(Long aLong) {
                        // The error dialog appears only while a reply is still awaited. The flag
                        // is cleared in every path, so a late timer never shows a second dialog.
                        if (sweepModeWaiting) {
                            updateSweepModeIcon();
                            showErrorDialog(R.string.set_sweep_mode_timeout_tip);
                        }
                        sweepModeWaiting = false;
                    }
                }, new Action1<Throwable>() {
                    // On a timer error the icon is restored but no dialog is shown.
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
        // Adding the timer to the composite ties it to the other subscriptions, so it is cancelled
        // together with them.
        subscriptions2.add(commandSubscription);
    }

    /**
     * 刷新设备状态
     */
    public void refreshDeviceState() {
        // The firmware prompt counter is static and starts over on every refresh.
        firmwarePromptCount = 0L;
        if (device != null) {
            String ownerId = device.ownerId;
            // Firmware info is fetched only for the device owner. A null or empty owner id skips
            // it.
            if (ownerId != null && ownerId.length() != 0
                    && ownerId.equals(AccountSception2.getInstance().getUserId())) {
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
        // A second tap on More closes the open menu instead of reopening it.
        if (moreView.isShown()) {
            //点击将菜单关闭
            if (moreView != null) {
                more_pop_view.removeAllViews();
            }
            hideMorePopView();
            return;
        }

        // The other popups are closed so only one is shown above the bar.
        removeSweepModeView();
        removeSweepDirectionView();
        if (moreView != null) {
            more_pop_view.removeAllViews();
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        more_pop_view.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        moreView.setLayoutParams(params);

        // Measuring with 0, 0 (unspecified) gives the popup's natural size before it is attached,
        // which the placement below depends on.
        moreView.measure(0, 0);
        int mHeight = moreView.getMeasuredHeight();
        int mWidth = moreView.getMeasuredWidth();

        float scale = getResources().getDisplayMetrics().density;

        // Places the popup 10 dp (scaled by display density) above the anchor's top. With density
        // 3, anchor top at 1500 and popup height 300, y = 1500 - 300 - 30 = 1170.
        float layoutY = location[1] - mHeight - DisplayUtils.multiplyRounded(scale, 10.0f);
        // Centres the popup on the anchor using integer division. With anchor x 200, anchor width
        // 101 and popup width 300, x = 200 + 50 - 150 = 100.
        float layoutX = location[0] + view.getMeasuredWidth() / 2 - mWidth / 2;
        more_pop_view.setX(layoutX);
        more_pop_view.setY(layoutY);
        more_pop_view.addView(moreView);
        slideView(moreView, moreView.getMeasuredHeight());
        // The More button is highlighted only if the popup actually came up.
        if (moreView.isShown()) {
            ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_highlight);
            ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
        }

    }

    @OnClick(R.id.virtualwall_add)
    public void virtualWallAddOnclcik() {
        isEditing = true;
        mapView.beginVirtualWallDrawing();
    }

    @OnClick(R.id.virtualwall_delete)
    public void virtualWallDeleteOnclick() {
        mapView.enableVirtualWallRemoving();
    }

    @OnClick(R.id.map_clean_virtualwall)
    public void virtualWallOnclick() {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        AnalyticsHelper.onEvent(this, "user_click_virtual_wall");
        // Leaving spot setting for wall editing removes the spot target first.
        if (isSetting) {
            mapView.removeSpotTarget();
            isSetting = false;
        }

        // Wall editing is refused while the robot is working, moving, relocalising or in an
        // unknown state.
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
            // The bottom bar holds one layout at a time, so the old one is removed before the wall
            // controls are added.
            map_bottom_linear.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            virtualWallView.setLayoutParams(params);
            map_bottom_linear.addView(virtualWallView);
        }
    }

    public void initVacuumLayout() {
        // The map background depends on the brand: either plain white for both views, or the
        // dotted image.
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
        mSdpMiniBottomView = new SdpMiniLayoutView(this);
        ((SdpMiniLayoutView) mSdpMiniBottomView).setSdpMiniInteractionInterface(this);
    }

    public void showSdpMiniLayout() {
        sdpmini_cleanmap_linear.setVisibility(View.VISIBLE);
        sdpmini_relativel.setVisibility(View.VISIBLE);
    }

    public void initSpotLayout() {
        mSpotBottomView = new SpotLayoutView(this);
        ((SpotLayoutView) mSpotBottomView).setSpotInteractionInterface(this);
    }

    /**
     * enabled picks the normal or the disabled icon set. A mop mode outside these five leaves the
     * icon unchanged.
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

        View parentView = ((View) mCenterRoot.getParent());
        // The parent of mCenterRoot is cast to FrameLayout before any check, so it must be one.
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
        // The progress text starts at 0%.
        helpDialog.getProgressText().setText(getResources().getString(R.string.dialog_setting_preset_map_title) + "(" + 0 + "%" + ")");

        // whichPreset must be a valid index into mFavoriteMapIds. A null id skips the selection,
        // but the dialog and progress still start.
        String id = mFavoriteMapIds.get(whichPreset);
        if (id != null) {
            presenterRef.get().selectPresetMap(id);
        }

        handleNoNetwork();
        resetSweepIndex();
        startPresetMapProgress();
    }

    @Override
    public void onGoHome() {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        // While an exit is pending, the home request is replaced by a toast.
        if (exitPending) {
            showFirmwareUpdatingToast();
        } else {
            AnalyticsHelper.onEvent(DeviceActivity.this, "user_click_back_to_home_button");
            if (presenterRef != null && presenterRef.get() != null) {
                presenterRef.get().stopFirmware();
            }
        }
    }

    @Override
    public void onFullSelected() {
        if (presenterRef != null && presenterRef.get() != null) {
            sweepModeWaiting = false;
            mIsWaterSetting = true;
            sweepMode = SweepMode.FullMode;
            presenterRef.get().setSweepMode(sweepMode);
            device_sweep_mode_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.full_icon));
            // sweepModeWaiting stays false for the first 5 seconds and turns true when recording
            // starts. The 15 second timeout started below therefore reports an error only if no
            // answer arrives within about 10 seconds after recording starts.
            subscriptions2.add(Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            presenterRef.get().startRecording();
                            sweepModeWaiting = true;
                        }
                    }));
            startSweepModeTimeout();
        }
        // Popups are hidden even when no presenter is available.
        hideAllPopups();
    }

    @Override
    public void spot() {
        if (deviceState != null && deviceState == RobotState.OFFLINE) {
            showErrorDialog(R.string.offline_inoperable);
            return;
        }
        // Spot cleaning needs a loaded map.
        if (isMapAreaEmpty()) {
            showErrorDialog(R.string.device_map_not_load_spot);
            return;
        }
        hideMorePopView();
        // Spot cleaning is allowed only when the robot is not already cleaning, moving,
        // relocalising or in an unknown state.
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
            // Marks spot setting as active. Wall editing clears it.
            isSetting = true;
        } else {
            showErrorDialog(R.string.spot_btn_disable);
        }
    }

    @Override
    public void onAlbumSelected() {
        activityResultHelper.pickFromAlbum(this);
    }

    @Override
    public void onCancel2() {
        ((SweepTrackLayoutView) sweepTrackView).mSweepTrackSaveBtn.setText(R.string.menu_title_save);

        // Mode 2 drops the generated area and mode 3 drops the current edits; both step back to
        // mode 1. Any other mode leaves area editing completely and restores the normal title bar.
        if (mapView.cleanAreaView.getMode() == 2) {
            mapView.cleanAreaView.cancelGenerated();
            mapView.cleanAreaView.setMode(1);
            image_load_control_linear.setVisibility(View.VISIBLE);
        } else if (mapView.cleanAreaView.getMode() == 3) {
            mapView.cleanAreaView.cancelEditing();
            mapView.cleanAreaView.setMode(1);
            image_load_control_linear.setVisibility(View.VISIBLE);
        } else {
            mapView.resetCleanArea();
            updateBottomLayout();
            if (presenterRef != null && presenterRef.get() != null) {
                // The device is reloaded from the presenter so the title shows its current name.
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
}
