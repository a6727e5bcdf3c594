package app.cloud;

import c.o.m;

import cloud.ellazo.ShareApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class ShareListMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final ShareListRequest request;

    ShareListMapper(ShareListRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Calls sendInvitation with deviceId first and account second, returning the raw response
        // body.
        return retrofit.create(ShareApi.class).sendInvitation(this.request.deviceId, this.request.account);
    }
}
