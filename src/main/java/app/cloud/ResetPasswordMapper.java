package app.cloud;

import c.o.m;

import cloud.ellazo.UserApi;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import retrofit2.Retrofit;

class ResetPasswordMapper implements m<Retrofit, c.e<? extends UserMoshi>> {
    final ResetPasswordRequest request;

    ResetPasswordMapper(ResetPasswordRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends UserMoshi> call(Retrofit retrofit) {
        // Sends resetInfo for userId to resetPassword and yields a UserMoshi.
        return retrofit.create(UserApi.class).resetPassword(this.request.userId, this.request.resetInfo);
    }
}
