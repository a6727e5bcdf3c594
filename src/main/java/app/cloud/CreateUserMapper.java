package app.cloud;

import c.o.m;

import cloud.ellazo.UserApi;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import retrofit2.Retrofit;

class CreateUserMapper implements m<Retrofit, c.e<? extends UserMoshi>> {
    final CreateUserRequest request;

    CreateUserMapper(CreateUserRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends UserMoshi> call(Retrofit retrofit) {
        // Sends the user payload together with the code in one createUser call.
        return retrofit.create(UserApi.class).createUser(this.request.user, this.request.code);
    }
}
