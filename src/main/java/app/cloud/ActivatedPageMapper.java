/*
 * Maps a Retrofit instance to the paged device listing for the request's user, page and page size;
 * created by ActivatedPageRequest.execute and applied through flatMap.
 */
package app.cloud;

import cloud.ellazo.DeviceApi;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class ActivatedPageMapper implements Func1<Retrofit, Observable<? extends PageMoshi<DeviceMoshi>>> {
    final ActivatedPageRequest request;

    ActivatedPageMapper(ActivatedPageRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends PageMoshi<DeviceMoshi>> call(Retrofit retrofit) {
        // Filter text and both booleans are fixed, so only user, page and size vary between calls.
        return retrofit.create(DeviceApi.class).listDevices(this.request.userId, "activated:true", this.request.page, this.request.pageSize, true, false);
    }
}
