/*
 * Holds a device id and account and deletes the matching invitation by flat-mapping the client's
 * API Retrofit through a ShareUpdateMapper.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class ShareUpdateRequest implements CloudClient.ApiCall<ResponseBody> {
    final String account;
    final CloudClient client;
    final String deviceId;

    ShareUpdateRequest(CloudClient client, String deviceId, String account) {
        this.client = client;
        this.deviceId = deviceId;
        this.account = account;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getApiRetrofit().flatMap(new ShareUpdateMapper(this));
    }
}
