/*
 * Runs the settings screen for one robot, named by the device_id extra. It finds that device's
 * presenter in DeviceContainerManager, attaches itself as the presenter's view, and reads the
 * device record and live RobotState from it. Many rows open a sub-screen only after checks on the
 * current status (offline, firmware updating, voice updating), the trial flag, or a firmware
 * version compared with thresholds from VersionConfigManager. Renaming and unbinding call
 * CloudClient, receive results on the main thread and turn errors into dialogs; their
 * subscriptions join one composite that onDestroy ends. initViews hides rows by device type,
 * ownership and brand, and must run before updateFirmwareStatus, because that method skips a
 * hidden update row.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyCategory;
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
import com.dorrinia.android.robohome.event.EmptyEventMarker;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.devicestate.RebootController;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.menu.HelpActivity;
import com.dorrinia.android.robohome.views.sharedevice.ShareDeviceActivity;
import com.dorrinia.android.robohome.widgets.popupwindow.ActionPopupWindow;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import app.subscriptions.CompositeSubscription;

/**
 * Implements DevicePresenter.DeviceView so it can be attached to the presenter found in onCreate;
 * only a few of those callbacks have bodies here.
 */
public class SetActivity extends BaseActivity implements DevicePresenter.DeviceView {

    /**
     * Holds the firmware status listener and the rename and unbind requests. onDestroy ends them
     * together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.device_robotname)
    TextView device_robotname;
    @BindView(R.id.schedule_time)
    RelativeLayout schedule_time;
    @BindView(R.id.clean_history)
    RelativeLayout clean_history;
    @BindView(R.id.supplies_status)
    RelativeLayout supplies_status;
    /**
     * initViews hides this row for non-owners, and updateFirmwareStatus returns early while it is
     * hidden.
     */
    @BindView(R.id.check_update)
    RelativeLayout checkUpdateRelative;
    @BindView(R.id.share_device)
    RelativeLayout share_device;
    @BindView(R.id.text_unbind_device)
    TextView unbindDevice;
    @BindView(R.id.supplies_status_iv)
    ImageView supplies_status_iv;
    @BindView(R.id.supplies_status_dec)
    TextView supplies_status_dec;
    @BindView(R.id.load_history_map)
    RelativeLayout loadHistoryMap;
    @BindView(R.id.help)
    RelativeLayout help;
    @BindView(R.id.cleanmap_relative)
    RelativeLayout cleanmap_relative;
    @BindView(R.id.networkinfo_relative)
    RelativeLayout networkinfo_relative;
    @BindView(R.id.childlock_relative)
    RelativeLayout mChildlockRelative;
    @BindView(R.id.silence_mode)
    RelativeLayout silence_mode;
    @BindView(R.id.set_share_split_line_view)
    View set_share_split_line_view;
    @BindView(R.id.second_view_line)
    View secondViewLine;
    @BindView(R.id.third_view_line)
    View thirdViewLine;
    @BindView(R.id.device_voice_packet_relative)
    RelativeLayout deviceVoicePacket;
    @BindView(R.id.center_root)
    LinearLayout center_root;
    @BindView(R.id.location_status)
    LinearLayout location_status;
    /**
     * Tip that appears when the locate row is tapped and is hidden again after a delay.
     */
    @BindView(R.id.location_voice_tv)
    TextView location_voice_tv;
    @BindView(R.id.location_tv)
    TextView findMe;
    @BindView(R.id.firmware_status_iv)
    ImageView firmware_status_iv;
    @BindView(R.id.firmware_status_dec)
    TextView firmware_status_dec;
    @BindView(R.id.set_personalized_map)
    RelativeLayout personalizedMap;
    @BindView(R.id.sweep_partition_relative)
    RelativeLayout sweepPartitionRelative;
    @BindView(R.id.pressurization_relative)
    RelativeLayout pressurizationRelative;
    /**
     * Raw device_id extra. It is used to find the presenter and is passed to the network-info and
     * share screens. Other screens get deviceInfo.deviceId instead.
     */
    private String deviceId;
    /**
     * Read from the presenter in onCreate and again in every onResume, and replaced by the
     * server's answer after a rename. It stays null if no presenter was found for deviceId.
     */
    private DeviceMoshi deviceInfo;
    /**
     * Value of the type extra. Only the exact string VACUUM keeps the cleaning rows, the supply
     * badge and the vacuum help variants.
     */
    private String deviceType;
    /**
     * Held weakly so this screen does not keep the presenter alive. Each use sits behind a null
     * check on both the reference and get().
     */
    private WeakReference<DevicePresenter> deviceManagerRef;
    /**
     * Current listener on the presenter's status stream. It is kept so a repeat call of
     * updateFirmwareStatus can end the old one before subscribing again.
     */
    private Subscription firmwareSubscription;
    /**
     * Last status delivered to that listener. It is null until the first emission reaches the main
     * thread.
     */
    private RobotState deviceStatus;
    /**
     * Created during construction on the UI thread, so it posts to the main looper. It is used to
     * hide the locate tip after a delay.
     */
    private Handler handler = new Handler();

    /**
     * Sets the firmware badge on the check-update row. It subscribes to the status stream so a
     * later FIRMWARE_UPDATING status shows the updating text. Then, unless the last known status
     * is already FIRMWARE_UPDATING, it compares the software version with the device version.
     * Called from onCreate, onRestart and onFirmwareUpdated.
     */
    private void updateFirmwareStatus() {
        // Non-owners have this row hidden by initViews, so they get neither a badge nor a status
        // subscription.
        if (checkUpdateRelative == null || checkUpdateRelative.getVisibility() != View.VISIBLE) {
            return;
        }

        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            final String deviceVersion = deviceManagerRef.get().getDeviceVersion();
            final String softwareVersion = deviceManagerRef.get().getSoftwareVersion();
            // Ending the previous listener first keeps a single status subscription alive across
            // repeated calls from onRestart and onFirmwareUpdated.
            if (firmwareSubscription != null && !firmwareSubscription.isUnsubscribed()) {
                firmwareSubscription.unsubscribe();
            }

            firmwareSubscription = deviceManagerRef.get().getStatusSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RobotState>() {
                        @Override
                        public void call(RobotState status) {
                            // Statuses other than FIRMWARE_UPDATING only update deviceStatus. They
                            // leave the badge as it is.
                            deviceStatus = status;
                            if (status == RobotState.FIRMWARE_UPDATING) {
                                firmware_status_iv.setVisibility(View.VISIBLE);
                                firmware_status_dec.setVisibility(View.VISIBLE);
                                String status_firmware_updating = ResourceUtil.getString(R.string.status_firmware_updating);
                                firmware_status_dec.setText(status_firmware_updating);
                            }
                        }
                    });
            subscriptions.add(firmwareSubscription);
            // Emissions are handed to the main thread through the scheduler, so this reads the
            // status recorded by an earlier emission, not one from the subscription just made. On
            // the first call it is still null.
            if (deviceStatus == RobotState.FIRMWARE_UPDATING) {
                return;
            }

            // A result of 1 from compareVersions shows firmware_new_update. A result of 0, or any
            // other value, hides both badge views and empties the text.
            if (FirmwareVersions.compareVersions(softwareVersion, deviceVersion) == 1) {
                firmware_status_iv.setVisibility(View.VISIBLE);
                firmware_status_dec.setVisibility(View.VISIBLE);
                firmware_status_dec.setText(ResourceUtil.getString(R.string.firmware_new_update));
            } else {
                firmware_status_iv.setVisibility(View.GONE);
                firmware_status_dec.setVisibility(View.GONE);
                firmware_status_dec.setText("");
            }
        }
    }

    private void showInvalidDeviceName() {
        showErrorDialog(R.string.message_invalid_devicename);
    }

    /**
     * Dismissing this dialog pauses ContextHelper for this activity, finishes the other
     * activities, opens LoginActivity and closes this screen. The same steps are written out
     * inline in updateDeviceName.
     */
    private void showReLoginDialog() {
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ContextHelper.getInstance().onPause(SetActivity.this);
                finishOtherActivities();
                startActivity(new Intent(SetActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @OnClick
    public void backOnclick() {
        finish();
    }

    /**
     * Trial devices cannot be renamed. Otherwise it builds a queued dialog with an EditText
     * prefilled with the current name and the cursor at its end. The keyboard opens with the
     * dialog and closes when it is dismissed.
     */
    @OnClick
    public void changeNameOnclick() {
        if (deviceInfo.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }
        final View view = getLayoutInflater().inflate(R.layout.dialog_change_user_name, null);
        final EditText nameInput = (EditText) view.findViewById(R.id.input_name);
        String name = deviceInfo.deviceName != null ? deviceInfo.deviceName : "";
        nameInput.setText(name);
        nameInput.setHint(R.string.change_device_name);
        nameInput.setSelection(name.length());
        // The holder's builder is configured first. createDialog must run before getDialog is used
        // to attach the view and the show and dismiss listeners.
        DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(SetActivity.this, "ChangeName");
        holder.getBuilder().setTitle(R.string.change_device_name)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        String tempName = nameInput.getText().toString();
                        // Whitespace-only input, such as three spaces, trims to empty and gets
                        // devicename_notempty. The dialog is already dismissed, so the user has to
                        // open it again.
                        if (tempName.trim().equals("") || tempName == null) {
                            showErrorDialog(R.string.devicename_notempty);
                            return;
                        }
                        // Length is counted on the untrimmed text. 20 characters pass and 21 give
                        // the invalid-name error; a padded name such as " Robo " is sent with its
                        // spaces.
                        if (tempName.length() <= 20 && tempName.length() > 0) {
                            // The edit goes into a new DeviceMoshi built from deviceInfo.
                            // deviceInfo itself is replaced only when the server answers in
                            // updateDeviceName.
                            DeviceMoshi newDevice = new DeviceMoshi(deviceInfo);

                            newDevice.deviceName = tempName;
                            updateDeviceName(newDevice, deviceInfo.deviceId);
                        } else {
                            showInvalidDeviceName();
                        }
                    }

                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        holder.createDialog();
        holder.getDialog().setView(view);
        holder.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AppHelper.showKeyboard(SetActivity.this, nameInput);
            }
        });
        holder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AppHelper.hideKeyboard(SetActivity.this, nameInput);
            }
        });
        DialogQueue.enqueueDialog(SetActivity.this, holder);
    }

    @OnClick
    public void checkUpdateOnclick() {
        // Only OFFLINE is blocked here, by opening OffLineActivity; firmware or voice updates in
        // progress still reach CheckUpdateActivity. Without a presenter the status check is
        // skipped.
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();

            if (status == RobotState.OFFLINE) {
                startActivity(new Intent(SetActivity.this, OffLineActivity.class));
                return;
            }
        }

        Intent intent = new Intent(SetActivity.this, CheckUpdateActivity.class);
        intent.putExtra("device_id", deviceInfo.deviceId);
        startActivity(intent);
    }

    @OnClick
    public void childLockOnclick() {
        // Offline opens OffLineActivity, while a firmware or voice update shows an error and stays
        // here. loadHistoryMap, onPressurizationClicked and silenceModeOnClick repeat this
        // three-way guard.
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();
            if (status == RobotState.OFFLINE) {
                startActivity(new Intent(SetActivity.this, OffLineActivity.class));
                return;
            }

            if (status == RobotState.FIRMWARE_UPDATING) {
                showErrorDialog(R.string.firmware_updating);
                return;
            }

            if (status == RobotState.VOICE_UPDATING) {
                showErrorDialog(R.string.device_voice_updating_forbid_operating);
                return;
            }
        }

        Intent intent = new Intent(SetActivity.this, ChildLockActivity.class);
        intent.putExtra("device_id", deviceInfo.deviceId);
        startActivity(intent);
    }

    @OnClick
    public void cleanHistoryOnclick() {
        Intent intent = new Intent(SetActivity.this, CleanHistoryActivity.class);
        intent.putExtra("device_id", deviceInfo.deviceId);
        startActivity(intent);
    }

    /**
     * Steps run in order: trial check, status guard, firmware version gate, then a confirmation
     * whose positive button sends forgetMap and closes the screen.
     */
    @OnClick
    public void clearMapOnclick() {
        if (deviceInfo.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();

            // Offline shows offline_inoperable here rather than opening OffLineActivity.
            if (status == RobotState.OFFLINE) {
                showErrorDialog(R.string.offline_inoperable);
                return;
            }

            if (status == RobotState.FIRMWARE_UPDATING) {
                showErrorDialog(R.string.firmware_updating);
                return;
            }

            if (status == RobotState.VOICE_UPDATING) {
                showErrorDialog(R.string.device_voice_updating_forbid_operating);
                return;
            }
        }

        String curVersion = deviceInfo.softwareVersion;
        String clearVersion = VersionConfigManager.getInstance().getClearMapVersion();
        // When compareVersions(current version, clear-map threshold) returns 1, the firmware is
        // reported as not supporting the reset and no confirmation appears.
        if (FirmwareVersions.compareVersions(curVersion, clearVersion) == 1) {
            showErrorDialog(R.string.not_support_clear_map);
            return;
        }

        int resId;
        // The warning text depends on the brand configuration. Both variants lead to the same
        // confirm and cancel handlers.
        if (BrandConfig.getInstance().isAlternateBrand()) {
            resId = R.string.vacuum_clear_map_warnning_opove;
        } else {
            resId = R.string.vacuum_clear_map_warnning;
        }

        DialogHelper.showMessageDialogWithListeners(this, resId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The reference is checked again because the weak presenter can be
                        // collected while the dialog is open. In that case the screen still
                        // closes, but forgetMap is not sent.
                        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
                            deviceManagerRef.get().forgetMap();
                        }
                        dialogInterface.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
    }

    @OnClick
    public void helpOnclick() {
        // VACUUM devices get the DEVICE_HELP extra, or JX_DEVICE_HELP when manufacturerId is 5047
        // and modelId is 272. Any other type, including a missing type extra, gets
        // SDP_DEVICE_HELP.
        if ("VACUUM".equals(deviceType)) {
            Intent intent = new Intent(SetActivity.this, HelpActivity.class);
            if (deviceInfo.manufacturerId == 5047 && deviceInfo.modelId == 272) {
                intent.putExtra("JX_DEVICE_HELP", "JX_DEVICE_HELP");
            } else {
                intent.putExtra("DEVICE_HELP", "DEVICE_HELP");
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(SetActivity.this, HelpActivity.class);
            intent.putExtra("SDP_DEVICE_HELP", "SDP_DEVICE_HELP");
            startActivity(intent);
        }
    }

    @OnClick
    public void loadHistoryMap() {
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();

            if (status == RobotState.OFFLINE) {
                startActivity(new Intent(SetActivity.this, OffLineActivity.class));
                return;
            }

            if (status == RobotState.FIRMWARE_UPDATING) {
                showErrorDialog(R.string.firmware_updating);
                return;
            }

            if (status == RobotState.VOICE_UPDATING) {
                showErrorDialog(R.string.device_voice_updating_forbid_operating);
                return;
            }
        }
        Intent intent = new Intent(SetActivity.this, LoadHistoryMapActivity.class);
        intent.putExtra("device_id", deviceInfo.deviceId);
        startActivity(intent);
    }

    @OnClick
    public void locationStatusOnclick() {
        // Trial and offline devices are refused with a dialog. Firmware and voice update states
        // are not checked before locate is sent.
        if (deviceInfo.is_trial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();

            if (status == RobotState.OFFLINE) {
                showErrorDialog(R.string.offline_inoperable);
                return;
            }
        }

        // The tip is shown before locate is sent and hidden 5000 ms later through the main-thread
        // handler, whatever the robot answers.
        location_voice_tv.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                location_voice_tv.setVisibility(View.GONE);
            }
        }, 5000);

        // The weak reference is checked again before use, as in every other presenter call in this
        // class.
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            // The locate action itself is sent to the device.
            deviceManagerRef.get().locate();
        }
    }

    @OnClick
    public void networkInfoOnClick() {
        // Passes the raw deviceId extra, so this path does not read deviceInfo.
        Intent intent = new Intent(SetActivity.this, DeviceInfoActivity.class);
        intent.putExtra("device_id", deviceId);
        startActivity(intent);
    }

    /**
     * Computes the supply badge. For a VACUUM device with supply data, it looks for a supply with
     * 30% or less of its lifetime left and shows its name followed by supply_useup in a Chinese
     * locale, or supply_useup alone otherwise. With no such supply the badge is hidden.
     */
    public void handleNoNetwork() {
        String supplyUseup = "";
        if ("VACUUM".equals(deviceType) && deviceManagerRef != null && deviceManagerRef.get() != null
                && deviceManagerRef.get().getSupply() != null) {
            for (SupplyCategory supplyCategory : deviceManagerRef.get().getSupply().status) {
                // a supply with 30% or less of its lifetime (in hours) left counts as used up
                double left = supplyCategory.supply.duration / 3600000L - supplyCategory.supply.usage_time / 3600000L;
                // Example: duration 360000000 and usage_time 252000000 become 100 and 70 after
                // dividing by 3600000, so left is 30 and the limit is 0.3 × 100 = 30. Since 30 <=
                // 30, the supply counts as used up.
                double onethird = 0.3 * (supplyCategory.supply.duration / 3600000L);
                if (left <= onethird) {
                    // Each match overwrites the previous one, so the last used-up supply in list
                    // order is named. A name that getSupplyName does not map yields an empty
                    // string, which hides the badge.
                    supplyUseup = getSupplyName(supplyCategory.supply.name);
                }
            }
        }
        if (supplyUseup != null && supplyUseup.length() != 0) {
            // Outside a Chinese locale the supply name is dropped and only the generic
            // supply_useup text is shown.
            if (AppHelper.isChineseLocale(this)) {
                supplyUseup += getResources().getString(R.string.supply_useup);
            } else {
                supplyUseup = getResources().getString(R.string.supply_useup);
            }
            supplies_status_iv.setVisibility(View.VISIBLE);
            supplies_status_dec.setVisibility(View.VISIBLE);
            supplies_status_dec.setText(supplyUseup);
        } else {
            supplies_status_iv.setVisibility(View.GONE);
            supplies_status_dec.setVisibility(View.GONE);
            supplies_status_dec.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Order matters. Views are bound before anything touches them, and this view is attached
     * before deviceInfo is read. initViews runs before the two badge updates, so
     * updateFirmwareStatus sees the ownership-based row visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("device_id");
            deviceType = getIntent().getStringExtra("type");
            // If the container lookup yields null, the reference holds null. Every presenter step
            // below is then skipped and deviceInfo stays null.
            deviceManagerRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }

        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            deviceManagerRef.get().attachView(this);
        }

        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            deviceInfo = deviceManagerRef.get().getDevice();
            // requestChildLock is sent to the device every time this screen is created.
            deviceManagerRef.get().requestChildLock();
        }

        initViews();
        handleNoNetwork();
        updateFirmwareStatus();
    }

    /**
     * Ends the composite that holds the status listener and the rename and unbind requests.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @OnClick
    public void onDeviceVoicePacketClicked() {
        // Offline opens OffLineActivity. A null software version, or compareVersions(version,
        // voice threshold) returning 1, means the firmware must be updated first: the owner is
        // offered CheckUpdateActivity and others get an error. Otherwise DeviceVoiceActivity
        // opens, with no check on firmware or voice update states.
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();
            if (status == RobotState.OFFLINE) {
                startActivity(new Intent(SetActivity.this, OffLineActivity.class));
                return;
            }

            String version = deviceManagerRef.get().getSoftwareVersion();
            String deviceVoiceVersion = VersionConfigManager.getInstance().getDeviceVoiceVersion();

            if (deviceManagerRef.get().getSoftwareVersion() == null || FirmwareVersions.compareVersions(version, deviceVoiceVersion) == 1) {
                if (deviceManagerRef.get().isOwner()) {
                    new AlertDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.msg_paint_track_use_limit))
                            .setNegativeButton(getResources().getString(R.string.menu_title_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(getResources().getString(R.string.update_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(SetActivity.this, CheckUpdateActivity.class);
                            intent.putExtra("device_id", deviceInfo.deviceId);
                            startActivity(intent);
                        }
                    }).create().show();
                } else {
                    showErrorDialog(R.string.msg_not_owner_update_firmware);
                }
                return;
            }
        }

        Intent intent = new Intent(SetActivity.this, DeviceVoiceActivity.class);
        intent.putExtra("device_id", deviceInfo.deviceId);
        startActivity(intent);
    }

    @OnClick
    public void onPressurizationClicked() {
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();
            if (status == RobotState.OFFLINE) {
                startActivity(new Intent(SetActivity.this, OffLineActivity.class));
                return;
            }

            if (status == RobotState.FIRMWARE_UPDATING) {
                showErrorDialog(R.string.firmware_updating);
                return;
            }

            if (status == RobotState.VOICE_UPDATING) {
                showErrorDialog(R.string.device_voice_updating_forbid_operating);
                return;
            }
        }

        if (deviceManagerRef == null || deviceManagerRef.get() == null) {
            return;
        }
        String version = deviceManagerRef.get().getSoftwareVersion();
        String adaptiveFloorDetection = VersionConfigManager.getInstance().getAdaptiveFloorDetection();

        // The arguments are (threshold, device version), the reverse order of the other version
        // gates. Results 0 or 1 open AdaptiveFloorDetectionActivity; -1, like a null software
        // version, falls through to the update prompt.
        if (deviceManagerRef.get().getSoftwareVersion() != null && FirmwareVersions.compareVersions(adaptiveFloorDetection, version) != -1) {
            Intent intent = new Intent(SetActivity.this, AdaptiveFloorDetectionActivity.class);
            intent.putExtra("device_id", deviceInfo.deviceId);
            startActivity(intent);
            return;
        }

        // Only the owner is offered the update flow. The prompt uses the same
        // msg_paint_track_use_limit text as the voice and partition gates.
        if (deviceManagerRef.get().isOwner()) {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_paint_track_use_limit))
                    .setNegativeButton(getResources().getString(R.string.menu_title_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getResources().getString(R.string.update_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(SetActivity.this, CheckUpdateActivity.class);
                    intent.putExtra("device_id", deviceInfo.deviceId);
                    startActivity(intent);
                }
            }).create().show();
        } else {
            showErrorDialog(R.string.msg_not_owner_update_firmware);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handleNoNetwork();
        updateFirmwareStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            deviceInfo = deviceManagerRef.get().getDevice();
            if (deviceInfo != null) {
                if (deviceInfo.deviceName != null) {
                    device_robotname.setText(deviceInfo.deviceName);
                }
            }
        }
    }

    @OnClick
    public void onSetPersonalizedMapClicked() {
        // Opens without a device_id extra, unlike the other device screens.
        startActivity(new Intent(SetActivity.this, PersonalizedMapActivity.class));
    }

    @OnClick
    public void onSweepPartitionClicked() {
        // Only OFFLINE is guarded here. The partition screen opens when the software version is
        // known and compareVersions(version, threshold) is not 1; otherwise the owner is offered a
        // firmware update and others get an error.
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();
            if (status == RobotState.OFFLINE) {
                startActivity(new Intent(SetActivity.this, OffLineActivity.class));
                return;
            }
        }

        if (deviceManagerRef == null || deviceManagerRef.get() == null) {
            return;
        }
        String version = deviceManagerRef.get().getSoftwareVersion();
        String deviceVoiceAndSweepPartition = VersionConfigManager.getInstance().getDeviceVoiceAndSweepPartition();
        if (deviceManagerRef.get().getSoftwareVersion() != null && FirmwareVersions.compareVersions(version, deviceVoiceAndSweepPartition) != 1) {
            Intent intent = new Intent(SetActivity.this, SweepPartitionActivity.class);
            intent.putExtra("device_id", deviceInfo.deviceId);
            startActivity(intent);
            return;
        }

        if (deviceManagerRef.get().isOwner()) {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_paint_track_use_limit))
                    .setNegativeButton(getResources().getString(R.string.menu_title_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getResources().getString(R.string.update_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(SetActivity.this, CheckUpdateActivity.class);
                    intent.putExtra("device_id", deviceInfo.deviceId);
                    startActivity(intent);
                }
            }).create().show();
        } else {
            showErrorDialog(R.string.msg_not_owner_update_firmware);
        }
    }

    @OnClick
    public void scheduleTimeOnclick() {
        Intent intent = new Intent(SetActivity.this, ScheduleActivity.class);
        intent.putExtra("device_id", deviceInfo.deviceId);
        startActivity(intent);
    }

    @OnClick
    public void shareDeviceOnclick() {
        Intent intent = new Intent(SetActivity.this, ShareDeviceActivity.class);
        // Like networkInfoOnClick, this passes the raw deviceId rather than deviceInfo.deviceId.
        intent.putExtra("device_id", deviceId);
        startActivity(intent);
    }

    @OnClick
    public void silenceModeOnClick() {
        if (deviceManagerRef != null && deviceManagerRef.get() != null) {
            RobotState status = deviceManagerRef.get().getStatusSubject().getValue();
            if (status == RobotState.OFFLINE) {
                startActivity(new Intent(SetActivity.this, OffLineActivity.class));
                return;
            }

            if (status == RobotState.FIRMWARE_UPDATING) {
                showErrorDialog(R.string.firmware_updating);
                return;
            }

            if (status == RobotState.VOICE_UPDATING) {
                showErrorDialog(R.string.device_voice_updating_forbid_operating);
                return;
            }
        }

        Intent intent = new Intent(SetActivity.this, SilenceModeActivity.class);
        intent.putExtra("device_id", deviceInfo.deviceId);
        startActivity(intent);
    }

    @OnClick
    public void suppliedStatusOnclick() {
        Intent intent = new Intent(SetActivity.this, SupplyActivity.class);
        intent.putExtra("device_id", deviceInfo.deviceId);
        startActivity(intent);
    }

    /**
     * Reads only deviceInfo, deviceType and configuration singletons; it makes no presenter calls.
     * Rows are only ever hidden here, so calling it again never brings a row back.
     */
    public void initViews() {
        common_title_name.setText(this.getResources().getString(R.string.menu_setting));
        if (deviceInfo != null) {
            // With deviceInfo null, the locate and unbind labels keep their layout text.
            String formatLocationStr = String.format(ResourceUtil.getString(R.string.location_voice), deviceInfo.deviceName);
            findMe.setText(formatLocationStr);
            String formatStr = String.format(ResourceUtil.getString(R.string.unbind_device), deviceInfo.deviceName);
            unbindDevice.setText(formatStr);
        }
        // A null or empty ownerId keeps the share and update rows visible. Only a non-empty owner
        // that differs from the signed-in user hides them.
        if (deviceInfo != null && deviceInfo.ownerId != null && deviceInfo.ownerId.length() != 0) {
            if (!deviceInfo.ownerId.equals(AccountSession.getInstance().getUserId())) {
                share_device.setVisibility(View.GONE);
                checkUpdateRelative.setVisibility(View.GONE);
                set_share_split_line_view.setVisibility(View.GONE);
            }
        }
        // A null type also fails this equals check, so a missing type extra hides all
        // cleaning-related rows.
        if (!"VACUUM".equals(deviceType)) {
            clean_history.setVisibility(View.GONE);
            schedule_time.setVisibility(View.GONE);
            location_status.setVisibility(View.GONE);
            cleanmap_relative.setVisibility(View.GONE);
            silence_mode.setVisibility(View.GONE);
            mChildlockRelative.setVisibility(View.GONE);
            supplies_status.setVisibility(View.GONE);
            loadHistoryMap.setVisibility(View.GONE);
            personalizedMap.setVisibility(View.GONE);
            thirdViewLine.setVisibility(View.GONE);
            secondViewLine.setVisibility(View.GONE);
            deviceVoicePacket.setVisibility(View.GONE);
            pressurizationRelative.setVisibility(View.GONE);
        }

        // thirdViewLine may already be hidden by the type check above. Setting GONE again changes
        // nothing.
        if (BrandConfig.getInstance().isHelpHidden()) {
            help.setVisibility(View.GONE);
            thirdViewLine.setVisibility(View.GONE);
        }
    }

    @OnClick
    public void unbindDevice() {
        // Logs an analytics event, then shows a bottom-centred popup titled with the device name.
        // The server call happens only after the user confirms.
        AnalyticsHelper.onEvent(this, "user_unbind_device");
        final ActionPopupWindow actionPopupWindow = new ActionPopupWindow(this);
        actionPopupWindow.setOnConfirmListener(new ActionPopupWindow.ActionListener() {
            @Override
            public void onConfirm(View view) {
                String userId = AccountSession.getInstance().getUserId();
                // Without a signed-in user id, an EmptyEventMarker is posted on the default
                // EventBus instead of calling the server.
                if (userId == null) {
                    EventBus.getDefault().post(new EmptyEventMarker());
                } else {
                    // The unbind request goes through CloudClient.uploadFile with the device and
                    // user ids. The response body is not read; its arrival alone counts as
                    // success.
                    subscriptions.add(CloudClient.getInstance().uploadFile(deviceInfo.deviceId, userId).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ResponseBody>() {
                                @Override
                                public void call(ResponseBody responseBody) {
                                    // Clears the other activities and opens CenterDeviceActivity
                                    // before finishing this screen.
                                    finishOtherActivities();
                                    startActivity(new Intent(SetActivity.this, CenterDeviceActivity.class));
                                    finish();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Errors map to dialogs in this order: unknown host, socket
                                    // timeout, then HTTP errors. For HTTP errors, API code 401 or
                                    // 50006 asks for login again, 1400 reports an invalid user id,
                                    // and HTTP status 500 to 502 shows the server tip. Everything
                                    // else gets the generic network error.
                                    if (throwable instanceof UnknownHostException) {
                                        showNoInternetDialog();
                                    } else if (throwable instanceof SocketTimeoutException) {
                                        showConnectTimeoutDialog();
                                    } else if (throwable instanceof HttpException) {
                                        // The ApiException is null-checked in each branch, so a
                                        // null result falls through to the generic message.
                                        ApiException apiException = ApiException.fromHttpException((HttpException) throwable);
                                        if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                            showReLoginDialog();
                                        } else if (apiException != null && apiException.getErrorCode() == 1400) {
                                            showErrorDialog(R.string.invalide_user_id);
                                        } else if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502)) {
                                            showErrorDialog(R.string.disconnect_with_server_tip);
                                        } else {
                                            showErrorDialog(R.string.toast_network_error);
                                        }

                                    } else {
                                        showErrorDialog(R.string.toast_network_error);
                                    }
                                }
                            }));
                }


            }
        });
        actionPopupWindow.setTitle(deviceInfo.deviceName);
        actionPopupWindow.showAtLocation(center_root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Maps SIDEBRUSH, BRUSHBAR and FILTER to lower-case display names by exact, case-sensitive
     * match. Any other name gives an empty string.
     */
    private String getSupplyName(String name) {
        if (name.equals("SIDEBRUSH")) {
            return getResources().getString(R.string.sidebrush_lower);
        } else if (name.equals("BRUSHBAR")) {
            return getResources().getString(R.string.mainbrush_lower);
        } else if (name.equals("FILTER")) {
            return getResources().getString(R.string.filter_lower);
        }
        return "";
    }

    @Override
    public void onVoiceUpdated(boolean success) {
        // Reports the voice package result. Dismissing the dialog calls finishActivitiesUntil with
        // CenterDeviceActivity.
        int tip = success ?
                R.string.device_voice_upgrade_success : R.string.device_voice_upgrade_fail;

        showMessageDialog(tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    /**
     * This callback and the other empty ones below have no effect here. Among this class's
     * callbacks, only onVoiceUpdated, onFirmwareUpdated and onIdleTimeout act; status changes
     * reach the screen through getStatusSubject instead.
     */
    @Override
    public void onMapChoiceAnswer(boolean accepted) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onChildLockChanged(boolean locked) {
    }

    @Override
    public void onConnectionResult(boolean connected) {

    }

    /**
     * Sends the renamed record with saveDevice while a non-cancelable spinner blocks input. The
     * spinner is dismissed in onError and onNext, not in onCompleted. On success it updates the
     * label, the presenter's device, the account session's device and deviceInfo, so all of them
     * hold the object the server returned.
     */
    private void updateDeviceName(final DeviceMoshi newDevices, String mDeviceId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.tip_loading));
        progressDialog.show();

        subscriptions.add((CloudClient.getInstance().saveDevice(mDeviceId, newDevices)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceMoshi>() {
                    public void onCompleted() {
                    }

                    public void onError(Throwable error) {
                        progressDialog.dismiss();
                        if (error instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) error);
                            // Same steps as showReLoginDialog, written out inline.
                            if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                showUnauthorizedDialog(new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        ContextHelper.getInstance().onPause(SetActivity.this);
                                        finishOtherActivities();
                                        startActivity(new Intent(SetActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                });
                            } else if (apiException == null || (apiException.getHttpCode() != 500 && apiException.getHttpCode() != 502 && apiException.getHttpCode() != 501)) {
                                showErrorDialog(R.string.toast_network_error);
                            } else {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }

                    }

                    public void onNext(DeviceMoshi deviceMoshi) {
                        progressDialog.dismiss();
                        // A null body is reported as a failed update and leaves every copy of the
                        // record unchanged.
                        if (deviceMoshi != null) {
                            device_robotname.setText(deviceMoshi.deviceName);

                            if (deviceManagerRef != null && deviceManagerRef.get() != null) {
                                deviceManagerRef.get().updateDevice(deviceMoshi);
                            }
                            AccountSession.getInstance().updateDevice(deviceMoshi);
                            deviceInfo = deviceMoshi;
                        } else {
                            showErrorDialog(R.string.message_update_user_info_failed);
                        }

                    }
                }));
    }

    @Override
    public void onFirmwareUpdated(boolean success) {
        // Shows the firmware result. Dismissing it calls finishActivitiesUntil with
        // CenterDeviceActivity.
        int resId = success ?
                R.string.message_firmware_update_finished : R.string.message_firmware_update_error;

        showMessageDialog(resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });

        // Runs while the dialog is still open. It replaces the status listener and recomputes the
        // badge from the versions the presenter reports now.
        updateFirmwareStatus();
    }

    @Override
    public void onIdleTimeout(RebootController.RunMode runMode) {
        // Only the Firmware and VOICE run modes produce a dialog; other modes are ignored.
        if (runMode == RebootController.RunMode.Firmware) {
            showErrorDialog(R.string.message_firmware_update_timeout);
        } else if (runMode == RebootController.RunMode.VOICE) {
            showErrorDialog(R.string.device_voice_update_timeout);
        }
    }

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
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi drawingSweepTrackParamMoshi) {

    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi dyeingMapParamMoshi) {

    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfoReceiveMoshi) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareInfoReceiveMoshi) {

    }

    @Override
    public void onMopMode(MopModeMoshi mopModeMoshi) {

    }

    @Override
    public void onSilenceParam(SilenceParamMoshi silenceParamMoshi) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi upgradeProcessMoshi) {

    }

    @Override
    public void onWaterBox(WaterBoxMoshi waterBoxMoshi) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi soundVolumeParamMoshi) {

    }

    @Override
    public void onCellDecom(CellDecomParamMoshi cellDecomParamMoshi) {

    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi smartVacuumPowerUpReceiveMoshi) {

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
    public void onSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshi) {

    }

    @Override
    public void onLines(Vector<Line> lines) {

    }

    @Override
    public void onModeChanged(RebootController.RunMode runMode) {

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
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshi) {

    }

}
