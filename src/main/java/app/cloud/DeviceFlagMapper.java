package app.cloud;

import c.o.m;

import cloud.ellazo.DeviceApi;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import retrofit2.Retrofit;

class DeviceFlagMapper implements m<Retrofit, c.e<? extends DeviceMoshi>> {
    final DeviceFlagRequest request;

    DeviceFlagMapper(DeviceFlagRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends DeviceMoshi> call(Retrofit retrofit) {
        // The middle getDevice argument is always true; only deviceId and flag come from the
        // request.
        return retrofit.create(DeviceApi.class).getDevice(this.request.deviceId, true, this.request.flag);
    }
}
