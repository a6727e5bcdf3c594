/*
 * Turns each Retrofit emitted by the client into a DeviceApi deleteDeviceProperty call. It passes
 * the deviceId and property held by the DeviceQuery it was built with, and reads those fields only
 * when call runs.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import cloud.ellazo.DeviceApi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class DeviceQueryFunc implements Func1<Retrofit, Observable<? extends DeviceMoshi>> {

    final DeviceQuery query;

    DeviceQueryFunc(DeviceQuery query) {
        this.query = query;
    }

    @Override
    public Observable<? extends DeviceMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).deleteDeviceProperty(this.query.deviceId, this.query.property);
    }
}
