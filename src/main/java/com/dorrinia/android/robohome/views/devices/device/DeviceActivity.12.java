package com.dorrinia.android.robohome.views.devices.device;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import rx.Subscription;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepParamMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepTrackParamMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareProcessReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeParamMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceUpgradeProcessMoshi;
import com.dorrinia.android.mqttservice.messages.WaterBoxMoshi;
import com.dorrinia.android.mqttservice.moshi.SmartVacuumPowerUpMoshi;
import com.dorrinia.android.robohome.presenter.devicestate.DeviceModes;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import org.joda.time.DateTime;

public class DeviceActivity
        extends BaseActivity
        implements View.OnTouchListener,
        DevicePresenter.DeviceView,
        TouchGestureDetector.GestureListener,
        VacuumLayoutView.VacuumInteraction,
        SpotLayoutView.SpotInteractionCallback,
        VirtualWallLayoutView.VirtualInteractionListener,
        SdpMiniLayoutView.SdpMiniInteractionInterface,
        DeviceMoreView.MoreInteractionListener,
        SweepModeView.SweepModeInteraction,
        SweepRegionLayoutView.SweepRegionInteraction,
        SweepRegionView.SweepRegionViewListener,
        SweepTrackLayoutView.SweepTrackInteraction,
        LoadPresetMapDialog.PresetListener,
        SweepDirectionModeView.SweepDirectionCallback,
        ImageSelectionDialog.ImageSourceListener,
        SmartPartitionLayoutView.SmartPartitionCallback,
        MopModeView.MopModeViewInterface
{

    @BindView(R.id.sweepregion_edit)
    ImageView sweepregion_edit;

    @BindView(R.id.sweepregion_delete)
    ImageView sweepregion_delete;

    @BindView(R.id.sweep_region_name)
    TextView sweep_region_name;

    @BindView(R.id.map_clean_status_tv)
    TextView map_clean_status_tv;

    private View virtualWallView = null;

    @Keep
    private RPMapView mapView;

    private WeakReference<DevicePresenter> presenterRef;

    private Subscription deviceSubscription;

    private Subscription mRecalcTimeoutSubscription;

    private Subscription mStatusSubscription;

    private Subscription mSavePartitionSubscription;

    private DeviceFunctionStatusView mListener;


    private DeviceMoshi device;

    private RobotState deviceState;

    private MapDataCache mPendingMapDataCache;

    private Vector<Line> doorLines;

    private List<List<PointF>> drawingPoints;

    private boolean isSmartDoorSaved;

    private boolean hasSmartDoorEdits;

    private boolean dyeingMapPending;

    private boolean mIsWaitingRecalc;

    private boolean mIsTouchEnabled;

    @Override
    public void onEditStateChanged(boolean isInEditMode) {
        // Entering edit mode while the delete button is already shown changes nothing. Leaving
        // edit mode always hides all three views but keeps their layout space.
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
        String lastVersionCheck = PreferenceHelper.getString(context, "com.dorrinia.slamware.client.firmware_update", "");

        // The stored value is today's date in yyyy-MM-dd followed by the deviceId. The check is
        // due whenever that differs, including when nothing is stored yet.
        return !lastVersionCheck.equals(DateTime.now().toString("yyyy-MM-dd") + device.deviceId);
    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi parsedData) {

    }

    @Override
    public void onMessageB(SoundVolumeParamMoshi soundVolumeParamMoshi) {

    }

    @Override
    public void onMessageD(CellDecomParamMoshi cellDecomParamMoshi) {

    }
    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi smartVacuumPowerUpParamMoshi) {

    }
    @Override
    public void onText(String str) {

    }

    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi params) {

        // A null or empty track is ignored, so the status subscription and progress dialog stay as
        // they were.
        if (params == null || params.size == 0) {
            return;
        }

        if (mStatusSubscription != null && !mStatusSubscription.isUnsubscribed()) {
            mStatusSubscription.unsubscribe();
        }

        dismissProgressDialog();

        onCancel2();

        if (presenterRef != null && presenterRef.get() != null) {
            int receivedPoints = countPoints(presenterRef.get().getTrack());
            int targetPoints = params.size;
            // large tracks arrive in chunks; ask for the rest
            if (targetPoints > 1000 && receivedPoints < targetPoints && params.index + 1000 < targetPoints) {
                presenterRef.get().requestTrack(receivedPoints);
            }

            // The map is redrawn with everything held so far, even while a further chunk is still
            // being requested.
            drawingPoints = presenterRef.get().getTrack();

            mapView.setCachePoints(drawingPoints);
        }
    }

    private void clipTrack(DrawingSweepParamMoshi params, List<List<PointF>> points, int startIndex, int endIndex) {
        // On null or empty input, params keeps its previous add_mode and track.
        if (points == null || points.size() == 0) {
            return;
        }
        int indexPoint = 0;
        int addMode = 0;

        List<List<PointF>> pointsSeg = new ArrayList<>();
        // Point indexes run across all segments, and the clip keeps indexes from startIndex up to
        // but not including endIndex. Segments outside the range still add an empty list, so
        // pointsSeg keeps one entry per input segment.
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
        if (params.command.equals("require")) {

            if (mapView == null)
                return;

            // Touch stays disabled after a "require" until an "update_smart_doors" or "calc"
            // message turns it back on.
            mIsTouchEnabled = false;
            dyeingMapPending = false;

            dismissProgressDialog();

            if (deviceSubscription != null && !deviceSubscription.isUnsubscribed()) {
                deviceSubscription.unsubscribe();
                // The field is nulled so later checks skip the unsubscribe.
                deviceSubscription = null;
            }

            Map dyeingMap = params.data.getMap();
            if (dyeingMap != null) {
                mapView.updateCacheArea(dyeingMap.getMapArea());
                mPendingMapDataCache.update(dyeingMap);
            }
            // Pending smart door edits are sent once, under a fresh lowercase UUID, and the flag
            // is then cleared.
            if (hasSmartDoorEdits) {
                presenterRef.get().sendRequest(UUID.randomUUID().toString().toLowerCase());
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
            // This ends the recalculation wait, and its timeout subscription was cancelled above.
            // Commands other than the four handled here are ignored.
            mIsWaitingRecalc = false;

        }
    }

    // the rectangle spans x1..x1 + x2 horizontally and reaches y2 down from y1
    private boolean isWithinBounds(double left, double top, double x1, double y1, double x2, double y2) {

        // The left and right edges are inclusive. The top edge is exclusive at y1 and inclusive at
        // y1 - y2. Example: y1 = 20 and y2 = 4 accept top values from 16 up to but not including
        // 20.
        return left >= x1 && left <= x1 + x2 &&

                top < y1 && top >= y1 - y2;
    }

    @Override
    public void onRunMode(DeviceModes.RunMode runMode) {

    }

    @Override
    public void onTriple(String modelId, String sversion, String dversionfat) {

    }

    @Override
    public void onFlagC(boolean flag_c) {

    }

    @Override
    public void onFlagD(boolean flag_d) {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi params) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi data) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi params) {
        if (FeatureFlags.getInstance().isRestrictedDevice(presenterRef.get().getDevice().modelId)) {
            mListener.getImageWaterMark().setVisibility(View.GONE);
        }

        // The mop icon follows params.param in every state, while the status text changes only in
        // the paused or sweeping states.
        updateMopModeIcon(params.param);

        if (deviceState == RobotState.SWEEP_PAUSED) {
            if (params.param) {
                map_clean_status_tv.setText(getResources().getString(R.string.device_mop_paused));
            }else{
                map_clean_status_tv.setText(getResources().getString(R.string.device_sweeppaused));
            }
        } else if (deviceState == RobotState.SWEEPING) {
            // While sweeping, the text changes only when the water box state agrees with the
            // current mop mode. Otherwise the previous text is left unchanged.
            if (params.param) {
                if (presenterRef.get().getMopModeSubject().h() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP) {
                    map_clean_status_tv.setText(getResources().getString(R.string.device_mopping));
                }
            }else {
                if (presenterRef.get().getMopModeSubject().h() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_SWEEP) {
                    map_clean_status_tv.setText(getResources().getString(R.string.device_sweeping));
                }
            }

        }
    }
}
