package app.cloud;

import c.o.m;

import cloud.ellazo.ShareApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class ShareUpdateMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final ShareUpdateRequest request;

    ShareUpdateMapper(ShareUpdateRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Calls deleteInvitation with deviceId then account and returns the raw response body.
        return retrofit.create(ShareApi.class).deleteInvitation(this.request.deviceId, this.request.account);
    }
}
