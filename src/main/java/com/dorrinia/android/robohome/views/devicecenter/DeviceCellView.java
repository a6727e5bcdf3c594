/*
 * Shows one robot as a card in a device list and turns taps on it into either an edit callback or
 * a way into the device screen. setDevice binds a DeviceMoshi, finds or creates the shared
 * DevicePresenter for that device id in DeviceContainerManager, and attaches this view to it. It
 * then subscribes to the presenter's status and mop-mode streams, whose values drive the status
 * line through showState, setStatus, observeSweepMode and onWaterBox. As a
 * DevicePresenter.DeviceView the cell also receives statistics, which it forwards with its adapter
 * position to a CleanInfoListener, and update results and timeouts, which it shows as dialogs.
 * Callers set the listener, view holder and interaction before events or taps arrive, and call
 * clearSubscriptions to stop the streams collected by the cell.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.mqtt.MqttClientManager;
import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;
import app.subscriptions.CompositeSubscription;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceStatusMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi;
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
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RebootController;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.DisplayUtils;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public final class DeviceCellView extends LinearLayout implements DevicePresenter.DeviceView {

    private static final String TAG = DeviceCellView.class.getName();


    /**
     * Bound by ButterKnife.bind in the constructor; these fields stay null until that call has
     * run.
     */
    @BindView(R.id.image_device)
    ImageView imageDevice;

    @BindView(R.id.textview_status)
    TextView textStatus;

    @BindView(R.id.textview_devicename)
    TextView textDeviceName;

    @BindView(R.id.image_status)
    ImageView imageStatus;

    @BindView(R.id.device_frame)
    FrameLayout deviceFrame;

    /**
     * The whole card row; a tap here starts the open-device flow in onViewClicked.
     */
    @BindView(R.id.lambot_recyclerview_item_rl)
    LinearLayout lambot_recyclerview_item_rl;

    /**
     * Edit icon; a tap hands the device to the DeviceCallback unless it is a trial device.
     */
    @BindView(R.id.recycleview_edit)
    ImageView recycleview_edit;

    /**
     * Holds either the "shared from" owner text or, for trial devices, the access and expiry text
     * written by setDevice.
     */
    @BindView(R.id.recyclerview_item_from_owner)
    TextView recyclerview_item_from_owner;

    /**
     * Receives statistics and refresh requests; it must be set before any statistics callback or
     * error-dialog OK, since those call it without a null check.
     */
    private CleanInfoListener cleanInfoListener;

    /**
     * Read only for getAdapterPosition(), which the statistics callbacks pass to the listener.
     */
    private RecyclerView.ViewHolder viewHolder;

    /**
     * Set by setDevice; the click handler, showState and onWaterBox read its ids, so setDevice
     * must run before any tap or state event.
     */
    private DeviceMoshi device;

    /**
     * Last state emitted by the presenter's status stream, null until the first emission; the
     * click handler, observeSweepMode and onWaterBox branch on it.
     */
    private RobotState deviceState;

    private DeviceCallback interaction;

    /**
     * Collects the streams opened by this cell so clearSubscriptions can cancel them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Kept apart from subscriptions so setDevice can cancel the previous device's status stream
     * when the cell is rebound.
     */
    private Subscription statusSubscription;

    /**
     * Weak so the cell does not hold the presenter itself; the presenter is registered with
     * DeviceContainerManager through putContainer and looked up there again by device id on
     * rebinding.
     */
    private WeakReference<DevicePresenter> controllerRef;

    /**
     * True while the cell is a placeholder, set by setDefault; card taps are ignored in this mode.
     */
    private boolean defaultMode = false;


    /**
     * The context must be an Activity: the click handler and the dialog callbacks cast
     * getContext() to Activity to show dialogs.
     */
    public DeviceCellView(Context context) {
        super(context);
        // Inflating with this as root attaches the layout to the cell and returns the cell itself,
        // so the params below give the cell the full screen width.
        View root = inflate(getContext(), R.layout.control_device_cell, this);
        root.setLayoutParams(new LayoutParams(DisplayUtils.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding has to follow inflation, since the annotated views exist only once the layout is
        // attached.
        ButterKnife.bind(this);

        // The cell starts grey and offline until the presenter's status stream reports a state.
        setStatus(false, getResources().getString(R.string.robot_offline));
        textDeviceName.setTextColor(Color.WHITE);
    }

    /**
     * Detaching from the window does not cancel the streams; only clearSubscriptions does that.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * One handler for both bound ids; the switch picks the edit action or the open-device flow.
     */
    @OnClick({R.id.recycleview_edit, R.id.lambot_recyclerview_item_rl})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.recycleview_edit:
                // Trial users may not edit the device, so they only get an explanation dialog.
                if (device.is_trial) {
                    DialogHelper.showMessageDialog(((Activity) getContext()), R.string.device_trial_no_permiss);
                    return;
                }
                interaction.onDeviceSelected(device);
                break;
            case R.id.lambot_recyclerview_item_rl:
                // A placeholder card has no device to open.
                if (defaultMode) {
                    return;
                }
                if (!AppHelper.isNetworkConnected(getContext())) {
                    DialogHelper.showMessageDialog(((Activity) getContext()), R.string.no_internet);
                    return;
                }
                // Non-cancelable spinner; each path below dismisses it, either in onCompleted or
                // onError of the cloud call, or in the firmware-update check before its dialog.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.pull_to_refresh_header_hint_loading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                if (device.is_trial) {
                    // Trial devices open only after the cloud confirms the trial is still valid;
                    // this subscription is kept in subscriptions so clearSubscriptions cancels it.
                    subscriptions.add(CloudClient.getInstance().getTrialDeviceStatus(device.deviceId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TrialDeviceStatusMoshi>() {
                                @Override
                                public void onCompleted() {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressDialog.dismiss();
                                    // Errors map to dialogs: a socket timeout to connect_timeout,
                                    // an HTTP error through ApiException, and anything else,
                                    // including a null throwable, to the generic network error.
                                    if (e != null && e instanceof SocketTimeoutException) {
                                        DialogHelper.showMessageDialog((Activity) getContext(), R.string.connect_timeout);
                                    } else if (e != null && e instanceof HttpException) {
                                        ApiException apiException = ApiException.fromHttpException((HttpException) e);
                                        // A 403 shows a forbidden notice whose OK button asks the
                                        // listener to refresh, so the list is refreshed once the
                                        // user acknowledges it.
                                        if (apiException != null && apiException.getHttpCode() == 403) {
                                            DialogHelper.showMessageDialogWithListener((Activity) getContext(), R.string.forbidden_tip, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    cleanInfoListener.onRefreshRequested();
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502)) {
                                            // Status 500, 501 or 502 is reported as lost contact
                                            // with the server; any other code, or an ApiException
                                            // that could not be built, falls to the generic
                                            // network error.
                                            DialogHelper.showMessageDialog((Activity) getContext(), R.string.disconnect_with_server_tip);
                                        } else {
                                            DialogHelper.showMessageDialog((Activity) getContext(), R.string.toast_network_error);
                                        }
                                    } else {
                                        DialogHelper.showMessageDialog((Activity) getContext(), R.string.toast_network_error);
                                    }
                                }

                                @Override
                                public void onNext(TrialDeviceStatusMoshi data) {
                                    // All three flags must hold: the user is a device user, the
                                    // trial is not expired and the device is still a trial. For
                                    // example, is_device_user true with is_expired true takes the
                                    // else branch.
                                    if (data.is_device_user && !data.is_expired && data.is_trial) {
                                        // The device type from the icon cache goes into the
                                        // device_type extra as its string form, next to device_id,
                                        // for DeviceActivity.
                                        DeviceIconCache.DeviceType deviceType = DeviceIconCache.getInstance().getDeviceType(device.manufacturerId, device.modelId);
                                        Intent intent = new Intent(getContext(), DeviceActivity.class);
                                        intent.putExtra("device_type", deviceType.toString());
                                        intent.putExtra("device_id", device.deviceId);
                                        getContext().startActivity(intent);
                                    } else {
                                        String userId = AccountSession.getInstance().getUserId();
                                        // Without a user id the upload cannot be made, so a sticky
                                        // EmptyEventMarker is posted on the default EventBus and
                                        // nothing else happens.
                                        if (userId == null) {
                                            EventBus.getDefault().postSticky(new EmptyEventMarker());
                                            return;
                                        }
                                        // The expiry dialog appears at once while the following
                                        // uploadFile call runs behind it; its success and its
                                        // error both only trigger onRefreshRequested.
                                        DialogHelper.showMessageDialog((Activity) getContext(), R.string.device_trial_is_expires);
                                        subscriptions.add(CloudClient.getInstance().uploadFile(device.deviceId, userId)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Subscriber<ResponseBody>() {
                                                    @Override
                                                    public void onCompleted() {

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        e.getMessage();
                                                        cleanInfoListener.onRefreshRequested();
                                                    }

                                                    @Override
                                                    public void onNext(ResponseBody responseBody) {
                                                        cleanInfoListener.onRefreshRequested();
                                                    }
                                                })
                                        );
                                    }
                                }
                            }));
                } else {
                    // While the device is online and updating, show the firmware update hint instead of opening it
                    if (deviceState != null && deviceState != RobotState.OFFLINE) {
                        // The presenter is looked up again by device id rather than through
                        // controllerRef; if none is registered the firmware check is skipped and
                        // the online request below runs.
                        WeakReference<DevicePresenter> presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(device.deviceId));
                        // A pending firmware update blocks opening the device; the spinner is
                        // dismissed here because no cloud call follows on this path.
                        if (presenterRef.get() != null && presenterRef.get().needsFirmwareUpdate()) {
                            progressDialog.dismiss();

                            // Owners get a dialog whose first button opens CheckUpdateActivity for
                            // this device; other users get only a plain message.
                            if (presenterRef.get().isOwner()) {
                                DialogHelper.showMessageDialogWithListeners((Activity) getContext(), R.string.check_owner_firmware_update, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getContext(), CheckUpdateActivity.class);
                                        intent.putExtra("device_id", device.deviceId);
                                        getContext().startActivity(intent);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                DialogHelper.showMessageDialog((Activity) getContext(), R.string.check_firmware_update);
                            }
                            // Leaves the switch, so setDeviceOnline is not called and the device
                            // screen does not open.
                            break;
                        }
                    }

                    // Reached for offline devices, for a null state, and for online devices
                    // without a pending update; DeviceActivity opens only when onNext delivers a
                    // device.
                    CloudClient.getInstance().setDeviceOnline(device.deviceId, false)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<DeviceMoshi>() {
                                @Override
                                public void onCompleted() {
                                    progressDialog.dismiss();

                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressDialog.dismiss();
                                    Timber.tag(TAG).i("failed");
                                    // Same error-to-dialog mapping as the trial branch, after a
                                    // log line for the failure.
                                    if (e != null && e instanceof SocketTimeoutException) {
                                        DialogHelper.showMessageDialog((Activity) getContext(), R.string.connect_timeout);
                                    } else if (e != null && e instanceof HttpException) {
                                        ApiException apiException = ApiException.fromHttpException((HttpException) e);
                                        if (apiException != null && apiException.getHttpCode() == 403) {
                                            DialogHelper.showMessageDialogWithListener((Activity) getContext(), R.string.forbidden_tip, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    cleanInfoListener.onRefreshRequested();
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502)) {
                                            DialogHelper.showMessageDialog((Activity) getContext(), R.string.disconnect_with_server_tip);
                                        } else {
                                            DialogHelper.showMessageDialog((Activity) getContext(), R.string.toast_network_error);
                                        }
                                    } else {
                                        DialogHelper.showMessageDialog((Activity) getContext(), R.string.toast_network_error);
                                    }
                                }

                                @Override
                                public void onNext(DeviceMoshi data) {
                                    Timber.tag(TAG).i("success");
                                    // Opens DeviceActivity with the same extras as the trial path.
                                    DeviceIconCache.DeviceType deviceType = DeviceIconCache.getInstance().getDeviceType(device.manufacturerId, device.modelId);
                                    Intent intent = new Intent(getContext(), DeviceActivity.class);
                                    intent.putExtra("device_type", deviceType.toString());
                                    intent.putExtra("device_id", device.deviceId);
                                    getContext().startActivity(intent);

                                }
                            });
                }


                // Both the trial and regular paths end here; their results arrive later on the
                // main thread.
                break;
            default:
                break;
        }
    }

    public void setCleanInfoListener(CleanInfoListener cleanInfoListener) {
        this.cleanInfoListener = cleanInfoListener;
    }

    /**
     * Callbacks from the cell to its list: each show method receives the adapter position and
     * ready-to-display text, and onRefreshRequested is called after a 403 notice is acknowledged
     * or after the expired-trial upload ends either way.
     */
    public static interface CleanInfoListener {
        void showCleanTime(int position, String data);

        void showCleanArea(int position, String data);

        void showCleanCount(int position, String data);

        void onRefreshRequested();
    }

    /**
     * Binds a device to the cell; a cell that held another device before is switched over to this
     * one.
     */
    public void setDevice(final DeviceMoshi device) {
        // A recycled cell still listens to the previous device's status; cancelling that stream
        // stops its state from overwriting this device's text.
        if (statusSubscription != null && !statusSubscription.isUnsubscribed()) {
            statusSubscription.unsubscribe();
        }

        this.device = device;

        // One presenter per device id is shared through DeviceContainerManager; a new one is
        // created, attached and registered only when none exists yet.
        DevicePresenter presenter = DeviceContainerManager.getInstance().getContainerById(device.deviceId);
        if (presenter == null) {
            presenter = new DevicePresenter(device);
            presenter.attachView(this);
            DeviceContainerManager.getInstance().putContainer(device, presenter);
            controllerRef = new WeakReference<>(presenter);
        } else {
            controllerRef = new WeakReference<>(presenter);
            controllerRef.get().attachView(this);
        }
        // Connects when the MQTT client is down or this presenter reports no connection. The local
        // presenter variable keeps the object reachable for the rest of this method, so
        // controllerRef.get() is not cleared here.
        if (!MqttClientManager.getInstance().isConnected() || (controllerRef.get() != null && !controllerRef.get().isConnected())) {
            controllerRef.get().connect();
        }


        // Emissions are moved to the main thread, stored in deviceState and rendered by showState;
        // deviceState is read later by taps, mop-mode updates and water box reports.
        statusSubscription = controllerRef.get().getStatusSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RobotState>() {
                    @Override
                    public void call(RobotState robotState) {
                        deviceState = robotState;
                        showState(robotState);
                    }
                });
        subscriptions.add(statusSubscription);


        // A device without properties passes an empty color to the icon cache.
        imageDevice.setImageBitmap(DeviceIconCache.getInstance().getIcon(device.manufacturerId, device.modelId, device.properties != null ? device.properties.color : ""));
        textDeviceName.setText(device.deviceName);

        // 若不是该Aiot的拥有者，显示分享 或 权限
        if (device.ownerDisplayName == null || device.ownerDisplayName.length() == 0 || AccountSession.getInstance().getUserId() == null || AccountSession.getInstance().getUserId().equals(device.ownerId)) {
            // Cleared when there is no owner name, no logged-in user, or the logged-in user owns
            // the device; otherwise the line reads "shared from" with the owner's display name.
            recyclerview_item_from_owner.setText("");
        } else {
            String fromText = ResourceUtil.getString(R.string.share_device_from);
            recyclerview_item_from_owner.setText(String.format(fromText, device.ownerDisplayName));
        }
        // Trial text replaces the owner line; the expiry is reduced to hours and minutes, and if
        // it cannot be parsed the line is cleared.
        if (device.is_trial) {
            String time = formatExpireTime(device.expiration);
            // Only the first authority is checked: "VIEW" selects the view-only wording, any other
            // value the available wording.
            String avaliable = ResourceUtil.getString("VIEW".equals(device.authorities.get(0)) ? R.string.device_view_only : R.string.device_avaliable);
            recyclerview_item_from_owner.setText(time.length() != 0 ? String.format(ResourceUtil.getString(R.string.device_trial_expires_date), avaliable, time) : time);
        }
        textStatus.setTextColor(Color.GRAY);


        // Runs after this.device is set, because it looks up the presenter by device id.
        observeSweepMode();
    }

    /**
     * Shows the result of a firmware update as a dialog; a null context skips it.
     */
    @Override
    public void onFirmwareUpdated(boolean success) {
        if (getContext() == null) {
            return;
        }
        int message;
        if (success) {
            message = R.string.message_firmware_update_finished;
        } else {
            message = R.string.message_firmware_update_error;
        }

        DialogHelper.showMessageDialog((Activity) getContext(), message);
    }

    @Override
    public void onVoiceUpdated(boolean success) {
        int message;
        if (success) {
            message = R.string.device_voice_upgrade_success;
        } else {
            message = R.string.device_voice_upgrade_fail;
        }

        DialogHelper.showMessageDialog((Activity) getContext(), message);
    }

    /**
     * Retries only when all hold: the connection was lost, the cell is on screen (isShown needs it
     * and its ancestors visible and attached), the presenter is still alive, and the MQTT client
     * is not suspended. A successful result does nothing.
     */
    @Override
    public void onConnectionResult(boolean connected) {
        if (!connected) {
            if (isShown()) {
                if (controllerRef != null && controllerRef.get() != null) {
                    if (!MqttClientManager.getInstance().isSuspended()) {
                        controllerRef.get().connect();
                    }
                }
            }
        }
    }

    public DeviceMoshi getDevice() {
        return device;
    }


    /**
     * Returns the frame around the device image, not the cell itself.
     */
    public FrameLayout getDeviceCellViewRoot() {
        return deviceFrame;
    }


    public ImageView getImageDevice() {
        return imageDevice;
    }

    public ImageView getImageEdit() {
        return recycleview_edit;
    }


    public ImageView getImageStatus() {
        return imageStatus;
    }

    public TextView getTextDeviceName() {
        return textDeviceName;
    }

    public TextView getTextStatus() {
        return textStatus;
    }

    public void setInteraction(DeviceCallback interaction) {
        this.interaction = interaction;
    }

    public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }


    /**
     * Keeps the status text in step with mop or sweep mode changes for the current device; if no
     * presenter is registered for it, nothing is observed.
     */
    private void observeSweepMode() {
        WeakReference<DevicePresenter> presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(device.deviceId));
        if (presenterRef.get() == null) {
            return;
        }
        subscriptions.add(
                presenterRef.get().getMopModeSubject()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum>() {
                            @Override
                            public void call(DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum dsmme) {
                                // Only the two sweeping states have mode-specific text; in any
                                // other state a mode change is ignored and the text from showState
                                // stays. Because showState also reads the current mode, the text
                                // ends up matching whether the state or the mode arrives first.
                                if (deviceState == RobotState.SWEEP_PAUSED) {
                                    if (DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP == dsmme) {
                                        setStatus(true, getResources().getString(R.string.device_mop_paused));
                                    } else {
                                        setStatus(true, getResources().getString(R.string.device_sweeppaused));
                                    }
                                } else if (deviceState == RobotState.SWEEPING) {
                                    if (DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP == dsmme) {
                                        setStatus(true, getResources().getString(R.string.device_mopping));
                                    } else {
                                        setStatus(true, getResources().getString(R.string.device_sweeping));
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An error ends this stream, so later mode changes no longer reach
                                // the cell.
                                Timber.e(throwable, "Observe sweep mop mode error");
                            }
                        })
        );
    }

    /**
     * Cancels everything added to subscriptions, including the current status stream; does nothing
     * if that is already unsubscribed.
     */
    public void clearSubscriptions() {
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Parses a timestamp with milliseconds and a numeric offset and returns only "HH:mm". Joda
     * moves the parsed instant into the default time zone, so with the phone set to UTC a stamp
     * ending 13:45:10.250+0800 gives "05:45". Any parse error is logged and gives an empty string.
     */
    public String formatExpireTime(String isoTimestamp) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            DateTime dt = formatter.parseDateTime(isoTimestamp);
            LocalDateTime ldt = dt.toLocalDateTime();
            return ldt.toString("HH:mm");
        } catch (Exception e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * In default mode the cell is a placeholder: only the placeholder image stays visible and card
     * taps are ignored. Views become INVISIBLE, not GONE, so the card keeps its size. Both
     * branches set the placeholder image, so an icon set earlier by setDevice is replaced.
     */
    public void setDefault(boolean isDefault) {
        defaultMode = isDefault;
        if (defaultMode) {
            recyclerview_item_from_owner.setVisibility(INVISIBLE);
            imageDevice.setImageResource(R.mipmap.device_item_default);
            textDeviceName.setVisibility(INVISIBLE);
            imageStatus.setVisibility(INVISIBLE);
            textStatus.setVisibility(INVISIBLE);
            recycleview_edit.setVisibility(INVISIBLE);
        } else {
            imageDevice.setImageResource(R.mipmap.device_item_default);
            recyclerview_item_from_owner.setVisibility(VISIBLE);
            textDeviceName.setVisibility(VISIBLE);
            imageStatus.setVisibility(VISIBLE);
            textStatus.setVisibility(VISIBLE);
            recycleview_edit.setVisibility(VISIBLE);
        }
    }

    /**
     * Both branches show the detail text; the flag only picks a green or a grey dot, drawn as the
     * status image background.
     */
    public void setStatus(boolean isOnline, String statusDetail) {

        if (isOnline) {
            textStatus.setText(statusDetail);
            VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_brightness_1_green_24dp, getContext().getTheme());
            imageStatus.setBackground(icon);
        } else {
            textStatus.setText(statusDetail);
            VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_brightness_1_grey_24dp, getContext().getTheme());
            imageStatus.setBackground(icon);
        }
    }


    /**
     * Maps each RobotState to its status text with the green dot, except OFFLINE; states not
     * listed leave the current text unchanged. Needs setDevice first, since some cases read the
     * device ids and controllerRef.
     */
    public void showState(RobotState state) {


        switch (state) {
            case IDLE:
                setStatus(true, getResources().getString(R.string.device_idle));
                break;
            case CHARGING:
                setStatus(true, getResources().getString(R.string.device_charging));
                break;
            case BATTERY_FULL:
                setStatus(true, getResources().getString(R.string.device_batteryisfull));
                break;
            case CHARGING_FOR_SWEEP:
                setStatus(true, getResources().getString(R.string.device_chargingforsweep));
                break;
            // Vacuum devices and other device types get different back-home wording, chosen by the
            // icon cache's type for the device's manufacturer and model.
            case BACK_HOME:
                // 正在回充
                if (DeviceIconCache.getInstance()
                        .getDeviceType(device.manufacturerId, device.modelId)
                        .equals(DeviceIconCache.DeviceType.VACUUM)) {
                    setStatus(true, getResources().getString(R.string.device_backhome));
                } else {
                    setStatus(true, getResources().getString(R.string.device_sdp_backhome));
                }
                break;
            case BACK_TO_CHARGE:
                // 回充完成
                setStatus(true, getResources().getString(R.string.device_backtocharge));
                break;
            // The mop-or-sweep wording comes from the mop mode subject's current value; any value
            // other than MODE_MOP, including none yet, gives the sweeping text.
            case SWEEPING:
                // 正在扫地
                int sweepingMessageId = controllerRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP
                        ? R.string.device_mopping
                        : R.string.device_sweeping;
                setStatus(true, getResources().getString(sweepingMessageId));
                break;
            // Same mode lookup as SWEEPING, with the paused wording.
            case SWEEP_PAUSED:
                // 暂停清扫
                int sweepPausedMessageId = controllerRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP
                        ? R.string.device_mop_paused
                        : R.string.device_sweeppaused;
                setStatus(true, getResources().getString(sweepPausedMessageId));
                break;
            case RECOVER_LOCALIZATION:
                // 重定位
                setStatus(true, getResources().getString(R.string.device_recoverlocalization));
                break;
            case MANUAL_MOVE:
                // 手动控制
                setStatus(true, getResources().getString(R.string.device_manualmove));
                break;
            case UNKNOWN:
                // 未知
                setStatus(true, getResources().getString(R.string.device_unknown));
                break;
            case SWEEP_SPOT:
                // 定点清扫
                setStatus(true, getResources().getString(R.string.device_sweepspot));
                break;
            case SWEEP_SPOT_PAUSED:
                // 定点清扫暂停
                setStatus(true, getResources().getString(R.string.device_sweepspotpaused));
                break;
            // Uses the same vacuum check as BACK_HOME to pick the paused back-home wording.
            case STATE_BACK_HOME_PAUSE:
                if (DeviceIconCache.getInstance()
                        .getDeviceType(device.manufacturerId, device.modelId)
                        .equals(DeviceIconCache.DeviceType.VACUUM)) {
                    // 返回充电暂停
                    setStatus(true, getResources().getString(R.string.device_back_home_vacuum_pause));
                } else {
                    setStatus(true, getResources().getString(R.string.device_back_home_sdp_pause));
                }
                break;
            case STATE_REGION_SWEEP:
                // 区域清扫中
                setStatus(true, getResources().getString(R.string.device_region_sweep));
                break;
            case STATE_REGION_SWEEP_PAUSE:
                // 区域清扫暂停
                setStatus(true, getResources().getString(R.string.device_region_sweep_pause));
                break;
            case STATE_DRAWING_SWEEP:
                // 标划区域扫地
                setStatus(true, getResources().getString(R.string.device_track_sweep_status));
                break;
            case STATE_DRAWING_SWEEP_PAUSE:
                // 标划区域暂停
                setStatus(true, getResources().getString(R.string.device_track_sweep_pause));
                break;
            case ONLINE:
                setStatus(true, getResources().getString(R.string.robot_online));
                break;
            // The only state shown with the grey dot.
            case OFFLINE:
                setStatus(false, getResources().getString(R.string.robot_offline));
                break;
            case FIRMWARE_UPDATING:
                setStatus(true, getResources().getString(R.string.status_firmware_updating));
                break;
            case VOICE_UPDATING:
                setStatus(true, getResources().getString(R.string.device_voice_updating));
                break;
            default:
                break;
        }
    }

    /**
     * This and the other empty callbacks satisfy DevicePresenter.DeviceView; the cell displays
     * only status, statistics and update results, so map, pose, settings and progress events have
     * no effect here.
     */
    @Override
    public void onSilenceParam(SilenceParamMoshi silenceParamMoshi) {

    }

    @Override
    public void onCellDecom(CellDecomParamMoshi cellDecomParamMoshi) {

    }

    @Override
    public void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi upgradeProcessMoshi) {

    }

    @Override
    public void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi powerUpParamMoshi) {

    }

    @Override
    public void onExtraSweepRegions(List<SweepRegionParamMoshi> sweepRegions) {

    }

    /**
     * The statistics callbacks need both the clean info listener and the view holder to be set
     * beforehand. The value from viewHolder.getAdapterPosition() is passed as the listener's
     * position argument.
     */
    @Override
    public void onBatteryPercent(int percent) {
        // The battery percentage is sent as plain text through showCleanCount, so 85 becomes "85".
        cleanInfoListener.showCleanCount(viewHolder.getAdapterPosition(), String.valueOf(percent));

    }

    @Override
    public void onCleanedArea(float area) {

        // With square feet selected the area is multiplied by 10.7639104 and rounded, so 2.0
        // becomes 21.53 and then "22"; otherwise it is only rounded, so 12.6 is sent as "13".
        if (AppHelper.getAreaUnit() == AppHelper.AreaUnit.SquareFeet) {
            area = (int) Math.round(area * 10.7639104);
        }

        cleanInfoListener.showCleanArea(viewHolder.getAdapterPosition(), String.valueOf(Math.round(area)));
    }

    @Override
    public void onCleanTime(long millis) {
        // Milliseconds become whole minutes, rounded half up: 90000 ms is 1.5 and shows as "2",
        // while 29999 ms shows as "0".
        cleanInfoListener.showCleanTime(viewHolder.getAdapterPosition(), String.valueOf(Math.round(millis / 60000.0)));
    }

    @Override
    public void onMapUpdate(Map map) {

    }

    @Override
    public void onDockPose(Pose pose) {

    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onModeChanged(RebootController.RunMode runMode) {

    }

    @Override
    public void onNetworkInfo(String ssid, String ip, String mac) {

    }

    @Override
    public void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones) {

    }

    @Override
    public void onMapChoiceAnswer(boolean accepted) {

    }

    @Override
    public void onDockedChanged(boolean docked) {

    }

    @Override
    public void onChildLockChanged(boolean locked) {

    }

    /**
     * Only the Firmware and VOICE run modes have a timeout message; any other mode is ignored, as
     * is a call without a context.
     */
    @Override
    public void onIdleTimeout(RebootController.RunMode runMode) {
        if (getContext() == null) {
            return;
        }
        if (runMode == RebootController.RunMode.Firmware) {
            DialogHelper.showMessageDialog((Activity) getContext(), R.string.message_firmware_update_timeout);
        } else if (runMode == RebootController.RunMode.VOICE) {
            DialogHelper.showMessageDialog((Activity) getContext(), R.string.device_voice_update_timeout);
        }
    }

    @Override
    public void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfoParamMoshi) {

    }

    @Override
    public void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareProcessParamMoshi) {

    }

    /**
     * Refines the status text from the water box report, but only while sweeping or sweep-paused.
     */
    @Override
    public void onWaterBox(WaterBoxMoshi waterBoxMoshi) {
        WeakReference<DevicePresenter> presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(device.deviceId));
        // While paused the water box alone decides: param true shows mop-paused, false shows
        // sweep-paused.
        if (deviceState == RobotState.SWEEP_PAUSED) {
            if (waterBoxMoshi.param) {
                setStatus(true, getResources().getString(R.string.device_mop_paused));
            } else {
                setStatus(true, getResources().getString(R.string.device_sweeppaused));
            }
        } else if (deviceState == RobotState.SWEEPING) {
            // While sweeping the text changes only when the water box and the mop mode agree:
            // param true with MODE_MOP shows mopping, param false with MODE_SWEEP shows sweeping;
            // a mismatch, or no presenter, keeps the current text.
            if (waterBoxMoshi.param) {
                if (presenterRef.get() != null && presenterRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP) {
                    setStatus(true, getResources().getString(R.string.device_mopping));
                }
            } else {
                if (presenterRef.get() != null && presenterRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_SWEEP) {
                    setStatus(true, getResources().getString(R.string.device_sweeping));
                }
            }
        }
    }

    @Override
    public void onDyeingMap(DyeingMapParamMoshi dyeingMapParamMoshi) {

    }

    @Override
    public void onDrawingSweepTrack(DrawingSweepTrackParamMoshi drawingSweepTrackParamMoshi) {

    }

    @Override
    public void onMopMode(MopModeMoshi mopModeMoshi) {

    }

    @Override
    public void onSoundVolume(SoundVolumeParamMoshi soundVolume) {

    }

    @Override
    public void onSuctionChanged(SweepMode suction) {

    }

    @Override
    public void onCleaningPattern(StatusCode pattern) {

    }

    @Override
    public void onTrackPage(ArrayList<PointF> points, int index, int sweepId) {

    }

    @Override
    public void onLines(Vector<Line> w_lines) {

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
    public void onSweepRegions(List<SweepRegionParamMoshi> sweepRegions) {

    }
}
