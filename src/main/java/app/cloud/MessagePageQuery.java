package app.cloud;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;

import rx.Observable;

/**
 * Arguments for a paged message listing. The fields match MessagePageSearch's. Only the MessageApi
 * method differs: listMessages here, not listBroadcasts.
 */
class MessagePageQuery implements CloudClient.ApiCall<PageMoshi<MessageMoshi>> {

    final CloudClient client;
    final int page;
    final int pageSize;
    final String keyword;

    MessagePageQuery(CloudClient client, int page, int pageSize, String keyword) {
        this.client = client;
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    @Override
    public Observable<PageMoshi<MessageMoshi>> execute() {
        return client.getApiRetrofit().flatMap(new MessagePageQueryFunc(this));
    }
}
