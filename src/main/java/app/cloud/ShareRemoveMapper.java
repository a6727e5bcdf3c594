/*
 * Maps a Retrofit instance to the accept-invitation call on the share API, passing the request's
 * device id and account and emitting the raw response body.
 */
package app.cloud;

import cloud.ellazo.ShareApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class ShareRemoveMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final ShareRemoveRequest request;

    ShareRemoveMapper(ShareRemoveRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(ShareApi.class).acceptInvitation(this.request.deviceId, this.request.account);
    }
}
