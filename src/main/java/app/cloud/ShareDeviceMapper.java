package app.cloud;

import c.o.m;

import cloud.ellazo.ShareApi;

import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;

import retrofit2.Retrofit;

class ShareDeviceMapper implements m<Retrofit, c.e<? extends ShareDeviceMoshi>> {
    final ShareDeviceRequest request;

    ShareDeviceMapper(ShareDeviceRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ShareDeviceMoshi> call(Retrofit retrofit) {
        // Calls getDeviceInvitations with deviceId then account and yields a ShareDeviceMoshi
        // rather than a raw body.
        return retrofit.create(ShareApi.class).getDeviceInvitations(this.request.deviceId, this.request.account);
    }
}
