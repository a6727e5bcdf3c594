/*
 * Holds a device id and boolean flag for a single-device fetch and runs it by flat-mapping the
 * client's API Retrofit through a DeviceFlagMapper, which reads both fields.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import rx.Observable;

class DeviceFlagRequest implements CloudClient.ApiCall<DeviceMoshi> {
    final CloudClient client;
    final boolean flag;
    final String deviceId;

    DeviceFlagRequest(CloudClient client, String deviceId, boolean flag) {
        this.client = client;
        this.deviceId = deviceId;
        this.flag = flag;
    }

    @Override
    public Observable<DeviceMoshi> execute() {
        return this.client.getApiRetrofit().flatMap(new DeviceFlagMapper(this));
    }
}
