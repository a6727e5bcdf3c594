/*
 * Holds a device id and account for an invitation lookup and runs it by flat-mapping the client's
 * API Retrofit through a ShareDeviceMapper, emitting the parsed share model.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;

import rx.Observable;

class ShareDeviceRequest implements CloudClient.ApiCall<ShareDeviceMoshi> {
    final String account;
    final CloudClient client;
    final String deviceId;

    ShareDeviceRequest(CloudClient client, String deviceId, String account) {
        this.client = client;
        this.deviceId = deviceId;
        this.account = account;
    }

    @Override
    public Observable<ShareDeviceMoshi> execute() {
        return this.client.getApiRetrofit().flatMap(new ShareDeviceMapper(this));
    }
}
