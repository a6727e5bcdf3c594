/*
 * Maps a Retrofit instance to the user update call, sending the request's user model under its
 * user id and emitting the updated user model.
 */
package app.cloud;

import cloud.ellazo.UserApi;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class UserInfoMapper implements Func1<Retrofit, Observable<? extends UserMoshi>> {
    final UserInfoRequest request;

    UserInfoMapper(UserInfoRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends UserMoshi> call(Retrofit retrofit) {
        return retrofit.create(UserApi.class).updateUser(this.request.userId, this.request.user);
    }
}
