/*
 * Carries a device id and integer category and sends them by flat-mapping the client's API
 * Retrofit through a ConfigMapper; the Observable emits the server's raw response body.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class ConfigRequest implements CloudClient.ApiCall<ResponseBody> {
    final int category;
    final CloudClient client;
    final String deviceId;

    ConfigRequest(CloudClient client, String deviceId, int category) {
        this.client = client;
        this.deviceId = deviceId;
        this.category = category;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getApiRetrofit().flatMap(new ConfigMapper(this));
    }
}
