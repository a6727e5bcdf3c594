/*
 * Drives binding one BLE-found device to the account and reports every outcome as an
 * AddDeviceEvent on the default EventBus. setCurrentDevice connects over BLE and starts a 60 s
 * give-up timer. connectWifi sends the credentials, asks the cloud for the device and starts a 120
 * s timer. Success needs two things: the provisioner's onReset sets deviceReady, and a successful
 * getDevice sets bindResult. Each side checks the other, and when reset has not come yet a
 * DevicePresenter refresh listener takes over. All timers and cloud calls share one
 * CompositeSubscription, which success, error, WAITING_SET_WIFI and release() clear.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.cloud.CloudClient;
import app.net.http.ApiException;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.event.AddDeviceEvent;
import com.dorrinia.android.robohome.event.DiscoverDeviceEvent;
import com.dorrinia.android.robohome.event.DiscoverResultEvent;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.service.account.discoverdevice.BleDeviceTarget;
import com.dorrinia.android.robohome.service.account.discoverdevice.BleWifiProvisioner;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import app.subscriptions.CompositeSubscription;

public final class BindDeviceController implements BleWifiProvisioner.ProvisionListener {
    /**
     * Created with this controller as its listener, so its progress comes back through the
     * ProvisionListener methods at the bottom.
     */
    private final BleWifiProvisioner discoverer;
    /**
     * Stays null until setCurrentDevice. With no device, bindDevice posts INVALID_DEVICE and
     * uploadDevice does nothing.
     */
    private BleDeviceTarget currentDevice;
    /**
     * Holds the give-up timers and every cloud call, so one clear() reaches them all.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final Context context;
    /**
     * Set only by saveDeviceRecord. release() detaches its refresh listener and drops it.
     */
    private DevicePresenter deviceRecord;
    /**
     * Null means no answer yet. onReset sets it true and onError sets it false. A boxed Boolean is
     * used so the bind handler can tell "not yet" apart from "failed".
     */
    private Boolean deviceReady = null;
    /**
     * Null until getDevice answers, then true or false. onReset posts success only when this is
     * already true.
     */
    private Boolean bindResult = null;

    /**
     * Failure kinds carried in AddDeviceEvent. The provisioner hands them in through onError, and
     * this class posts the rest itself.
     */
    public enum BindErrorType {
        INVALID_DEVICE,
        UNABLE_TO_CONNECT_WIFI,
        INVALID_WIFI_AUTH_INFO,
        DEVICE_DATA_LOSS,
        INVALID_DEVICE_METADATA,
        API_REQUEST_FAILED
    }

    BindDeviceController(Context context) {
        this.context = context;
        discoverer = new BleWifiProvisioner(context, this);
    }

    /**
     * Fires uploadFile for the current device and user, and ignores both its result and its
     * errors. It returns early when there is no device, no or an empty user id, or an empty device
     * id. It also returns when DeviceContainerManager already holds a container for this id.
     */
    private void uploadDevice() {
        if (currentDevice == null) {
            return;
        }

        final String deviceId = currentDevice.getIdentifier().toString();
        final String userId = AccountSession.getInstance().getUserId();

        // deviceId comes from toString() and is not checked for null here; only userId is.
        if (userId == null || deviceId.isEmpty() || userId.isEmpty())
            return;

        if(DeviceContainerManager.getInstance().getContainerById(deviceId) != null){
            return;
        }

        Subscription subscription = CloudClient.getInstance()
            .uploadFile(deviceId, userId)
            .subscribe(new Action1<ResponseBody>() {
                @Override
                public void call(ResponseBody body) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        subscriptions.add(subscription);
    }

    /**
     * Looks the device up in the cloud by its identifier. Success sets bindResult and, once the
     * device is ready, reports success. Failure sets bindResult false and maps the error to an
     * event or to the login dialog.
     */
    private void bindDevice() {
        if (currentDevice == null) {
            EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.INVALID_DEVICE));
            return;
        }

        Subscription subscription = CloudClient.getInstance()
            .getDevice(currentDevice.getIdentifier().toString())
            .subscribe(new Action1<DeviceMoshi>() {
                @Override
                public void call(DeviceMoshi device) {
                    AnalyticsHelper.onEventWithParams(context, "app_bind_device_result", AnalyticsHelper.singleEntryMap("result", "true"));
                    bindResult = true;
                    // The null check comes before unboxing, so a missing reset goes to the else
                    // branch instead of throwing.
                    if(deviceReady != null && deviceReady){
                        // Clearing first stops both give-up timers before success is posted.
                        subscriptions.clear();
                        EventBus.getDefault().post(new AddDeviceEvent(true, null));
                    }
                    else {
                        // Reached when reset is still pending (null) or failed (false). The
                        // presenter's refresh listener then posts success later.
                        saveDeviceRecord(device);
                    }
                    // Runs in both branches. In the success branch it comes after clear(), so its
                    // save call is kept in the composite.
                    updateDeviceName(device);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    AnalyticsHelper.onEventWithParams(context, "app_bind_device_result", AnalyticsHelper.singleEntryMap("result", "false"));
                    bindResult = false;
                    // Mapping: a socket timeout gives API_REQUEST_FAILED. An HTTP error with code
                    // 4401, 4402 or 4403 gives INVALID_DEVICE_METADATA. Code 401 or 50006 shows
                    // the login dialog and posts no event. Anything else gives API_REQUEST_FAILED.
                    if (throwable instanceof SocketTimeoutException) {
                        EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.API_REQUEST_FAILED));
                    }
                    else if (throwable instanceof HttpException) {
                        // fromHttpException may return null, so every code test below guards on e
                        // first.
                        ApiException e = ApiException.fromHttpException((HttpException) throwable);

                        if (e != null && (e.getErrorCode() == 4401 || e.getErrorCode() == 4403 || e.getErrorCode() == 4402)) {
                            EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.INVALID_DEVICE_METADATA));
                        }
                        else if(e != null && (e.getErrorCode() == 401 || e.getErrorCode() == 50006)){
                            redirectToLogin();
                        }
                        else {
                            EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.API_REQUEST_FAILED));
                        }
                    }
                    else {
                        EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.API_REQUEST_FAILED));
                    }
                }
            });
        subscriptions.add(subscription);
    }

    /**
     * The context must be a CenterDeviceActivity: it is cast to Activity for the dialog, then to
     * CenterDeviceActivity so the page can be finished after LoginActivity starts.
     */
    private void redirectToLogin() {
        DialogHelper.showUnauthorizedDialog((Activity) context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ContextHelper.getInstance().onPause(context);
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                ((CenterDeviceActivity) context).finish();
            }
        });
    }

    /**
     * Views such as WifiListView read the provisioner's state and Wi-Fi list through this.
     */
    BleWifiProvisioner getDiscoverer() {
        return discoverer;
    }

    public BleDeviceTarget getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Stops all pending timers and cloud calls, drops the BLE link, and detaches the presenter
     * listener so no late refresh posts success.
     */
    void release() {
        subscriptions.clear();
        discoverer.disconnect();
        if(deviceRecord != null){
            deviceRecord.clearRefreshListener(false);
        }
        deviceRecord = null;
    }

    /**
     * The timer fires on the main thread and posts INVALID_DEVICE after disconnecting. An error
     * from the timer does the same. It is cancelled when onStateChanged reaches WAITING_SET_WIFI,
     * or when an error or success clears the composite.
     */
    void setCurrentDevice(BleDeviceTarget device) {
        currentDevice = device;
        discoverer.connect(device);

        // give up on the device if it does not get ready in time
        Subscription subscription = Observable.timer(60, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    discoverer.disconnect();
                    EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.INVALID_DEVICE));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    discoverer.disconnect();
                    EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.INVALID_DEVICE));
                }
            });

        subscriptions.add(subscription);
    }

    /**
     * Reuses the container DeviceContainerManager already has for this device, or wraps the device
     * in a new presenter. Either way, the next refresh posts success.
     */
    private void saveDeviceRecord(DeviceMoshi device){
        deviceRecord = DeviceContainerManager.getInstance().getContainerByDevice(device);
        if(deviceRecord == null){
            deviceRecord = new DevicePresenter(device);
        }
        deviceRecord.setRefreshListener(new DevicePresenter.RefreshListener() {
            @Override
            public void onRefresh() {
                subscriptions.clear();
                EventBus.getDefault().post(new AddDeviceEvent(true, null));
            }
        });
    }

    /**
     * Order: credentials go to the device first, then the cloud bind starts, then a 120 s timer.
     * If the device neither resets nor errors in that time, the timer uploads the device and
     * disconnects, then reports UNABLE_TO_CONNECT_WIFI.
     */
    void connectWifi(String wifi, String password) {
        discoverer.provisionWifi(wifi, password);
        bindDevice();

        // give up if the device does not join the Wi-Fi in time
        Subscription subscription = Observable.timer(120, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    uploadDevice();
                    discoverer.disconnect();
                    EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.UNABLE_TO_CONNECT_WIFI));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    uploadDevice();
                    discoverer.disconnect();
                    EventBus.getDefault().post(new AddDeviceEvent(false, BindErrorType.UNABLE_TO_CONNECT_WIFI));
                }
            });

        subscriptions.add(subscription);
    }

    @Override
    public void onWriteStageChanged(BleWifiProvisioner.WriteStage writeStage) {
        // Each write stage is forwarded unchanged for the UI as a DiscoverResultEvent.
        EventBus.getDefault().post(new DiscoverResultEvent(writeStage));
    }

    @Override
    public void onError(BindErrorType errorType) {
        // Marks the device as not ready, so a later bind success takes the saveDeviceRecord path
        // instead of posting success.
        deviceReady = false;
        subscriptions.clear();
        // uploadDevice repeats this container check and returns at once on a null device, so this
        // condition only narrows when it is called.
        if(currentDevice == null || DeviceContainerManager.getInstance().getContainerById(currentDevice.getIdentifier().toString()) == null){
            uploadDevice();
        }
        EventBus.getDefault().post(new AddDeviceEvent(false, errorType));
    }

    @Override
    public void onReset() {
        // The device-side half is done. If the cloud bind has not answered yet, bindDevice's
        // success handler sees this flag and posts success itself.
        deviceReady = true;
        if(bindResult != null && bindResult){
            subscriptions.clear();
            EventBus.getDefault().post(new AddDeviceEvent(true, null));
        }
    }

    @Override
    public void onStateChanged(BleWifiProvisioner.ProvisionState state) {
        // WAITING_SET_WIFI means the device is ready for credentials, so the 60 s give-up timer
        // from setCurrentDevice is cleared here.
        if(state == BleWifiProvisioner.ProvisionState.WAITING_SET_WIFI){
            subscriptions.clear();
        }
        EventBus.getDefault().post(new DiscoverDeviceEvent(state));
    }

    /**
     * Picks the first name that applies. An existing container's name wins. Next come the
     * fixed-name and generic-name build strings, then the default name for builds that do not use
     * scanned names. Last, in scanned-name builds, the BLE device's name is used. Example: a
     * scanned-name build with no existing container takes currentDevice.getDeviceName(). If
     * currentDevice is null there, the cloud's name is kept. The result is then saved with
     * saveDevice, and its outcome is ignored.
     */
    private void updateDeviceName(DeviceMoshi device){
        if(DeviceContainerManager.getInstance().getContainerById(device.deviceId) != null){
            // getContainerById is called twice; the second call relies on it returning the same
            // non-null container.
            device.deviceName = DeviceContainerManager.getInstance().getContainerById(device.deviceId).getDevice().deviceName;
        }
        else if(BrandConfig.getInstance().isFixedNameBuild()){
            device.deviceName = BaseApplication.getAppContext().getString(R.string.tesla_device_name);
        }
        else if(BrandConfig.getInstance().isGenericNameBuild()){
            device.deviceName = BaseApplication.getAppContext().getString(R.string.default_device_name_opove);
        }
        else if(!BrandConfig.getInstance().isScannedNameBuild()){
            device.deviceName = BaseApplication.getAppContext().getString(R.string.mysweeper);
        }
        else if(currentDevice != null){
            device.deviceName = currentDevice.getDeviceName();
        }
        Subscription subscription = CloudClient.getInstance()
            .saveDevice(device.deviceId, device)
            .subscribe(new Action1<DeviceMoshi>() {
                @Override
                public void call(DeviceMoshi device) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        subscriptions.add(subscription);
    }
}
