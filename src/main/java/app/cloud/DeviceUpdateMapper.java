/*
 * Maps a Retrofit instance to the device update call for the request's device id and model.
 */
package app.cloud;

import cloud.ellazo.DeviceApi;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class DeviceUpdateMapper implements Func1<Retrofit, Observable<? extends DeviceMoshi>> {
    final DeviceUpdateRequest request;

    DeviceUpdateMapper(DeviceUpdateRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends DeviceMoshi> call(Retrofit retrofit) {
        // properties are left out of the update sent to the server
        this.request.device.properties = null;
        // The model is changed in place, so the caller's DeviceMoshi has no properties after this
        // runs, even if the call then fails.
        return retrofit.create(DeviceApi.class).updateDevice(this.request.deviceId, this.request.device);
    }
}
