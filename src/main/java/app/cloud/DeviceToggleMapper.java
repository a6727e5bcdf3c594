/*
 * Maps a Retrofit instance to the broadcast-read call on the message API, passing the request's
 * broadcast id and read flag and emitting the raw response body.
 */
package app.cloud;

import cloud.ellazo.MessageApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class DeviceToggleMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final DeviceToggleRequest request;

    DeviceToggleMapper(DeviceToggleRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(MessageApi.class).setBroadcastRead(this.request.broadcastId, this.request.read);
    }
}
