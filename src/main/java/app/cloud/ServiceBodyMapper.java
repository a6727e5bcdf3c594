/*
 * Maps a Retrofit instance to the PIN check on the SMS API, passing the request's account and PIN
 * and emitting the raw response body.
 */
package app.cloud;

import cloud.ellazo.SmsApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class ServiceBodyMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final ServiceBodyRequest request;

    ServiceBodyMapper(ServiceBodyRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(SmsApi.class).checkPin(this.request.account, this.request.pin);
    }
}
