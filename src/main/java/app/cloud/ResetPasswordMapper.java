/*
 * Maps a Retrofit instance to the password-reset call, sending the request's user id and reset
 * payload and emitting the user model returned by the server.
 */
package app.cloud;

import cloud.ellazo.UserApi;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class ResetPasswordMapper implements Func1<Retrofit, Observable<? extends UserMoshi>> {
    final ResetPasswordRequest request;

    ResetPasswordMapper(ResetPasswordRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends UserMoshi> call(Retrofit retrofit) {
        return retrofit.create(UserApi.class).resetPassword(this.request.userId, this.request.resetInfo);
    }
}
