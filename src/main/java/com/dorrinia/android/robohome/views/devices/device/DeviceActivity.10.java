package com.dorrinia.android.robohome.views.devices.device;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.Keep;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import rx.Subscription;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareInfoReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RebootController.RunMode;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.DisplayUtils;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;
import app.mqtt.client.model.modes.MopModeEnum;
import app.mqtt.client.model.modes.StatusCode;
import app.mqtt.client.model.modes.SweepMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import org.joda.time.DateTime;

public class DeviceActivity extends BaseActivity implements View.OnTouchListener,DevicePresenter.DeviceView,
        TouchGestureDetector.GestureListener, VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback,
        VirtualWallLayoutView.VirtualInteractionListener, SdpMiniLayoutView.SdpMiniInteractionInterface,
        DeviceMoreView.MoreInteractionListener, SweepModeView.SweepModeInteraction, SweepRegionLayoutView.SweepRegionInteraction,
        SweepRegionView.SweepRegionViewListener, SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener,
        SweepDirectionModeView.SweepDirectionCallback,ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback,
        MopModeView.MopModeViewInterface {

    private List<SweepRegionParamMoshi> sweepRegions;

    private DeviceMoshi device;

    private String deviceType;

    private boolean isMopModeLoaded;

    private ModeChangeGuard deviceHelper;

    private boolean mIsWaterSetting;

    private boolean isRegionSaved;

    private boolean sweepModeWaiting;

    private static long firmwarePromptCount = 0L;

    @BindView
    TextView map_clean_time;

    @BindView
    ImageView device_sweep_mode_iv;

    @BindView
    LinearLayout sweep_mode_root;

    @BindView
    TextView device_robotname;

    @BindView
    ImageView mopModeIv;

    @BindView
    LinearLayout mopModeRoot;

    @BindView
    ImageView deviceSweepDirectionModeIv;

    @BindView
    LinearLayout sweepDirectionModeRoot;

    @Keep
    private RPMapView mapView;
    private boolean mIsMapLoaded = false;

    private boolean isDirectionReady;

    private SweepMode sweepMode;
    private StatusCode sweepDirection;
    private boolean isDirectionChosen;

    private Subscription commandSubscription;
    private Subscription mWaterSetSubscription;
    private Subscription mSweepSubscription;
    private Subscription mSweepDirectionSubscription;

    private Vector<Line> lines;

    private boolean firstMapLoad = true;
    private float zoomScale = 4.0f;
    private float mapRotation = 0;
    private Point mOffset = new Point(0,0);

    // Helper view instances to be used
    private View virtualWallView = null;
    private View sweepRegionView = null;

    private Pose mRobotPose;

    private MapDataCache mapDataCache;
    private WeakReference<DevicePresenter> presenterRef;
    private Subscription mRecalcTimeoutSubscription;

    private MopModeEnum mopMode;
    private boolean isLoading;

    private Timer mTimer;


    @Override
    public void onCleanTimeChanged(long cleanTime) {
        // Milliseconds to whole minutes, rounded half up: 90000 ms shows 2.
        map_clean_time.setText(String.valueOf(Math.round((double) cleanTime / (double) 60000)));
    }

    @Override
    public void onLinesUpdated(Vector<Line> lines) {
        this.lines = lines;
        mapView.setVirtualWallLines(lines);
    }

    @Override
    public void onFirmwareInfoReceived(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfo) {
        // Only the device owner is prompted; updateSettingsIcon below runs for the owner even when
        // no prompt appears.
        if (device != null && device.ownerId != null && !device.ownerId.isEmpty() && device.ownerId.equals(AccountSession.getInstance().getUserId())) {
            if (presenterRef != null && presenterRef.get() != null) {
                String currentRobotVersion = presenterRef.get().getDeviceVersion();
                if (currentRobotVersion != null && !currentRobotVersion.isEmpty() && FirmwareVersions.compareVersions(firmwareInfo.currentVersion, currentRobotVersion) == 1) {
                    // The count is static, shared by all instances, and grows even when the
                    // activity is no longer valid and no dialog is shown.
                    firmwarePromptCount++;
                    if (isActivityValid(this)) {
                        new AlertDialog.Builder(this)
                                .setMessage(getResources().getString(R.string.firmware_update_tip))
                                .setNegativeButton(getResources().getString(R.string.menu_title_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both buttons store the day as yyyy-MM-dd followed by the
                                        // device id under the same key.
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
    public void onPoseChanged(Pose pose) {
        mRobotPose = pose;
        mapView.setDockPose(pose);
    }

    @Override
    public void onPointsUpdated(ArrayList<PointF> points, int code, int action) {
        // Track points are dropped until the map cache has a nonzero resolution on both axes.
        if (mapDataCache.getResolution().getX() != 0.0f && mapDataCache.getResolution().getY() != 0.0f) {
            deviceHelper.recordModeChange(code, points.size());
            mapView.setTrackPoints(points, code, action);
        }
    }

    @Override
    public void onSweepModeChanged(SweepMode sweepMode) {
        // The pending command subscription is dropped first so it cannot report after the reply
        // has arrived.
        if (commandSubscription != null && !commandSubscription.isUnsubscribed()) {
            commandSubscription.unsubscribe();
        }
        // An error shows only while a mode change is awaited and the reported mode differs from
        // the requested one; this.sweepMode itself is not updated here.
        if (mIsWaterSetting && sweepMode != this.sweepMode && sweepModeWaiting) {
            showErrorDialog(R.string.set_sweep_mode_timeout_tip);
        }

        sweepModeWaiting = false;
        updateSweepModeIcon();
    }

    @Override
    public void onMopModeReceived(MopModeMoshi mopModeMoshi) {
        if (mWaterSetSubscription != null && !mWaterSetSubscription.isUnsubscribed()) {
            mWaterSetSubscription.unsubscribe();
        }
        isMopModeLoaded = true;
        // Replies to a "get" are plain queries; only replies to a set are checked against the
        // requested mopMode.
        if (!mopModeMoshi.param.command.equals("get")) {
            if (mopModeMoshi.param.data.mopMode != MopModeEnum.toCode(mopMode)) {
                showErrorDialog(R.string.set_water_set_timeout_tip);
            }
        }
        updateMopModeIcon();
    }

    @Override
    public void onSweepDirectionChanged(StatusCode direction) {
        if (mSweepDirectionSubscription != null && !mSweepDirectionSubscription.isUnsubscribed()) {
            mSweepDirectionSubscription.unsubscribe();
        }
        // The reported direction replaces the requested one even when they differ.
        if (isDirectionChosen && direction != this.sweepDirection && isDirectionReady) {
            showErrorDialog(R.string.set_sweep_direction_timeout_tip);
        }
        isDirectionReady = false;

        this.sweepDirection = direction;
        updateSweepDirectionIcon();
    }

    @Override
    public void onSweepRegionsChanged(List<SweepRegionParamMoshi> sweepRegionParamMoshis) {
        // A null list returns before the subscription is dropped and leaves isLoading and
        // isRegionSaved as they were.
        if (sweepRegionParamMoshis == null) {
            mapView.clearSweepRegion();
            showErrorDialog(R.string.sweep_region_error);
            return;
        }
        if (mSweepSubscription != null && !mSweepSubscription.isUnsubscribed()) {
            mSweepSubscription.unsubscribe();
        }

        dismissProgressDialog();
        // isLoading marks a reply to this screen's own region request; any other reply only
        // refreshes the drawn regions.
        if (isLoading) {
            if (!mapView.checkSweepRegions(sweepRegionParamMoshis)) {
                mapView.clearSweepRegion();
                showErrorDialog(R.string.sweep_region_error);
            }
            List<SweepRegionParamMoshi> regions = mapView.getStartRegions();
            // The cast needs sweepRegionView to hold a SweepRegionLayoutView; regions are started
            // only for type 0 and a non-empty list.
            if (((SweepRegionLayoutView) sweepRegionView).getType() == 0 && regions.size() != 0) {
                if (presenterRef != null && presenterRef.get() != null) {
                    AnalyticsHelper.onEvent(this, "user_start_sweep_region");
                    presenterRef.get().sendStartRegions(regions);
                }
            }
            if (mapView.hasSweepRegion()) {
                if (presenterRef != null && presenterRef.get() != null) {
                    RobotState state = (RobotState) presenterRef.get().getStatusSubject().getValue();
                    // A region sweep that is running or paused is stopped before the new regions
                    // take over.
                    if (state == RobotState.STATE_REGION_SWEEP || state == RobotState.STATE_REGION_SWEEP_PAUSE) {
                        presenterRef.get().stopFirmware();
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
            if (isRegionSaved) {
                mapView.checkSweepRegions(sweepRegionParamMoshis);
            } else if (presenterRef != null && presenterRef.get() != null){
                presenterRef.get().clearDyeing();
            }
        }
        // Every non-null reply ends by storing and drawing the list and clearing both flags.
        sweepRegions = sweepRegionParamMoshis;
        mapView.loadSweepRegions(sweepRegionParamMoshis);
        isLoading = false;
        isRegionSaved = false;
    }

    @Override
    public void onOperationTimeout(RunMode operation) {
        // Only firmware timeouts are reported; other run modes pass silently.
        if (operation == RunMode.Firmware) {
            showErrorDialog(R.string.message_firmware_update_timeout);
        }
    }

    /**
     * Tells whether the pose is within 0.5 map units of segment p1-p2 and heading toward it.
     * Returns false for coincident endpoints, since the distance becomes NaN.
     */
    private boolean isNearWall(Pose pose, PointF p1, PointF p2) {
        // Yaw is folded into [-PI, PI] so the half-plane tests below work; 4.0 rad becomes 4.0 -
        // 2*PI, about -2.28.
        double angle = pose.getYaw();
        while (angle < -Math.PI) {
            angle += Math.PI * 2;
        }
        while (angle > Math.PI) {
            angle -= Math.PI * 2;
        }
        double tan;
        // (k, tan) is a vector along the heading: past +-PI/2 the cosine is negative, so both
        // parts flip sign.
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

        // When the squared segment length is at least the difference of the squared end distances,
        // neither end angle is obtuse and the foot of the perpendicular lies on the segment.
        if (Math.pow(direction, 2) >= Math.abs(angle1 * angle1 - angle2 * angle2)) {
            // Semiperimeter; with p1 (0,0), p2 (2,0) and pose (1,0.3) it is 2.044 and the distance
            // below comes out as 0.3.
            double lineY = (direction + angle1 + angle2) / 2;
            // distance from the pose to the line through p1 and p2 (Heron's formula)
            double lineX = Math.sqrt((lineY - direction) * lineY * (lineY - angle1) * (lineY - angle2)) * 2 / direction;
            if (lineX <= 0.5) {
                // Yaw is no longer needed because tan and k hold the heading, so angle is reused
                // for the line's slope; it stays 0 unless the x difference exceeds 0.0001.
                angle = 0;
                if (Math.abs(p1.getX() - p2.getX()) > 0.0001) {
                    angle = (p1.getY() - p2.getY()) / (p1.getX() - p2.getX());
                }
                double b = p1.getY() - (angle * p1.getX());
                // (x, y) is the vector from the pose to its perpendicular foot on y = angle * x +
                // b.
                double x = ((1 * pose.getX() - angle * (-1) * pose.getY() - angle * b) / (1 + angle * angle)) - pose.getX();
                double y = ((-angle * (-1) * pose.getX() + angle * angle * pose.getY() - b * (-1)) / (1 + angle * angle)) - pose.getY();
                // Angle in radians between the heading and the direction to the wall. A pose lying
                // on the line gives a zero vector, acos yields NaN and both tests below fail.
                orientation = Math.acos(((x * k) + (y * tan)) /
                        (Math.sqrt(x * x + y * y) * Math.sqrt(k * k + tan * tan)));
                // Very close to the wall a wider cone of about 1.8 rad counts as facing it;
                // otherwise the heading must be within PI/2.
                if (lineX < 0.25 && orientation < 1.8) {
                    return true;
                }
                return orientation <= Math.PI / 2;
            }
        } else {
            // Past either end only the end distance counts, with the same 0.5 limit.
            double nearest = angle1 > angle2 ? angle2 : angle1;
            if(nearest <= 0.5){
                PointF endPoint;
                if(angle1 > angle2){
                    endPoint = p1;
                }else{
                    endPoint = p2;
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
        // Runs once per activity; the view's current width and height are passed, so it must be
        // laid out first.
        if (!mIsMapLoaded) {
            mapView.initMap(mapDataCacheWeakRef, mapCacheWeakRef, smartPartitionCache, mapView.getWidth(),
                    mapView.getHeight(), false, firstMapLoad,true,deviceType);
            mIsMapLoaded = true;
            firstMapLoad = false;

            // Zoom, offset and rotation are applied after initMap so the stored values take
            // effect.
            mapView.setTargetScale(zoomScale, false);
            mapView.setMapTransition(mOffset);
            mapView.setMapRotation(mapRotation);
            mapView.setSweepRegionLength(LayoutDimens.getInstance().getSpacingLarge());
            mapView.setVirtualWallLength(LayoutDimens.getInstance().getWidthScaled());
            if (presenterRef != null && presenterRef.get() != null) {
                presenterRef.get().setSuctionLevel(mapView.getTrackIndex());
            }
        }
    }

    /**
     * Shrinks a mode view horizontally to nothing in 200 ms, pivoting 10 dp in from its right edge
     * at the top.
     */
    private void animateOutModeView(final View view) {
        float density = getResources().getDisplayMetrics().density;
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
                // Afterwards each root holds only its own icon again; any view other than the two
                // named types is treated as the mop mode view.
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
        // The view starts translateY pixels away and slides back to its laid-out place in 200 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, translateY, 0);
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
