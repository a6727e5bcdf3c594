/*
 * Holds a device id and a TrialDeviceMoshi for sharing a trial device. execute() flatMaps the
 * client's Retrofit into TrialDeviceCallFunc, and the result arrives as a raw ResponseBody rather
 * than a parsed type.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceMoshi;

import okhttp3.ResponseBody;

import rx.Observable;

class TrialDeviceCall implements CloudClient.ApiCall<ResponseBody> {

    final CloudClient client;
    final String deviceId;
    final TrialDeviceMoshi trialDevice;

    TrialDeviceCall(CloudClient client, String deviceId, TrialDeviceMoshi trialDevice) {
        this.client = client;
        this.deviceId = deviceId;
        this.trialDevice = trialDevice;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return client.getApiRetrofit().flatMap(new TrialDeviceCallFunc(this));
    }
}
