/*
 * Maps a Retrofit instance to the user-creation call, sending the request's user payload and code
 * and emitting the user model the server returns.
 */
package app.cloud;

import cloud.ellazo.UserApi;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class CreateUserMapper implements Func1<Retrofit, Observable<? extends UserMoshi>> {
    final CreateUserRequest request;

    CreateUserMapper(CreateUserRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends UserMoshi> call(Retrofit retrofit) {
        return retrofit.create(UserApi.class).createUser(this.request.user, this.request.code);
    }
}
