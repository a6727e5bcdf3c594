/*
 * Holds an account and PIN and checks them by flat-mapping the client's getTokenRetrofit result
 * through a ServiceBodyMapper, not the API Retrofit used by device calls.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class ServiceBodyRequest implements CloudClient.ApiCall<ResponseBody> {
    final String account;
    final CloudClient client;
    final String pin;

    ServiceBodyRequest(CloudClient client, String account, String pin) {
        this.client = client;
        this.account = account;
        this.pin = pin;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getTokenRetrofit().flatMap(new ServiceBodyMapper(this));
    }
}
