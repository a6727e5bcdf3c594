/*
 * Holds a device id and account and accepts the matching invitation by flat-mapping the client's
 * API Retrofit through a ShareRemoveMapper.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class ShareRemoveRequest implements CloudClient.ApiCall<ResponseBody> {
    final String account;
    final CloudClient client;
    final String deviceId;

    ShareRemoveRequest(CloudClient client, String deviceId, String account) {
        this.client = client;
        this.deviceId = deviceId;
        this.account = account;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getApiRetrofit().flatMap(new ShareRemoveMapper(this));
    }
}
