package app.cloud;

import c.o.m;

import cloud.ellazo.SupplyApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

class ConfigMapper implements m<Retrofit, c.e<? extends ResponseBody>> {
    final ConfigRequest request;

    ConfigMapper(ConfigRequest request) {
        this.request = request;
    }

    @Override
    public c.e<? extends ResponseBody> call(Retrofit retrofit) {
        // Calls setSupplyCategory with the device id and the int category, returning the raw
        // response body.
        return retrofit.create(SupplyApi.class).setSupplyCategory(this.request.deviceId, this.request.category);
    }
}
