package app.cloud;

import c.o.m;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

/**
 * Sends the stored DeviceQuery's deviceId and property to DeviceApi.deleteDeviceProperty on the
 * Retrofit instance it is given.
 */
class DeviceQueryFunc implements m<Retrofit, c.e<? extends DeviceMoshi>> {

    final DeviceQuery query;

    DeviceQueryFunc(DeviceQuery query) {
        this.query = query;
    }

    @Override
    public c.e<? extends DeviceMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).deleteDeviceProperty(this.query.deviceId, this.query.property);
    }
}
