package app.cloud;

import c.o.m;

import cloud.ellazo.UserApi;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import retrofit2.Retrofit;

class UserInfoMapper implements m<Retrofit, c.e<? extends UserMoshi>> {
    final UserInfoRequest request;

    UserInfoMapper(UserInfoRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends UserMoshi> call(Retrofit retrofit) {
        // Sends the whole UserMoshi to updateUser under userId; nothing in it is cleared first.
        return retrofit.create(UserApi.class).updateUser(this.request.userId, this.request.user);
    }
}
