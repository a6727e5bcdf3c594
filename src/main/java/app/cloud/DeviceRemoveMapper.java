/*
 * Maps a Retrofit instance to the call that removes a user from a device, passing the request's
 * device id and user id and emitting the raw response body.
 */
package app.cloud;

import cloud.ellazo.DeviceApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class DeviceRemoveMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final DeviceRemoveRequest request;

    DeviceRemoveMapper(DeviceRemoveRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(DeviceApi.class).removeDeviceUser(this.request.deviceId, this.request.userId);
    }
}
