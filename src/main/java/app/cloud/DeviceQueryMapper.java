/*
 * Maps a Retrofit instance to the device-properties update, sending the request's whole device
 * model under its device id; unlike DeviceUpdateMapper it leaves the properties field untouched.
 */
package app.cloud;

import cloud.ellazo.DeviceApi;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class DeviceQueryMapper implements Func1<Retrofit, Observable<? extends DeviceMoshi>> {
    final DeviceQueryRequest request;

    DeviceQueryMapper(DeviceQueryRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends DeviceMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).updateDeviceProperties(this.request.deviceId, this.request.device);
    }
}
