package app.cloud;

import c.o.m;

import cloud.ellazo.DeviceApi;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import retrofit2.Retrofit;

class DeviceQueryMapper implements m<Retrofit, c.e<? extends DeviceMoshi>> {
    final DeviceQueryRequest request;

    DeviceQueryMapper(DeviceQueryRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends DeviceMoshi> call(Retrofit retrofit) {
        // Calls updateDeviceProperties and, unlike DeviceUpdateMapper, sends the device with its
        // properties left in place.
        return retrofit.create(DeviceApi.class).updateDeviceProperties(this.request.deviceId, this.request.device);
    }
}
