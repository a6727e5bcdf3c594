package app.cloud;

import c.o.m;

import cloud.ellazo.MessageApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class DeviceToggleMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final DeviceToggleRequest request;

    DeviceToggleMapper(DeviceToggleRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Calls setBroadcastRead with the broadcast id and read flag, returning the raw response
        // body.
        return retrofit.create(MessageApi.class).setBroadcastRead(this.request.broadcastId, this.request.read);
    }
}
