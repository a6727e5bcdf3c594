/*
 * Holds paging plus integer type and status values for a voice listing and runs it by flat-mapping
 * the client's API Retrofit through a VoicePageMapper.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceVoiceMoshi;

import rx.Observable;

class VoicePageRequest implements CloudClient.ApiCall<PageMoshi<DeviceVoiceMoshi>> {
    final CloudClient client;
    final int page;
    final int pageSize;
    final int status;
    final int type;

    /**
     * Arguments arrive as page, size, type, status, the same order in which the mapper passes them
     * on.
     */
    VoicePageRequest(CloudClient client, int page, int pageSize, int type, int status) {
        this.client = client;
        this.page = page;
        this.pageSize = pageSize;
        this.type = type;
        this.status = status;
    }

    @Override
    public Observable<PageMoshi<DeviceVoiceMoshi>> execute() {
        return this.client.getApiRetrofit().flatMap(new VoicePageMapper(this));
    }
}
