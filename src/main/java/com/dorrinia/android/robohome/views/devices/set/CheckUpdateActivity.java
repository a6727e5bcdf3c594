/*
 * Checks a device's firmware against the cloud's firmware list and drives the update from this
 * screen. onCreate finds the device's presenter by the "device_id" extra, attaches itself as the
 * view, asks CloudClient for the firmware list and subscribes to the presenter's status stream.
 * Once the list arrives, handleNoNetwork either rebuilds an update already in progress or asks the
 * presenter for the firmware version. onFirmwareInfo, which handleNoNetwork also calls directly,
 * compares versions and shows either the update panel or a "no update" text. Tapping update checks
 * state and battery, then progress, run-mode, timeout and result callbacks drive the bar and end
 * in a dialog that returns to CenterDeviceActivity. The flags updating, waitingForUpdate and
 * forceUpdate are shared by these callbacks and the status subscriber, and decide when a status
 * change counts as the end of the update.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.firm.FirmwareMoshi;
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
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RebootController;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.joda.time.DateTime;

import retrofit2.HttpException;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;
import app.subscriptions.CompositeSubscription;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class CheckUpdateActivity extends BaseActivity implements DevicePresenter.DeviceView {

    /**
     * Taken from the presenter in onCreate; its deviceId is the key for the cloud firmware
     * request.
     */
    private DeviceMoshi device;
    /**
     * Presenter looked up by device id; most uses check both the reference and get() for null,
     * while handleNoNetwork relies on its catch block instead.
     */
    private WeakReference<DevicePresenter> presenterRef;

    @BindView(R.id.common_title_name) TextView common_title_name;
    @BindView(R.id.common_title_back) ImageView common_title_back;
    @BindView(R.id.update_linear) LinearLayout checkhasupdate_real;
    @BindView(R.id.update_version) TextView update_version;
    @BindView(R.id.update_time) TextView update_time;
    @BindView(R.id.update_btn) Button update_btn;
    @BindView(R.id.update_progressbar) ProgressBar update_progressbar;
    @BindView(R.id.update_desc) TextView update_desc;
    @BindView(R.id.checkupdate_real) RelativeLayout checkupdate_real;
    @BindView(R.id.checkupdate_roundprogressbar) ProgressBar checkupdate_roundprogressbar;
    @BindView(R.id.noupdatefirmware) TextView noupdatefirmware;
    @BindView(R.id.firmware_brief) TextView firmware_brief;

    /**
     * Set by the update tap or the first progress report, cleared on finish, failure or timeout;
     * onFirmwareUpdated ignores results while it is false.
     */
    private boolean updating = false;    // 是否正在升级中

    /**
     * Last value from the status subscription; it is null before the first emission, and null
     * matches none of the states updateFirmOnclick allows.
     */
    private RobotState deviceState; // 设备当前状态

    /**
     * Set only by onModeChanged with the Firmware mode; while true, a status other than
     * FIRMWARE_UPDATING or an onFirmwareUpdated call ends the update.
     */
    private boolean waitingForUpdate = false;
    /**
     * Set in onFirmwareInfo; while true, the status subscriber never ends the update, so only
     * onFirmwareUpdated can.
     */
    private boolean forceUpdate = false;
    /**
     * Null until the cloud list arrives; onFirmwareInfo does nothing while it is null, and an
     * empty list means no firmware is offered.
     */
    private List<FirmwareMoshi> firmwareList;
    /**
     * Holds both the cloud request and the status subscription, so onDestroy can cancel them
     * together.
     */
    private CompositeSubscription subscriptions5 = new CompositeSubscription();

    /**
     * 点击返回按钮
     */
    @OnClick(R.id.common_title_back)
    public void backOnclick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);
        ButterKnife.bind(this);
        // If no container matches the id, get() is null and the screen stays on the checking panel
        // with no request made.
        if (getIntent() != null) {
            final String deviceId = getIntent().getStringExtra("device_id");
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        common_title_name.setText(getResources().getString(R.string.firmware_update));

        // The checking panel stays up until onFirmwareInfo or the request's onError replaces it.
        checkupdate_real.setVisibility(View.VISIBLE);
        checkhasupdate_real.setVisibility(View.GONE);

        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().attachView(this);
            device = presenterRef.get().getDevice();
            // 请求固件信息
            loadFirmwareList();

            // Observed on the main thread because the handler touches views and the shared flags.
            subscriptions5.add(presenterRef.get().getStatusSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RobotState>() {
                @Override
                public void call(RobotState deviceState) {
                    CheckUpdateActivity.this.deviceState = deviceState;
                    // Example: with waitingForUpdate true and forceUpdate false, an IDLE emission
                    // after the robot leaves FIRMWARE_UPDATING calls onUpdateFinished(true).
                    if (deviceState != RobotState.FIRMWARE_UPDATING ) {
                        if(forceUpdate){
                            return;
                        }
                        if (!waitingForUpdate)
                            return;
                        onUpdateFinished(true);
                    }
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (subscriptions5 != null && !subscriptions5.isUnsubscribed()) {
            subscriptions5.unsubscribe();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenterRef != null && presenterRef.get() != null) {
            // Repeats the attach from onCreate on every start; onStop does not detach.
            presenterRef.get().attachView(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 立即升级
     */
    @OnClick(R.id.update_btn)
    public void updateFirmOnclick() {
        // 检查设备状态是否允许升级
        if (!(deviceState == RobotState.IDLE || deviceState == RobotState.CHARGING || deviceState == RobotState.BATTERY_FULL ||
                deviceState == RobotState.SWEEP_PAUSED || deviceState == RobotState.STATE_BACK_HOME_PAUSE || deviceState == RobotState.STATE_REGION_SWEEP_PAUSE || deviceState == RobotState.SWEEP_SPOT_PAUSED)) {
            // Any state outside this list, including a null state before the first status, shows
            // the denial dialog and starts nothing.
            showErrorDialog(R.string.message_firmware_status_denied);
            return;
        }
        // 检查电池电量
        if (presenterRef != null && presenterRef.get() != null && presenterRef.get().getBattery() < 30) {
            // A battery below 30 percent is rejected; exactly 30 is allowed.
            showErrorDialog(R.string.message_firmware_battery_low);
            return;
        }
        // The button is disabled before the start call so a second tap cannot request another
        // update, and updating is set so later results are accepted.
        update_btn.setEnabled(false);
        update_btn.setText(R.string.button_firmware_updating);
        update_progressbar.setVisibility(View.VISIBLE);
        update_desc.setVisibility(View.VISIBLE);
        updating = true;
        // 开始升级
        presenterRef.get().startFirmwareUpdate();
    }

    @Override
    public void onVoiceUpdated(boolean success) {
        // Any voice upgrade result ends in a dialog that closes screens back to
        // CenterDeviceActivity.
        showMessageDialog(success ? R.string.device_voice_upgrade_success : R.string.device_voice_upgrade_fail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    /**
     * This screen ignores the remaining DeviceView callbacks that have empty bodies.
     */
    @Override
    public void onCleanedArea(float area) {

    }

    @Override
    public void onBatteryPercent(int percent) {

    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {

    }

    @Override
    public void onCleanTime(long millis) {

    }

    @Override
    public void onCleaningPattern(StatusCode pattern) {

    }

    @Override
    public void onSuctionChanged(SweepMode suction) {

    }

    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi sweepTrack) {

    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi dyeingMap) {

    }

    @Override
    public void onMopMode(MopModeMoshi mopMode) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi silence) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi processMoshi) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi waterbox) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi soundVolume) {

    }

    @Override
    public void onCellDecom(CellDecomParamMoshi cellDecom) {

    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi powerUp) {
    }

    @Override
    public void onMap(Map map) {

    }

    @Override
    public void onPose(Pose pose) {

    }

    @Override
    public void onVoiceId(String voiceId) {

    }

    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {

    }

    @Override
    public void onLines(Vector<Line> lines) {

    }

    @Override
    public void onSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshis) {

    }

    @Override
    public void onFirmwareUpdated(boolean success) {
        // A result counts only after an update was started here or reported by progress, and the
        // presenter has switched to the Firmware run mode.
        if (!updating) return;
        if (!waitingForUpdate) return;
        onUpdateFinished(success);
    }

    @Override
    public void onChildLockChanged(boolean locked) {

    }

    @Override
    public void onConnectionResult(boolean connected) {

    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onMapUpdate(Map map) {

    }

    @Override
    public void onDockPose(Pose pose) {

    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {

    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfo) {
        // Info that comes before the cloud list is dropped; handleNoNetwork runs after the list is
        // stored, so info it triggers can be shown.
        if(null==firmwareList)  return;
        String currVersion = firmwareInfo.currentVersion;

        // An empty list shows the same text as being up to date.
        if (firmwareList.size() == 0) {
            noupdatefirmware.setVisibility(View.VISIBLE);
            checkupdate_real.setVisibility(View.GONE);
            checkhasupdate_real.setVisibility(View.GONE);
            noupdatefirmware.setText(getResources().getString(R.string.current_not_firmware));
        } else {

            FirmwareMoshi latestFirmware = FirmwareVersions.pickLatest(firmwareList);

            // Per the branch comment, 1 means the server version is newer; any other result, such
            // as equal versions, falls to the up-to-date branch.
            int compareRet = FirmwareVersions.compareVersions(currVersion, latestFirmware.firmware);
            if (compareRet == 1) { // 服务器版本高于当前版本，存在新固件
                // forceUpdate is true when the latest server version is not newer than the success
                // version from VersionConfigManager, and the presenter's upgrade state is enabled
                // to match.
                this.forceUpdate = FirmwareVersions.compareVersions(latestFirmware.firmware, VersionConfigManager.getInstance().getFirmwareSuccessVersion()) != 1;
                if (presenterRef != null && presenterRef.get() != null)
                    presenterRef.get().getUpgradeState().setEnabled(this.forceUpdate);
                checkupdate_real.setVisibility(View.GONE);
                checkhasupdate_real.setVisibility(View.VISIBLE);
                update_progressbar.setVisibility(View.GONE);
                if(BrandConfig.getInstance().isBriefHidden()){
                    firmware_brief.setVisibility(View.GONE);
                }else{
                    firmware_brief.setVisibility(View.VISIBLE);
                    if (latestFirmware.brief != null) {
                        firmware_brief.setText(latestFirmware.brief);
                    }
                }
                update_version.setText(getResources().getString(R.string.text_version) + latestFirmware.firmware);
                update_progressbar.setProgress(0);

                // DateTime.parse expects an ISO-8601 string; the date is then shown as yyyy-MM-dd
                // in the device's default time zone.
                Date date = DateTime.parse(latestFirmware.date).toDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getDefault());
                update_time.setText(sdf.format(date));

                update_desc.setText(getResources().getString(R.string.update_firm_warnning));

            } else {    // 已经是最新固件
                noupdatefirmware.setVisibility(View.VISIBLE);
                checkupdate_real.setVisibility(View.GONE);
                checkhasupdate_real.setVisibility(View.GONE);
                noupdatefirmware.setText(getResources().getString(R.string.current_not_firmware));
            }
        }
    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshis) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareProcess) {
        // Each progress report shows the bar and applies the brand's brief setting before
        // computing the percentage.
        update_progressbar.setVisibility(View.VISIBLE);
        if(BrandConfig.getInstance().isBriefHidden()){
            firmware_brief.setVisibility(View.GONE);
        }else{
            firmware_brief.setVisibility(View.VISIBLE);
        }
        updateProgress(firmwareProcess);
        // Per the inline comment, status 1 is failure; updateProgress may have just set updating,
        // and it is cleared again so later results are ignored.
        if (firmwareProcess.updateStatus == 1) {    // 1：固件升级失败
            updating = false;
            showMessageDialog(R.string.message_firmware_update_error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //跳转到设备中心界面
                    finishActivitiesUntil(CenterDeviceActivity.class);
                }
            });
        }
    }

    @Override
    public void onIdleTimeout(RebootController.RunMode runMode) {
        // 升级超时
        if (runMode == RebootController.RunMode.Firmware) {
            onUpdateTimeout();
        }else if (runMode == RebootController.RunMode.VOICE) {
            showErrorDialog(R.string.device_voice_update_timeout);
        }
    }

    @Override
    public void onModeChanged(RebootController.RunMode runMode) {
        // Entering the Firmware run mode jumps the bar to 95 and arms waitingForUpdate, so the
        // next result or status change can finish the update.
        if (runMode == RebootController.RunMode.Firmware) {
            update_progressbar.setProgress(95);
            waitingForUpdate = true;
        }
    }

    public void updateProgress(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareProcess) {
        update_progressbar.setVisibility(View.VISIBLE);
        if(BrandConfig.getInstance().isBriefHidden()){
            firmware_brief.setVisibility(View.GONE);
        }else{
            firmware_brief.setVisibility(View.VISIBLE);
        }

        // Whole steps plus the fraction of the current step, over totalStep. Example: step 2 of 4
        // at 50 gives 2/4 + 50/100/4 = 0.625, shown as 62. A totalStep of 0 gives a float infinity
        // or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        int progress = (int) ((((float) firmwareProcess.currentStep / firmwareProcess.totalStep) + firmwareProcess.currentStepProgress / 100.0F / firmwareProcess.totalStep) * 100.0F);
        update_progressbar.setProgress(progress);
        // A progress report with no tap first, such as one replayed by handleNoNetwork, still puts
        // the screen into the updating state.
        if (!updating) {
            updating = true;
            update_btn.setText(R.string.button_firmware_updating);
        }
    }

    private void onUpdateFinished(boolean success) {
        // Both flags are cleared first, so further results and status changes cannot show a second
        // dialog.
        waitingForUpdate = false;
        updating = false;
        update_progressbar.setProgress(100);
        update_desc.setText(success ? R.string.text_firmware_update_success : R.string.message_firmware_update_error);
        showMessageDialog(success ? R.string.message_firmware_update_finished : R.string.message_firmware_update_error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                update_progressbar = null;
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    private void onUpdateTimeout() {
        waitingForUpdate = false;
        updating = false;
        // The flags are always cleared, but the dialog is skipped once the activity is finishing
        // or destroyed.
        if (!isDestroyed() && !isFinishing())
            showMessageDialog(R.string.message_firmware_update_timeout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishActivitiesUntil(CenterDeviceActivity.class);
                }
            });
    }

    // 请求获取最新固件信息
    private void loadFirmwareList() {
        // Results and errors are delivered on the main thread because both handlers update views.
        subscriptions5.add(CloudClient.getInstance().listFirmware(device.deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FirmwareMoshi>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A socket timeout, HTTP 500 to 502, error code 401 or 50006, and HTTP 403
                        // each get their own dialog; any other error shows none.
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            ApiException ex = ApiException.fromHttpException((HttpException) e);
                            if (ex != null && (ex.getHttpCode() == 500 || ex.getHttpCode() == 501 || ex.getHttpCode() == 502)) { // 500,501,502 service error
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if (ex != null && (ex.getErrorCode() == 401 || ex.getErrorCode() == 50006)) { // token invalid
                                showUnauthorizedDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ContextHelper.getInstance().onPause(CheckUpdateActivity.this);
                                        finishOtherActivities();
                                        startActivity(new Intent(CheckUpdateActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                });
                            } else if (ex != null && ex.getHttpCode() == 403) {
                                showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finishActivitiesUntil(CenterDeviceActivity.class);

                                    }
                                });
                            }
                        }

                        // Every error, with or without a dialog, replaces the checking panel with
                        // the fetch-failed text.
                        checkupdate_real.setVisibility(View.GONE);
                        noupdatefirmware.setVisibility(View.VISIBLE);
                        noupdatefirmware.setText(getResources().getString(R.string.message_firmware_getinfo_failed));
                    }

                    @Override
                    public void onNext(List<FirmwareMoshi> firmwareMoshi) {

                        // The list is stored before handleNoNetwork so that onFirmwareInfo,
                        // reached from it, passes its null check.
                        firmwareList = firmwareMoshi;
                        // The newest listed firmware is sent to the presenter as the device
                        // version only when pickLatest returns one.
                        FirmwareMoshi latestFirmware = FirmwareVersions.pickLatest(firmwareList);
                        if (presenterRef != null && presenterRef.get() != null && latestFirmware != null)
                                presenterRef.get().setDeviceVersion(latestFirmware.firmware);
                        handleNoNetwork();
                    }
                }));
    }

    private void handleNoNetwork() {
        // 若设备正在升级，恢复升级中的界面状态
        try {
            // An update is rebuilt only when the presenter reports FIRMWARE_UPDATING and has
            // cached both the progress and the info to replay.
            if (presenterRef.get().getStatusSubject().getValue() == RobotState.FIRMWARE_UPDATING
                    && presenterRef.get().getFirmwareProcess() != null
                    && presenterRef.get().getFirmwareInfo() != null){
                update_btn.setEnabled(false);
                update_btn.setText(R.string.button_firmware_updating);
                update_desc.setVisibility(View.VISIBLE);
                updating = true;

                // Replaying the cached info fills in the version, date and brief before progress
                // is applied.
                onFirmwareInfo(presenterRef.get().getFirmwareInfo());

                // If the presenter reports it is working, the update is treated as having reached
                // the Firmware run mode (bar at 95); otherwise the cached progress is replayed.
                if (presenterRef.get().isWorking())
                {
                        update_progressbar.setVisibility(View.VISIBLE);
                        onModeChanged(RebootController.RunMode.Firmware);

                } else {
                    onFirmwareProcess(presenterRef.get().getFirmwareProcess());
                }
            } else {
                // With no update in progress, the presenter is asked for the device's firmware
                // version.
                presenterRef.get().requestFirmwareVersion();
            }
        }catch (Exception e){
            // Any exception here, including a cleared presenter reference, is only logged, and the
            // screen stays as it was.
            Timber.e(e);
        }
    }

}
