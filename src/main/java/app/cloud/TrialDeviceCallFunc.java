package app.cloud;

import cloud.ellazo.TrialApi;

import c.o.m;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/**
 * Submits the stored trial device for deviceId through TrialApi. The reply stays a raw
 * ResponseBody.
 */
class TrialDeviceCallFunc implements m<Retrofit, c.e<? extends ResponseBody>> {

    final TrialDeviceCall query;

    TrialDeviceCallFunc(TrialDeviceCall query) {
        this.query = query;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(TrialApi.class).submitTrialDevice(this.query.deviceId, this.query.trialDevice);
    }
}
