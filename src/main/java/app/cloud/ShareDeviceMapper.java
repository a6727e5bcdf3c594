/*
 * Maps a Retrofit instance to the device-invitation lookup on the share API, passing the request's
 * device id and account and emitting the parsed share model.
 */
package app.cloud;

import cloud.ellazo.ShareApi;

import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class ShareDeviceMapper implements Func1<Retrofit, Observable<? extends ShareDeviceMoshi>> {
    final ShareDeviceRequest request;

    ShareDeviceMapper(ShareDeviceRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ShareDeviceMoshi> call(Retrofit retrofit) {
        return retrofit.create(ShareApi.class).getDeviceInvitations(this.request.deviceId, this.request.account);
    }
}
