/*
 * Shows and changes a robot's child lock through the DevicePresenter found by the "device_id"
 * extra. It registers itself as the presenter's view, sets the switch from the presenter's cached
 * state and asks the device for the current one. A user change sends setChildLock, shows a
 * blocking spinner, asks again after 5 seconds and starts a 15 second timeout. The answer comes
 * back through onChildLockChanged, which closes the spinner and marks the request as answered. The
 * flag fields let the switch listener skip changes made by code, and trial devices are refused.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;
import app.subscriptions.CompositeSubscription;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChildLockActivity extends BaseActivity implements DevicePresenter.DeviceView {
    @BindView(R.id.common_title_back)
    ImageView mCommonTitleBack;
    @BindView(R.id.common_title_name)
    TextView mCommonTitleName;
    @BindView(R.id.childlock_iv)
    ImageView mChildlockIv;
    @BindView(R.id.childlock_switch_slipbutton)
    SwitchButton mChildlockSwitchSlipbutton;
    @BindView(R.id.childlock_switch)
    FrameLayout mChildlockSwitch;
    @BindView(R.id.childlock_tv)
    TextView mChildlockTv;
    /**
     * Holds the 5 second re-query timers and the 15 second timeout timers, so onDestroy can
     * unsubscribe all of them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private ProgressDialog loadingDialog;
    private String deviceId = null;
    private WeakReference<DevicePresenter> deviceRef;
    /**
     * The most recent 15 second timer; startSetTimeout unsubscribes it before starting a new one,
     * so only the latest request can raise the timeout error.
     */
    private Subscription timeoutSubscription;
    /**
     * Cleared by startSetTimeout and set by onChildLockChanged; the timeout checks it to decide
     * whether the device ever answered.
     */
    private boolean statusReceived = false;
    /**
     * Here true lets changes through; false makes the switch listener swallow the next change and
     * reset the flag to true. Code sets it to false just before it moves the switch itself, so
     * that move sends no command.
     */
    private boolean ignoreFirstChange = true;
    /**
     * Works like ignoreFirstChange and is checked after it; only the timeout of a switch-off
     * request sets it to false.
     */
    private boolean ignoreSecondChange = true;
    private DeviceMoshi device;

    /**
     * True between refusing a change on a trial device and the timer that flips the switch back,
     * so that flip is swallowed.
     */
    private boolean trialToastShown = false;

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only dismisses the spinner. Both a status report and the end of the timeout call it, so the
     * spinner closes either way.
     */
    private void handleNoNetwork() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Any open spinner is dismissed before a new one is made. It cannot be cancelled, so the user
     * cannot move the switch again until a status report or the timeout closes it.
     */
    private void showLoading() {
        //create LoadingDialog
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.tip_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_lock);
        ButterKnife.bind(this);
        // Without the extra, or with no presenter for the id, deviceRef stays null or empty and
        // the presenter steps are skipped.
        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("device_id");
            deviceRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        if (deviceRef != null && deviceRef.get() != null) {
            deviceRef.get().attachView(this);
            // The switch is set before the listener is attached on the next lines, so this first
            // setChecked sends no command.
            mChildlockSwitchSlipbutton.setChecked(deviceRef.get().isChildLockOn());
            deviceRef.get().requestChildLock();
            device = deviceRef.get().getDevice();
        }
        mCommonTitleName.setText(getResources().getString(R.string.child_lock));
        if (BrandConfig.getInstance().isPartnerBrand()) {
            mChildlockTv.setText(R.string.child_lock_description_opove);
        }
        mChildlockSwitchSlipbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                // Trial example: the user flips the switch, trialToastShown becomes true, and 200
                // ms later the timer flips it back. That second change enters here, resets the
                // flag and returns, so a trial device never reaches setChildLock.
                if (device.is_trial && trialToastShown) {
                    trialToastShown = false;
                    return;
                }
                if (device.is_trial && !trialToastShown) {
                    trialToastShown = true;
                    Observable.timer(200, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long l) {
                                    mChildlockSwitchSlipbutton.setChecked(!mChildlockSwitchSlipbutton.isChecked());
                                }
                            });
                    showErrorDialog(R.string.device_trial_no_permiss);
                } else {
                    // Changes made by onChildLockChanged or by the timeout stop at these two
                    // checks, before any spinner or command.
                    if (!ignoreFirstChange) {
                        ignoreFirstChange = true;
                        return;
                    }
                    if (!ignoreSecondChange) {
                        ignoreSecondChange = true;
                        return;
                    }
                    showLoading();
                    if (deviceRef != null && deviceRef.get() != null) {
                        //set childlock in presenter
                        deviceRef.get().setChildLock(isChecked);
                        // The callback given 5 seconds calls requestChildLock() again. It is kept
                        // in subscriptions, so onDestroy drops it if the screen closes first.
                        subscriptions.add(Observable.timer(5, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        deviceRef.get().requestChildLock();
                                    }
                                }));
                        // Turning on arms the first flag for the timeout and turning off arms the
                        // second. So if no answer comes, restoring the switch is swallowed instead
                        // of sending the opposite command.
                        if (isChecked) {
                            AnalyticsHelper.onEventWithParams(ChildLockActivity.this, "user_set_kids_mode", AnalyticsHelper.singleEntryMap("result", "true"));
                            startSetTimeout(true, false);
                        } else {
                            AnalyticsHelper.onEventWithParams(ChildLockActivity.this, "user_set_kids_mode", AnalyticsHelper.singleEntryMap("result", "false"));
                            startSetTimeout(false, true);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Tapping the frame toggles the switch, which runs the listener above; a trial device gets the
     * error instead and the switch does not move.
     */
    @OnClick({R.id.common_title_back, R.id.childlock_switch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.common_title_back:
                finish();
                break;
            case R.id.childlock_switch:
                if (device.is_trial) {
                    showErrorDialog(R.string.device_trial_no_permiss);
                } else {
                    mChildlockSwitchSlipbutton.toggle();
                }
                break;
        }
    }

    /**
     * Presenter callbacks this screen does not use are left empty; it acts only on child lock
     * status, update results and idle timeouts.
     */
    @Override
    public void onCleanedArea(float area) {

    }

    @Override
    public void onBatteryPercent(int percent) {

    }

    @Override
    public void onCleaningPattern(StatusCode pattern) {

    }

    @Override
    public void onSuctionChanged(SweepMode suction) {

    }

    @Override
    public void onModeChanged(RebootController.RunMode mMode) {

    }

    @Override
    public void onMapUpdate(Map mMap) {

    }

    @Override
    public void onMap(Map mMap) {

    }

    @Override
    public void onDockPose(Pose mPose) {

    }

    @Override
    public void onPose(Pose mPose) {

    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {

    }

    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi mDrawingSweepTrackParamMoshi) {

    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi mSmartVacuumPowerUpParamMoshi) {

    }

    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {

    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi mDyeingMapParamMoshi) {

    }

    @Override
    public void onSweepRegions(List<SweepRegionParamMoshi> mSweepRegions) {

    }

    @Override
    public void onVoiceId(String voiceId) {

    }

    @Override
    public void onCleanTime(long millis) {

    }

    @Override
    public void onLines(Vector<Line> mLines) {

    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi mFirmwareInfoParamMoshi) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi mFirmwareProcessParamMoshi) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi mSoundVolumeParamMoshi) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi mSilenceParamMoshi) {

    }

    @Override
    public void onMopMode(MopModeMoshi mMopModeMoshi) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi mUpgradeProcessMoshi) {

    }

    @Override
    public void onVoiceUpdated(boolean success) {
        // Shows the result of a voice update, and after the dialog is dismissed calls
        // finishActivitiesUntil with CenterDeviceActivity.
        showMessageDialog(success ? R.string.device_voice_upgrade_success : R.string.device_voice_upgrade_fail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    @Override
    public void onFirmwareUpdated(boolean success) {
        // Same as onVoiceUpdated, but for a firmware update result.
        showMessageDialog(success ? R.string.message_firmware_update_finished : R.string.message_firmware_update_error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> mSweepRegions) {

    }

    @Override
    public void onConnectionResult(boolean connected) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

    /**
     * Any status report marks the request as answered and closes the loading dialog. The switch is
     * set only when the report differs from the presenter's isChildLockOn().
     */
    @Override
    public void onChildLockChanged(boolean locked) {
        statusReceived = true;
        handleNoNetwork();
        if (deviceRef != null && deviceRef.get() != null) {
            // Example: the presenter holds false, the device reports true and the switch is off.
            // ignoreFirstChange becomes false, so if setChecked(true) reaches the listener, the
            // change is swallowed and setChildLock is not sent back to the device.
            if (deviceRef.get().isChildLockOn() != locked) {
                if (mChildlockSwitchSlipbutton.isChecked() != locked) {
                    ignoreFirstChange = false;
                }
                mChildlockSwitchSlipbutton.setChecked(locked);
            }
        }
    }

    @Override
    public void onWaterBox(WaterBoxMoshi mWaterBoxMoshi) {

    }

    @Override
    public void onCellDecom(CellDecomParamMoshi cellDecom) {

    }

    /**
     * Called once per user change, after setChildLock. The two arguments choose which flag is
     * armed if the timeout has to restore the switch.
     */
    private void startSetTimeout(final boolean ignoreFirst, final boolean ignoreSecond) {
        statusReceived = false;
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            timeoutSubscription.unsubscribe();
        }
        subscriptions.add(timeoutSubscription = Observable.timer(15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long time) {
                // The spinner is dismissed when the timer fires, whether or not an answer came.
                handleNoNetwork();
                // no status arrived in time: restore the switch from the device
                if (!statusReceived) {
                    if (ignoreFirst) {
                        ignoreFirstChange = false;
                    }
                    if (ignoreSecond) {
                        ignoreSecondChange = false;
                    }
                    // Puts the switch back to the presenter's cached state. The flag armed just
                    // above lets the listener skip this change, and an error dialog follows.
                    mChildlockSwitchSlipbutton.setChecked(deviceRef.get().isChildLockOn());
                    showErrorDialog(R.string.set_child_lock_timeout_tip);
                }
            }
        }));
    }

    @Override
    public void onIdleTimeout(RebootController.RunMode mode) {
        // Only the voice and firmware modes show a timeout message; any other mode is ignored.
        if (mode == RebootController.RunMode.VOICE) {
            showErrorDialog(R.string.device_voice_update_timeout);
        } else if (mode == RebootController.RunMode.Firmware) {
            showErrorDialog(R.string.message_firmware_update_timeout);
        }
    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {

    }
}
