package app.cloud;

import c.o.m;

import cloud.ellazo.UserApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class UserUpdateMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final UserUpdateRequest request;

    UserUpdateMapper(UserUpdateRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Calls sendEmail with account, email and code in that order, returning the raw response
        // body.
        return retrofit.create(UserApi.class).sendEmail(this.request.account, this.request.email, this.request.code);
    }
}
