package app.cloud;

import c.o.m;

import cloud.ellazo.DeviceApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class DeviceRemoveMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final DeviceRemoveRequest request;

    DeviceRemoveMapper(DeviceRemoveRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Calls removeDeviceUser with deviceId then userId, returning the raw response body.
        return retrofit.create(DeviceApi.class).removeDeviceUser(this.request.deviceId, this.request.userId);
    }
}
