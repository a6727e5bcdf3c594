package app.cloud;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;

import rx.Observable;

/**
 * Arguments for a paged message search. The fields match MessagePageQuery's. Which of the two
 * classes is built decides whether listBroadcasts or listMessages runs.
 */
class MessagePageSearch implements CloudClient.ApiCall<PageMoshi<MessageMoshi>> {

    final CloudClient client;
    final int page;
    final int pageSize;
    final String keyword;

    MessagePageSearch(CloudClient client, int page, int pageSize, String keyword) {
        this.client = client;
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    @Override
    public Observable<PageMoshi<MessageMoshi>> execute() {
        return client.getApiRetrofit().flatMap(new MessagePageSearchFunc(this));
    }
}
