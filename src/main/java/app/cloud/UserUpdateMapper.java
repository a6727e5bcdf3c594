/*
 * Maps a Retrofit instance to the send-email call on the user API, passing the request's account,
 * email and code in that order and emitting the raw response body.
 */
package app.cloud;

import cloud.ellazo.UserApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class UserUpdateMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final UserUpdateRequest request;

    UserUpdateMapper(UserUpdateRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(UserApi.class).sendEmail(this.request.account, this.request.email, this.request.code);
    }
}
