/*
 * Holds a device model and id, in that constructor order, and sends them through a
 * DeviceUpdateMapper on the client's API Retrofit; the mapper clears the model's properties before
 * sending.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import rx.Observable;

class DeviceUpdateRequest implements CloudClient.ApiCall<DeviceMoshi> {
    final CloudClient client;
    final DeviceMoshi device;
    final String deviceId;

    DeviceUpdateRequest(CloudClient client, DeviceMoshi device, String deviceId) {
        this.client = client;
        this.device = device;
        this.deviceId = deviceId;
    }

    @Override
    public Observable<DeviceMoshi> execute() {
        return this.client.getApiRetrofit().flatMap(new DeviceUpdateMapper(this));
    }
}
