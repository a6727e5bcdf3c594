package app.cloud;

import c.o.m;

import cloud.ellazo.ShareApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class ShareRemoveMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final ShareRemoveRequest request;

    ShareRemoveMapper(ShareRemoveRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Calls acceptInvitation with deviceId then account and returns the raw response body.
        return retrofit.create(ShareApi.class).acceptInvitation(this.request.deviceId, this.request.account);
    }
}
