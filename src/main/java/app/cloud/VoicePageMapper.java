/*
 * Maps a Retrofit instance to one page of the voice listing for the request's page, size, type and
 * status.
 */
package app.cloud;

import cloud.ellazo.DeviceApi;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceVoiceMoshi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class VoicePageMapper implements Func1<Retrofit, Observable<? extends PageMoshi<DeviceVoiceMoshi>>> {
    final VoicePageRequest request;

    VoicePageMapper(VoicePageRequest request) {
        this.request = request;
    }

    @Override
    public Observable<? extends PageMoshi<DeviceVoiceMoshi>> call(Retrofit retrofit) {
        // Sorting is fixed to lastUpdated, descending; callers can change only paging and the two
        // filters.
        return retrofit.create(DeviceApi.class).listVoices(this.request.page, this.request.pageSize, this.request.type, this.request.status, "lastUpdated", "desc");
    }
}
