/*
 * Maps a Retrofit instance to a single-device fetch, passing the request's device id, a fixed
 * true, and the request's flag as the third argument; emits the parsed device model.
 */
package app.cloud;

import cloud.ellazo.DeviceApi;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class DeviceFlagMapper implements Func1<Retrofit, Observable<? extends DeviceMoshi>> {
    final DeviceFlagRequest request;

    DeviceFlagMapper(DeviceFlagRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends DeviceMoshi> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).getDevice(this.request.deviceId, true, this.request.flag);
    }
}
