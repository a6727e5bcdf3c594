/*
 * Holds the device id and user id for a device-user removal and sends them by flat-mapping the
 * client's API Retrofit through a DeviceRemoveMapper.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class DeviceRemoveRequest implements CloudClient.ApiCall<ResponseBody> {
    final CloudClient client;
    final String deviceId;
    final String userId;

    DeviceRemoveRequest(CloudClient client, String deviceId, String userId) {
        this.client = client;
        this.deviceId = deviceId;
        this.userId = userId;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getApiRetrofit().flatMap(new DeviceRemoveMapper(this));
    }
}
