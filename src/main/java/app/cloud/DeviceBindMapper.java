/*
 * Maps a Retrofit instance to the message-read call on the message API, passing the request's
 * message id and read flag and emitting the raw response body.
 */
package app.cloud;

import cloud.ellazo.MessageApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class DeviceBindMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final DeviceBindRequest request;

    DeviceBindMapper(DeviceBindRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(MessageApi.class).setMessageRead(this.request.messageId, this.request.read);
    }
}
