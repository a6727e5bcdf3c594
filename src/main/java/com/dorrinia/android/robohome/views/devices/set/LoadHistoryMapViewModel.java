/*
 * Keeps a device's favourite-map slots and its recent cleaning tasks in step with the cloud
 * service, and turns their map data into 600x800 preview bitmaps for a screen that registers
 * MapCallbacks. Device loads fill properties, favMapIds and favMapNames from up to six slots, then
 * fetch each favourite's metadata in loadMap, download its cells in loadMapBitmap and draw them in
 * renderMap. loadTasks fetches stopped or finished tasks into the tasks map and downloads each
 * task's sweep map, which renderTaskMap draws the same way. The add, replace and delete methods
 * return Observables that, on success, rebuild the same shared favourite state from the server
 * reply. setListener, setContext and setDevice must be called before loading, since callbacks and
 * rendering use those fields without null checks.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import app.cloud.CloudClient;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.SweepResultMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.map.LineMoshi;
import com.dorrinia.android.cloudservice.moshi.map.MapMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.MapBitmapRenderer;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * load map history viewmodel
 *
 */
public class LoadHistoryMapViewModel extends AndroidViewModel {
    private static final String TAG = LoadHistoryMapViewModel.class.getCanonicalName();
    /**
     * Receives every result; it is called without a null check, so setListener must come before
     * any load or update call.
     */
    private MapCallbacks listener;
    /**
     * Used only for resource lookups while rendering; it must be set through setContext before any
     * map is drawn.
     */
    private Context context;
    /**
     * Supplies manufacturerId and modelId to pick the device icon in both render methods; it must
     * be set through setDevice before maps arrive.
     */
    private DeviceMoshi device;
    /**
     * Tasks from loadTasks keyed by taskId, so a repeated id keeps the later task; loadTaskMap
     * looks results up here before rendering.
     */
    private HashMap<String, TaskMoshi> tasks = new HashMap<>();
    /**
     * Holds every request started with subscribe in this class so onCleared can cancel them; the
     * Observables returned by the add, replace and update methods are not added here and are run
     * by their callers.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Favourite map ids in slot order 1 to 6 with empty slots skipped, e.g. only slots 1 and 3
     * filled gives a two-element list; rebuilt from scratch after every device reply.
     */
    public List<String> favMapIds = new ArrayList<>();
    /**
     * Favourite name per map id; if two slots hold the same id, the later slot's name wins while
     * favMapIds lists that id twice.
     */
    public HashMap<String, String> favMapNames = new HashMap<>();
    public HashMap<String, Bitmap> mapBitmaps = new HashMap<>();
    /**
     * Last properties received from the server; replaceFavMap and addFavMap read it to choose a
     * slot, so a device load or update must have completed before either is called.
     */
    private DeviceMoshi.Properties properties;
    /**
     * Slot index 0 to 5 chosen by addFavMap and read back in its success handler to load the newly
     * stored map.
     */
    private int selectedFavIndex = 0;

    /**
     * Results pushed to the screen; device, favourite and task callbacks arrive on the main
     * thread, while onMapRendered arrives on the computation scheduler that loadMapBitmap switches
     * to.
     */
    public interface MapCallbacks {
        void onTasksLoaded(List<TaskMoshi> taskMoshiList);

        void onMapLoaded(String mapId, MapMoshi map);

        /**
         * data holds the map bytes after any Base64 and RLE decoding, and the bitmap is either
         * 600x800 or its half-size copy.
         */
        void onMapRendered(String mapId, Bitmap mapBitmap, byte[] data);

        /**
         * Receives the property key passed to updateFavMap, such as fav_map_2_id, after a
         * successful delete.
         */
        void onFavMapUpdated(String key);

        void onPropertiesChanged(DeviceMoshi.Properties properties);

        void onFavMapNamesChanged(HashMap<String, String> properties);

        void onFavMapIdsChanged(List<String> properties);

        /**
         * Called once per task whose sweep map has more than 16 bytes, after it has been drawn.
         */
        void onTaskMapRendered(Bitmap mapBitmap, TaskMoshi task);

        /**
         * Called instead of rendering when the downloaded sweep map has 16 bytes or fewer.
         */
        void onTaskMapReady(TaskMoshi task);
    }

    /**
     * Built by the ViewModel framework with the Application; the listener, context and device are
     * supplied afterwards through setters.
     */
    public LoadHistoryMapViewModel(Application application) {
        super(application);
    }

    /**
     * set listener
     *
     * @param listener
     */
    public void setListener(MapCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Returns the live map, not a copy, so callers see later loads and the clear done in
     * onCleared.
     */
    public HashMap<String, TaskMoshi> getTasks() {
        return tasks;
    }

    /**
     * refresh device
     */
    public void refreshDevice(String deviceId) {
        // Unlike loadDevice, the reply goes through applyDeviceAndReloadMaps, which refetches
        // favourite maps only when the ordered id list changed; a failure is only logged and
        // leaves all state untouched.
        subscriptions.add(CloudClient.getInstance().getDeviceInfo(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceMoshi>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.tag(TAG).d("failed");
                    }

                    @Override
                    public void onNext(DeviceMoshi device) {
                        Timber.tag(TAG).d("success");
                        applyDeviceAndReloadMaps(device);
                    }
                }));
    }

    public void loadDevice(String deviceId) {
        // Every successful reply reloads all favourite maps, including ones already shown, through
        // applyDeviceProperties.
        subscriptions.add(CloudClient.getInstance().getDeviceInfo(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceMoshi>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.tag(TAG).d("failed");
                    }

                    @Override
                    public void onNext(DeviceMoshi device) {
                        Timber.tag(TAG).d("success");
                        applyDeviceProperties(device);
                    }
                }));
    }

    /**
     * load task list
     *
     * @param deviceId
     */
    public void loadTasks(String deviceId) {
        // Task states are sent as one comma-separated filter, so only Stopped or Finished tasks
        // are listed; the action types are passed the same way.
        String states = "Stopped,Finished";
        subscriptions.add(CloudClient.getInstance().listTasks(
                deviceId,
                states,
                true,
                20,
                "SweepAction,SweepSpotAction,SweepRegionAction")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TaskMoshi>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only logs the message; no listener call is made, so the screen
                        // keeps its previous list.
                        Timber.tag(TAG).d(e.getMessage());
                    }

                    @Override
                    public void onNext(List<TaskMoshi> taskMoshis) {
                        // The listener gets the whole list before the tasks map is filled, so
                        // reading getTasks inside onTasksLoaded can still show the previous load's
                        // entries.
                        listener.onTasksLoaded(taskMoshis);
                        for (TaskMoshi task : taskMoshis) {
                            // Each task is stored before its map download starts, because
                            // loadTaskMap's handler looks the task up by id when the bytes arrive.
                            tasks.put(task.taskId, task);
                            loadTaskMap(task);
                        }
                    }
                }));
    }

    /**
     * apply device properties
     *
     * @param device
     */
    private void applyDeviceProperties(DeviceMoshi device) {
        // Properties are cached first so replaceFavMap and addFavMap can find slots later.
        properties = device.properties;
        // Both collections are cleared so slots emptied on the server disappear instead of
        // lingering from an earlier load.
        favMapIds.clear();
        favMapNames.clear();
        listener.onPropertiesChanged(device.properties);

        // Each filled slot is fetched and recorded; the six blocks run in slot order, which fixes
        // the order of favMapIds.
        if (device.properties.favMap1Id != null) {
            loadMap(device.properties.favMap1Id);
            // favMapIds update
            favMapIds.add(device.properties.favMap1Id);
            favMapNames.put(device.properties.favMap1Id, device.properties.favMap1Name);
        }
        if (device.properties.favMap2Id != null) {
            loadMap(device.properties.favMap2Id);
            // favMapIds update
            favMapIds.add(device.properties.favMap2Id);
            favMapNames.put(device.properties.favMap2Id, device.properties.favMap2Name);
        }
        if (device.properties.favMap3Id != null) {
            loadMap(device.properties.favMap3Id);
            // favMapIds update
            favMapIds.add(device.properties.favMap3Id);
            favMapNames.put(device.properties.favMap3Id, device.properties.favMap3Name);
        }
        if (device.properties.favMap4Id != null) {
            loadMap(device.properties.favMap4Id);
            // favMapIds update
            favMapIds.add(device.properties.favMap4Id);
            favMapNames.put(device.properties.favMap4Id, device.properties.favMap4Name);
        }
        if (device.properties.favMap5Id != null) {
            loadMap(device.properties.favMap5Id);
            // favMapIds update
            favMapIds.add(device.properties.favMap5Id);
            favMapNames.put(device.properties.favMap5Id, device.properties.favMap5Name);
        }
        if (device.properties.favMap6Id != null) {
            loadMap(device.properties.favMap6Id);
            // favMapIds update
            favMapIds.add(device.properties.favMap6Id);
            favMapNames.put(device.properties.favMap6Id, device.properties.favMap6Name);
        }

        // Listeners receive the shared list and map themselves, so their contents change whenever
        // a later reply rebuilds them.
        listener.onFavMapIdsChanged(favMapIds);
        listener.onFavMapNamesChanged(favMapNames);
    }


    /**
     * set app context,
     * for resource
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Tasks without a sweep result have no map to fetch and are skipped; the download uses the map
     * id from the result's explore map metadata.
     */
    private void loadTaskMap(TaskMoshi task) {
        if (task.getSweepResult() == null) {
            return;
        }
        subscriptions.add(CloudClient.getInstance().downloadMap(task.getSweepResult().exploreMapMetadata.mapId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download is logged and the task gets no map callback at all.
                        Timber.tag(TAG).d(e.getMessage());
                    }

                    @Override
                    public void onNext(byte[] data) {
                        if (data != null) {
                            try {
                                // The payload is Base64 text and only decoded bytes that begin
                                // with the RLE marker are expanded; otherwise, or if decoding
                                // throws, including a payload shorter than three bytes, data keeps
                                // the downloaded bytes unchanged.
                                byte[] b = Base64.decode(data, Base64.DEFAULT);
                                // data starting with "RLE" is run-length encoded
                                if (b[0] == 0x52 && b[1] == 0x4c && b[2] == 0x45) {
                                    data = RLEUtil.decode(b);
                                }
                            } catch (Exception ex) {
                            }
                            // The bytes are first stored on the task object this request started
                            // with.
                            task.getSweepResult().setBytes(data);
                            // A result of 16 bytes or fewer is reported as ready without drawing,
                            // e.g. a 10-byte payload calls onTaskMapReady while a 4000-byte one
                            // goes on to render.
                            if (task.getSweepResult().getBytes().length <= 16) {
                                listener.onTaskMapReady(task);
                            } else {
                                // The stored task also gets the bytes, since a later loadTasks may
                                // have replaced the object this request started with, and
                                // rendering reads from the stored one.
                                TaskMoshi localTask = tasks.get(task.taskId);
                                if (localTask != null) {
                                    if (localTask.getSweepResult() != null) {
                                        localTask.getSweepResult().setBytes(data);
                                    }
                                }
                                renderTaskMap(tasks.get(task.taskId));
                            }
                        }
                    }
                }));
    }

    public void setDevice(DeviceMoshi deviceList) {
        this.device = deviceList;
    }

    private void renderTaskMap(TaskMoshi task) {
        // The sweep bytes are wrapped in a slamwarelite Map with the metadata's origin, cell
        // dimensions and resolution, stamped with the current time, and loaded into a fresh cache.
        MapDataCache map = new MapDataCache();
        SweepResultMoshi sweepResultMoshi = task.getSweepResult();
        try {
            MapMoshi mapMoshi = sweepResultMoshi.exploreMapMetadata;
            byte[] bytearrays = sweepResultMoshi.getBytes();
            Map slamMap = new Map(
                    new PointF(mapMoshi.realX, mapMoshi.realY),
                    new Size(mapMoshi.dimensionX, mapMoshi.dimensionY),
                    new PointF(mapMoshi.resolutionX, mapMoshi.resolutionY),
                    DateTime.now().getMillis(),
                    bytearrays);
            map.update(slamMap);
            // Cell count from the cached dimensions, e.g. 120 x 100 gives 12000; it sizes the
            // fetch buffer and later picks the output scale.
            int cell_count = map.getDimension().x * map.getDimension().y;
            byte[] raw = new byte[cell_count];
            // The whole cached area, converted to logical cells, is copied into raw, which must
            // hold cell_count bytes.
            map.fetch(map.physicalAreaToLogicalArea(map.getCachedArea()), raw);

            Vector<com.dorrinia.android.slamwarelite.Line> lines = new Vector<>();
            // Walls from the metadata become renderer lines built from their start and end points;
            // a null wall list gives no lines.
            if (mapMoshi.walls != null) {
                for (LineMoshi lineMoshi : mapMoshi.walls) {
                    com.dorrinia.android.slamwarelite.Line line = new com.dorrinia.android.slamwarelite.Line(
                            new PointF(lineMoshi.startPoint.x, lineMoshi.startPoint.y),
                            new PointF(lineMoshi.endPoint.x, lineMoshi.endPoint.y));
                    lines.add(line);
                }
            }

            List<SweepRegionParamMoshi> areasParam = new ArrayList<>();
            // Sweep areas are tagged type 0 and forbidden areas type 1, then joined with areas
            // first; paramList is never null, even when both inputs are absent.
            List<SweepRegionParamMoshi> areas = parseSweepRegions(mapMoshi.areas, 0);
            List<SweepRegionParamMoshi> forbiddenAreas
                    = parseSweepRegions(mapMoshi.forbiddenAreas, 1);
            if (areas != null && areas.size() != 0) {
                areasParam.addAll(areas);
            }
            if (forbiddenAreas != null && forbiddenAreas.size() != 0) {
                areasParam.addAll(forbiddenAreas);
            }
            List<SweepRegionParamMoshi> paramList = areasParam.size() == 0 ? new ArrayList<SweepRegionParamMoshi>() : areasParam;

            Pose pose = null;
            // The dock pose is copied in when present; otherwise null is passed to the renderer.
            if (sweepResultMoshi.dockPose != null) {
                pose = new Pose(
                        sweepResultMoshi.dockPose.x,
                        sweepResultMoshi.dockPose.y,
                        sweepResultMoshi.dockPose.z,
                        sweepResultMoshi.dockPose.yaw,
                        sweepResultMoshi.dockPose.roll,
                        sweepResultMoshi.dockPose.pitch);
            }

            Bitmap renderMap = null;
            Bitmap deviceIcon = null;
            // The icon depends on device type: vacuums use the account thumbnail when one is
            // stored and a charging resource otherwise, SDP devices use a spot resource, and any
            // other type passes no icon.
            DeviceIconCache.DeviceType deviceType = DeviceIconCache.getInstance().getDeviceType(
                    device.manufacturerId, device.modelId);
            if (deviceType == DeviceIconCache.DeviceType.VACUUM) {
                if (AccountSession.getInstance().getThumbnail() != null) {
                    deviceIcon = BitmapFactory.decodeByteArray(AccountSession.getInstance().getThumbnail(),
                            0, AccountSession.getInstance().getThumbnail().length);
                } else {
                    deviceIcon = BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.device_state_charging);
                }
            } else if (deviceType == DeviceIconCache.DeviceType.SDP) {
                deviceIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sdpmini_spot);
            }

            // render map
            renderMap = MapBitmapRenderer.renderMap(
                    deviceIcon,
                    map,
                    pose,
                    lines,
                    paramList,
                    null,
                    true);

            // The dotted background is stretched across a fixed 600x800 RGB_565 canvas, then the
            // rendered map is stretched over it, both through the same paint with bitmap filtering
            // off.
            Bitmap mapBg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.map_bg_dot);
            Bitmap mapBitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.RGB_565);
            Canvas canvasTemp = new Canvas(mapBitmap);
            Paint p = new Paint();
            p.setColor(Color.argb(255, 244, 249, 253));
            p.setAntiAlias(true);
            p.setFilterBitmap(false);
            canvasTemp.drawBitmap(mapBg, new Rect(
                            0, 0, mapBg.getWidth(), mapBg.getHeight()),
                    new Rect(0, 0, 600, 800), p);
            // If the renderer returns null, only the background is delivered.
            if (renderMap != null) {
                canvasTemp.drawBitmap(renderMap, new Rect(
                        0, 0, renderMap.getWidth(), renderMap.getHeight()),
                        new Rect(0, 0, 600, 800), p);
            }

            Bitmap newBitmap;
            // Maps under 15000 cells are halved, e.g. 100 x 100 = 10000 cells gives a 300x400
            // bitmap, while 200 x 100 = 20000 cells keeps 600x800.
            if (cell_count < 15000) {
                newBitmap = scaleBitmap(mapBitmap, 0.5f);
                listener.onTaskMapRendered(newBitmap, task);
            } else {
                listener.onTaskMapRendered(mapBitmap, task);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * get favirate map names
     * @return
     */
    public HashMap<String, String> getFavMapNames() {
        // Returns the live map rebuilt after each device reply, not a copy.
        return favMapNames;
    }

    /**
     * replace favirate map
     *
     * @param mapId
     * @param deviceId
     * @return
     */
    public Observable<DeviceMoshi> replaceFavMap(final String mapId, String deviceId, final String mapName) {
        // Sends a partial device whose properties hold only the first slot, in order 1 to 6, whose
        // current id equals mapId, together with the new name; if no slot matches, the request
        // carries empty properties.
        DeviceMoshi deviceMoshi = new DeviceMoshi();
        deviceMoshi.deviceId = deviceId;
        deviceMoshi.properties = new DeviceMoshi.Properties();
        if (properties.favMap1Id != null && properties.favMap1Id.equals(mapId)) {
            deviceMoshi.properties.setFavMap1Id(mapId);
            deviceMoshi.properties.setFavMap1Name(mapName);
        } else if (properties.favMap2Id != null && properties.favMap2Id.equals(mapId)) {
            deviceMoshi.properties.setFavMap2Id(mapId);
            deviceMoshi.properties.setFavMap2Name(mapName);
        } else if (properties.favMap3Id != null && properties.favMap3Id.equals(mapId)) {
            deviceMoshi.properties.setFavMap3Id(mapId);
            deviceMoshi.properties.setFavMap3Name(mapName);
        } else if (properties.favMap4Id != null && properties.favMap4Id.equals(mapId)) {
            deviceMoshi.properties.setFavMap4Id(mapId);
            deviceMoshi.properties.setFavMap4Name(mapName);
        } else if (properties.favMap5Id != null && properties.favMap5Id.equals(mapId)) {
            deviceMoshi.properties.setFavMap5Id(mapId);
            deviceMoshi.properties.setFavMap5Name(mapName);
        } else if (properties.favMap6Id != null && properties.favMap6Id.equals(mapId)) {
            deviceMoshi.properties.setFavMap6Id(mapId);
            deviceMoshi.properties.setFavMap6Name(mapName);
        }
        // Nothing is sent until the caller subscribes; on success the reply rebuilds properties,
        // favMapIds and favMapNames on the main thread before being passed on, and no map is
        // reloaded.
        return CloudClient.getInstance().updateDevice(deviceId, deviceMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<DeviceMoshi, DeviceMoshi>() {
                    @Override
                    public DeviceMoshi call(DeviceMoshi deviceMoshi) {
                        Timber.tag(TAG).d("success");
                        // The server's reply replaces the cached properties, so later slot lookups
                        // use what the server stored rather than what was requested.
                        properties = deviceMoshi.properties;
                        favMapIds.clear();
                        favMapNames.clear();
                        listener.onPropertiesChanged(deviceMoshi.properties);

                        if (deviceMoshi.properties.favMap1Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap1Id);
                            favMapNames.put(deviceMoshi.properties.favMap1Id, deviceMoshi.properties.favMap1Name);
                        }
                        if (deviceMoshi.properties.favMap2Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap2Id);
                            favMapNames.put(deviceMoshi.properties.favMap2Id, deviceMoshi.properties.favMap2Name);
                        }
                        if (deviceMoshi.properties.favMap3Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap3Id);
                            favMapNames.put(deviceMoshi.properties.favMap3Id, deviceMoshi.properties.favMap3Name);
                        }
                        if (deviceMoshi.properties.favMap4Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap4Id);
                            favMapNames.put(deviceMoshi.properties.favMap4Id, deviceMoshi.properties.favMap4Name);
                        }
                        if (deviceMoshi.properties.favMap5Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap5Id);
                            favMapNames.put(deviceMoshi.properties.favMap5Id, deviceMoshi.properties.favMap5Name);
                        }
                        if (deviceMoshi.properties.favMap6Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap6Id);
                            favMapNames.put(deviceMoshi.properties.favMap6Id, deviceMoshi.properties.favMap6Name);
                        }

                        listener.onFavMapIdsChanged(favMapIds);
                        listener.onFavMapNamesChanged(favMapNames);
                        return deviceMoshi;
                    }
                });
    }

    /**
     * load map bitmap
     *
     * @param map
     */
    private void loadMapBitmap(final MapMoshi map) {
        // Handling moves to the computation scheduler, so decoding and renderMap run off the main
        // thread and onMapRendered is called from there.
        subscriptions.add(CloudClient.getInstance().downloadMap(map.mapId)
                .observeOn(Schedulers.computation())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download leaves the favourite with the metadata already sent
                        // through onMapLoaded but no rendered bitmap.
                        Timber.tag(TAG).d("failed");
                    }

                    @Override
                    public void onNext(byte[] data) {
                        // process data (rle decoding)
                        if (data != null) {
                            try {
                                // Same decoding as loadTaskMap: Base64 first, then RLE when
                                // marked; on any failure data stays as downloaded.
                                byte[] b = Base64.decode(data, Base64.DEFAULT);
                                if (b[0] == 0x52 && b[1] == 0x4c && b[2] == 0x45) {
                                    data = RLEUtil.decode(b);
                                }
                            } catch (Exception ex) {
                            }
                            renderMap(data, map);
                        }
                    }
                }));
    }

    /**
     * scale bitmap
     *
     * @param origin
     * @param scale
     * @return
     */
    private Bitmap scaleBitmap(Bitmap origin, float scale) {
        // Scales both axes by the same factor with filtering off, e.g. 600x800 at 0.5 becomes
        // 300x400.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself, which must then not be recycled; in every
        // other case the source is recycled and callers must not use it afterwards.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * parse string array
     *
     * @param sweepRegions
     * @param type
     * @return
     */
    public List<SweepRegionParamMoshi> parseSweepRegions(String[] sweepRegions, int type) {
        // Null or empty input returns null rather than an empty list, so callers check for null.
        if (sweepRegions == null || sweepRegions.length == 0) {
            return null;
        } else {
            List<SweepRegionParamMoshi> result = new ArrayList<>();
            for (String param : sweepRegions) {
                JsonAdapter<SweepRegionParamMoshi> adapter;
                adapter = new Moshi.Builder()
                        .build()
                        .adapter(SweepRegionParamMoshi.class);
                SweepRegionParamMoshi paramJson = null;
                try {
                    // Newlines are stripped before parsing; an entry that fails to parse is logged
                    // and skipped, so three strings with one malformed yield two regions.
                    paramJson = adapter.fromJson(param.toString().replaceAll("\n", ""));
                } catch (IOException | JsonDataException e) {
                    e.printStackTrace();
                }
                if (paramJson != null) {
                    // The type tag is written onto each parsed region; callers in this class pass
                    // 0 for sweep areas and 1 for forbidden areas.
                    paramJson.type = type;
                    result.add(paramJson);
                }
            }
            return result;
        }
    }

    /**
     * on cleanup
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Cached tasks are dropped and every request tracked in subscriptions is cancelled, so
        // those requests deliver no further callbacks.
        tasks.clear();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * load map
     *
     * @param mapId
     */
    private void loadMap(final String mapId) {
        // Metadata arrives on the main thread and is reported before the bitmap download starts,
        // so for a given request onMapLoaded always comes before onMapRendered.
        final Observable<MapMoshi> mapLoad = CloudClient.getInstance().getMap(mapId);
        subscriptions.add(mapLoad.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MapMoshi>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure neither onMapLoaded nor the bitmap download happens.
                        Timber.tag(TAG).d("get map failed");
                    }

                    @Override
                    public void onNext(MapMoshi map) {
                        Timber.tag(TAG).d("get map success");
                        listener.onMapLoaded(mapId, map);
                        loadMapBitmap(map);
                    }
                }));
    }

    /**
     * render Map
     * @param data
     * @param map
     */
    private void renderMap(byte[] data, MapMoshi map) {
        // Follows the same steps as renderTaskMap but takes its metadata and dock pose from the
        // favourite map itself, and has no NullPointerException guard.
        Map slamMap = new Map(
                new PointF(map.realX, map.realY),
                new Size(map.dimensionX, map.dimensionY),
                new PointF(map.resolutionX, map.resolutionY),
                DateTime.now().getMillis(),
                data
        );
        MapDataCache mapDataCache = new MapDataCache();
        mapDataCache.update(slamMap);
        Vector<Line> lineMoshis = new Vector<>();
        if (map.walls != null) {
            for (LineMoshi lineMoshi : map.walls) {
                Line line = new Line(new PointF(lineMoshi.startPoint.x, lineMoshi.startPoint.y),
                        new PointF(lineMoshi.endPoint.x, lineMoshi.endPoint.y));
                lineMoshis.add(line);
            }
        }
        List<SweepRegionParamMoshi> areasParam = new ArrayList<>();
        List<SweepRegionParamMoshi> areas = parseSweepRegions(map.areas, 0);
        List<SweepRegionParamMoshi> forbiddenAreas = parseSweepRegions(map.forbiddenAreas, 1);
        if (areas != null && areas.size() != 0) {
            areasParam.addAll(areas);
        }
        if (forbiddenAreas != null && forbiddenAreas.size() != 0) {
            areasParam.addAll(forbiddenAreas);
        }
        List<SweepRegionParamMoshi> paramList = areasParam.size() == 0
                ? new ArrayList<SweepRegionParamMoshi>() : areasParam;

        Pose pose = null;
        if (map.dockPose != null) {
            pose = new Pose(
                    map.dockPose.x,
                    map.dockPose.y,
                    map.dockPose.z,
                    map.dockPose.yaw,
                    map.dockPose.roll,
                    map.dockPose.pitch);
        }
        Bitmap renderMap = null;
        Bitmap deviceIcon = null;
        DeviceIconCache.DeviceType deviceType = DeviceIconCache.getInstance().getDeviceType(
                device.manufacturerId, device.modelId);
        if (deviceType == DeviceIconCache.DeviceType.VACUUM) {
            if (AccountSession.getInstance().getThumbnail() != null) {
                deviceIcon = BitmapFactory.decodeByteArray(AccountSession.getInstance().getThumbnail(),
                        0, AccountSession.getInstance().getThumbnail().length);
            } else {
                deviceIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.device_state_charging);
            }
        } else if (deviceType == DeviceIconCache.DeviceType.SDP) {
            deviceIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sdpmini_spot);
        }

        // render map
        renderMap = MapBitmapRenderer.renderMap(
                deviceIcon,
                mapDataCache,
                pose,
                lineMoshis,
                paramList,
                null,
                true);

        Bitmap mapBg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.map_bg_dot);
        Bitmap mapBitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.RGB_565);
        Canvas canvasTemp = new Canvas(mapBitmap);
        Paint p = new Paint();
        p.setColor(Color.argb(255, 244, 249, 253));
        p.setAntiAlias(true);
        p.setFilterBitmap(false);
        canvasTemp.drawBitmap(mapBg, new Rect(
                        0, 0, mapBg.getWidth(), mapBg.getHeight()),
                new Rect(0, 0, 600, 800), p);
        if (renderMap != null) {
            canvasTemp.drawBitmap(renderMap, new Rect(
                    0, 0, renderMap.getWidth(), renderMap.getHeight()),
                    new Rect(0, 0, 600, 800), p);
        }

        Bitmap newBitmap;
        // Here the scale choice uses the decoded byte count rather than the cell count: under
        // 15000 bytes, e.g. 9000, halves the image to 300x400, while null data or 15000 bytes or
        // more keeps 600x800.
        if (data != null && data.length < 15000) {
            newBitmap = scaleBitmap(mapBitmap, 0.5f);
            listener.onMapRendered(map.mapId, newBitmap, data);
        } else {
            listener.onMapRendered(map.mapId, mapBitmap, data);
        }
    }

    /**
     * mark favpmap
     *
     * @param deviceId
     * @param favMapKey
     * @return
     */
    public Observable<DeviceMoshi> updateFavMap(String deviceId, final String favMapKey) {
        // Deletes the given property key on the server; on success the reply rebuilds the
        // favourite state, and onFavMapUpdated fires only for the six fav_map_N_id keys, never for
        // any other key.
        return CloudClient.getInstance().deleteDeviceProperty(deviceId, favMapKey)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<DeviceMoshi, DeviceMoshi>() {
                    @Override
                    public DeviceMoshi call(DeviceMoshi deviceMoshi) {
                        Timber.tag(TAG).d("success");
                        properties = deviceMoshi.properties;
                        favMapIds.clear();
                        favMapNames.clear();
                        listener.onPropertiesChanged(deviceMoshi.properties);

                        if (deviceMoshi.properties.favMap1Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap1Id);
                            favMapNames.put(deviceMoshi.properties.favMap1Id, deviceMoshi.properties.favMap1Name);
                        }
                        if (deviceMoshi.properties.favMap2Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap2Id);
                            favMapNames.put(deviceMoshi.properties.favMap2Id, deviceMoshi.properties.favMap2Name);
                        }
                        if (deviceMoshi.properties.favMap3Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap3Id);
                            favMapNames.put(deviceMoshi.properties.favMap3Id, deviceMoshi.properties.favMap3Name);
                        }
                        if (deviceMoshi.properties.favMap4Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap4Id);
                            favMapNames.put(deviceMoshi.properties.favMap4Id, deviceMoshi.properties.favMap4Name);
                        }
                        if (deviceMoshi.properties.favMap5Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap5Id);
                            favMapNames.put(deviceMoshi.properties.favMap5Id, deviceMoshi.properties.favMap5Name);
                        }
                        if (deviceMoshi.properties.favMap6Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap6Id);
                            favMapNames.put(deviceMoshi.properties.favMap6Id, deviceMoshi.properties.favMap6Name);
                        }

                        listener.onFavMapIdsChanged(favMapIds);
                        listener.onFavMapNamesChanged(favMapNames);
                        // update real favmap id
                        if (favMapKey.equals("fav_map_1_id")
                                || favMapKey.equals("fav_map_2_id")
                                || favMapKey.equals("fav_map_3_id")
                                || favMapKey.equals("fav_map_4_id")
                                || favMapKey.equals("fav_map_5_id")
                                || favMapKey.equals("fav_map_6_id")) {
                            listener.onFavMapUpdated(favMapKey);
                        }
                        return deviceMoshi;
                    }
                });
    }

    /**
     * add map
     *
     * @param mapId
     * @param mapName
     * @return
     */
    public Observable<DeviceMoshi> addFavMap(final String mapId, final String mapName, final String deviceId) {
        DeviceMoshi deviceMoshi = new DeviceMoshi();
        deviceMoshi.deviceId = deviceId;
        deviceMoshi.properties = new DeviceMoshi.Properties();
        // A slot counts as free only when both its id and name are null, and slots are tried 1 to
        // 6, e.g. slot 1 taken and slot 2 empty gives index 1; if none is free, the request
        // carries empty properties and the index stays 0.
        selectedFavIndex = 0;
        if ((properties.favMap1Id == null) && (properties.favMap1Name == null)) {
            deviceMoshi.properties.setFavMap1Id(mapId);
            deviceMoshi.properties.setFavMap1Name(mapName);
            selectedFavIndex = 0;
        } else if ((properties.favMap2Id == null) && (properties.favMap2Name == null)) {
            deviceMoshi.properties.setFavMap2Id(mapId);
            deviceMoshi.properties.setFavMap2Name(mapName);
            selectedFavIndex = 1;
        } else if ((properties.favMap3Id == null) && (properties.favMap3Name == null)) {
            deviceMoshi.properties.setFavMap3Id(mapId);
            deviceMoshi.properties.setFavMap3Name(mapName);
            selectedFavIndex = 2;
        } else if ((properties.favMap4Id == null) && (properties.favMap4Name == null)) {
            deviceMoshi.properties.setFavMap4Id(mapId);
            deviceMoshi.properties.setFavMap4Name(mapName);
            selectedFavIndex = 3;
        } else if ((properties.favMap5Id == null) && (properties.favMap5Name == null)) {
            deviceMoshi.properties.setFavMap5Id(mapId);
            deviceMoshi.properties.setFavMap5Name(mapName);
            selectedFavIndex = 4;
        } else if ((properties.favMap6Id == null) && (properties.favMap6Name == null)) {
            deviceMoshi.properties.setFavMap6Id(mapId);
            deviceMoshi.properties.setFavMap6Name(mapName);
            selectedFavIndex = 5;
        }
        // On success the reply rebuilds the favourite state and only the newly stored slot's map
        // is loaded, located through selectedFavIndex.
        return CloudClient.getInstance().updateDevice(deviceId, deviceMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<DeviceMoshi, DeviceMoshi>() {
                    @Override
                    public DeviceMoshi call(DeviceMoshi deviceMoshi) {
                        properties = deviceMoshi.properties;
                        favMapIds.clear();
                        favMapNames.clear();
                        listener.onPropertiesChanged(deviceMoshi.properties);

                        if (deviceMoshi.properties.favMap1Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap1Id);
                            favMapNames.put(deviceMoshi.properties.favMap1Id, deviceMoshi.properties.favMap1Name);
                        }
                        if (deviceMoshi.properties.favMap2Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap2Id);
                            favMapNames.put(deviceMoshi.properties.favMap2Id, deviceMoshi.properties.favMap2Name);
                        }
                        if (deviceMoshi.properties.favMap3Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap3Id);
                            favMapNames.put(deviceMoshi.properties.favMap3Id, deviceMoshi.properties.favMap3Name);
                        }
                        if (deviceMoshi.properties.favMap4Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap4Id);
                            favMapNames.put(deviceMoshi.properties.favMap4Id, deviceMoshi.properties.favMap4Name);
                        }
                        if (deviceMoshi.properties.favMap5Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap5Id);
                            favMapNames.put(deviceMoshi.properties.favMap5Id, deviceMoshi.properties.favMap5Name);
                        }
                        if (deviceMoshi.properties.favMap6Id != null) {
                            favMapIds.add(deviceMoshi.properties.favMap6Id);
                            favMapNames.put(deviceMoshi.properties.favMap6Id, deviceMoshi.properties.favMap6Name);
                        }

                        listener.onFavMapIdsChanged(favMapIds);
                        listener.onFavMapNamesChanged(favMapNames);

                        // The index is read when the reply arrives, so a second addFavMap started
                        // before then changes which slot is loaded here.
                        if (selectedFavIndex == 0) {
                            loadMap(deviceMoshi.properties.favMap1Id);
                        } else if (selectedFavIndex == 1) {
                            loadMap(deviceMoshi.properties.favMap2Id);
                        } else if (selectedFavIndex == 2) {
                            loadMap(deviceMoshi.properties.favMap3Id);
                        } else if (selectedFavIndex == 3) {
                            loadMap(deviceMoshi.properties.favMap4Id);
                        } else if (selectedFavIndex == 4) {
                            loadMap(deviceMoshi.properties.favMap5Id);
                        } else if (selectedFavIndex == 5) {
                            loadMap(deviceMoshi.properties.favMap6Id);
                        }
                        return deviceMoshi;
                    }
                });
    }

    /**
     * load device info and maps
     *
     * @param device
     */
    private void applyDeviceAndReloadMaps(DeviceMoshi device) {
        // Rebuilds the favourite state the same way as applyDeviceProperties but defers map
        // loading until the new list can be compared with the old one.
        properties = device.properties;
        // The ids are copied before clearing because the comparison below needs the previous ones.
        List<String> lastMapIds = new ArrayList<>(favMapIds);
        favMapIds.clear();
        favMapNames.clear();
        listener.onPropertiesChanged(device.properties);

        if (device.properties.favMap1Id != null) {
            favMapIds.add(device.properties.favMap1Id);
            favMapNames.put(device.properties.favMap1Id, device.properties.favMap1Name);
        }
        if (device.properties.favMap2Id != null) {
            favMapIds.add(device.properties.favMap2Id);
            favMapNames.put(device.properties.favMap2Id, device.properties.favMap2Name);
        }
        if (device.properties.favMap3Id != null) {
            favMapIds.add(device.properties.favMap3Id);
            favMapNames.put(device.properties.favMap3Id, device.properties.favMap3Name);
        }
        if (device.properties.favMap4Id != null) {
            favMapIds.add(device.properties.favMap4Id);
            favMapNames.put(device.properties.favMap4Id, device.properties.favMap4Name);
        }
        if (device.properties.favMap5Id != null) {
            favMapIds.add(device.properties.favMap5Id);
            favMapNames.put(device.properties.favMap5Id, device.properties.favMap5Name);
        }
        if (device.properties.favMap6Id != null) {
            favMapIds.add(device.properties.favMap6Id);
            favMapNames.put(device.properties.favMap6Id, device.properties.favMap6Name);
        }

        listener.onFavMapIdsChanged(favMapIds);
        listener.onFavMapNamesChanged(favMapNames);

        // Maps reload only when the favourite ids changed.
        if (!lastMapIds.equals(favMapIds)) {
            // The comparison is ordered: going from [A, B] to [A, B] loads nothing, while going to
            // [B, A] or to [A] reloads every current favourite, not just the changed ones.
            if (device.properties.favMap1Id != null) {
                loadMap(device.properties.favMap1Id);
            }
            if (device.properties.favMap2Id != null) {
                loadMap(device.properties.favMap2Id);
            }
            if (device.properties.favMap3Id != null) {
                loadMap(device.properties.favMap3Id);
            }
            if (device.properties.favMap4Id != null) {
                loadMap(device.properties.favMap4Id);
            }
            if (device.properties.favMap5Id != null) {
                loadMap(device.properties.favMap5Id);
            }
            if (device.properties.favMap6Id != null) {
                loadMap(device.properties.favMap6Id);
            }
        }
    }
}
