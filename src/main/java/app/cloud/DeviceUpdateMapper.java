package app.cloud;

import c.o.m;

import cloud.ellazo.DeviceApi;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import retrofit2.Retrofit;

class DeviceUpdateMapper implements m<Retrofit, c.e<? extends DeviceMoshi>> {
    final DeviceUpdateRequest request;

    DeviceUpdateMapper(DeviceUpdateRequest request) {
        this.request = request;
    }

    /**
     * This clears properties on the caller's own DeviceMoshi, so they stay null after the request
     * is built.
     */
    @Override
    public c.e<? extends DeviceMoshi> call(Retrofit retrofit) {
        // properties are left out of the update sent to the server
        this.request.device.properties = null;
        return retrofit.create(DeviceApi.class).updateDevice(this.request.deviceId, this.request.device);
    }
}
