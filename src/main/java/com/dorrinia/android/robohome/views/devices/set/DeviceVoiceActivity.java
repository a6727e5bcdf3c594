/*
 * Screen that lists the voice packs available for a robot, lets the user switch the robot to one
 * of them, and sets its sound volume. onCreate looks up the device's DevicePresenter by the
 * "device_id" extra and holds it weakly. It then attaches itself as the presenter's view and
 * subscribes to the presenter's status and volume-progress streams. Next it fetches the pack list
 * from the cloud page by page and hands it to VoiceAdapter. Choosing a pack passes trial, state
 * and battery checks and a confirmation dialog before changeVoice is called, after which the list
 * is hidden and a progress bar tracks the switch. The upgrading flag is shared by the selection,
 * progress, completion and timeout callbacks and decides whether a completion result is still
 * shown.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;
import app.subscriptions.CompositeSubscription;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceVoiceMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepTrackParamMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareInfoReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareProcessReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceUpgradeProcessMoshi;
import com.dorrinia.android.mqttservice.messages.WaterBoxMoshi;
import com.dorrinia.android.mqttservice.moshi.SmartVacuumPowerUpMoshi;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RebootController;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import retrofit2.HttpException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Implements DevicePresenter.DeviceView to receive device callbacks and
 * VoiceAdapter.OnVoiceSelectListener to learn which pack the user tapped. Only the voice,
 * firmware, mode and timeout callbacks do work here; the rest have empty bodies.
 */
public class DeviceVoiceActivity extends BaseActivity implements DevicePresenter.DeviceView,
        VoiceAdapter.OnVoiceSelectListener {

    @BindView(R.id.common_title_back)
    ImageView back;
    @BindView(R.id.common_title_name)
    TextView titleName;
    /**
     * Panel holding the switch progress. It is shown, and the list, seek bar and volume label
     * hidden, whenever a switch is running.
     */
    @BindView(R.id.changeing_device_voice_linear)
    LinearLayout changingeDeviceVoiceLinear;
    @BindView(R.id.change_device_voice_tip)
    TextView changeDeviceVoiceTip;
    @BindView(R.id.change_device_voice_progressbar)
    ProgressBar changeDeviceVoiceProgressBar;
    @BindView(R.id.device_voice_packet_all_linear)
    RecyclerView voiceRecyclerView;
    @BindView(R.id.device_voice_seek_bar)
    SeekBar voiceVolumeSeek;
    @BindView(R.id.text_firmware_not_support)
    TextView textFirmwareSupportTip;
    @BindView(R.id.seek_bar_linear)
    LinearLayout seekBarLinear;
    @BindView(R.id.device_voice_volume)
    TextView deviceVoiceVolume;

    private VoiceAdapter voiceAdapter;
    /**
     * Held weakly so this screen does not keep the presenter reachable. Every use re-reads get(),
     * which can return null once the presenter is collected, hence the repeated null checks.
     */
    private WeakReference<DevicePresenter> presenterRef;
    /**
     * Latest state from the presenter's status stream, set on the main thread. It stays null until
     * the first emission, and onVoiceSelected refuses a selection while it is null.
     */
    private RobotState deviceState;
    /**
     * Last seek bar position; it is sent to the presenter only when the user lifts their finger.
     */
    private int volume = 0;
    /**
     * Collects every Rx subscription made here so onDestroy can cancel them together.
     */
    private CompositeSubscription subscriptions =
            new CompositeSubscription();
    /**
     * True while a voice switch is believed to be running. It is set by a confirmed selection, by
     * a progress report, or by onResume finding the device in VOICE_UPDATING, and cleared by
     * completion or timeout. onVoiceUpdated shows its result dialog only while this is true, so a
     * second completion report shows nothing.
     */
    private boolean upgrading = false;


    /**
     * Called from onResume. It chooses between the in-progress view and the normal list from the
     * presenter's current status, so returning to the screen mid-switch shows progress again.
     */
    private void handleNoNetwork() {
        if (presenterRef.get()==null){
            return;
        }
        if (presenterRef.get().getStatusSubject().getValue()== RobotState.VOICE_UPDATING){
            voiceRecyclerView.setVisibility(View.GONE);
            changingeDeviceVoiceLinear.setVisibility(View.VISIBLE);
            seekBarLinear.setVisibility(View.GONE);
            deviceVoiceVolume.setVisibility(View.GONE);
            upgrading = true;

            // Replays the last progress the presenter kept, if any, so the bar does not restart at
            // zero after resuming.
            VoiceUpgradeProcessMoshi.UpgradeProcessMoshi progress = presenterRef.get().getVoiceUpgrade();
            if (progress!=null){
                onVoiceUpgradeProcess(progress);
            }
        }else {
            // Not switching: only the marked pack is refreshed here, since the list itself is
            // loaded once in onCreate.
            bindVoiceAdapter();
        }
    }

    /**
     * Fetches every voice pack for this device's model and manufacturer, 20 per page. Page 0 is
     * requested first; if it is not the last page, loadVoicePage fetches the rest and one combined
     * list is emitted. Results arrive on the main thread, and the subscription is kept for
     * onDestroy.
     */
    private void loadVoiceList() {

        if (presenterRef.get()==null){
            return;
        }

        // Captured as finals because the anonymous Func1 below reuses them for the follow-up page
        // requests.
        final int modelId = presenterRef.get().getDevice().modelId;
        final int manufacturerId = presenterRef.get().getDevice().manufacturerId;

        Subscription subscription = CloudClient.getInstance().listVoiceDevices(modelId, manufacturerId,
                0,
                20)
                .concatMap(new Func1<PageMoshi<DeviceVoiceMoshi>, Observable<List<DeviceVoiceMoshi>>>() {
                    @Override
                    public Observable<List<DeviceVoiceMoshi>> call(PageMoshi<DeviceVoiceMoshi> loadedPage) {
                        // A single-page catalogue is emitted as is. Otherwise the first page's
                        // items are passed along so they stay at the front of the merged list.
                        if (loadedPage.last) {
                            return Observable.just(loadedPage.content);
                        } else {
                            return loadVoicePage(modelId,
                                    manufacturerId,
                                    20,
                                    loadedPage.totalPages,
                                    loadedPage.content);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DeviceVoiceMoshi>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP failures carry an error code; any other throwable gets the
                        // generic network message.
                        if (e instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException)e);
                            // Codes 401 and 50006 both lead to the unauthorized dialog, whose
                            // button logs the user out. A null ApiException or any other code
                            // falls back to the network-error dialog.
                            if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                // Unauthorized
                                showUnauthorizedDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        logout();
                                    }
                                });
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(List<DeviceVoiceMoshi> list) {
                        // An empty catalogue leaves nothing to pick, so the dialog's button closes
                        // the screen.
                        if (list.size()==0){
                            //cloud没返回声音包
                            new AlertDialog.Builder(DeviceVoiceActivity.this)
                                    .setMessage(R.string.device_voice_no_voice_available)
                                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }else {
                            voiceAdapter.setVoices(list);
                        }

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Marks the pack currently on the robot. If the presenter already holds a voice UUID, that
     * UUID is used directly. Otherwise the UUID cached per manufacturer and model is shown
     * meanwhile and requestVoiceId is sent to the presenter; onVoiceId later updates the adapter
     * with an id string.
     */
    private void bindVoiceAdapter(){
        if (presenterRef.get()==null){
            return;
        }
        UUID voiceServiceUuid = presenterRef.get().getUuid();
        if (voiceServiceUuid != null) {
            voiceAdapter.setSelectedId(voiceServiceUuid);
        } else {
            voiceAdapter.setSelectedId(DeviceIconCache.getInstance().getServiceUuid(presenterRef.get().getDevice().manufacturerId,
                    presenterRef.get().getDevice().modelId));
            presenterRef.get().requestVoiceId();
        }
    }

    /**
     * A firmware result can also reach this screen. Either outcome ends in a dialog whose button
     * returns to CenterDeviceActivity.
     */
    @Override
    public void onFirmwareUpdated(boolean success) {
        showMessageDialog(success?R.string.message_firmware_update_finished:R.string.message_firmware_update_error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        } );
    }

    @Override
    public void onVoiceUpdated(boolean success) {
        // The bar is filled to 100 even when no switch was being tracked.
        changeDeviceVoiceProgressBar.setProgress(100);
        // Keeps a repeated or untracked completion from showing a second result dialog.
        if (!upgrading){
            return;
        }
        upgrading = false;
        showMessageDialog(success?R.string.device_voice_upgrade_success:R.string.device_voice_upgrade_fail,
                new  DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finishActivitiesUntil(CenterDeviceActivity.class);
                    }
                }
        );
    }

    @OnClick(R.id.common_title_back)
    public void onBackClicked(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_voice);
        ButterKnife.bind(this);
        titleName.setText(getResources().getString(R.string.device_voice_packet));
        if (getIntent()!=null){
            String deviceId = getIntent().getStringExtra("device_id");
            // The presenter is shared through DeviceContainerManager and looked up by the id the
            // caller put in the "device_id" extra.
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        // Without a presenter there is no device to act on, so the screen closes before any view
        // wiring.
        if (presenterRef == null || presenterRef.get() == null) {
            finish();
            return;
        }
        // A missing software version, or compareVersions returning -1 for the configured partition
        // version against the device's version, disables the seek bar and shows the not-supported
        // tip.
        if (presenterRef.get()
                .getSoftwareVersion()==null ||
                FirmwareVersions.compareVersions(
                        VersionConfigManager.getInstance().getDeviceVoiceAndSweepPartition(),
                        presenterRef.get().getSoftwareVersion())==-1){
            //固件不支持更改音量大小
            voiceVolumeSeek.setEnabled(false);
            textFirmwareSupportTip.setVisibility(View.VISIBLE);
        }

        if (presenterRef!=null && presenterRef.get()!=null){
            // Attached here and again in onStart, so the view is set both when the screen is
            // created and when it is restarted.
            presenterRef.get().attachView(this);
            subscriptions.add(
                    presenterRef.get().getStatusSubject()
                            .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RobotState>() {
                        @Override
                        public void call(RobotState robotState) {
                            // Only stored here; it is read when the user picks a pack.
                            deviceState= robotState;
                        }
                    }));
        }
        presenterRef.get().requestSoundVolume();

        subscriptions.add(
                presenterRef.get().getProgressSubject()
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Timber.d("failed");
            }

            @Override
            public void onNext(Integer integer) {
                // Setting progress in code fires onProgressChanged, which updates volume, but not
                // onStopTrackingTouch, so this value is not sent back to the device.
                voiceVolumeSeek.setProgress(integer);
            }
        }));



        // The adapter must exist before loadVoiceList and onResume's handleNoNetwork, since both
        // call into it.
        voiceAdapter = new VoiceAdapter(this,this);
        voiceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        voiceRecyclerView.setAdapter(voiceAdapter);
        voiceVolumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Timber.d("progress:"+progress);
                volume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Timber.d("start tracking");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Timber.d("stop tracking");
                // The device receives only the final position of a drag, not every intermediate
                // step.
                presenterRef.get().setVolume(volume);
            }
        });
        loadVoiceList();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the cloud request and the stream subscriptions so no callback updates this
        // screen's views after it is destroyed.
        if (subscriptions!=null && !subscriptions.isUnsubscribed()){
            subscriptions.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleNoNetwork();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenterRef!=null && presenterRef.get()!=null){
            presenterRef.get().attachView(this);
        }
    }

    @Override
    public void onModeChanged(RebootController.RunMode runMode) {
        // The device entering VOICE mode moves the bar to 95, leaving the last 5 for the 100 set
        // in onVoiceUpdated.
        if (runMode == RebootController.RunMode.VOICE){
            changeDeviceVoiceProgressBar.setProgress(90 + 5);
        }
    }

    /**
     * Fetches pages 1 to totalPages-1 in order on the io scheduler and appends their items after
     * the given first-page list. Example: totalPages 3 fetches pages 1 and 2, and items from pages
     * 0, 1 and 2 come out as one list in that order. With totalPages 1 the range is empty and the
     * result is just the given list.
     */
    private Observable<List<DeviceVoiceMoshi>> loadVoicePage(
            final int modelId,
            final int manufacturerId,
            final int size, final int totalPages,
            final List<DeviceVoiceMoshi> list) {

        // range takes a start and a count. Starting at 1 with count totalPages-1 skips page 0,
        // which is already loaded.
        return Observable.range(1, totalPages - 1,
                Schedulers.io())
                .concatMap(new Func1<Integer, Observable<List<DeviceVoiceMoshi>>>() {
                    @Override
                    public Observable<List<DeviceVoiceMoshi>> call(Integer page) {

                        // Request page list

                        return CloudClient.getInstance().listVoiceDevices(modelId,
                                manufacturerId,
                                page, size)
                                .map(new Func1<PageMoshi<DeviceVoiceMoshi>, List<DeviceVoiceMoshi>>() {
                                    @Override
                                    public List<DeviceVoiceMoshi> call(PageMoshi<DeviceVoiceMoshi> voiceDeviceMoshiPage) {
                                        // Map list
                                        return voiceDeviceMoshiPage.content;
                                    }
                                });
                    }
                })
                .flatMapIterable(new Func1<List<DeviceVoiceMoshi>, Iterable<DeviceVoiceMoshi>>() {
                    @Override
                    public Iterable<DeviceVoiceMoshi> call(List<DeviceVoiceMoshi> deviceVoiceMoshis) {
                        return deviceVoiceMoshis;
                    }
                })
                .toList()
                .map(new Func1<List<DeviceVoiceMoshi>, List<DeviceVoiceMoshi>>() {
                    @Override
                    public List<DeviceVoiceMoshi> call(List<DeviceVoiceMoshi> page) {
                        // A fresh list is built, so neither the first-page list nor the collected
                        // list is modified.
                        List<DeviceVoiceMoshi> newList = new ArrayList<>();
                        newList.addAll(list);
                        newList.addAll(page);

                        return newList;
                    }
                });
    }

    /**
     * Runs the checks in order: trial device, robot state, then battery. The first check that
     * fails shows its error and stops. Only after all pass is a confirmation dialog shown, and the
     * switch starts from its positive button.
     */
    @Override
    public void onVoiceSelected(final DeviceVoiceMoshi voice) {

        if (presenterRef.get()!=null && presenterRef.get().getDevice().is_trial){
            showErrorDialog(com.dorrinia.android.robohome.R.string.device_trial_no_permiss);
            return;
        }

        // Allowed states are idle, charging, battery full and the listed paused states. Any other
        // state, including null before the first status arrives, is refused.
        if (deviceState!=RobotState.IDLE &&
                deviceState!=RobotState.CHARGING
                && deviceState!=RobotState.BATTERY_FULL
                && deviceState!= RobotState.SWEEP_PAUSED
                && deviceState!= RobotState.STATE_BACK_HOME_PAUSE
                && deviceState!= RobotState.STATE_REGION_SWEEP_PAUSE
                && deviceState!= RobotState.SWEEP_SPOT_PAUSED){
            showErrorDialog(R.string.device_voice_wrong_state);
            return;
        }
        if (presenterRef!=null && presenterRef.get()!=null){
            // A battery value under 30 blocks the switch; 30 itself passes.
            if (presenterRef.get().getBattery()<30){
                //电池电量低
                showErrorDialog(R.string.device_voice_battery_low);
                return;
            }
        }

        DialogQueue.DialogHolder dialogHolder = new DialogQueue.DialogHolder(this, "voice_dialog");
        dialogHolder.getBuilder()
                .setTitle(R.string.device_voice_packet)
                .setMessage(R.string.change_device_voice_tip)
                .setPositiveButton(R.string.change_device_voice_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UUID voiceUuid = voice.getVoiceUuid();
                        // Without a UUID or a presenter nothing is sent and the list stays
                        // visible.
                        if (voiceUuid!=null &&
                                presenterRef.get()!=null){
                            String voiceServiceUuid = voiceUuid.toString();
                            presenterRef.get().changeVoice(voiceServiceUuid);
                            // Same view swap as in handleNoNetwork and onVoiceUpgradeProcess: the
                            // list, seek bar and volume label are hidden and the progress panel is
                            // shown.
                            voiceRecyclerView.setVisibility(View.GONE);
                            changingeDeviceVoiceLinear.setVisibility(View.VISIBLE);
                            seekBarLinear.setVisibility(View.GONE);
                            deviceVoiceVolume.setVisibility(View.GONE);
                            // Set here so that the later completion callback shows its result
                            // dialog.
                            upgrading = true;
                            AnalyticsHelper.onEvent(DeviceVoiceActivity.this,"user_change_device_voice");
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onVoiceId(String voiceId) {
        voiceAdapter.setSelectedIdText(voiceId);
    }

    /**
     * This and the following empty callbacks are part of DeviceView; this screen takes no action
     * on them.
     */
    @Override
    public void onSuctionChanged(SweepMode suction) {

    }

    @Override
    public void onBatteryPercent(int percent) {

    }

    @Override
    public void onCleanedArea(float area) {

    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {

    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onPose(Pose pose) {

    }

    @Override
    public void onConnectionResult(boolean connected) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi soundValue) {

    }

    @Override
    public void onChildLockChanged(boolean locked) {

    }

    @Override
    public void onMapUpdate(Map map) {

    }

    @Override
    public void onMap(Map map) {

    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {

    }

    @Override
    public void onDockPose(Pose object) {

    }

    @Override
    public void onCleaningPattern(StatusCode pattern) {

    }

    @Override
    public void onSweepRegions(List<SweepRegionParamMoshi> sweepRegionInfo) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> sweepRegionInfo) {

    }

    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {

    }

    @Override
    public void onCleanTime(long millis) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi waterBoxMoshi) {

    }

    @Override
    public void onMopMode(MopModeMoshi mopModeMoshi) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi silenceParam) {

    }

    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi sweepTrackParam) {

    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi dyeingMapParam) {

    }

    @Override
    public void onCellDecom(CellDecomParamMoshi cellDecomParam) {

    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi parkParam) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareParam) {

    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareParam) {

    }

    /**
     * Clears upgrading for every run mode, so an onVoiceUpdated arriving after a timeout shows
     * nothing. Only the VOICE and Firmware modes show a dialog.
     */
    @Override
    public void onIdleTimeout(RebootController.RunMode runMode) {
        upgrading = false;
        if (runMode == RebootController.RunMode.VOICE){
            //声音切换超时
            showMessageDialog(R.string.device_voice_update_timeout, new  DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finishActivitiesUntil(CenterDeviceActivity.class);
                }
            });
        }else if (runMode == RebootController.RunMode.Firmware){
            showMessageDialog(R.string.message_firmware_update_timeout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishActivitiesUntil(CenterDeviceActivity.class);
                }
            });
        }
    }

    /**
     * Each report hides the list and marks a switch as running. This switches the screen over even
     * when progress arrives while the list is showing.
     */
    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi build) {
        voiceRecyclerView.setVisibility(View.GONE);
        changingeDeviceVoiceLinear.setVisibility(View.VISIBLE);
        deviceVoiceVolume.setVisibility(View.GONE);
        seekBarLinear.setVisibility(View.GONE);
        // Share of finished steps plus the current step's percentage scaled to one step, as a
        // 0–100 value. The float cast avoids integer division. Example: currentStep 2, totalStep
        // 6, currentStepProgress 50 gives 0.333 + 0.083 = 0.416, shown as 41.
        float step = (float) build.currentStep / build.totalStep;
        float realProgress = build.currentStepProgress / 100.0F / build.totalStep;
        int progress = (int)((step + realProgress) *100.0F);
        changeDeviceVoiceProgressBar.setProgress(progress);
        upgrading = true;
    }

    @Override
    public void onLines(Vector<Line> forbidenLine) {

    }
}
