/*
 * Holds a device id and account and sends an invitation by flat-mapping the client's API Retrofit
 * through a ShareListMapper.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class ShareListRequest implements CloudClient.ApiCall<ResponseBody> {
    final String account;
    final CloudClient client;
    final String deviceId;

    ShareListRequest(CloudClient client, String deviceId, String account) {
        this.client = client;
        this.deviceId = deviceId;
        this.account = account;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getApiRetrofit().flatMap(new ShareListMapper(this));
    }
}
