/*
 * Maps a Retrofit instance to the send-invitation call on the share API, passing the request's
 * device id and account and emitting the raw response body.
 */
package app.cloud;

import cloud.ellazo.ShareApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class ShareListMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final ShareListRequest request;

    ShareListMapper(ShareListRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(ShareApi.class).sendInvitation(this.request.deviceId, this.request.account);
    }
}
