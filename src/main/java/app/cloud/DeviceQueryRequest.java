/*
 * Holds a device id and device model for a properties update and sends them by flat-mapping the
 * client's API Retrofit through a DeviceQueryMapper, emitting the returned device.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import rx.Observable;

class DeviceQueryRequest implements CloudClient.ApiCall<DeviceMoshi> {
    final CloudClient client;
    final DeviceMoshi device;
    final String deviceId;

    DeviceQueryRequest(CloudClient client, String deviceId, DeviceMoshi device) {
        this.client = client;
        this.deviceId = deviceId;
        this.device = device;
    }

    @Override
    public Observable<DeviceMoshi> execute() {
        return this.client.getApiRetrofit().flatMap(new DeviceQueryMapper(this));
    }
}
