/*
 * Maps a Retrofit instance to the delete-invitation call on the share API, passing the request's
 * device id and account and emitting the raw response body.
 */
package app.cloud;

import cloud.ellazo.ShareApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class ShareUpdateMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final ShareUpdateRequest request;

    ShareUpdateMapper(ShareUpdateRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(ShareApi.class).deleteInvitation(this.request.deviceId, this.request.account);
    }
}
