/*
 * Holds the user and paging values for one device-list call and runs it by flat-mapping the
 * client's API Retrofit through an ActivatedPageMapper, which reads these fields.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import rx.Observable;

class ActivatedPageRequest implements CloudClient.ApiCall<PageMoshi<DeviceMoshi>> {
    final CloudClient client;
    /**
     * Page index and size are passed to the server unchanged; no range check is made here.
     */
    final int page;
    final int pageSize;
    final String userId;

    ActivatedPageRequest(CloudClient client, String userId, int page, int pageSize) {
        this.client = client;
        this.userId = userId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public Observable<PageMoshi<DeviceMoshi>> execute() {
        return this.client.getApiRetrofit().flatMap(new ActivatedPageMapper(this));
    }
}
