/*
 * Creates a TrialApi proxy from each Retrofit it receives and calls shareTrialDevice with the
 * deviceId and TrialDeviceMoshi stored in its TrialDeviceCall. The response body is returned
 * unparsed.
 */
package app.cloud;

import cloud.ellazo.TrialApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class TrialDeviceCallFunc implements Func1<Retrofit, Observable<? extends ResponseBody>> {

    final TrialDeviceCall query;

    TrialDeviceCallFunc(TrialDeviceCall query) {
        this.query = query;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(TrialApi.class).shareTrialDevice(this.query.deviceId, this.query.trialDevice);
    }
}
