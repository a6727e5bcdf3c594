/*
 * Shows one switch for a robot's floor detection setting and keeps it in step with the device
 * through its DevicePresenter. onCreate finds the presenter by the device_id extra, sets the
 * switch from isPoweredUp, attaches this screen as its view and sends a query tagged with a new
 * request id. A user toggle sends setFloorDetection with a fresh id, shows a blocking progress
 * dialog and starts a 15-second timer. onPowerUp replies carrying that id settle the request,
 * while replies with other ids count as changes made elsewhere. One-shot flags keep the switch
 * listener from acting on flips this screen makes itself.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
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
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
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
import java.util.concurrent.TimeUnit;

public class AdaptiveFloorDetectionActivity extends BaseActivity implements DevicePresenter.DeviceView {

    @BindView(R.id.common_title_name)
    TextView mCommonTitleName;
    /**
     * Weak, so this screen does not keep the presenter alive; assigned only when an intent is
     * present.
     */
    private WeakReference<DevicePresenter> presenterRef;
    private DeviceMoshi device;
    private String deviceId;
    private Subscription timeoutSubscription;
    /**
     * Holds the timeout timers; onDestroy unsubscribes it so no timer fires after the screen is
     * gone.
     */
    private final CompositeSubscription subscriptions3 = new CompositeSubscription();

    @BindView(R.id.split_btn_adaptive_flloor_detection)
    SwitchButton mSwitchButton;
    @BindView(R.id.text_adaptive_flloor_detection)
    TextView adaptiveDesc;

    private ProgressDialog progressDialog;
    /**
     * Result of the latest onPowerUp reply that matched pendingRequestId; the timeout reverts the
     * switch only while this is false.
     */
    private boolean lastResult = false;
    /**
     * Id of the newest request sent from here, either the initial query or a change; onPowerUp
     * matches replies against it.
     */
    private String pendingRequestId = null;
    /**
     * One-shot skips for the switch listener: false means the next callback is swallowed and the
     * flag goes back to true; the timeout sets one of them to false just before reverting the
     * switch.
     */
    private boolean skipNextOn = true;
    private boolean skipNextOff = true;
    /**
     * True between a blocked trial toggle and the programmatic flip that undoes it.
     */
    private boolean trialPromptShown = false;
    /**
     * True from sending a change until its reply or the timeout; while set, replies with other ids
     * are ignored.
     */
    private boolean awaitingResponse = false;

    /**
     * Dismisses and drops the progress dialog, doing nothing when none is open; called both on
     * timeout and on a matching reply.
     */
    private void handleNoNetwork() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        // Any earlier dialog is dismissed first so only the newest one is held.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tip_loading));
        // Not cancelable, so it stays up until a reply or the timeout dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Not shown while the activity is finishing, though it is still kept in progressDialog.
        if (!isFinishing())
            progressDialog.show();
    }

    // 增加方法生成不同的值。
    private String generateRequestId() {
        // A random UUID per request lets onPowerUp tell this screen's own replies apart from
        // changes made by others.
        return UUID.randomUUID().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pressurization);
        ButterKnife.bind(this);
        // If no presenter is found for the id the reference holds null and the setup below is
        // skipped.
        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("device_id");
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        if (presenterRef != null && presenterRef.get() != null) {
            device = presenterRef.get().getDevice();
            mSwitchButton.setChecked(presenterRef.get().isPoweredUp());
            presenterRef.get().attachView(this);
            // The query carries a request id too, so its reply takes the matched path in onPowerUp
            // and sets the switch and lastResult.
            pendingRequestId = generateRequestId();
            presenterRef.get().requestFloorDetection(pendingRequestId);
        }

        //oppove内容和其他的不同
        if(BrandConfig.getInstance().isOpove()){
            adaptiveDesc.setText(getResources().getString(R.string.adaptive_floor_opove_desc));
        }
        mCommonTitleName.setText(getResources().getString(R.string.activity_pressurization_title));
        mSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Trial devices: the first callback shows the no-permission dialog and flips the
                // switch back after 200 ms on the main thread; a callback that arrives while
                // trialPromptShown is true clears it and returns without sending anything.
                if (device.is_trial && trialPromptShown) {
                    trialPromptShown = false;
                    return;
                }
                if (device.is_trial && !trialPromptShown) {
                    trialPromptShown = true;
                    Observable.timer(200, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    mSwitchButton.setChecked(!mSwitchButton.isChecked());
                                }
                            });
                    showErrorDialog(R.string.device_trial_no_permiss);
                    return;
                }
                // Both one-shot skips are tested before the value check, so a revert made by the
                // timeout never sends a new request.
                if (!skipNextOn) {
                    skipNextOn = true;
                    return;
                }
                if (!skipNextOff) {
                    skipNextOff = true;
                    return;
                }
                // Nothing is sent when the new position already equals the presenter's power-up
                // value.
                if (isChecked == presenterRef.get().getPowerUpParam().value) {
                    return;
                }
                showProgressDialog();
                if (presenterRef != null && presenterRef.get() != null) {
                    // awaitingResponse is set before sending so onPowerUp ignores replies with
                    // other ids until this request is settled.
                    awaitingResponse = true;
                    pendingRequestId = generateRequestId();// 生成和发送保持一致。
                    presenterRef.get().setFloorDetection(pendingRequestId, isChecked);
                    // Turning on arms the skipNextOn reset for the timeout, turning off arms
                    // skipNextOff; for example, a switch-on that times out reverts to off with
                    // skipNextOn false, so that revert is swallowed.
                    if (isChecked) {
                        // skipNextOn, skipNextOff表示在超时的时候, 是否需要reset 这个状态。
                        startTimeout(true, false);
                    } else {
                        startTimeout(false, true);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending 15-second timeout so it cannot touch the views after destroy.
        if (subscriptions3 != null && !subscriptions3.isUnsubscribed()) {
            subscriptions3.unsubscribe();
        }
    }

    @OnClick({R.id.common_title_back})
    public void onViewClicked(View view) {
        finish();
    }

    @OnClick(R.id.frame_switch)
    public void onadaptiveFllorDetectionClicked() {
        mSwitchButton.toggle();
    }

    // 15秒超时后如果没有成功结果，恢复开关状态并提示失败。
    private void startTimeout(boolean skipOn, boolean skipOff) {
        // Only one timeout is live: a running one is cancelled before the new timer is created and
        // added to subscriptions3.
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) timeoutSubscription.unsubscribe();
        subscriptions3.add(timeoutSubscription = Observable.timer(15, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // The timer is not cancelled when a reply arrives, so it still fires;
                        // lastResult from that reply decides whether anything is reverted.
                        handleNoNetwork();
                        awaitingResponse = false;
                        if (!lastResult) {
                            if (skipOn) skipNextOn = false;
                            if (skipOff) skipNextOff = false;
                            // The switch goes back to the presenter's isPoweredUp right after the
                            // matching skip flag is armed, then the failure dialog is shown.
                            mSwitchButton.setChecked(presenterRef.get().isPoweredUp());
                            showErrorDialog(R.string.activity_set_power_up_failed_tip);
                        }
                    }
                }));
    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi move) {
        // Matching the stored request id separates this screen's own reply from updates caused
        // elsewhere.
        if (move.id.equals(pendingRequestId)) {
            // 本地发送的请求有返回
            awaitingResponse = false;
            handleNoNetwork();
            // The switch follows the device's reported value even when result is false.
            mSwitchButton.setChecked(move.value);
            lastResult = move.result;
            if (!move.result) {
                showErrorDialog(R.string.activity_set_power_up_failed_tip);
            }
        } else {
            // 请求id和发送的不一致，所以是由其他人操作的。
            if (awaitingResponse) return;
            // Reached only when no local change is pending; the switch is synced and the user
            // warned only if the reported value differs from its position.
            boolean btnStatus = false;
            if (mSwitchButton != null && mSwitchButton.isChecked()) {
                btnStatus = true;
            }
            if (btnStatus != move.value) {
                if (mSwitchButton != null) {
                    mSwitchButton.setChecked(move.value);
                    showErrorDialog(R.string.warnning_adaptive_floor_other_tip);
                }
            }
        }
    }

    /**
     * The remaining DeviceView callbacks are empty; this screen reacts only to onPowerUp.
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
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi move) {

    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi move) {

    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi move) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi move) {

    }

    @Override
    public void onMopMode(MopModeMoshi move) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi move) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi move) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi move) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi move) {

    }

    @Override
    public void onCellDecom(CellDecomParamMoshi move) {

    }

    @Override
    public void onIdleTimeout(RebootController.RunMode type) {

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
    public void onSweepRegions(List<SweepRegionParamMoshi> move) {

    }

    @Override
    public void onLines(Vector<Line> move) {

    }

    @Override
    public void onModeChanged(RebootController.RunMode mode) {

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
    public void onMapChoiceAnswer(boolean accepted) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> move) {

    }

    @Override
    public void onChildLockChanged(boolean locked) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onFirmwareUpdated(boolean success) {

    }

    @Override
    public void onVoiceUpdated(boolean success) {

    }

    /**
     * Connection changes are not handled here; a request that gets no reply is settled by the
     * 15-second timeout.
     */
    @Override
    public void onConnectionResult(boolean connected) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }
}
