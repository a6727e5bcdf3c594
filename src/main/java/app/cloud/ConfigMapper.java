/*
 * Maps a Retrofit instance to the supply-category call for the device id and category held by a
 * ConfigRequest, returning the raw response body instead of a parsed model.
 */
package app.cloud;

import cloud.ellazo.SupplyApi;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class ConfigMapper implements Func1<Retrofit, Observable<? extends ResponseBody>> {
    final ConfigRequest request;

    ConfigMapper(ConfigRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends ResponseBody> call(Retrofit retrofit) {
        return retrofit.create(SupplyApi.class).setSupplyCategory(this.request.deviceId, this.request.category);
    }
}
