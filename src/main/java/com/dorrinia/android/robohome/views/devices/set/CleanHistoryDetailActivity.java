/*
 * Shows one past cleaning task on a zoomable map and lets the user step through the cached task
 * list, replay the robot's recorded path and share a rendered image of the result. The path starts
 * in onCreate, which fetches the task from the cloud. loadMapData then downloads the map bytes and
 * bindTaskInfo fills in the labels. renderSweepResult loads map, walls, regions, dock pose and
 * track into the view and starts playback. Two 50 ms interval loops animate the track, and both
 * share trackIndex, drawnPoints, playSubscription and playState. The map caches are created in
 * onCreate but only handed to the view at first layout.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.SweepResultMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.map.LineMoshi;
import com.dorrinia.android.cloudservice.moshi.map.MapMoshi;
import com.dorrinia.android.cloudservice.moshi.sweep.SweepMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionStartMoshi;
import com.dorrinia.android.robohome.cache.PreviewBitmapCache;
import com.dorrinia.android.robohome.cache.TaskSweepCache;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.PointBuffer;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.robohome.util.MapBitmapRenderer;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.slamwarelite.RLEUtil;
import com.dorrinia.android.slamwarelite.Size;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.dorrinia.android.robohome.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Registered as its own map view's touch listener, so gesture callbacks (onScale, onRotate,
 * onDrag, onTap) arrive through touchGestureDetector.
 */
public class CleanHistoryDetailActivity extends BaseActivity implements TouchGestureDetector.GestureListener, View.OnTouchListener {
    /**
     * Lower bound for pinch zoom, set once in the static block from the brand configuration.
     */
    private static final float MIN_SCALE;

    /**
     * Starts at 4.0 but is replaced in onCreate by a density-scaled value; onScale multiplies it
     * and clamps it to MIN_SCALE..10.
     */
    private float mapScale = 4.0F;
    /**
     * mapCache holds the decoded explore map and converts map coordinates to pixels; the view only
     * gets weak references to these caches.
     */
    private MapDataCache mapCache;
    private MapDataCache scratchCache;
    private MapDataCache renderCache;
    /**
     * Holds the track points for the share renderer; renderSweepResult fills it and clearState
     * empties it.
     */
    private PointBuffer pointBuffer = new PointBuffer();
    private Pose dockPose;
    // track sweep regions
    private List<SweepRegionParamMoshi> sweepRegions;
    /**
     * Wall lines of the current task, reused by shareOnclick when rendering the bitmap.
     */
    private Vector<Line> walls;
    @BindView(R.id.cleanhistory_mapview)
    RPMapView mapView;
    @BindView(R.id.cleanhistory_area)
    TextView cleanhistory_area;
    @BindView(R.id.getCleanhistory_time)
    TextView getCleanhistory_time;
    @BindView(R.id.cleanhistory_status_relative)
    RelativeLayout cleanhistory_status_relative;
    @BindView(R.id.cleanhistory_relative)
    RelativeLayout cleanhistory_relative;
    @BindView(R.id.cleanhistory_return_previous)
    ImageView previousIv;
    @BindView(R.id.cleanhistory_return_next)
    ImageView nextIv;
    @BindView(R.id.textAreaUnit)
    TextView textAreaUnit;
    @BindView(R.id.clean_finish_iv)
    ImageView clean_finish_iv;
    @BindView(R.id.sweep_status)
    TextView sweep_status;
    @BindView(R.id.cleanhistory_date)
    TextView cleanhistory_date;
    @BindView(R.id.robotrack_play)
    ImageView robotrackPlay;
    @BindView(R.id.robotrack_stop)
    ImageView robotrackStop;
    @BindView(R.id.cleanhistory_back)
    ImageView cleanhistory_back;
    @BindView(R.id.cleanhistory_share)
    ImageView cleanhistory_share;
    /**
     * Weak so the activity does not keep the device container alive; it is only read once in
     * onCreate.
     */
    private WeakReference<DevicePresenter> presenterRef;
    /**
     * Collects the network subscriptions and the startTrackPlayback loop so onDestroy can cancel
     * them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private DeviceMoshi device;
    private TaskMoshi task;
    private TouchGestureDetector touchGestureDetector;
    private String areaText;
    private String durationText;
    /**
     * Task list and sweep summaries come from TaskSweepCache; sweeps is keyed by taskId and
     * supplies area and duration when paging.
     */
    private ArrayList<TaskMoshi> tasks = new ArrayList<TaskMoshi>();
    private HashMap<String, SweepMoshi> sweeps = new HashMap<String, SweepMoshi>();
    /**
     * Position of the shown task in tasks, used to hide the previous/next arrows at the ends.
     */
    private int taskIndex;
    private int taskCount = 0;
    /**
     * Null until a track has been loaded, so the play button does nothing for tasks without track
     * points.
     */
    private PlayState playState = null;
    /**
     * trackPoints is the full recorded path; trackIndex is the next position both playback loops
     * read; drawnPoints is the prefix drawn so far.
     */
    private List<PointF> trackPoints = null;
    private int trackIndex = 0;
    private List<PointF> drawnPoints = new ArrayList<PointF>();
    private Subscription playSubscription;
    private String deviceTypeName;

    /**
     * Resets map data, view overlays and track state before another task is loaded, so nothing
     * from the previous task stays on screen.
     */
    private void clearState() {
        mapCache.clear();
        scratchCache.clear();
        mapView.clearMap();
        mapView.clearSweepRegion();
        mapView.clearWall();
        dockPose = null;
        if (sweepRegions != null) {
            sweepRegions.clear();
        }
        if (walls != null) {
            walls.clear();
        }
        if (pointBuffer != null) {
            pointBuffer.clear();
        }
        trackPoints = null;
        playState = null;
    }

    /**
     * Shows a blocking spinner and starts the fetch; the dialog is dismissed only by the callbacks
     * in loadTask and loadMapData.
     */
    private void showLoadingAndFetchTask() {
        if (device == null) {
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pull_to_refresh_header_hint_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        String deviceId = device.deviceId;
        // Both ids are needed for the cloud request; a null device returns earlier without showing
        // the dialog.
        if (deviceId != null && task.taskId != null) {
            loadTask(deviceId, task.taskId, progressDialog);
        }
    }

    /**
     * Runs after the map bytes are stored: it fills the date and status and then renders the map.
     */
    private void bindTaskInfo() {
        if (task != null) {
            if (AppHelper.isChineseLocale(this)) {
                cleanhistory_date.setText(task.formatStartedDate(this) + " " + task.formatStartedTime(this));
            } else {
                cleanhistory_date.setText(task.formatStartedDate(this) + " " + task.formatStartedTime(this));
            }
            // Only the statuses Stopped and Finished change the label and icon; any other status
            // leaves them as they were.
            if (task.status.equals("Stopped")) {
                sweep_status.setText(getResources().getString(R.string.stopped));
                clean_finish_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.clean_history_warning));
            } else if (task.status.equals("Finished")) {
                sweep_status.setText(getResources().getString(R.string.finished));
                clean_finish_iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.clean_history_complete_icon));
            }
            if (task.getSweepResult() != null) {
                renderSweepResult();
            }
        }
    }

    /**
     * Runs once at first global layout, so the view's width and height are real when passed to
     * initMap.
     */
    private void setupMapView() {
        // Also read later by shareOnclick to choose the fallback robot image.
        deviceTypeName = PreferenceHelper.getString(this, "type", "VACUUM");
        // whether with docker
        mapView.setDockView(true);
        mapView.setIfShowRobotTrackDevice(true);
        renderCache = new MapDataCache();
        // The view gets only weak references. The mapCache, scratchCache and renderCache fields
        // are what keep those three reachable.
        mapView.initMap(new WeakReference<MapDataCache>(mapCache), new WeakReference<MapDataCache>(scratchCache),
                new WeakReference<MapDataCache>(renderCache),
                mapView.getWidth(), mapView.getHeight(), false, true, false,
                deviceTypeName);
        // Resets scale, translation and rotation so every task starts from the same view.
        mapView.setTargetScale(mapScale, false);
        mapView.setMapTransition(new Point(0, 0));
        mapView.setMapRotation(0);
    }

    /**
     * Pauses without clearing trackIndex or drawnPoints, which lets playTrackFrom resume where
     * this stopped.
     */
    private void stopPlayback() {
        if (playSubscription != null && !playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
        }
        robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_play));
    }

    /**
     * Turns the fetched sweep result into map view state and then starts the track replay. The map
     * comes first because later steps convert coordinates through mapCache. A NullPointerException
     * from missing metadata is logged, and whatever was already applied stays in place.
     */
    private void renderSweepResult() {
        if (task.getSweepResult() != null) {
            SweepResultMoshi sweepResult = task.getSweepResult();
            try {
                MapMoshi mapMoshi = sweepResult.exploreMapMetadata;
                byte[] bytes = sweepResult.getBytes();

                // Built from the metadata origin, cell dimensions and resolution plus the
                // downloaded bytes, stamped with the current time.
                Map map = new Map(new PointF(mapMoshi.realX, mapMoshi.realY), new Size(mapMoshi.dimensionX, mapMoshi.dimensionY),
                        new PointF(mapMoshi.resolutionX, mapMoshi.resolutionY), DateTime.now().getMillis(), bytes);
                mapCache.update(map);
                // First centers on the midpoint of the occupied cells; if a dock pose exists the
                // view is re-centered on it below.
                PointF docker = findDockCenter(map);
                Point roboPoint = mapCache.coordinateToPixel(docker.getX(), docker.getY());
                mapView.setTargetCenter(new PointF(roboPoint.x, roboPoint.y), false);
                // walls
                Vector<Line> walls = new Vector<>();
                List<LineMoshi> lines = mapMoshi.walls;
                // A missing wall list is treated as empty, so the view still gets an empty wall
                // set.
                for (LineMoshi line : lines != null ? lines : new ArrayList<LineMoshi>()) {
                    walls.add(new Line(new PointF(line.startPoint.x, line.startPoint.y), new PointF(line.endPoint.x, line.endPoint.y)));
                }
                mapView.setVirtualWallLines(walls);
                this.walls = walls;

                // area and forbidden area
                List<SweepRegionParamMoshi> newRegions = new ArrayList<SweepRegionParamMoshi>();
                // Areas get type 0 and forbidden areas type 1, so both kinds can travel in one
                // list to loadSweepRegions.
                List<SweepRegionParamMoshi> areaRegions = parseSweepRegions(mapMoshi.areas, 0);
                List<SweepRegionParamMoshi> forbiddenRegions = parseSweepRegions(mapMoshi.forbiddenAreas, 1);
                // Start entries carry an id and a number; each area region whose id matches takes
                // that number, and unmatched regions keep theirs.
                List<SweepRegionStartMoshi.StartMoshi> startMoshis = parseStartMoshis(sweepResult.sweepRegions);
                if (areaRegions != null && areaRegions.size() > 0) {
                    if (startMoshis != null && startMoshis.size() > 0) {
                        for (SweepRegionParamMoshi region : areaRegions) {
                            for (SweepRegionStartMoshi.StartMoshi startMoshi : startMoshis) {
                                if (region.id == startMoshi.id) {
                                    region.number = startMoshi.number;
                                }
                            }
                        }
                    }
                    newRegions.addAll(areaRegions);
                }

                if (forbiddenRegions != null && forbiddenRegions.size() != 0) {
                    newRegions.addAll(forbiddenRegions);
                }

                // The field is only replaced when something was parsed; clearState has already
                // emptied the old list.
                if (newRegions.size() != 0) {
                    mapView.loadSweepRegions(newRegions);
                    sweepRegions = newRegions;
                }

                // Playback begins as soon as the map is shown, and playState is set to PLAYING so
                // the play button pauses it.
                if (sweepResult.getRobotrackPoints() != null) {
                    // cache result track points
                    trackPoints = sweepResult.getRobotrackPoints();
                    pointBuffer.update(sweepResult.getRobotrackPoints(), 0, 0);
                    startTrackPlayback(trackPoints); // replay track points at the begin
                    this.playState = CleanHistoryDetailActivity.PlayState.PLAYING;
                }

                // dock pose
                if (sweepResult.dockPose != null) {
                    // Kept in a field for the share renderer and passed to the view as a separate
                    // Pose with the same values.
                    dockPose = new Pose(sweepResult.dockPose.x, sweepResult.dockPose.y, sweepResult.dockPose.z, sweepResult.dockPose.yaw, sweepResult.dockPose.roll, sweepResult.dockPose.pitch);
                    mapView.setDockPose(new Pose(sweepResult.dockPose.x, sweepResult.dockPose.y, sweepResult.dockPose.z, sweepResult.dockPose.yaw, sweepResult.dockPose.roll, sweepResult.dockPose.pitch));
                    PointF dockerPoint = new PointF(dockPose.getX(), dockPose.getY());
                    Point point = mapCache.coordinateToPixel(dockerPoint.getX(), dockerPoint.getY());
                    mapView.setTargetCenter(new PointF(point.x, point.y), false);
                }
                float x1 = mapMoshi.realX;
                float y1 = mapMoshi.realY;
                // The far corner is origin plus cells times resolution; for example realX -5, 200
                // cells and resolution 0.05 give x2 = 5.
                float x2 = mapMoshi.realX + mapMoshi.dimensionX * mapMoshi.resolutionX;
                float y2 = mapMoshi.realY + mapMoshi.dimensionY * mapMoshi.resolutionY;
                mapView.updateSweepArea(new RectF(x1, y1, x2, y2), true);
                mapView.updateMapAnimation();
            } catch (NullPointerException e) {
                Timber.e(e);
            }
        } else {
            showErrorDialog(R.string.sweep_result_no_history_detail);
        }
    }

    /**
     * Puts the unit label and the cached area and duration strings on screen; a null string leaves
     * its label unchanged.
     */
    private void updateDisplayTexts() {
        AppHelper.AreaUnit unit = AppHelper.getAreaUnit();
        if (unit == AppHelper.AreaUnit.SquareFeet) {
            textAreaUnit.setText(getResources().getString(R.string.unit_area_feet));
        } else if (unit == AppHelper.AreaUnit.SquareMeter) {
            textAreaUnit.setText(getResources().getString(R.string.square_meter_unit));
        }
        if (durationText != null) {
            getCleanhistory_time.setText(durationText);
        }
        if (areaText != null) {
            cleanhistory_area.setText(areaText);
        }
    }

    /**
     * Stop button handler: it cancels playback, shows the whole track again and rewinds trackIndex
     * to 0 for the next play.
     */
    private void resetTrackPlayback() {
        if (trackPoints == null) {
            return;
        }
        robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_play));
        robotrackStop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_stop_grey));
        mapView.hideReplayPoint();
        if (playSubscription != null && !playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
        }
        mapView.setTrackPoints(trackPoints, 0, 1);
        trackIndex = 0;
    }

    /**
     * Cycle used by the play button: PLAYING pauses, PAUSE resumes and STOP restarts from the
     * beginning.
     */
    public enum PlayState {
        PLAYING,
        PAUSE,
        STOP
    }

    @OnClick({R.id.cleanhistory_back})
    public void backOnclick() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_history_detail);
        ButterKnife.bind(this);
        // Extras carry the device container id, the task, preformatted area and duration, and the
        // task's index in the cached list.
        if (getIntent() != null) {
            String deviceContainerId = getIntent().getStringExtra("device_id");
            presenterRef = new WeakReference<DevicePresenter>(DeviceContainerManager.getInstance().getContainerById(deviceContainerId));
            task = getIntent().getParcelableExtra("taskMoshi");
            areaText = getIntent().getStringExtra("sweep_area");
            durationText = getIntent().getStringExtra("sweep_duration");
            taskIndex = getIntent().getIntExtra("taskCount", 0);
        }
        // The arrows are hidden at either end; with a single task both are hidden.
        tasks = TaskSweepCache.getInstance().getTasks();
        taskCount = tasks.size();
        if (taskIndex == 0) {
            previousIv.setVisibility(View.GONE);
        }
        if (taskIndex == taskCount - 1) {
            nextIv.setVisibility(View.GONE);
        }
        sweeps = TaskSweepCache.getInstance().getSweeps();
        if (presenterRef != null && presenterRef.get() != null) {
            device = presenterRef.get().getDevice();
        }
        if (!BrandConfig.getInstance().isShareEnabled()) {
            cleanhistory_share.setVisibility(View.GONE);
        }
        // Shows the area and duration from the extras right away, before the network fetch
        // returns.
        updateDisplayTexts();
        // Both caches must exist before the layout listener fires, because setupMapView passes
        // them to the view.
        scratchCache = new MapDataCache();
        mapCache = new MapDataCache();
        touchGestureDetector = new TouchGestureDetector(this);
        ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();
        // The listener removes itself so initMap runs once, not on every relayout.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupMapView();

            }
        });
        mapView.setOnTouchListener(this);
        showLoadingAndFetchTask();
        // This is set after the listener is registered, but the layout callback runs after
        // onCreate returns, so setupMapView applies this scale.
        mapScale = LayoutDimens.getInstance().getDensityScaledA();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playSubscription is cancelled separately because playTrackFrom does not add its
        // subscription to subscriptions.
        subscriptions.unsubscribe();
        if (playSubscription != null && !playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
        }
    }

    @OnClick(R.id.cleanhistory_return_next)
    public void onNextClicked() {
        // Any running replay is stopped and its marker hidden before the map is cleared for the
        // next task.
        if (playSubscription != null && !playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
            mapView.hideReplayPoint();
        }
        clearState();
        taskIndex++;
        if (taskIndex >= 1) {
            previousIv.setVisibility(View.VISIBLE);
        }
        // No bounds check here; the next arrow is hidden at the last index, which keeps taskIndex
        // inside the list.
        task = tasks.get(taskIndex);
        SweepMoshi sweep = sweeps.get(task.taskId);
        // For example area_square 12.6 gives "13"; a missing sweep or area gives "0".
        areaText = String.valueOf(sweep != null && sweep.area_square != null ? Math.round(sweep.area_square.doubleValue()) : 0);
        // Duration is in milliseconds; 150000 ms becomes 2.5 minutes, which rounds to "3".
        float duration = sweep != null && sweep.duration != null ? sweep.duration.longValue() / 60000f : 0;
        durationText = String.valueOf(Math.round(duration));
        updateDisplayTexts();
        showLoadingAndFetchTask();
        if (taskIndex == taskCount - 1) {
            nextIv.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.cleanhistory_return_previous)
    public void onPreviousClicked() {
        if (playSubscription != null && !playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
            mapView.hideReplayPoint();
        }
        clearState();
        taskIndex--;
        // Returning from the last task makes the next arrow visible again.
        if (taskIndex <= taskCount - 2) {
            nextIv.setVisibility(View.VISIBLE);
        }
        task = tasks.get(taskIndex);
        SweepMoshi sweep = sweeps.get(task.taskId);
        areaText = String.valueOf(sweep != null && sweep.area_square != null ? Math.round(sweep.area_square.doubleValue()) : 0);
        float duration = sweep != null && sweep.duration != null ? sweep.duration.longValue() / 60000f : 0;
        durationText = String.valueOf(Math.round(duration));
        updateDisplayTexts();
        showLoadingAndFetchTask();
        if (taskIndex == 0) {
            previousIv.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.robotrack_play)
    public void onRobotrackPlayClicked() {
        // The final icons come from the called helpers: stopPlayback leaves the play icon and
        // playTrackFrom sets the pause icon.
        if (playState == PlayState.PLAYING) {
            robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_pause));
            playState = PlayState.PAUSE;
            stopPlayback();
        } else if (playState == PlayState.PAUSE) {
            robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_play));
            playState = PlayState.PLAYING;
            // trackIndex still points into the full list, so resume on it
            playTrackFrom(trackPoints);
        } else if (playState == PlayState.STOP) {
            // After a stop the replay marker is cleared and playback starts over from the first
            // point.
            robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_play));
            playState = PlayState.PLAYING;
            mapView.clearTrackDevice();
            startTrackPlayback(trackPoints);
        }
    }

    @OnClick(R.id.robotrack_stop)
    public void onRobotrackStopClicked() {
        // playState becomes STOP even when no track exists; a later play click then passes null to
        // startTrackPlayback, which returns at once.
        resetTrackPlayback();
        playState = PlayState.STOP;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the map view are consumed and sent to the gesture detector; any other
        // view gets false.
        if (v.getId() == R.id.cleanhistory_mapview) {
            touchGestureDetector.handleTouch(event);
            return true;
        }
        return false;
    }

    @OnClick(R.id.cleanhistory_share)
    public void shareOnclick() {
        // Maps the device type to the integer the share screen expects: 1, 2 or 0 for any other
        // type.
        int deviceId = 0;
        if (device != null) {
            DeviceIconCache.DeviceType deviceType = DeviceIconCache.getInstance()
                    .getDeviceType(device.manufacturerId, device.modelId);
            switch (deviceType) {
                case ZEUS:
                    deviceId = 1;
                    break;
                case VACUUM:
                    deviceId = 2;
                    break;
                default:
                    deviceId = 0;
                    break;
            }
        }
        // load robot bitmap
        Bitmap robotBitmap = null;
        // The account thumbnail is preferred; otherwise a bundled image is chosen by the stored
        // device type name.
        if (AccountSession.getInstance().getThumbnail() != null) {
            robotBitmap = BitmapFactory.decodeByteArray(AccountSession.getInstance().getThumbnail(), 0,
                    AccountSession.getInstance().getThumbnail().length);
        } else {
            if (deviceTypeName.equals("VACUUM")) {
                robotBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.device_state_charging);
            } else {
                robotBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sdpmini_spot);
            }
        }
        // Renders the map, dock, walls, regions and track points into one bitmap; a null result
        // means no map has been loaded yet.
        Bitmap bitmap = MapBitmapRenderer.renderMap(robotBitmap, mapCache, dockPose, walls, sweepRegions, pointBuffer.getPoints(), false);
        if (bitmap == null) {
            showErrorDialog(R.string.message_map_not_load);
            return;
        }
        // The bitmap is passed through PreviewBitmapCache instead of the intent.
        PreviewBitmapCache.getInstance().setBitmap(bitmap);
        // start the share activity
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("area", areaText);
        intent.putExtra("duration", durationText);
        intent.putExtra("device_type", deviceId);
        intent.putExtra("isTrial", device.is_trial);
        intent.putExtra("deviceId", device.deviceId);
        startActivity(intent);
    }

    /**
     * Resume loop: unlike startTrackPlayback it keeps trackIndex and drawnPoints, so drawing
     * continues from the pause point. Its subscription is not added to subscriptions.
     */
    private void playTrackFrom(final List<PointF> points) {
        robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_pause));
        if (playSubscription != null && !playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
            mapView.hideReplayPoint();
        }
        // Ticks every 50 ms on the main thread, so view updates need no thread switch.
        playSubscription = Observable.interval(0, 50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
                // Ends at the last index because each tick also reads trackIndex + 1. With 4
                // points, ticks 0 to 2 draw and tick 3 resets the state to STOP.
                if (trackIndex >= points.size() - 1) {
                    playSubscription.unsubscribe();
                    trackIndex = 0;
                    drawnPoints.clear();
                    mapView.hideReplayPoint();
                    robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_play));
                    robotrackStop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_stop_grey));
                    playState = PlayState.STOP;
                    return;
                }
                // Each tick appends the current point and the next one, so drawnPoints gains two
                // entries per tick and the marker moves to the newer one.
                if (trackIndex <= points.size() - 1) {
                    if (points.size() == 1) {
                        drawnPoints.add(points.get(trackIndex));
                    } else {
                        drawnPoints.add(points.get(trackIndex));
                        drawnPoints.add(points.get(trackIndex + 1));
                    }
                    PointF point = drawnPoints.get(drawnPoints.size() - 1);
                    // Points with x or y at or above 10000 are still drawn in the track but do not
                    // move the robot marker.
                    if (point.getX() < 10000.0 && point.getY() < 10000.0) {
                        mapView.updateRobotTrackPosition(point.getX(), point.getY());
                    }
                    mapView.setTrackPoints(drawnPoints, 0, 0);
                }
                trackIndex++;
            }
        });
    }

    /**
     * Starts playback from the first point: the marker is shown, drawnPoints is emptied and
     * trackIndex is reset before the 50 ms loop begins.
     */
    private void startTrackPlayback(final List<PointF> points) {
        if (points == null) {
            return;
        }
        robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_pause));
        robotrackStop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_stop_highlight));
        if (playSubscription != null && !playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
            mapView.hideReplayPoint();
        }
        mapView.showReplayPoint();
        drawnPoints.clear();
        trackIndex = 0;
        // Same per-tick stepping as playTrackFrom, but every point moves the marker, and the
        // subscription is also tracked in subscriptions.
        playSubscription = Observable.interval(0, 50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // An empty or one-point list stops on the first tick, since trackIndex 0 is
                // already at or past size - 1.
                if (trackIndex >= points.size() - 1) {
                    playSubscription.unsubscribe();
                    trackIndex = 0;
                    drawnPoints.clear();
                    mapView.hideReplayPoint();
                    robotrackPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_play));
                    robotrackStop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.robotrack_stop_grey));
                    playState = PlayState.STOP;
                    return;
                }
                if (trackIndex <= points.size() - 1) {
                    if (points.size() == 1) {
                        drawnPoints.add(points.get(trackIndex));
                    } else {
                        drawnPoints.add(points.get(trackIndex));
                        drawnPoints.add(points.get(trackIndex + 1));
                    }
                    PointF point = drawnPoints.get(drawnPoints.size() - 1);
                    mapView.updateRobotTrackPosition(point.getX(), point.getY());
                    mapView.setTrackPoints(drawnPoints, 0, 0);
                }
                trackIndex++;
            }
        });
        subscriptions.add(playSubscription);
    }

    @Override
    public void onScale(float factor) {
        // Clamped to MIN_SCALE..10; for example 9 times 1.2 gives 10.8, which is stored as 10.
        mapScale *= factor;
        if (mapScale < MIN_SCALE) {
            mapScale = MIN_SCALE;
        } else if (mapScale > 10.0F) {
            mapScale = 10.0F;
        }
        mapView.setTargetScale(mapScale, false);
    }

    @Override
    public void onRotate(float rads) {
        mapView.setMapRotation(rads);
    }

    // scans the occupied cells of the map to derive a point from their bounds
    private PointF findDockCenter(Map map) {
        // Scans every map cell and keeps the bounds of the nonzero cells, tracking x as a column
        // and y as a row, then returns the midpoint in map coordinates.
        byte[] data = map.getData();
        int mapWidth = map.getDimension().getWidth();
        int right = -1;
        int left = -1;
        int bottom = -1;
        int top = -1;
        int x = 0;
        int y = 0;
        boolean isBlack = false;
        // left and right start at the first nonzero cell and then widen; top is fixed at the first
        // nonzero row and bottom follows each later one.
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) {
                if (!isBlack) {
                    right = x;
                    left = right;
                    isBlack = true;
                } else {
                    if (x < left) {
                        left = x;
                    } else if (x > right) {
                        right = x;
                    }
                }
                if (top == -1) {
                    bottom = y;
                    top = bottom;
                } else {
                    bottom = y;
                }
            }

            x++;
            if (i % mapWidth == 0) {
                y++;
                x = 0;
            }
        }
        // Both midpoints are in cells and are multiplied by the resolution to get map units
        // before the origin is added.
        float cx = (right + left) * map.getResolution().getX() / 2.0f + map.getOrigin().getX();
        float cy = (bottom + top) * map.getResolution().getY() / 2.0f + map.getOrigin().getY();
        // For example left 2, right 6, resolution 0.05 and origin x -5 give cx = 8 * 0.05 / 2 - 5
        // = -4.8.
        return new PointF(cx, cy);
    }

    @Override
    public void onDrag(int dx, int dy) {
        mapView.setMapTransition(new Point(Math.round(dx), Math.round(dy)));
    }

    @Override
    public void onTap(MotionEvent e) {
    }

    /**
     * Returns null for a missing or empty array, otherwise a list that may be empty. Each entry
     * that fails to parse is logged and skipped, and each parsed region is tagged with the given
     * type.
     */
    public List<SweepRegionParamMoshi> parseSweepRegions(String[] areas, int type) {
        if (areas == null || areas.length == 0) {
            return null;
        }
        List<SweepRegionParamMoshi> regions = new ArrayList<SweepRegionParamMoshi>();
        for (String area : areas) {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<SweepRegionParamMoshi> adapter = moshi.adapter(SweepRegionParamMoshi.class);
            SweepRegionParamMoshi region = null;
            try {
                // Newlines are removed from the string before it is parsed as JSON.
                region = adapter.fromJson(area.toString().replaceAll("\n", ""));
            } catch (IOException | JsonDataException e) {
                Timber.e(e);
            }
            if (region != null) {
                region.type = type;
                regions.add(region);
            }
        }
        return regions;
    }

    /**
     * Parses each element's string form as a JSON object with id and number, and skips elements
     * that fail; a null or empty array gives null.
     */
    public List<SweepRegionStartMoshi.StartMoshi> parseStartMoshis(Object[] startings) {
        if (startings == null || startings.length == 0) {
            return null;
        }
        List<SweepRegionStartMoshi.StartMoshi> startMoshis = new ArrayList<SweepRegionStartMoshi.StartMoshi>();
        for (Object starting : startings) {
            SweepRegionStartMoshi.StartMoshi startMoshi = new SweepRegionStartMoshi.StartMoshi();
            try {
                JSONObject object = new JSONObject(starting.toString());
                startMoshi.id = object.getInt("id");
                // The number is read as a double and truncated, so 2.7 becomes 2.
                startMoshi.number = (int) object.getDouble("number");
            } catch (JSONException e) {
                Timber.e(e);
                startMoshi = null;
            }
            if (startMoshi != null) {
                startMoshis.add(startMoshi);
            }
        }
        return startMoshis;
    }

    /**
     * Fetches the full task, replaces the task field with it on the main thread and then chains to
     * loadMapData with the same dialog. Each error path dismisses the dialog and shows a dialog
     * chosen by the error kind.
     */
    private void loadTask(String deviceId, String taskId, final ProgressDialog progressDialog) {
        Subscription subscription = CloudClient.getInstance()
                .getTask(deviceId, taskId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskMoshi>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) e);
                            // Error code 50006 or 401 leads to the unauthorized dialog, whose
                            // button clears the activity stack and opens login.
                            if (apiException != null && (apiException.getErrorCode() == 50006
                                    || apiException.getErrorCode() == 401)) {
                                showUnauthorizedDialog(new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ContextHelper
                                                .getInstance()
                                                .onPause(
                                                        CleanHistoryDetailActivity.this);
                                        finishOtherActivities();
                                        Intent intent = new Intent(CleanHistoryDetailActivity.this,
                                                LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else if (apiException != null && apiException.getHttpCode() == 403) {
                                // A 403 returns the user to CenterDeviceActivity after the message
                                // is confirmed.
                                showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finishActivitiesUntil(CenterDeviceActivity.class);
                                    }
                                });
                            } else if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502)) {
                                // HTTP 500, 501 or 502 shows the server-disconnect message; every
                                // other failure shows the generic no-detail message.
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.sweep_result_no_history_detail);
                            }
                        } else {
                            showErrorDialog(R.string.sweep_result_no_history_detail);
                        }


                    }

                    @Override
                    public void onNext(TaskMoshi task) {
                        CleanHistoryDetailActivity.this.task = task;
                        loadMapData(CleanHistoryDetailActivity.this.task, progressDialog);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Downloads the map bytes for the task's explore map, stores them on the sweep result and then
     * calls bindTaskInfo to render.
     */
    private void loadMapData(TaskMoshi task, final ProgressDialog progressDialog) {
        if (task.getSweepResult() == null) {
            progressDialog.dismiss();
            showErrorDialog(R.string.sweep_result_no_history_detail);
            return;
        }
        // An empty map id stops here with the no-detail error instead of sending a request.
        if (task.getSweepResult().exploreMapMetadata.mapId.equals("")) {
            progressDialog.dismiss();
            showErrorDialog(R.string.sweep_result_no_history_detail);
            return;
        }
        Subscription subscription = CloudClient.getInstance()
                .downloadMap(task.getSweepResult().exploreMapMetadata.mapId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        showErrorDialog(R.string.sweep_result_no_history_detail);
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        // The dialog closes before decoding, so rendering happens with the spinner
                        // gone.
                        progressDialog.dismiss();

                        if (bytes != null) {
                            try {
                                // The payload is Base64 text; when the decoded buffer begins with
                                // the letters R, L, E it is run-length decoded.
                                byte [] realBuffer = Base64.decode(bytes, Base64.DEFAULT);

                                // If the header is absent or decoding throws, the bytes are stored
                                // as downloaded.
                                if (realBuffer[0] == 'R' &&
                                        realBuffer[1] == 'L' &&
                                        realBuffer[2] == 'E') {
                                    bytes = RLEUtil.decode(realBuffer);
                                }
                            } catch (Exception e) {

                            }

                            // Stored on this.task, the object loadTask replaced, because
                            // renderSweepResult reads the bytes from there.
                            CleanHistoryDetailActivity.this.task.getSweepResult().setBytes(bytes);
                            bindTaskInfo();
                        } else {
                            showErrorDialog(R.string.sweep_result_no_history_detail);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    static {
        // Brands with limited zoom cannot zoom out below 1.0; others can go down to 0.4.
        MIN_SCALE = (BrandConfig.getInstance().isLimitedZoom()) ? 1.0f : 0.4f;
    }
}
