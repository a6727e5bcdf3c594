package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import rx.Observable;

/**
 * Holds the arguments of one device property call. Each execute() wraps this same instance in a new
 * DeviceQueryFunc.
 */
class DeviceQuery implements CloudClient.ApiCall<DeviceMoshi> {

    final CloudClient client;
    final String deviceId;
    final String property;

    DeviceQuery(CloudClient client, String deviceId, String property) {
        this.client = client;
        this.deviceId = deviceId;
        this.property = property;
    }

    @Override
    public Observable<DeviceMoshi> execute() {
        return client.getApiRetrofit().flatMap(new DeviceQueryFunc(this));
    }
}
