package app.cloud;

import c.o.m;

import cloud.ellazo.SmsApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class ServiceBodyMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final ServiceBodyRequest request;

    ServiceBodyMapper(ServiceBodyRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Sends account and pin to checkPin and returns the raw response body.
        return retrofit.create(SmsApi.class).checkPin(this.request.account, this.request.pin);
    }
}
