/*
 * Keeps the app-side state of one cleaning robot and links its MQTT controller to a screen. UI
 * calls are passed to a RobotController. Device replies come back through the DeviceEventListener
 * callbacks, which store values in fields or BehaviorSubjects and pass them on to a weakly held
 * DeviceView and RefreshListener. Most callbacks also mark the robot online and reset the
 * RebootController tick count, so any incoming message counts as a sign of life, while onTimeout
 * marks it offline. Firmware and voice upgrades are tracked by the FIRMWARE_UPDATING and
 * VOICE_UPDATING states together with the RebootController mode. State polling through StatePoller
 * starts only after onResult reports a successful connection.
 */
package com.dorrinia.android.robohome.devicestate;

import app.mqtt.DeviceEventListener;
import app.mqtt.MqttClientManager;
import app.mqtt.RobotController;
import app.mqtt.RobotMqttClient;
import app.mqtt.model.MopMode;
import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;
import app.mqtt.model.SystemEventKey;
import app.mqtt.model.SystemEventType;
import app.net.http.ApiException;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepParamMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepTrackParamMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareInfoReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareProcessReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeMoshi;
import com.dorrinia.android.mqttservice.messages.NotificationSystemEventParamMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceUpgradeProcessMoshi;
import com.dorrinia.android.mqttservice.messages.WaterBoxMoshi;
import com.dorrinia.android.mqttservice.moshi.SmartVacuumPowerUpMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.event.EmptyEventMarker;
import com.dorrinia.android.robohome.event.ScreenStateEvent;
import com.dorrinia.android.robohome.event.SystemNotificationEvent;
import com.dorrinia.android.robohome.exception.SyncException;
import com.dorrinia.android.robohome.manager.ConnectHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Location;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.HttpException;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import app.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * One instance serves one DeviceMoshi. It receives device messages from the MQTT client, run-mode
 * and timer callbacks from RebootController, and tick and poll callbacks from StatePoller.
 */
public final class DevicePresenter implements DeviceEventListener, RebootController.RebootCallback, StatePoller.StateListener {
    /**
     * The first drawn-track chunk that onDrawingSweepTrack accepted. While it is null, only a
     * chunk starting at index 0 can open a new track, and later chunks must match its size.
     */
    DrawingSweepTrackParamMoshi drawingTrackParam;
    /**
     * Filled by onCleaningRegions and returned by getForbiddenRegions; resetState and forgetMap
     * set it back to null.
     */
    private List<SweepRegionParamMoshi> extraSweepRegions;
    /**
     * Filled by onSweepRegions; null until the first reply and after resetState or forgetMap.
     */
    private List<SweepRegionParamMoshi> sweepRegions;
    private SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi powerUpParam;
    private MapDataCache mapCache;
    private MapDataCache dyeMapCache;
    /**
     * Held weakly, so a screen that is gone is not kept alive. Every use checks both the reference
     * and its referent, and disconnect clears it until attachView is called again.
     */
    private WeakReference<DeviceView> view;
    private Vector<Line> lines;
    private Vector<Line> smartDoors;
    /**
     * Stored as the device reports it; getArea converts it on read when the app uses square feet.
     */
    private float area;
    private long elapsedTime;
    /**
     * Only changed by setManualMode; nothing in this class reads it besides isManualMode.
     */
    private boolean manualMode;
    private StatusCode direction;
    private MopMode mopMode;
    private int batteryPercent;
    private boolean childLockOn;
    private float partitionSize;
    /**
     * Despite its name, carries the sound volume percent from onSoundVolume.
     */
    private BehaviorSubject<Integer> progressSubject;
    private BehaviorSubject<Double> partitionSizeSubject;
    private BehaviorSubject<DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum> mopModeSubject;
    private BehaviorSubject<SilenceParamMoshi> silenceSubject;
    private BehaviorSubject<Boolean> powerUpSubject;
    /**
     * Created without a seed, so getValue returns null until the first state code or explicit
     * transition. markOnlineIfOffline does nothing in that case, because null is not OFFLINE.
     */
    private BehaviorSubject<RobotState> statusSubject;
    private BehaviorSubject<Boolean> waterBoxSubject;
    private BehaviorSubject<Boolean> childLockSubject;
    private RobotController mqttClient;
    private DeviceMoshi device;
    private SweepMode controlMode;
    private Pose homePose;
    /**
     * Its run mode (Firmware or VOICE) and its enabled flag are read together with statusSubject
     * to decide whether an upgrade is in progress or has ended.
     */
    private RebootController upgradeState;
    private Pose robotPose;
    /**
     * Gates onTick with isReady and a cooldown, and picks the stream set in onPoll through its
     * poll mode.
     */
    private StatePoller connectionWatcher;
    private WeakReference<RefreshListener> refreshListener;
    /**
     * Paths of the drawn sweep track, built from accepted chunks. countPoints over this list must
     * equal the next chunk's index.
     */
    private List<List<PointF>> tracks;
    private PointBuffer trackRecorder;
    private UUID uuid;
    private String slamwareCoreVersion;
    private String rplidarVersion;
    private String motherboardVersion;
    private String assemblyVersion;
    private FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfo;
    private FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareProcess;
    /**
     * Set only by setDeviceVersion and returned by getDeviceVersion.
     */
    private String lastVersionTag;
    private String softwareVersion;
    private String ssid;
    private String ipAddress;
    private String macAddress;
    private VoiceUpgradeProcessMoshi.UpgradeProcessMoshi voiceUpgrade;
    /**
     * The version the device is expected to report after an upgrade. onFirmwareInfo compares
     * against it, and both it and onFirmwareUpdateFinished clear it.
     */
    private String pendingVersion;
    private SilenceParamMoshi silenceParam;
    /**
     * Updated by the dyeing-map commands open, close and query; read through isTrackingEnabled.
     */
    private boolean dyeStatus;
    /**
     * Set to true by onModeChanged and back to false when an upgrade ends or the idle timeout
     * fires, in each case only while a view is attached. isWorking returns it.
     */
    private boolean connectionLost;
    /**
     * Counts connection failures reported to onResult. Any success resets it to 0, and from five
     * on the robot is treated as unreachable.
     */
    private int retryCount;
    /**
     * Holds the connect subscriptions made by the constructor and by connect; each connect attempt
     * adds one.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private SupplyMoshi supply;
    /**
     * True only when the device's ownerId equals the signed-in user id. Any failure during the
     * lookup, such as a null ownerId, leaves it false.
     */
    private boolean ownedByMe;

    public DevicePresenter(DeviceMoshi device) {
        // Subjects seeded with a value give new subscribers that value at once; statusSubject,
        // progressSubject, partitionSizeSubject and silenceSubject have no value until the device
        // reports one.
        statusSubject = BehaviorSubject.create();
        childLockSubject = BehaviorSubject.create(false);
        powerUpSubject = BehaviorSubject.create(false);
        waterBoxSubject = BehaviorSubject.create(false);
        mopModeSubject = BehaviorSubject.create(DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_SWEEP);
        progressSubject = BehaviorSubject.create();
        partitionSizeSubject = BehaviorSubject.create();
        silenceSubject = BehaviorSubject.create();
        mapCache = new MapDataCache();
        dyeMapCache = new MapDataCache();
        smartDoors = new Vector<>();
        batteryPercent = 0;
        area = 0;
        elapsedTime = 0;
        trackRecorder = new PointBuffer();
        // Default cell decomposition distance, used until onPartitionSize reports the device's own
        // value.
        partitionSize = 4;
        direction = StatusCode.Horizontal;
        mopMode = MopMode.MopModeNormal;

        controlMode = SweepMode.NormalMode;

        uuid = null;

        upgradeState = null;
        silenceParam = null;
        childLockOn = false;
        manualMode = false;

        // The poller gets a weak reference to this presenter, so the poller alone does not keep
        // the presenter reachable.
        connectionWatcher = new StatePoller(new WeakReference(this));

        retryCount = 0;

        ssid = null;
        ipAddress = null;
        macAddress = null;
        softwareVersion = null;
        firmwareInfo = null;
        firmwareProcess = null;
        voiceUpgrade = null;
        dyeStatus = false;
        connectionLost = false;

        slamwareCoreVersion = null;
        rplidarVersion = null;
        motherboardVersion = null;
        assemblyVersion = null;

        // Firmware component versions come from the cloud device record first; the setters for
        // these fields all read from device.properties and are skipped when it is null.
        this.device = device;
        if (null != device.properties) {
            assemblyVersion = device.properties.assembly;
            rplidarVersion = device.properties.rplidar;
            slamwareCoreVersion = device.properties.slamwareCore;
            motherboardVersion = device.properties.motherboard;
        }

        DeviceIconCache deviceType = DeviceIconCache.getInstance();
        deviceType.getDeviceType(device.manufacturerId, device.modelId);

        // Both helpers take this presenter as their callback target. mqttClient must exist before
        // the subscription below, because the connect callback calls it.
        upgradeState = new RebootController(this);
        mqttClient = new RobotMqttClient(this);

        // Each emission of the connect observable opens the MQTT link for this device id. A
        // SyncException, or an HTTP error with code 50006 or 401, posts a sticky EmptyEventMarker
        // for whoever handles it. Other errors are dropped here, unlike in connect.
        subscriptions.add(ConnectHelper.getConnectObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        Timber.d("[init] try to connect mqtt service");
                        mqttClient.connectDevice(DevicePresenter.this.device.deviceId);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof SyncException) {
                            EventBus.getDefault().postSticky(new EmptyEventMarker());
                        } else if (throwable instanceof HttpException) {
                            ApiException exception = ApiException.fromHttpException((HttpException) throwable);
                            if (exception != null &&
                                    (exception.getErrorCode() == 50006 || exception.getErrorCode() == 401)) {
                                EventBus.getDefault().postSticky(new EmptyEventMarker());
                            }
                        }
                    }
                }));

        // Fills silenceParam with local defaults so the silence getters have values before the
        // device reports its own.
        resetSilenceParam();
        try {
            // equals is called on the device's ownerId, so a null ownerId throws and lands in the
            // catch, leaving the flag false.
            ownedByMe = this.device.ownerId.equals(AccountSession.getInstance().getUserId());
        } catch (Exception ex) {
            ownedByMe = false;
            Timber.d(ex);
        }
    }

    /**
     * Builds a disabled quiet-hours setting from the local 22:00 to 07:00 window, with both ends
     * converted to UTC by formatTime. Reading hour and minute back as ints turns "22:0" into
     * "22:0" and "7:0" into "7:0", so the text handed to formatTime has no leading zeros.
     */
    private void resetSilenceParam() {
        String start_time, end_time;

        silenceParam = new SilenceParamMoshi();
        silenceParam.enable = false;
        start_time = getSleepTime();
        // Splits the "H:m" text at the colon and rejoins the two integers. A value without a colon
        // makes indexOf return -1 and substring throw.
        start_time = (Integer.parseInt(start_time.substring(0, start_time.indexOf(":")))) + ":" +
                (Integer.parseInt(start_time.substring(start_time.indexOf(":") + 1, start_time.length())));
        silenceParam.start = formatTime(start_time);

        end_time = getWakeUpTime();
        end_time = (Integer.parseInt(end_time.substring(0, end_time.indexOf(":")))) + ":" +
                (Integer.parseInt(end_time.substring(end_time.indexOf(":") + 1, end_time.length())));
        silenceParam.end = formatTime(end_time);
    }

    /**
     * Only an OFFLINE status is lifted. Update states and the unset initial value are left alone,
     * so liveness messages cannot end an upgrade.
     */
    private void markOnlineIfOffline() {
        if (statusSubject.getValue() == RobotState.OFFLINE) statusSubject.onNext(RobotState.ONLINE);
    }

    public BehaviorSubject<RobotState> getStatusSubject() {
        return statusSubject;
    }

    /**
     * Counts every point across all paths. For example, [[a, b], [c]] gives 3, and null or empty
     * gives 0. onDrawingSweepTrack compares this count with a chunk's index to check the chunk
     * continues the stored track.
     */
    private int countPoints(List<List<PointF>> tracks) {
        int points = 0;
        if (tracks == null || tracks.size() == 0) return points;

        for (List<PointF> tracePoints : tracks) {
            for (PointF tracePoint : tracePoints) {
                points++;
            }
        }

        return points;
    }

    public void requestQuietHours() {
        mqttClient.requestQuietHours();
    }

    public BehaviorSubject<Integer> getProgressSubject() {
        return progressSubject;
    }

    /**
     * The displayed time and area go back to zero before the command is sent. These setters also
     * notify the view and mark the robot online.
     */
    public void startCleaning() {
        onCleanTime(0L);
        onCleanedArea(0.0F);
        mqttClient.startCleaning();
    }

    public Pose getPose() {
        return robotPose;
    }

    public void requestSuction() {
        mqttClient.requestSuction();
    }

    public List<List<PointF>> getTrack() {
        return tracks;
    }

    public void requestWallsAndRegions() {
        mqttClient.requestWallsAndRegions();
    }

    public MapDataCache getDyeMapCache() {
        return dyeMapCache;
    }

    /**
     * The smart doors that split the map into rooms, as the last "query_smart_doors" reply gave
     * them.
     */
    public Vector<Line> getRoomSegmentation() {
        return smartDoors;
    }

    public void requestCleaningRegions() {
        mqttClient.requestCleaningRegions();
    }

    public MapDataCache getMapCache() {
        return mapCache;
    }

    public void startAllStreams() {
        mqttClient.startAllStreams();
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void requestVoiceUpgradeProgress() {
        mqttClient.requestVoiceUpgradeProgress();
    }

    public FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi getFirmwareInfo() {
        return firmwareInfo;
    }

    public void requestWaterBox() {
        mqttClient.requestWaterBox();
    }

    public String getDeviceVersion() {
        return lastVersionTag;
    }

    /**
     * RADICAL polling makes onPoll start all streams rather than only the status streams.
     */
    public void setRadicalMode() {
        connectionWatcher.setMode(StatePoller.PollMode.RADICAL);
    }

    public String getRplidarVersion() {
        return rplidarVersion;
    }

    public void setNormalMode() {
        connectionWatcher.setMode(StatePoller.PollMode.NORMAL);
    }

    public boolean isChildLockOn() {
        return childLockOn;
    }

    /**
     * Only the upgrade timers' tasks are cancelled; statusSubject keeps whatever state it has.
     */
    public void clearUpgradeState() {
        upgradeState.cancelTasks();
    }

    public String getMotherboardVersion() {
        return motherboardVersion;
    }

    public Pose getHomePose() {
        return homePose;
    }

    public SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi getPowerUpParam() {
        return powerUpParam;
    }

    public String getAssemblyVersion() {
        return assemblyVersion;
    }

    public SupplyMoshi getSupply() {
        return supply;
    }

    /**
     * In square feet the metres value is multiplied and rounded to a whole number. For example,
     * 12.5 m² times 10.7639104 is 134.55, which gives 135.0. In square metres the stored float is
     * returned unrounded.
     */
    public float getArea() {
        AppHelper.AreaUnit UnitValue = AppHelper.getAreaUnit();
        if (UnitValue == AppHelper.AreaUnit.SquareFeet) {
            // square metres to square feet
            return (int) Math.round(area * 10.7639104);
        }

        return area;
    }

    public BehaviorSubject<Double> getPartitionSizeSubject() {
        return partitionSizeSubject;
    }

    public BehaviorSubject<DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum> getMopModeSubject() {
        return mopModeSubject;
    }

    public float getPartitionSize() {
        return partitionSize;
    }

    public List<SweepRegionParamMoshi> getSweepRegions() {
        return sweepRegions;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public List<SweepRegionParamMoshi> getForbiddenRegions() {
        return extraSweepRegions;
    }

    public FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi getFirmwareProcess() {
        return firmwareProcess;
    }

    public VoiceUpgradeProcessMoshi.UpgradeProcessMoshi getVoiceUpgrade() {
        return voiceUpgrade;
    }

    /**
     * Unboxes the subject's value; the subject is seeded with false, so there is always a value to
     * unbox.
     */
    public boolean isPoweredUp() {
        return powerUpSubject.getValue();
    }

    public BehaviorSubject<Boolean> getPowerUpSubject() {
        return powerUpSubject;
    }

    public Vector<Line> getLines() {
        return lines;
    }

    public void sendLineList(List<Line> lines) {
        mqttClient.setVirtualWalls(lines);
    }

    public BehaviorSubject<Boolean> getWaterBoxSubject() {
        return waterBoxSubject;
    }

    public void requestTrackPage(int index) {
        mqttClient.requestTrackPage(index);
    }

    public boolean isManualMode() {
        return manualMode;
    }

    /**
     * When already connected, the view is told about success at once and no new subscription is
     * made. Otherwise the result comes later through onResult.
     */
    public void connect() {
        if (isConnected()) {
            if (null != view && view.get() != null) {
                view.get().onConnectionResult(true);
            }

            return;
        }

        // Same error handling as in the constructor, with one addition. Any other error starts the
        // ConnectHelper timer and posts a non-sticky ScreenStateEvent(false).
        subscriptions.add(ConnectHelper.getConnectObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        Timber.d("[connect] try to connect mqtt service");
                        mqttClient.connectDevice(device.deviceId);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof SyncException) {
                            EventBus.getDefault().postSticky(new EmptyEventMarker());
                        } else if (throwable instanceof HttpException) {
                            ApiException exception = ApiException.fromHttpException((HttpException) throwable);
                            if (exception != null &&
                                    (exception.getErrorCode() == 50006 || exception.getErrorCode() == 401)) {
                                EventBus.getDefault().postSticky(new EmptyEventMarker());
                            }
                        } else {
                            ConnectHelper.startTimer();
                            EventBus.getDefault().post(new ScreenStateEvent(false));
                        }
                    }
                }));

    }

    public boolean isConnected() {
        return mqttClient.isConnected();
    }

    /**
     * Besides closing MQTT, drops the view reference, so later callbacks reach no screen until
     * attachView is called again. disconnectMqtt keeps the view.
     */
    public void disconnect() {
        mqttClient.disconnect();
        if (view != null) view.clear();
    }

    public boolean isOwner() {
        return ownedByMe;
    }

    public void disconnectMqtt() {
        mqttClient.disconnect();
    }

    /**
     * Becomes true once five connection failures in a row have been counted by onResult.
     */
    public boolean isRetryExhausted() {
        return retryCount >= 5;
    }

    /**
     * State codes are ignored while a firmware or voice upgrade is shown, so normal reports during
     * the upgrade cannot overwrite it. A new value is emitted only when it differs, so subscribers
     * do not see repeats.
     */
    private void updateStatus(int status) {
        if (statusSubject.getValue() == RobotState.FIRMWARE_UPDATING ||
                statusSubject.getValue() == RobotState.VOICE_UPDATING) {
            // ignore status changes while updating
            return;
        }

        RobotState newStatus = RobotState.fromCode(status);
        if (newStatus != statusSubject.getValue()) {
            statusSubject.onNext(newStatus);
        }
    }

    /**
     * Replaces the cloud record and refreshes the component versions and ownership the same way
     * the constructor does. The MQTT connection is left as it is.
     */
    public void updateDevice(DeviceMoshi device) {
        this.device = device;
        if (null != this.device.properties) {
            assemblyVersion = device.properties.assembly;
            rplidarVersion = device.properties.rplidar;
            slamwareCoreVersion = device.properties.slamwareCore;
            motherboardVersion = device.properties.motherboard;
        }

        try {
            ownedByMe = this.device.ownerId.equals(AccountSession.getInstance().getUserId());
        } catch (Exception ex) {
            ownedByMe = false;
            Timber.e(ex);
        }

    }

    public void setChildLock(boolean locked) {
        mqttClient.setChildLock(locked);
    }

    public boolean isTrackingEnabled() {
        return dyeStatus;
    }

    /**
     * Returns connectionLost, which is true between onModeChanged and the end of an upgrade or the
     * idle timeout.
     */
    public boolean isWorking() {
        return connectionLost;
    }

    /**
     * Clears cleaning progress, track, map, poses, walls and regions, but keeps dyeMapCache.
     * Because the progress setters mark the robot online, calling this also lifts an OFFLINE
     * status.
     */
    public void resetState() {
        onCleanTime(0L);
        onCleanedArea(0.0F);
        trackRecorder.clear();
        mapCache.clear();
        homePose = null;
        robotPose = null;
        lines = null;
        sweepRegions = null;
        extraSweepRegions = null;
    }

    /**
     * Falls back to the local default window when no setting is held yet; onSilenceParam later
     * replaces it with the device's own.
     */
    public Boolean isSilenceEnabled() {
        if (silenceParam == null) resetSilenceParam();

        return silenceParam.enable;
    }

    public void recalculateRooms(String id) {
        mqttClient.recalculateRooms(id);
    }

    public void requestDoors(String id) {
        mqttClient.requestDoors(id);
    }

    public void requestRooms(String id) {
        mqttClient.requestRooms(id);
    }

    public void requestChildLock() {
        mqttClient.requestChildLock();
    }

    public String getSilenceEnd() {
        if (silenceParam == null) resetSilenceParam();
        return silenceParam.end;
    }

    public void chooseMap(String mapId) {
        mqttClient.chooseMap(mapId);
    }

    /**
     * Like resetState, but it also tells the device to drop its map and clears the dyeing map
     * cache.
     */
    public void forgetMap() {
        onCleanTime(0L);
        onCleanedArea(0.0F);
        mqttClient.forgetMap();
        trackRecorder.clear();
        mapCache.clear();
        dyeMapCache.clear();
        homePose = null;
        robotPose = null;
        lines = null;
        sweepRegions = null;
        extraSweepRegions = null;
    }

    public String getSilenceStart() {
        if (silenceParam == null) resetSilenceParam();
        return silenceParam.start;
    }

    /**
     * Storing the tag as pendingVersion as well lets onFirmwareInfo recognise the end of the
     * upgrade when the device reports this version.
     */
    public void setDeviceVersion(String tag) {
        lastVersionTag = tag;
        pendingVersion = tag;
    }

    public void requestMapAndPoses() {
        mqttClient.requestMapAndPoses();
    }

    /**
     * The mode is set before the command and the status. VOICE_UPDATING then makes updateStatus
     * ignore state codes and keeps onTimeout from marking the robot offline.
     */
    public void changeVoice(String voiceId) {
        upgradeState.setMode(RebootController.RunMode.VOICE);
        mqttClient.changeVoice(voiceId);
        statusSubject.onNext(RobotState.VOICE_UPDATING);
    }

    public void requestFirmwareStatus() {
        mqttClient.requestFirmwareStatus();
    }

    public PointBuffer getTrackRecorder() {
        return trackRecorder;
    }

    public void requestFirmwareVersion() {
        mqttClient.requestFirmwareVersion();
    }

    public String getSlamwareCoreVersion() {
        return slamwareCoreVersion;
    }

    public void requestFirmwareProgress() {
        mqttClient.requestFirmwareStatus();
    }

    public UUID getUuid() {
        return uuid;
    }

    public void startFirmwareUpdate() {
        // The mode is set before the status, as in changeVoice.
        upgradeState.setMode(RebootController.RunMode.Firmware);
        mqttClient.startFirmwareUpgrade();
        statusSubject.onNext(RobotState.FIRMWARE_UPDATING);
    }

    /**
     * Builds today's 07:00 with Joda, converts it to a Date, and reads hour and minute back
     * through Calendar. Minutes are not zero-padded, so the result reads "7:0".
     */
    public String getWakeUpTime() {
        Calendar calendar = Calendar.getInstance();
        DateTime dt = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 7, 0);
        calendar.setTime(dt.toDate());
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
    }

    public void requestSoundVolume() {
        mqttClient.requestSoundVolume();
    }

    /**
     * Same conversion as getWakeUpTime but for 22:00, giving "22:0".
     */
    public String getSleepTime() {
        Calendar calendar = Calendar.getInstance();
        DateTime dt = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 22, 0);
        calendar.setTime(dt.toDate());

        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
    }

    public void requestPartitionSize() {
        mqttClient.requestPartitionSize();
    }

    public DeviceMoshi getDevice() {
        return device;
    }

    public void requestCleaningPattern() {
        mqttClient.requestCleaningPattern();
    }

    public BehaviorSubject<Boolean> getChildLockSubject() {
        return childLockSubject;
    }

    public void requestVoiceId() {
        mqttClient.requestVoiceId();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void goHome() {
        mqttClient.goHome();
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void locate() {
        mqttClient.locate();
    }

    public RebootController getUpgradeState() {
        return upgradeState;
    }

    public void requestNetworkInfo() {
        mqttClient.requestNetworkInfo();
    }

    public BehaviorSubject<SilenceParamMoshi> getSilenceSubject() {
        return silenceSubject;
    }

    public void pause() {
        mqttClient.pause();
    }

    public String getSsid() {
        return ssid;
    }

    public void resume() {
        mqttClient.resume();
    }

    /**
     * Parses an "H:m" time as a time of day in the default zone and prints the same instant as
     * "HH:mm" in UTC. For example, in a zone two hours ahead of UTC, 22:00 becomes "20:00".
     */
    public String formatTime(String originTime) {
        DateTimeZone dtZone = DateTimeZone.getDefault();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm").withZone(dtZone);
        DateTime dateTime = formatter.parseDateTime(originTime);
        DateTimeFormatter utcFormatter = formatter.withZoneUTC();
        return utcFormatter.print(dateTime);
    }

    @Override
    public void onIdleTimeout(RebootController.RunMode mode) {
        if (view != null && view.get() != null) {
            connectionLost = false;
            statusSubject.onNext(RobotState.ONLINE);
            view.get().onIdleTimeout(mode);
            upgradeState.startHeartbeat();
        }
    }

    public void closeRoomDivision(String id) {
        mqttClient.closeRoomDivision(id);
    }

    public void requestFloorDetection(String requestId) {
        mqttClient.requestFloorDetection(requestId);
    }

    public StatusCode getDirection() {
        return direction;
    }

    public MopMode getMopMode() {
        return mopMode;
    }

    public void setManualMode(boolean enabled) {
        manualMode = enabled;
    }

    @Override
    public void onReboot(RebootController.RunMode mode) {
        if (mode == RebootController.RunMode.Firmware) {
            requestFirmwareProgress();
        } else if (mode == RebootController.RunMode.VOICE) {
            requestWaterBox();
        }
    }

    public SweepMode getControlMode() {
        return controlMode;
    }

    public void createSweepRegions(List<SweepRegionParamMoshi> events) {
        mqttClient.createRegions(events);
    }

    public void startRegionCleaning(List<SweepRegionParamMoshi> events) {
        onCleanTime(0L);
        onCleanedArea(0.0F);
        mqttClient.startRegionCleaning(events);
    }

    public void deleteSweepRegions(List<SweepRegionParamMoshi> events) {
        mqttClient.deleteRegions(events);
    }

    public void sendRotateCommand(double distance, double yaw) {
        mqttClient.moveRelative(distance, yaw);
    }

    public void setSoundVolume(int percent) {
        mqttClient.setSoundVolume(percent);
    }

    public void requestMopLevel(String id) {
        mqttClient.requestMopLevel(id);
    }

    public int getBattery() {
        return batteryPercent;
    }

    public void sendMoveCommand(double x, double y, boolean teach) {
        mqttClient.moveToWithFlag(x, y, teach);
    }

    @Override
    public void onStateCode(int state) {
        upgradeState.resetTickCount();
        updateStatus(state);
        connectionWatcher.force();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        // A firmware upgrade is taken as finished when the status still shows FIRMWARE_UPDATING
        // but the RebootController is no longer enabled in Firmware mode. The status then moves to
        // ONLINE. Clearing connectionLost, notifying the view and refetching the map and version
        // happen only while a view is attached.
        if (statusSubject.getValue() == RobotState.FIRMWARE_UPDATING && !upgradeState.isEnabled() && upgradeState.getMode() == RebootController.RunMode.Firmware) {
            statusSubject.onNext(RobotState.ONLINE);
            upgradeState.cancelTimers();
            upgradeState.startHeartbeat();
            if (view != null && view.get() != null) {
                connectionLost = false;
                view.get().onFirmwareUpdated(true);
                resetState();
                requestMapAndPoses();
                requestFirmwareVersion();
            }
        }
    }

    public void openRoomDivision(String id) {
        mqttClient.openRoomDivision(id);
    }

    public void setVolume(int val) {
        mqttClient.setVolume(val);
    }

    public void updateSweepRegions(List<SweepRegionParamMoshi> events) {
        mqttClient.updateRegions(events);
    }

    public void spotClean(Location loc) {
        onCleanTime(0L);
        onCleanedArea(0.0F);

        mqttClient.spotClean(loc);
    }

    @Override
    public void onChargingChanged(boolean charging) {
        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        if (view != null && view.get() != null) {
            view.get().onChargingChanged(charging);
        }
    }

    @Override
    public void onFirmwareUpdateFinished(boolean success) {
        markOnlineIfOffline();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        if (statusSubject.getValue() != RobotState.FIRMWARE_UPDATING
         && upgradeState.getMode() != RebootController.RunMode.Firmware)
            return; // not firmware updating

        pendingVersion = null;
        upgradeState.resetTickCount();
        if (null != view && view.get() != null) {
            connectionLost = false;
            view.get().onFirmwareUpdated(success);
            resetState();
            requestMapAndPoses();
            requestFirmwareVersion();
        }
        statusSubject.onNext(RobotState.ONLINE);
        upgradeState.cancelTimers();
        upgradeState.startHeartbeat();
    }

    public void queryRoomDivision(String id) {
        mqttClient.queryRoomDivision(id);
    }

    @Override
    public void onChildLockChanged(boolean locked) {
        // The subject is updated before the view, but childLockOn is set last, so isChildLockOn
        // still returns the old value while the view's callback runs.
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        childLockSubject.onNext(locked);
        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (null != view && view.get() != null) {
            view.get().onChildLockChanged(locked);
        }
        childLockOn = locked;
    }

    @Override
    public void onVoiceUpdateFinished(boolean success) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        markOnlineIfOffline();
        if (statusSubject.getValue() != RobotState.VOICE_UPDATING && upgradeState.getMode() != RebootController.RunMode.VOICE)
            return; // not voice updating

        upgradeState.resetTickCount();
        if (view != null && view.get() != null) {
            connectionLost = false;
            view.get().onVoiceUpdated(success);
        }
        statusSubject.onNext(RobotState.ONLINE);

        upgradeState.cancelTimers();
        upgradeState.startHeartbeat();
        voiceUpgrade = null;
        requestVoiceId();
    }

    public void attachView(DeviceView view) {
        this.view = new WeakReference<>(view);
    }

    public void setCleaningPattern(StatusCode pattern) {
        mqttClient.setCleaningPattern(pattern);
    }

    public void sendMoveCommand(double x, double y) {
        mqttClient.moveTo(x, y);
    }

    public void setSuction(SweepMode suction) {
        mqttClient.setSuction(suction);
    }

    public void sendRotateCommand(double distance, double yaw, boolean teach) {
        mqttClient.moveRelativeWithFlag(distance, yaw, teach);
    }

    public void updateSilenceParam(SilenceParamMoshi silenceParam) {
        mqttClient.setSilenceParam(silenceParam);
    }

    public void moveRobotTo(Location loc) {
        mqttClient.goToPoint(loc);
    }

    @Override
    public void onTick() {
        if (!connectionWatcher.isReady()) return;

        mqttClient.pollState();
        connectionWatcher.startCooldown();
    }

    /**
     * Forgets the drawn track so that the next onDrawingSweepTrack chunk must start at index 0.
     * The list is cleared before being dropped, so a list obtained earlier from getTrack is
     * emptied too.
     */
    public void refreshDrawnArea() {
        if (null != drawingTrackParam) drawingTrackParam = null;
        if (null != tracks) {
            tracks.clear();
            tracks = null;
        }
    }

    /**
     * Asks the device for its drawn path from the point at index on. The chunks arrive through
     * onDrawingSweepTrack, so after refreshDrawnArea the request starts at 0.
     */
    public void requestTrack(int index) {
        mqttClient.requestDrawingTrack(index);
    }

    public void setFloorDetection(String id, boolean enabled) {
        mqttClient.setFloorDetection(id, enabled);
    }

    public void sendDrawingSweep(DrawingSweepParamMoshi param) {
        mqttClient.startDrawingSweep(param);
    }

    public void setPartitionSize(double size) {
        mqttClient.setPartitionSize(size);
    }

    @Override
    public void onPrepare(RebootController.RunMode mode) {
        if (mode == RebootController.RunMode.Firmware) {
            requestFirmwareStatus();
        } else if (mode == RebootController.RunMode.VOICE) {
            requestVoiceUpgradeProgress();
        }
    }

    public void saveSmartDoors(String uuid, ArrayList<Line> lines) {
        mqttClient.updateDoors(uuid, lines);
    }

    public void setMopLevel(String id, int level) {
        mqttClient.setMopLevel(id, level);
    }

    @Override
    public void onTimeout() {
        if (MqttClientManager.getInstance().isSuspended()) return;

        if (statusSubject.getValue() != RobotState.OFFLINE &&
                statusSubject.getValue() != RobotState.FIRMWARE_UPDATING &&
                statusSubject.getValue() != RobotState.VOICE_UPDATING) {
            statusSubject.onNext(RobotState.OFFLINE);
        }
    }

    @Override
    public void onDockPose(Pose pose) {
        homePose = pose;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (null != view && view.get() != null) {
            view.get().onDockPose(pose);
        }
    }

    @Override
    public void onMapB(Map map) {
        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
    }

    @Override
    public void onModeChanged(RebootController.RunMode mode) {
        if (null != view && view.get() != null) {
            connectionLost = true;
            view.get().onModeChanged(mode);
        }
    }

    @Override
    public void onResult(boolean result, MqttClientManager.FailureReason reason) {
        if (result) {
            // Any success clears the failure counter that isRetryExhausted and the branch below
            // read.
            retryCount = 0;

            // When an upgrade was in progress before the reconnect, the mode is applied again and
            // onPrepare sends the matching progress query instead of starting the heartbeat.
            if (statusSubject.getValue() == RobotState.FIRMWARE_UPDATING &&
                    upgradeState.getMode() == RebootController.RunMode.Firmware) {
                upgradeState.setMode(RebootController.RunMode.Firmware);
                this.onPrepare(RebootController.RunMode.Firmware);
            } else if (statusSubject.getValue() == RobotState.VOICE_UPDATING &&
                    upgradeState.getMode() == RebootController.RunMode.VOICE) {
                upgradeState.setMode(RebootController.RunMode.VOICE);
                this.onPrepare(RebootController.RunMode.VOICE);
            } else {
                upgradeState.startHeartbeat();
            }
            mqttClient.pollState();

            mqttClient.requestNetworkInfo();
            mqttClient.requestFirmwareVersion();
            mqttClient.requestSuction();

            mqttClient.requestCleaningPattern();
            mqttClient.requestQuietHours();
            mqttClient.requestMapAndPoses();

            requestFloorDetection(UUID.randomUUID().toString().toLowerCase());
            requestMopLevel(UUID.randomUUID().toString());
            requestChildLock();
            requestVoiceId();
            requestFloorDetection(UUID.randomUUID().toString().toLowerCase());
            connectionWatcher.startPolling();
        } else {
            // The check comes before the increment, so the first five failures pass and the sixth
            // one, with the counter at 5, marks the robot offline, stops polling and posts
            // ScreenStateEvent(false). Reconnect attempts below still follow.
            if (retryCount >= 5) {
                onTimeout();
                connectionWatcher.stopPolling();
                EventBus.getDefault().post(new ScreenStateEvent(false));
            }

            retryCount++;
            // A subscribe timeout reconnects whenever the manager is not suspended. Other failures
            // reconnect only when not connected, not suspended and a refresh token is held.
            if (reason == MqttClientManager.FailureReason.SUBSCRIBE_TIMEOUT &&
                    !MqttClientManager.getInstance().isSuspended()) {
                connect();
                Timber.d("subscribe timeout. try to subscribe topic again");
            } else {
                if (!isConnected() &&
                        !MqttClientManager.getInstance().isSuspended() &&
                        AccountSession.getInstance().getRefreshToken() != null) {
                    connect();
                }
            }

        }

        if (view != null && view.get() != null) {
            view.get().onConnectionResult(result);
        }

    }

    @Override
    public void onMapUpdate(Map map) {
        mapCache.update(map);

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (null != view && view.get() != null) {
            view.get().onMapUpdate(map);
        }
    }

    @Override
    public void onDockedChanged(boolean docked) {
        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null) {
            view.get().onDockedChanged(docked);
        }
    }

    /**
     * Expects text such as "...T08:30:00+0800", with a numeric zone offset. Any parse failure is
     * logged and the current time is returned instead.
     */
    public DateTime parseTimestamp(String timestamp) {
        DateTime time = new DateTime();

        try {
            time = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
                    .parseDateTime(timestamp);
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return time;
    }

    @Override
    public void onIntB(int state) {
        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
    }

    /**
     * Uses the version from the last firmware info. If none has arrived, it takes the cloud
     * record's version and caches it, and returns false when that is empty too. The result is true
     * only when compareVersions gives 1 for the current version against the configured minimum.
     */
    public boolean needsFirmwareUpdate() {
        if (softwareVersion == null || softwareVersion.isEmpty()) {
            if (device.softwareVersion.isEmpty()) return false;

            softwareVersion = device.softwareVersion;
        }

        return (FirmwareVersions.compareVersions(softwareVersion,
                VersionConfigManager.getInstance().getMinimumFirmware())) == 1;
    }

    @Override
    public void onCleaningRegions(List<SweepRegionParamMoshi> sweepRegions) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        // Stored in the field that getForbiddenRegions returns, and passed to the view as extra
        // sweep regions.
        this.extraSweepRegions = sweepRegions;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (null != view && view.get() != null) {
            view.get().onExtraSweepRegions(sweepRegions);
        }
    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (view != null && view.get() != null) {
            view.get().onMapChoiceAnswer(accepted);
        }

        // Accepting a map choice invalidates everything cached for the old map, so the map, poses,
        // walls and regions are refetched.
        if (accepted) {
            resetState();
            requestMapAndPoses();
            requestWallsAndRegions();
        }
    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {
        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (null != view && view.get() != null) {
            view.get().onCurrentAction(actionName, actionStatus, path, milestones);
        }
    }

    @Override
    public void onMap(Map map) {
        // A full map replaces the cached one rather than merging into it.
        mapCache.clear();
        mapCache.update(map);

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null) {
            view.get().onMap(map);
        }
    }

    @Override
    public void onBatteryPercent(int percent) {
        // Code 0 leaves batteryPercent and the view unchanged, but it still counts as a sign that
        // the device is alive.
        if (percent != 0) batteryPercent = percent;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null && percent != 0) {
            view.get().onBatteryPercent(percent);
        }
    }

    @Override
    public void onCleanedArea(float area) {
        this.area = area;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null) {
            view.get().onCleanedArea(area);
        }
    }

    @Override
    public void onCleanTime(long millis) {
        this.elapsedTime = millis;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null) {
            view.get().onCleanTime(millis);
        }
    }

    @Override
    public void onLines(Vector<Line> mLines) {
        this.lines = mLines;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null) {
            view.get().onLines(lines);
        }
    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi param) {
        // The reported version feeds needsFirmwareUpdate and the completion check below.
        softwareVersion = param.currentVersion;
        firmwareInfo = param;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null) {
            view.get().onFirmwareInfo(param);
        }

        // An update counts as finished when the device reports the version that setDeviceVersion
        // stored. In that case the status moves to IDLE, not ONLINE, and pendingVersion is cleared
        // so the match cannot fire twice.
        if (statusSubject.getValue() == RobotState.FIRMWARE_UPDATING &&
                pendingVersion != null &&
                FirmwareVersions.isSameVersion(pendingVersion, param.currentVersion)) {
            pendingVersion = null;
            statusSubject.onNext(RobotState.IDLE);
            upgradeState.startHeartbeat();
            if (view != null && view.get() != null) {
                view.get().onModeChanged(RebootController.RunMode.Firmware);
                view.get().onFirmwareUpdated(true);
                resetState();
                requestMapAndPoses();
                upgradeState.cancelTimers();
            }
        }
    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        // A step of 0 only triggers another firmware status request. The status, tick count and
        // stored process stay unchanged and the view is not told.
        if (param.currentStep == 0) {
            requestFirmwareProgress();
            return;
        }

        // Receiving progress puts the presenter into firmware-upgrade state even if the upgrade
        // was started elsewhere, and sets the mode to match.
        if (statusSubject.getValue() != RobotState.FIRMWARE_UPDATING) {
            statusSubject.onNext(RobotState.FIRMWARE_UPDATING);
            upgradeState.setMode(RebootController.RunMode.Firmware);
        }
        upgradeState.resetTickCount();
        // An updateStatus of 1 returns to ONLINE and asks for the firmware version, but only while
        // a view is attached. firmwareProcess is still stored afterwards.
        if (param.updateStatus == 1) {
            if (view != null && view.get() != null) {
                upgradeState.cancelTimers();
                statusSubject.onNext(RobotState.ONLINE);
                upgradeState.startHeartbeat();
                requestFirmwareVersion();
            }
        }

        if (view != null && view.get() != null) {
            upgradeState.markProgress();
            view.get().onFirmwareProcess(param);
        }
        firmwareProcess = param;
    }

    @Override
    public void onRobotPose(Pose pose) {
        robotPose = pose;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null) {
            view.get().onPose(pose);
        }
    }

    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {
        // Page merging is left to PointBuffer; this method only forwards the page and refreshes
        // liveness.
        trackRecorder.update(points, index, sweepId);

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        if (view != null && view.get() != null) {
            view.get().onTrackPage(points, index, sweepId);
        }
    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {
        this.ssid = ssid;
        this.ipAddress = ip;
        this.macAddress = mac;

        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (view != null && view.get() != null) {
            view.get().onNetworkInfo(ssid, ip, mac);
        }
    }

    @Override
    public void onSuctionChanged(SweepMode suction) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        controlMode = suction;
        if (view != null && view.get() != null) {
            view.get().onSuctionChanged(suction);
        }
    }

    @Override
    public void onSilenceParam(SilenceParamMoshi silenceParam) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        silenceSubject.onNext(silenceParam);

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        this.silenceParam = silenceParam;
        if (view != null && view.get() != null) {
            view.get().onSilenceParam(silenceParam);
        }
    }

    @Override
    public void onSystemEvent(NotificationSystemEventParamMoshi systemEventParam) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        markOnlineIfOffline();
        upgradeState.resetTickCount();

        // The name is read before the branches so the notification below uses the cloud record's
        // name.
        final String deviceName = device.deviceName;
        // Each known key sets the event type to ALERT, or EVENT for a triggered schedule. Unknown
        // keys keep the type they arrived with. Relocalization failure and map-align refresh also
        // reset local map state, and map-align refresh refetches walls, regions, map and poses.
        SystemEventKey key = systemEventParam.getKeyEnum();
        if (key == SystemEventKey.DeviceRelocalizationFail) {
            resetState();
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_relocalization_fail);
        } else if (key == SystemEventKey.DeviceVacuumError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_vacuum_error);
        } else if (key == SystemEventKey.DeviceDustboxError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_dustbox_error);
        } else if (key == SystemEventKey.DeviceBackhomeActionError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_backhomeaction_error);
        } else if (key == SystemEventKey.DeviceLidarError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_lidar_error);
        } else if (key == SystemEventKey.DeviceScheduletaskTriggered) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.EVENT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_scheduletask_triggered);
        } else if (key == SystemEventKey.DeviceSideBrushError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_sidebrush_error);
        } else if (key == SystemEventKey.DeviceRollingBrushError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_rollingbrush_error);
        } else if (key == SystemEventKey.DeviceBumperError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_bumper_error);
        } else if (key == SystemEventKey.DeviceWallSensorError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_wallsensor_error);
        } else if (key == SystemEventKey.DeviceCliffError) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            BaseApplication.getAppContext().getResources()
                    .getString(R.string.warning_robot_system_event_cliff_error);
        } else if (key == SystemEventKey.DeviceMapAlignRefresh) {
            resetState();
            requestWallsAndRegions();
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));
            requestMapAndPoses();
        } else if (key == SystemEventKey.DeviceMotionJam) {
            systemEventParam.setType(SystemEventType.toCode(SystemEventType.ALERT));

            String deviceContext = "", devName;

            // Looks the device up again in the account session; the call assumes findDevice
            // returns a device for this id.
            devName = AccountSession.getInstance().findDevice(device.deviceId).deviceName;
            deviceContext = BaseApplication.getAppContext().getResources()
                    .getString(R.string.tip_device) + devName +
                    BaseApplication.getAppContext().getResources().getString(R.string.warnning_robot_system_event_deivice_motion_jam);
        }

        // Events are stamped with the device's timestamp, or with the current time when it does
        // not parse.
        DateTime receivedAt = parseTimestamp(systemEventParam.getTimestamp());
        systemEventParam.setReceivedAt(receivedAt);

        // Only events that MessageManager accepts as new are posted, and only while an activity is
        // in the foreground.
        if (MessageManager.getInstance().addSystemEvent(systemEventParam)) {
            if (BaseActivity.isInForeground()) {
                EventBus.getDefault().post(new SystemNotificationEvent(systemEventParam, deviceName));
            }
        }
    }

    @Override
    public void onSweepRegions(List<SweepRegionParamMoshi> mRegions) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        this.sweepRegions = mRegions;

        markOnlineIfOffline();
        upgradeState.resetTickCount();
        if (view != null && view.get() != null) {
            view.get().onSweepRegions(mRegions);
        }
    }

    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        markOnlineIfOffline();
        upgradeState.resetTickCount();

        // A new track opens only with a chunk at index 0 that has a positive size and track text
        // longer than 3 characters. Anything else is dropped before the view sees it.
        if (drawingTrackParam == null) {
            if (param.index != 0) return;
            if (param.size <= 0) return;
            if (param.track == null || param.track.length() <= 3) return;
            drawingTrackParam = param;
            tracks = drawingTrackParam.getTrack();
        } else {
            // A follow-up chunk must match the opened track's size, have add_mode 0 or 1, belong
            // to a track of more than 1000 points, and have an index inside the track. Its index
            // must also equal the number of points already stored. For example, after a first
            // chunk of 400 points, only index 400 is accepted, which drops repeated, skipped or
            // out-of-order chunks.
            if (param.size != drawingTrackParam.size) return;
            if (param.add_mode >= 2) return;
            if (param.size <= 1000) return;
            if (param.index <= 0) return;
            if (param.index >= param.size) return;
            if (param.track == null || param.track.length() <= 3) return;
            if (countPoints(tracks) != param.index) return;

            List<List<PointF>> points = param.getTrack();
            // With add_mode 1, the chunk's first path continues the last stored path rather than
            // starting a new one. The rest are added as new paths.
            if (param.add_mode == 1) {
                // append incoming points with first paths to last paths
                tracks.get(tracks.size() - 1).addAll(points.remove(0));
            }

            tracks.addAll(points);
        }

        if (view != null && view.get() != null) {
            view.get().onDrawingSweepTrack(param);
        }
    }

    @Override
    public void onCleaningPattern(StatusCode pattern) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        direction = pattern;

        if (view != null && view.get() != null) {
            view.get().onCleaningPattern(pattern);
        }
    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        voiceUpgrade = param;
        // Treated as still running unless updateStatus is 0 or 4, or the last step is at 100. For
        // example, with totalStep 3, currentStep 2 and progress 100, 2 + 1 equals 3, so the else
        // branch asks for the water box instead.
        if (param.updateStatus != 0 &&
                param.updateStatus != 4 &&
                !(param.currentStep + 1 == param.totalStep && param.currentStepProgress == 100)) {
            if (statusSubject.getValue() != RobotState.VOICE_UPDATING) {
                statusSubject.onNext(RobotState.VOICE_UPDATING);
                upgradeState.setMode(RebootController.RunMode.VOICE);
            }

            // The tick count is reset on each running report; markProgress and the view update
            // happen only while a view is attached.
            upgradeState.resetTickCount();
            if (view != null && view.get() != null) {
                upgradeState.markProgress();
                view.get().onVoiceUpgradeProcess(param);
            }
        } else {
            requestWaterBox();
        }
    }

    @Override
    public void onVoiceId(String voiceId) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();

        // A malformed or null id leaves the previous uuid in place, but the view still receives
        // the raw string.
        try {
            uuid = UUID.fromString(voiceId);
        } catch (IllegalArgumentException | NullPointerException ex) {
            Timber.e(ex);
        }

        if (view != null && view.get() != null) {
            view.get().onVoiceId(voiceId);
        }
    }

    @Override
    public void onSweepMopMode(DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum mopMode) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        // Only the subject changes; the mopMode field is set separately by onMopMode.
        mopModeSubject.onNext(mopMode);
    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        // The subject backs isPoweredUp; the full parameters are kept for getPowerUpParam.
        powerUpSubject.onNext(param.value);
        this.powerUpParam = param;
        if (view != null && view.get() != null) {
            view.get().onPowerUp(param);
        }
    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        progressSubject.onNext(param.soundVolumePercent);

        if (view != null && view.get() != null) {
            view.get().onSoundVolume(param);
        }
    }

    @Override
    public void onPartitionSize(CellDecomParamMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        // The subject gets the double; the field keeps a float copy for getPartitionSize.
        partitionSizeSubject.onNext(param.celldecomDistance);

        partitionSize = (float) param.celldecomDistance;

        if (view != null && view.get() != null) {
            view.get().onCellDecom(param);
        }
    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        // open, close and query update dyeStatus; require replaces the dyeing map cache only when
        // the reply holds a map; query_smart_doors replaces the smart door list. Any other command
        // is only passed on to the view.
        if (param.command.equals("open") || param.command.equals("close") || param.command.equals("query")) {
            dyeStatus = param.data.status;
        } else if (param.command.equals("require")) {
            Map map = param.data.getMap();
            if (map != null) {
                dyeMapCache.clear();
                dyeMapCache.update(map);
            }
        } else if (param.command.equals("query_smart_doors")) {
            Vector<Line> lines = param.data.getSmartDoors();
            // The old vector is emptied before being replaced, so a vector obtained earlier from
            // getRoomSegmentation ends up empty.
            smartDoors.clear();
            smartDoors = lines;
        }

        if (view != null && view.get() != null) {
            view.get().onDyeingMap(param);
        }
    }

    @Override
    public void onMopMode(MopModeMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        if (view != null && view.get() != null) {
            // mopMode is updated only while a view is attached, so getMopMode keeps its old value
            // otherwise.
            mopMode = MopMode.fromCode(param.param.data.mopMode);
            view.get().onMopMode(param);
        }
    }

    @Override
    public void onWaterBox(WaterBoxMoshi param) {
        if (refreshListener != null && refreshListener.get() != null) refreshListener.get().onRefresh();
        if (view != null && view.get() != null) {
            // The subject is updated only while a view is attached; without one, a water box
            // report changes nothing here.
            waterBoxSubject.onNext(param.param);
            view.get().onWaterBox(param);
        }
    }

    public void updateSupply(SupplyMoshi revised) {
        supply = revised;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = new WeakReference<>(listener);
    }

    /**
     * MQTT is closed only when a listener was set at some point and the caller asks for it.
     */
    public void clearRefreshListener(boolean disconnect) {
        if (refreshListener != null) {
            refreshListener.clear();
            if (disconnect) {
                mqttClient.disconnect();
            }
        }
    }

    @Override
    public void onPoll(StatePoller.PollMode mode) {
        if (mode == StatePoller.PollMode.RADICAL) {
            mqttClient.startAllStreams();
        } else {
            mqttClient.startStatusStreams();
        }
    }

    /**
     * Public interfaces
     */
    public interface DeviceView {
        /**
         * Implemented by the screen that attachView registers. Each method mirrors one
         * DevicePresenter callback and is called on the thread that delivered it, only while the
         * weak reference still holds the screen.
         */
        void onCleanedArea(float area);
        void onBatteryPercent(int percent);
        void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones);
        void onCleanTime(long millis);
        void onFirmwareUpdated(boolean success);
        void onChargingChanged(boolean charging);
        void onVoiceUpdated(boolean success);
        void onConnectionResult(boolean connected);
        void onMapChoiceAnswer(boolean accepted);
        void onExtraSweepRegions(List<SweepRegionParamMoshi> sweepRegions);
        void onModeChanged(RebootController.RunMode mode);
        void onChildLockChanged(boolean locked);
        void onMap(Map map);
        void onDockedChanged(boolean docked);
        void onDockPose(Pose pose);
        void onNetworkInfo(String ssid, String ip, String mac);
        void onVoiceId(String voiceId);
        void onTrackPage(ArrayList<PointF> points, int index, int sweepId);
        void onSweepRegions(List<SweepRegionParamMoshi> mSweepRegions);
        void onCleaningPattern(StatusCode pattern);
        void onSoundVolume(SoundVolumeParamMoshi param);
        void onCellDecom(CellDecomParamMoshi param);
        void onLines(Vector<Line> lines);
        void onPose(Pose pose);
        void onMapUpdate(Map map);
        void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi param);
        void onDyeingMap(DyeingMapParamMoshi param);
        void onSuctionChanged(SweepMode suction);
        void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi param);
        void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi param);
        void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi param);
        void onWaterBox(WaterBoxMoshi param);
        void onSilenceParam(SilenceParamMoshi silenceParam);
        void onMopMode(MopModeMoshi param);
        void onIdleTimeout(RebootController.RunMode mode);
        void onDrawingSweepTrack(DrawingSweepTrackParamMoshi param);
    }

    /**
     * Told about each incoming device message that reaches a callback; held weakly and set with
     * setRefreshListener.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
