/*
 * Lets the user pick which stored map regions a scheduled task cleans, editing the task held in
 * ScheduledTaskCache. onCreate finds the presenter and the cached task, then waits for the map
 * view's first layout before loadMapState draws the presenter's map and regions and restores
 * counts from the task's JSON info. Pan, pinch and rotate gestures go from TouchGestureDetector to
 * the map view. Save writes the chosen region ids and counts back into the task as JSON. Save and
 * cancel both finish with result code 2 and a "REION_COUNT_CODE" extra that holds a region count.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.InfoMoshi;
import com.dorrinia.android.cloudservice.moshi.device.RegionMoshi;
import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.cache.ScheduledTaskCache;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChooseRegionActivity extends BaseActivity implements TouchGestureDetector.GestureListener, View.OnTouchListener {

    /**
     * The smallest allowed zoom: 1.0 for OEM brands, otherwise 0.4; onScale also caps zoom at 10.
     */
    private static final float minScale = BrandConfig.getInstance().isOemBrand() ? 1.0f : 0.4f;
    @BindView(R.id.toolbar_cancel)
    TextView cancel;
    @BindView(R.id.toolbar_save)
    TextView save;
    @BindView(R.id.toobar_name)
    TextView title;
    @BindView(R.id.choose_region_map_view)
    RPMapView mapView;
    private String mapType = null;
    /**
     * Starts at 4.0 but is replaced by the density-scaled value in handleNoNetwork before the map
     * is drawn.
     */
    private float mapScale = 4.0f;
    private String deviceId = null;
    private ChooseRegionViewModel viewModel;
    private WeakReference<DevicePresenter> deviceRef;
    private ScheduledTaskMoshi scheduledTask;
    private TouchGestureDetector touchHandler;
    /**
     * regionMap is a new empty cache given to the map view as its second layer; baseMap is the
     * presenter's map cache and becomes the first layer.
     */
    private com.dorrinia.android.slamwarelite.MapDataCache regionMap;
    private com.dorrinia.android.slamwarelite.MapDataCache baseMap;

    /**
     * Needs a deviceRef, which onCreate sets only when the "device_id" extra is present. It sets
     * the scale and caches, then defers drawing to loadMapState.
     */
    private void handleNoNetwork() {
        mapScale = LayoutDimens.getInstance().getDensityScaledA();
        regionMap = new MapDataCache();
        baseMap = deviceRef.get().getMapCache();
        // but only draw when it's ready
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove the listener immediately to avoid being called back again
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // the view has its width and height now
                loadMapState();
            }
        });
    }

    /**
     * Runs once, after layout, because initMap takes the view's measured width and height. The map
     * opens with no pan or rotation at the density-based scale.
     */
    private void loadMapState() {
        mapType = PreferenceHelper.getString(this, "type", "VACUUM");
        mapView.setDockView(true);
        mapView.initMap(new WeakReference<MapDataCache>(baseMap),
                new WeakReference<MapDataCache>(regionMap),
                new WeakReference<MapDataCache>(new MapDataCache()),
                mapView.getWidth(), mapView.getHeight(),
                false, true, false, mapType);
        mapView.setTargetScale(mapScale, false);
        mapView.setMapTransition(new Point(0, 0));
        mapView.setMapRotation(0.0f);
        // With the robot offline, only the base map is set up; the dialog is shown and regions,
        // pose, walls and dock are skipped.
        if ((deviceRef != null) && (deviceRef.get() != null) &&
                deviceRef.get().getStatusSubject().getValue() == RobotState.OFFLINE) {
            AlertDialog dialog = new AlertDialog.Builder(
                    ChooseRegionActivity.this).setMessage(
                    R.string.devicestatus_offline).setPositiveButton(
                    R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).create();
            dialog.show();
            return;
        }
        if (deviceRef.get().getMapCache() != null) {
            mapView.updateSweepArea(deviceRef.get().getMapCache().getCachedArea(), false);
        }
        if (deviceRef.get().getPose() != null) {
            // Converts the robot's world pose to map pixels and centres the view on it.
            Point center = deviceRef.get().getMapCache().coordinateToPixel(deviceRef.get().getPose().getX(), deviceRef.get().getPose().getY());
            mapView.setTargetCenter(new com.dorrinia.android.slamwarelite.PointF(center.x, center.y), false);
        }
        if (deviceRef.get().getSweepRegions() != null && deviceRef.get().getSweepRegions().size() != 0) {
            mapView.loadSweepRegions(deviceRef.get().getSweepRegions());
        }

        mapView.startSweepRegionAddingType(0);
        // Selects every region, then counts how many are of the Scope type. With none, a warning
        // is shown, but loading still continues.
        mapView.sweepRegionView.selectAllItems();
        int regionSum = 0;
        List<SweepRegionParamMoshi> sweepRegions = mapView.sweepRegionView.getUpdateRegions();
        for (int i = 0; i < sweepRegions.size(); i++) {
            if (sweepRegions.get(i).getTypeEnum() == SweepRegionParamMoshi.SweepRegionType.SweepRegionTypeScope) {
                regionSum++;

            }
        }
        if (regionSum == 0) {
            AlertDialog dialog = new AlertDialog.Builder(ChooseRegionActivity.this).setMessage(
                    R.string.warning_schedule_no_region).setPositiveButton(
                    R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).create();
            dialog.show();
        }
        // Region counts come from the task's JSON info; blank info or an empty region list resets
        // the labels instead.
        if (scheduledTask.info != null && !scheduledTask.info.trim().isEmpty()) {
            InfoMoshi moshi = viewModel.fromJsonString(scheduledTask.info);
            List<RegionMoshi.RegionInfo> regions = moshi.region.regions;
            if (regions.size() == 0) {
                mapView.sweepRegionView.resetItemLabels();
            } else {
                mapView.sweepRegionView.updateCounts(regions);
            }
        } else {
            mapView.sweepRegionView.resetItemLabels();
        }
        if (deviceRef.get().getLines() != null) {
            mapView.setVirtualWallLines(deviceRef.get().getLines());
        }
        if (deviceRef.get().getHomePose() != null) {
            mapView.setDockPose(deviceRef.get().getHomePose());
        }
        mapView.updateMapAnimation();
    }

    @Override
    public void onRotate(float degree) {
        mapView.setMapRotation(degree);
    }

    /**
     * Counts regions with a count above zero in the task as last saved, not the unsaved selection
     * on screen, and returns that count.
     */
    @OnClick(R.id.toolbar_cancel)
    public void onCancelClicked() {
        int regionCount = 0;
        if (scheduledTask.info != null && !scheduledTask.info.trim().isEmpty()) {
            InfoMoshi moshi = viewModel.fromJsonString(scheduledTask.info);
            List<RegionMoshi.RegionInfo> regions = moshi.region.regions;
            for (int i = 0; i < regions.size(); i++) {
                if(regions.get(i).count > 0) {
                    regionCount++;
                }
            }

        }
        Intent intent = new Intent();
        intent.putExtra("REION_COUNT_CODE", regionCount);
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        ButterKnife.bind(this);
        title.setText(getResources().getString(R.string.activity_choose_region_title));
        // The view model converts InfoMoshi to and from the JSON string kept in the task's info.
        viewModel = ViewModelProviders.of(this).get(
                ChooseRegionViewModel.class);
        if (getIntent() != null && getIntent().getStringExtra("device_id") != null) {
            deviceId = getIntent().getStringExtra("device_id");
            deviceRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        // The task object is taken from the shared cache and changed directly; save puts it back
        // with setScheduledTask.
        scheduledTask = ScheduledTaskCache.getInstance().getScheduledTask();
        touchHandler = new TouchGestureDetector(this);
        mapView.setOnTouchListener(this);
        handleNoNetwork();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the selection that loadMapState made with selectAllItems.
        mapView.sweepRegionView.deselectAllItems();
    }

    /**
     * Example: type 0 with number 2, type 0 with number 0, and type 1 with number 3 give
     * regionNumber 1. The saved list holds only the first region's id with count 2.
     */
    @OnClick(R.id.toolbar_save)
    public void onSaveClicked() {
        InfoMoshi moshi = new InfoMoshi();
        RegionMoshi region = new RegionMoshi();
        List<RegionMoshi.RegionInfo> regions = new ArrayList<>();
        List<SweepRegionParamMoshi> updateRegions = mapView.sweepRegionView.getUpdateRegions();
        int regionNumber = 0;
        if (updateRegions.size() != 0) {
            for (int i = 0; i < updateRegions.size(); i++) {
                if (0 == updateRegions.get(i).type) {
                    if (updateRegions.get(i).number > 0) {
                        regionNumber++;
                    }
                }
            }
        }
        if (regionNumber == 0) {
            // With no region chosen, confirming turns the task into a plain "sweep" with null info
            // and returns a count of 0; closing the dialog any other way leaves the task
            // unchanged.
            AlertDialog dialog = new AlertDialog.Builder(ChooseRegionActivity.this)
                    .setMessage(getResources().getString(R.string.activity_region_not_choose_tip))
                    .setPositiveButton(getResources().getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    scheduledTask.task = "sweep";
                                    scheduledTask.info = null;
                                    ScheduledTaskCache.getInstance().setScheduledTask(scheduledTask);
                                    Intent intent = new Intent();
                                    intent.putExtra("REION_COUNT_CODE", 0);
                                    setResult(2, intent);
                                    finish();
                                }
                            }).create();
            dialog.show();

        } else {
            for (int i = 0; i < updateRegions.size(); i++) {
                // Skips type 1 entries and entries whose number is zero; each kept entry becomes
                // an id and count pair in the JSON.
                if ((1 != updateRegions.get(i).type) && (0 != updateRegions.get(i).number)) {
                    int id = updateRegions.get(i).id;
                    int count = updateRegions.get(i).number;
                    RegionMoshi.RegionInfo regionInfo = new RegionMoshi.RegionInfo();
                    regionInfo.id = id;
                    regionInfo.count = count;
                    regions.add(regionInfo);
                }
            }
            region.regions = regions;
            moshi.region = region;
            scheduledTask.info = viewModel.toJsonString(moshi);
            scheduledTask.task = "region";
            ScheduledTaskCache.getInstance().setScheduledTask(scheduledTask);
            Intent intent = new Intent();
            intent.putExtra("REION_COUNT_CODE", regionNumber);
            setResult(2, intent);
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events are taken only for the map view; returning true keeps the rest of the gesture
        // coming to the detector.
        if (v.getId() == R.id.choose_region_map_view) {
            touchHandler.handleTouch(event);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTap(MotionEvent ev) {
    }

    @Override
    public void onDrag(int displacementX, int displacementY) {
        mapView.setMapTransition(new Point(Math.round(displacementX), Math.round(displacementY)));
    }

    @Override
    public void onScale(float scale) {
        // Scale factors multiply. Example: at 4.0, a pinch of 0.05 gives 0.2, which is raised to
        // 0.4 on a non-OEM brand; growth past 10 stops at 10.
        mapScale = mapScale * scale;
        if (mapScale < minScale) {
            mapScale = minScale;
        } else if (mapScale > 10)
            mapScale = 10f;
        mapView.setTargetScale(mapScale, false);
    }
}
