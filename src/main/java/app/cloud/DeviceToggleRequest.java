/*
 * Stores a boxed broadcast id and read flag and sends them by flat-mapping the client's API
 * Retrofit through a DeviceToggleMapper.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class DeviceToggleRequest implements CloudClient.ApiCall<ResponseBody> {
    final Long broadcastId;
    final CloudClient client;
    final Boolean read;

    DeviceToggleRequest(CloudClient client, Long broadcastId, Boolean read) {
        this.client = client;
        this.broadcastId = broadcastId;
        this.read = read;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getApiRetrofit().flatMap(new DeviceToggleMapper(this));
    }
}
